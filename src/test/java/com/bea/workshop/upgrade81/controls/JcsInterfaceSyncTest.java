/*
 * Drives a .jcs document through its editing model and checks that its control interface document
 * follows the implementation's operations. Edits are requested on the Swing event thread.
 * waitForSync then sleeps and drains that thread before reading the interface, so that the sync
 * work set off by the edits has finished. A second test runs a large batch upgrade. It checks that
 * the interface is only annotated, and that an extra public method of the implementation is not
 * added to it.
 */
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
        // The .jcs is opened through the document service, and createDrivers is called before its
        // main class is edited.
        JcsDocument jcs = (JcsDocument) DocumentSvc.get().getDocument(impl.toURI());
        jcs.createDrivers();
        JavaClass jcsClass = jcs.getMainClass();

        JavaMethod discount = new JavaMethod();
        discount.setName("discount");
        discount.setType("double");
        discount.setAccess("public");
        JavaArgument item = new JavaArgument();
        item.setName("item");
        item.setType("String");
        discount.addChild(item);
        // A one-element array carries the result out of the lambda, which cannot assign a local;
        // the added method object is needed later to remove it.
        Object[] added = new Object[1];
        SwingUtilities.invokeAndWait(() -> added[0] = requestAdd(jcsClass, discount));
        JavaDocument iface = waitForSync(jcs);
        assertTrue(iface.getText(), iface.getText().contains("public double discount(String item);"));

        // Removing the added method must drop it from the interface while the original price
        // operation stays.
        SwingUtilities.invokeAndWait(() -> requestRemove(jcsClass, (JavaMethod) added[0]));
        waitForSync(jcs);
        assertFalse(iface.getText(), iface.getText().contains("discount"));
        assertTrue(iface.getText(), iface.getText().contains("double price(String item);"));

        // a helper that is no operation, then an edit of the interface outside the sync: the next
        // operation added resyncs the whole interface, so the removed operation comes back
        JavaMethod round = new JavaMethod();
        round.setName("round");
        round.setType("double");
        round.setAccess("private");
        SwingUtilities.invokeAndWait(() -> requestAdd(jcsClass, round));
        JavaClass ifaceClass = iface.getMainClass();
        // Removes the interface's first method, price, directly in the interface document and not
        // through the .jcs.
        SwingUtilities.invokeAndWait(() -> requestRemove(ifaceClass, ifaceClass.getChildrenByClass(JavaMethod.class).get(0)));
        SwingUtilities.invokeAndWait(() -> requestAdd(jcsClass, discount));
        waitForSync(jcs);
        // Both operations are present after the resync, including price, which was removed by
        // hand.
        assertTrue(iface.getText(), iface.getText().contains("double price(String item);"));
        assertTrue(iface.getText(), iface.getText().contains("public double discount(String item);"));
    }

    @Test
    public void batchUpgradeLeavesInterfaceAlone() throws Exception {
        // The first four slots hold the pricing pair. Indices 4 to 98 in steps of two then add 48
        // database controls, so the run handles 100 entries.
        String[] files = new String[100];
        files[0] = "W/src/s/Pricing.java";
        files[1] = "package s;\npublic interface Pricing extends com.bea.control.Control {\n    String quote(String item);\n}\n";
        files[2] = "W/src/s/PricingImpl.jcs";
        files[3] = "package s;\nimport com.bea.control.TimerControl;\npublic class PricingImpl implements Pricing {\n"
                + "    /** @common:control */\n    public TimerControl timer;\n"
                + "    public String quote(java.lang.String item) { return item; }\n"
                + "    public String describe() { return null; }\n"
                + "    public void timer_onTimeout(long t) {}\n}\n";
        for (int i = 4; i < files.length; i += 2) {
            files[i] = "W/src/z/C" + i + ".jcx";
            files[i + 1] = "package z;\npublic interface C" + i + " extends DatabaseControl, com.bea.control.ControlExtension { int one(); }\n";
        }
        StartTest.upgrade(folder.getRoot(), files);
        String iface = Files.readString(new File(folder.getRoot(), "W/src/s/Pricing.java").toPath());
        // Only the transaction annotation is added: describe is not synced in, and the parameter
        // type stays String rather than taking java.lang.String from the implementation.
        assertTrue(iface, iface.endsWith("{\n    @javax.ejb.TransactionAttribute(TransactionAttributeType.REQUIRED)\n    String quote(String item);\n}\n"));
    }

    /**
     * Sleeps 600 ms, then posts an empty task and waits for it, so every event queued before it
     * has run; it returns the interface document.
     */
    private static JavaDocument waitForSync(JcsDocument jcs) throws Exception {
        Thread.sleep(600);
        SwingUtilities.invokeAndWait(() -> { });
        return jcs.getControlInterfaceDocument();
    }

    /**
     * Wraps the checked exceptions of the request so that the call fits a Runnable lambda, and
     * returns whatever requestAddChild returns.
     */
    private static Object requestAdd(JavaClass c, JavaMethod m) {
        try {
            return c.requestAddChild(m);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Same wrapping as requestAdd, for removal, which returns nothing.
     */
    private static void requestRemove(JavaClass c, JavaMethod m) {
        try {
            c.requestRemoveChild(m);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
