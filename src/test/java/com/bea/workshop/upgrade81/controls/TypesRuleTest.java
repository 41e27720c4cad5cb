/*
 * Checks WebServiceUpgrader's include-java-types rule: wrapper classes, named short or fully
 * qualified, need no Types annotation, while primitive arrays and other classes do.
 */
package com.bea.workshop.upgrade81.controls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Which argument types need a Types annotation for include-java-types. */
public class TypesRuleTest {
    @Test
    public void wrappersNeedNoTypesAnnotation() {
        WebServiceUpgrader upgrader = new WebServiceUpgrader("Web Service Upgrader");
        assertFalse(upgrader.shouldAddTypesAnnotationForType("Character"));
        assertFalse(upgrader.shouldAddTypesAnnotationForType("java.lang.Integer"));
        assertTrue(upgrader.shouldAddTypesAnnotationForType("int[]"));
        assertTrue(upgrader.shouldAddTypesAnnotationForType("x.Foo"));
    }
}
