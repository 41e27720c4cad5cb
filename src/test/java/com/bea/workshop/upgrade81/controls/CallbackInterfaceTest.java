/*
 * Upgrades a web service whose Callback inner interface extends both ServiceControl and
 * ServiceControl.Callback. It then checks the rewritten interface, the logged binding annotation,
 * and that no exception was logged.
 */
package com.bea.workshop.upgrade81.controls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Callback inner interface of a web service: its interfaces and its binding request. */
public class CallbackInterfaceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void callbackExtendingServiceControlAndItsCallbackGetsTheCallbackInterfaceAndBinding() throws IOException {
        // StartTest.upgrade writes each path and text pair under the temporary root, runs the
        // upgrade and returns its printed log; the .jws source is read back afterwards as
        // Notify.java.
        String printed = StartTest.upgrade(folder.getRoot(), "W/src/p/Notify.jws", "package p;\n"
                + "/** @jws:protocol soap-style=\"rpc\" */\n"
                + "public class Notify implements com.bea.jws.WebService {\n"
                + "    public Callback callback;\n"
                + "    /** @jws:operation */\n"
                + "    public void start() {}\n"
                + "    public interface Callback extends ServiceControl, ServiceControl.Callback {\n"
                + "        void done();\n"
                + "    }\n"
                + "}\n");
        String java = Files.readString(new File(folder.getRoot(), "W/src/p/Notify.java").toPath());
        // The log must hold no THROWN Jws line. The rpc protocol tag must yield a SOAPBinding
        // annotation but no Types annotation.
        assertFalse(printed, printed.contains("THROWN Jws"));
        assertTrue(java, java.contains("public interface Callback extends weblogic.wsee.jws.CallbackInterface {"));
        assertTrue(printed, printed.contains("INFO /W/src/p/Notify.jws: Add annotation @javax.jws.soap.SOAPBinding."));
        assertFalse(printed, printed.contains("Add annotation @weblogic.jws.Types."));
    }
}
