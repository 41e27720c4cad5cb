package com.bea.workshop.upgrade81.controls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.bea.workshop.upgrade81.controls.document.JcsDocument;

import workshop9.document.DocumentSvc;
import workshop9.lang.java.JavaDocument;
import workshop9.lang.java.element.JavaArgument;
import workshop9.lang.java.element.JavaClass;
import workshop9.lang.java.element.JavaMethod;

/** A .jcs keeps its control interface in step with its operations while it is edited. */
public class JcsInterfaceSyncTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void interfaceFollowsOperationsAddedAndRemoved() throws Exception {
        File pkg = folder.newFolder("src", "s");
        Files.writeString(new File(pkg, "Pricing.java").toPath(), "package s;\n"
                + "@org.apache.beehive.controls.api.bean.ControlInterface\npublic interface Pricing {\n    double price(String item);\n}\n");
        File impl = new File(pkg, "PricingImpl.jcs");
        Files.writeString(impl.toPath(), "package s;\npublic class PricingImpl implements Pricing {\n"
                + "    public double price(String item) { return 1; }\n}\n");
        JcsDocument jcs = (JcsDocument) DocumentSvc.get().getDocument(impl.toURI());
        JavaClass jcsClass = jcs.getMainClass();

        JavaMethod discount = new JavaMethod();
        discount.setName("discount");
        discount.setType("double");
        discount.setAccess("public");
        JavaArgument item = new JavaArgument();
        item.setName("item");
        item.setType("String");
        discount.addChild(item);
        Object[] added = new Object[1];
        SwingUtilities.invokeAndWait(() -> added[0] = requestAdd(jcsClass, discount));
        JavaDocument iface = waitForSync(jcs);
        assertTrue(iface.getText(), iface.getText().contains("public double discount(String item);"));

        SwingUtilities.invokeAndWait(() -> requestRemove(jcsClass, (JavaMethod) added[0]));
        waitForSync(jcs);
        assertFalse(iface.getText(), iface.getText().contains("discount"));
        assertTrue(iface.getText(), iface.getText().contains("double price(String item);"));
    }

    private static JavaDocument waitForSync(JcsDocument jcs) throws Exception {
        Thread.sleep(600);
        SwingUtilities.invokeAndWait(() -> { });
        return jcs.getControlInterfaceDocument();
    }

    private static Object requestAdd(JavaClass c, JavaMethod m) {
        try {
            return c.requestAddChild(m);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void requestRemove(JavaClass c, JavaMethod m) {
        try {
            c.requestRemoveChild(m);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
