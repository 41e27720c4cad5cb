/*
 * Runs the upgrade start on a temporary workspace and checks its printed report. The upgrade
 * helpers write each path and text pair under the workspace, point System.out at an in-memory
 * stream while UpgradeStart.run works, then return what was printed. WebServicesTest calls the
 * same helper, so all these tests read the start's report from its System.out output.
 */
package com.bea.workshop.upgrade81.controls;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.bea.workshop.upgrade81.UpgradeStart;

/** The start reaches the upgraders plugin.xml registers, for projects and for files. */
public class StartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Writes the files (path, text, path, text, ...) into a new workspace and runs the start on it; returns what it printed. */
    static String upgrade(File workspace, String... pathsAndTexts) throws IOException {
        return upgrade(workspace, null, pathsAndTexts);
    }

    /** The same, with the 8.1 application folder. */
    static String upgrade(File workspace, File application, String... pathsAndTexts) throws IOException {
        // Arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException when
        // it reaches the last path.
        for (int i = 0; i < pathsAndTexts.length; i += 2) {
            File file = new File(workspace, pathsAndTexts[i]);
            // Parent folders are created first so that nested paths such as P/src/Old.ctrl can be
            // written.
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), pathsAndTexts[i + 1]);
        }
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            new UpgradeStart().run(workspace, application);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void startReachesProjectAndFileUpgraders() throws IOException {
        // A single .ctrl file in project P is enough to get a report from the project upgrader for
        // /P and from the file upgrader for the file.
        String printed = upgrade(folder.getRoot(), "P/src/Old.ctrl", "public class Old {}");
        assertTrue(printed, printed.contains("CHECK EJB Project Upgrader /P: not claimed"));
        assertTrue(printed, printed.contains("ERROR /P/src/Old.ctrl: Control source files (.ctrl) are no longer supported: /P/src/Old.ctrl"));
        assertTrue(printed, printed.contains("CHECK Ctrl Document Upgrader /P/src/Old.ctrl: not claimed"));
    }
}
