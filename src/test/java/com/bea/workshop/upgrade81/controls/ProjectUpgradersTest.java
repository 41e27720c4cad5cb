package com.bea.workshop.upgrade81.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The project upgraders, run through the start on projects of the sample workspace. */
public class ProjectUpgradersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String EJB_FACET = "<faceted-project><installed facet=\"jst.ejb\" version=\"2.1\"/></faceted-project>\n";

    @Test
    public void ejbBuildSettingsBecomeProjectProperties() throws IOException {
        String printed = StartTest.upgrade(folder.getRoot(),
                "Ejb/.settings/org.eclipse.wst.common.project.facet.core.xml", EJB_FACET,
                "Ejb/.settings/ejb-project.properties", "kept=yes\n",
                "Ejb/src/build.properties", "ejbgen.jar-settings.create-tables=DropAndCreate\n"
                        + "ejbgen.jar-settings.enable-bean-class-redeploy=FaLsE\nejbgen.ejbPrefix=Order\nejb.ejbcFlags=-g\n",
                "NoFacet/src/build.properties", "ejbgen.jar-settings.create-tables=DropAndCreate\n",
                "Unknown/.settings/org.eclipse.wst.common.project.facet.core.xml", EJB_FACET,
                "Unknown/src/build.properties", "ejbgen.jar-settings.create-tables=Sometimes\n");
        Properties p = new Properties();
        p.load(Files.newBufferedReader(new File(folder.getRoot(), "Ejb/.settings/ejb-project.properties").toPath()));
        assertEquals("DROP_AND_CREATE", p.getProperty("jarSettings.createTables"));
        assertEquals("FALSE", p.getProperty("jarSettings.beanClassRedeploy"));
        assertEquals("Order", p.getProperty("ejbgenejbPrefix"));
        assertEquals("-g", p.getProperty("ejbc.flags"));
        assertEquals("yes", p.getProperty("kept"));
        assertTrue(printed, printed.contains("INFO /Ejb: The EJB jar settings in src/build.properties will be converted"));
        assertTrue(printed, printed.contains("CHECK EJB Project Upgrader /NoFacet: not claimed"));
        assertFalse(new File(folder.getRoot(), "NoFacet/.settings/ejb-project.properties").exists());
        p.load(Files.newBufferedReader(new File(folder.getRoot(), "Unknown/.settings/ejb-project.properties").toPath()));
        assertEquals("UNSPECIFIED", p.getProperty("jarSettings.createTables"));
    }

    @Test
    public void compatibilityLibrariesAreSavedBeforeTheMessage() throws IOException {
        String printed = StartTest.upgrade(folder.getRoot(), "P/src/A.java", "class A {}\n");
        String libraries = Files.readString(new File(folder.getRoot(), "P/.settings/system-libraries.txt").toPath());
        assertEquals("server/lib/webservices.jar\nserver/lib/webserviceclient.jar\n", libraries);
        assertTrue(printed, printed.contains("INFO /P: Added server/lib/webservices.jar and server/lib/webserviceclient.jar"));
    }

    @Test
    public void webServiceProjectIsClaimedForAJwsAndReportsTheFacetStep() throws IOException {
        String printed = StartTest.upgrade(folder.getRoot(), "Web/WebContent/deep/Hello.jws", "public class Hello {}\n",
                "Other/src/Hello.java", "public class Hello {}\n");
        assertTrue(printed, printed.contains("CHECK WebService Project Upgrader /Web: claimed"));
        assertTrue(printed, printed.contains("THROWN WebService Project Upgrader /Web: "));
        assertTrue(printed, printed.contains("CHECK WebService Project Upgrader /Other: not claimed"));
    }

    @Test
    public void jarsWith81ControlsOrXmlBeansAreReported() throws IOException {
        File jars = new File("example/JarProject");
        for (String path : new String[] { ".project", "lib/order-types.jar", "lib/pricing-controls.jar", "lib/stock-control.jar",
                "src/sample/ctl/StockControl.java" }) {
            File to = new File(folder.getRoot(), "J/" + path);
            to.getParentFile().mkdirs();
            Files.copy(new File(jars, path).toPath(), to.toPath());
        }
        Files.copy(new File(jars, "lib/pricing-controls.jar").toPath(), new File(folder.getRoot(), "J/lib/wlw-81-controls.jar").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        String printed = StartTest.upgrade(folder.getRoot());
        assertTrue(printed, printed.contains("WARNING /J: Project J contains jar pricing-controls.jar with 8.1 control legacy.pricing.PricingControlImpl"));
        assertTrue(printed, printed.contains("WARNING /J: Project J contains jar order-types.jar with XMLBeans types built for 8.1 (for example legacy.orders.OrderDocument)"));
        assertFalse(printed, printed.contains("stock-control.jar"));
        assertFalse(printed, printed.contains("wlw-81-controls.jar"));
    }
}
