/*
 * Checks the naming rules of the control, implementation and web service document handlers
 * directly, without an upgrade run. For each handler it covers the base name taken from a file
 * name, the file name suggested, and the message given for a name that is not a Java identifier.
 */
package com.bea.workshop.upgrade81.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.bea.workshop.upgrade81.controls.document.CtrlDocumentHandler;
import com.bea.workshop.upgrade81.controls.document.JcsDocumentFactory;
import com.bea.workshop.upgrade81.controls.document.JcxDocumentHandler;
import com.bea.workshop.upgrade81.controls.document.JwsDocumentFactory;

/** File names the document handlers give and accept. */
public class DocumentHandlersTest {
    @Test
    public void controlHandlersNameControls() {
        JcxDocumentHandler jcx = new JcxDocumentHandler();
        // The Control suffix and the .jcx extension are stripped. suggestValidName adds them back
        // whether or not the given name already ends in .jcx.
        assertEquals("Foo", jcx.getBaseName("FooControl.jcx"));
        assertEquals("FooControl.jcx", jcx.suggestValidName("Foo"));
        assertEquals("FooControl.jcx", jcx.suggestValidName("Foo.jcx"));
        assertEquals("The control name must be a valid Java identifier.", jcx.invalidNameCheck("my-ctl.jcx"));
        // The .ctrl handler suggests the same Control suffix with its own extension.
        assertEquals("FooControl.ctrl", new CtrlDocumentHandler().suggestValidName("Foo"));
    }

    @Test
    public void implementationHandlerRejectsNamesThatAreNotIdentifiers() {
        JcsDocumentFactory jcs = new JcsDocumentFactory();
        // Null means the name is accepted.
        assertNull(jcs.invalidNameCheck("CargoImpl.jcs"));
        assertEquals("The file name must be a valid Java identifier.", jcs.invalidNameCheck("my-cargo.jcs"));
        // A space makes the name fail just as a hyphen does.
        assertEquals("The file name must be a valid Java identifier.", jcs.invalidNameCheck("Freight RateImpl.jcs"));
    }

    @Test
    public void implementationAndServiceHandlersNameTheirFiles() {
        JcsDocumentFactory jcs = new JcsDocumentFactory();
        // A .java name is turned into the implementation file name by swapping the extension for
        // Impl.jcs.
        assertEquals("FooImpl.jcs", jcs.suggestValidName("Foo.java"));
        assertEquals("Foo", jcs.getBaseName("FooImpl.jcs"));
        JwsDocumentFactory jws = new JwsDocumentFactory();
        // The extension is matched regardless of case.
        assertEquals("Svc", jws.getBaseName("Svc.JWS"));
        assertNull(jws.invalidNameCheck("Svc.jws"));
        assertEquals("The web service name must be a valid Java identifier.", jws.invalidNameCheck("my-svc.jws"));
    }
}
