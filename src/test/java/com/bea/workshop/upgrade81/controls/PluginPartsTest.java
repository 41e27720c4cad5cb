/*
 * Checks smaller parts of the plug-in. These are the upgrader that renames getNestedException
 * calls to getCause, the compiler initializer that makes .ejb files open as Java documents, and
 * the bundled controls jar and resource bundle.
 */
package com.bea.workshop.upgrade81.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.jar.JarInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import workshop9.document.DocumentSvc;
import workshop9.lang.java.JavaDocument;
import workshop9.sourceeditor.compiler.CompilerSvc;

/** The method-call rewrite, the compiler initializer and the plug-in's own resources. */
public class PluginPartsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void nestedExceptionCallsOnControlExceptionsBecomeGetCause() throws IOException {
        // There are three call sites: on the new ControlException type, on the old type caught in
        // a catch clause, and on an unrelated OtherException.
        String printed = StartTest.upgrade(folder.getRoot(), "W/src/o/Client.java", "package o;\n"
                + "import com.bea.control.ControlException;\n"
                + "public class Client {\n"
                + "    Throwable a(org.apache.beehive.controls.api.ControlException x) { return x.getNestedException(); }\n"
                + "    Throwable b(Runnable r) { try { r.run(); return null; } catch (ControlException e) { return e.getNestedException(); } }\n"
                + "    Throwable c(OtherException e) { return e.getNestedException(); }\n"
                + "}\n");
        String java = Files.readString(new File(folder.getRoot(), "W/src/o/Client.java").toPath());
        assertTrue(java, java.contains("return x.getCause();"));
        assertTrue(java, java.contains("return e.getCause(); } }"));
        // Only the call in c keeps getNestedException, because its receiver is not a
        // ControlException of either kind.
        assertTrue(java, java.contains("return e.getNestedException(); }\n}"));
        // The CHECK line shows that the ControlExceptionUpgrader claimed the file.
        assertTrue(printed, printed.contains("CHECK com.bea.workshop.upgrade81.controls.ControlExceptionUpgrader /W/src/o/Client.java: claimed"));
    }

    @Test
    public void nestedExceptionCallsOnCastsAndThisFieldsBecomeGetCause() throws IOException {
        // The receivers here are a parenthesized cast and a this-qualified field, so their type
        // must come from the cast and from the field declaration.
        String printed = StartTest.upgrade(folder.getRoot(), "W/src/o/Client.java", "package o;\n"
                + "import com.bea.control.ControlException;\n"
                + "public class Client {\n"
                + "    ControlException pending;\n"
                + "    Throwable a(Throwable t) { return ((ControlException) t).getNestedException(); }\n"
                + "    Throwable b() { return this.pending.getNestedException(); }\n"
                + "}\n");
        String java = Files.readString(new File(folder.getRoot(), "W/src/o/Client.java").toPath());
        assertTrue(java, java.contains("return ((ControlException) t).getCause(); }\n    Throwable b() { return this.pending.getCause(); }"));
        // Each rename is logged with the receiver expression, the old type and the source line of
        // the call.
        assertTrue(printed, printed.contains("INFO /W/src/o/Client.java: Call this.pending.getNestedException() on com.bea.control.ControlException renamed to getCause() at line 6."));
    }

    @Test
    public void compilerInitializerOpensEjbSourcesAsJava() throws IOException {
        File ejb = folder.newFile("Bean.ejb");
        Files.writeString(ejb.toPath(), "public class Bean {}\n");
        // The initializer is given the compiler service; afterwards the document service must open
        // the .ejb file as a JavaDocument.
        new CompilerInitializer().initialize(CompilerSvc.get());
        assertTrue(DocumentSvc.get().getDocument(ejb.toURI()) instanceof JavaDocument);
    }

    @Test
    public void pluginShipsItsControlsJarAndResources() throws IOException {
        // Collects every entry name of the bundled jar, separated by spaces, so that the checks
        // can search for one class file from each package.
        try (JarInputStream jar = new JarInputStream(getClass().getResourceAsStream("/lib/wlw-81-controls.jar"))) {
            StringBuilder names = new StringBuilder();
            for (java.util.jar.JarEntry e; (e = jar.getNextJarEntry()) != null;)
                names.append(e.getName()).append(' ');
            assertTrue(names.toString(), names.toString().contains("com/bea/control/Control.class"));
            assertTrue(names.toString(), names.toString().contains("com/bea/xml/XmlObject.class"));
        }
        // Constructing the plug-in directly must still give a resource bundle.
        assertNotNull(new ControlsPlugin().getResourceBundle());
    }
}
