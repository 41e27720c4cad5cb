/*
 * Runs the project-level upgraders on small workspaces and checks the files they write and the
 * lines they log. An EJB project's build.properties keys are renamed, and their values normalized,
 * into ejb-project.properties. Every project gets a system library list, and a web service project
 * gains the facets of its runtime only once. An ear loses the jars built in the workspace and
 * references the deployed ones. Jars that hold legacy controls or XMLBeans types are reported.
 * Some tests copy sample projects from the example folder into the temporary root.
 */
package com.bea.workshop.upgrade81.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The project upgraders, run through the start on projects of the sample workspace. */
public class ProjectUpgradersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Facet file content that marks a project as an EJB project; the NoFacet project lacks it and
     * is not claimed.
     */
    private static final String EJB_FACET = "<faceted-project><installed facet=\"jst.ejb\" version=\"2.1\"/></faceted-project>\n";

    @Test
    public void ejbBuildSettingsBecomeProjectProperties() throws IOException {
        // Sets up three projects: Ejb with the facet and an existing properties file, NoFacet
        // without the facet, and Unknown with a create-tables value the upgrader does not know.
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
        // DropAndCreate becomes DROP_AND_CREATE and the mixed-case FaLsE becomes FALSE, while
        // ejbgen.ejbPrefix is renamed to ejbgenejbPrefix and ejb.ejbcFlags to ejbc.flags.
        assertEquals("DROP_AND_CREATE", p.getProperty("jarSettings.createTables"));
        assertEquals("FALSE", p.getProperty("jarSettings.beanClassRedeploy"));
        assertEquals("Order", p.getProperty("ejbgenejbPrefix"));
        assertEquals("-g", p.getProperty("ejbc.flags"));
        // The existing key survives, so the properties file is merged into rather than replaced.
        assertEquals("yes", p.getProperty("kept"));
        assertTrue(printed, printed.contains("INFO /Ejb: The EJB jar settings in src/build.properties will be converted"));
        assertTrue(printed, printed.contains("CHECK EJB Project Upgrader /NoFacet: not claimed"));
        assertFalse(new File(folder.getRoot(), "NoFacet/.settings/ejb-project.properties").exists());
        // Loading into the same Properties overwrites createTables, so the check sees the Unknown
        // project's value: Sometimes becomes UNSPECIFIED.
        p.load(Files.newBufferedReader(new File(folder.getRoot(), "Unknown/.settings/ejb-project.properties").toPath()));
        assertEquals("UNSPECIFIED", p.getProperty("jarSettings.createTables"));
    }

    @Test
    public void compatibilityLibrariesAreSavedBeforeTheMessage() throws IOException {
        // Even a project holding one plain class gets the system library list.
        String printed = StartTest.upgrade(folder.getRoot(), "P/src/A.java", "class A {}\n");
        String libraries = Files.readString(new File(folder.getRoot(), "P/.settings/system-libraries.txt").toPath());
        // The list holds one path per line, each line ending in a newline.
        assertEquals("server/lib/webservices.jar\nserver/lib/webserviceclient.jar\n", libraries);
        assertTrue(printed, printed.contains("INFO /P: Added server/lib/webservices.jar and server/lib/webserviceclient.jar"));
    }

    @Test
    public void webServiceProjectGetsThePresetFacetsOfItsRuntimeOnce() throws IOException {
        String facets = "Web/.settings/org.eclipse.wst.common.project.facet.core.xml";
        // Runtime R lists JRE and server components. Web is bound to R and holds a .jws deep under
        // WebContent, while Other holds only a Java class.
        String printed = StartTest.upgrade(folder.getRoot(), ".metadata/runtimes.xml", "<runtimes><runtime name=\"R\">"
                + "<component type=\"standard.jre\" version=\"5.0\"/><component type=\"server\" version=\"9.2\"/></runtime></runtimes>",
                facets, "<faceted-project><runtime name=\"R\"/><installed facet=\"jst.java\" version=\"5.0\"/></faceted-project>",
                "Web/WebContent/deep/Hello.jws", "public class Hello {}\n",
                "Other/src/Hello.java", "public class Hello {}\n");
        assertTrue(printed, printed.contains("CHECK WebService Project Upgrader /Web: claimed"));
        assertTrue(printed, printed.contains("CHECK WebService Project Upgrader /Other: not claimed"));
        String written = Files.readString(new File(folder.getRoot(), facets).toPath());
        // The regex pulls each facet and version out of the written file in order: the existing
        // jst.java facet stays first, and four added facets follow.
        assertEquals(written, "[jst.java 5.0, workshop.xmlbeans.builder 1.0, jst.web 2.4, wls.web 9.2, wls.webservice 9.2]",
                Pattern.compile("facet=\"([^\"]*)\" version=\"([^\"]*)\"").matcher(written).results()
                        .map(m -> m.group(1) + " " + m.group(2)).collect(Collectors.toList()).toString());
        // The XMLBeans builder preferences are written with schema validation switched on.
        assertTrue(Files.readString(new File(folder.getRoot(), "Web/.settings/workshop.xmlbeans.builder.prefs").toPath())
                .contains("\nvalidate-schemas=true\n"));

        // A second run claims the project again but must leave the facet file unchanged, so no
        // facet is added twice.
        printed = StartTest.upgrade(folder.getRoot(), "Web/WebContent/deep/Hello.jws", "public class Hello {}\n");
        assertTrue(printed, printed.contains("CHECK WebService Project Upgrader /Web: claimed"));
        assertEquals(written, Files.readString(new File(folder.getRoot(), facets).toPath()));
    }

    @Test
    public void earJarsBuiltInTheWorkspaceAreDeletedAndDeployedEjbJarsAreReferenced() throws IOException {
        // Copies the three sample projects file by file into the temporary root, keeping their
        // relative paths.
        for (String project : new String[] { "OrdersEar", "EjbProject", "PlainProject" }) {
            Path from = Path.of("example", project);
            try (Stream<Path> files = Files.walk(from)) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    Path to = folder.getRoot().toPath().resolve(project).resolve(from.relativize(file));
                    Files.createDirectories(to.getParent());
                    Files.copy(file, to);
                }
            }
        }
        // This run also takes the example81 folder as an argument.
        String printed = StartTest.upgrade(folder.getRoot(), new File("example81"));
        File ear = new File(folder.getRoot(), "OrdersEar");
        assertTrue(printed, printed.contains("INFO /OrdersEar: Jar EjbProject.jar is built by a project of this application and will be deleted."));
        // The ear's jars named after workspace projects, EjbProject.jar and
        // APP-INF/lib/PlainProject.jar, are deleted, while Billing.jar is kept.
        assertFalse(new File(ear, "EarContent/EjbProject.jar").exists());
        assertFalse(new File(ear, "EarContent/APP-INF/lib/PlainProject.jar").exists());
        assertTrue(new File(ear, "EarContent/Billing.jar").exists());
        // Billing.jar becomes an ejb module in application.xml and a classpath module of the ear
        // component, and PlainProject gets it on its manifest Class-Path and as an exported
        // library.
        assertTrue(Files.readString(new File(ear, "EarContent/META-INF/application.xml").toPath()).contains("<ejb>Billing.jar</ejb>"));
        assertTrue(Files.readString(new File(ear, ".settings/org.eclipse.wst.common.component").toPath())
                .contains("handle=\"module:/classpath/lib//OrdersEar/EarContent/Billing.jar\""));
        File plain = new File(folder.getRoot(), "PlainProject");
        assertTrue(Files.readString(new File(plain, "META-INF/MANIFEST.MF").toPath()).contains("Class-Path: Billing.jar"));
        assertTrue(Files.readString(new File(plain, ".classpath").toPath())
                .contains("<classpathentry exported=\"true\" kind=\"lib\" path=\"/OrdersEar/EarContent/Billing.jar\"/>"));
    }

    @Test
    public void jarsWith81ControlsOrXmlBeansAreReported() throws IOException {
        // Copies the JarProject sample into project J, then overwrites J/lib/wlw-81-controls.jar
        // with pricing-controls.jar, so that a jar of that name holds a legacy control.
        File jars = new File("example/JarProject");
        for (String path : new String[] { ".project", "lib/order-types.jar", "lib/pricing-controls.jar", "lib/stock-control.jar",
                "lib/market-controls.jar", "src/sample/ctl/StockControl.java" }) {
            File to = new File(folder.getRoot(), "J/" + path);
            to.getParentFile().mkdirs();
            Files.copy(new File(jars, path).toPath(), to.toPath());
        }
        Files.copy(new File(jars, "lib/pricing-controls.jar").toPath(), new File(folder.getRoot(), "J/lib/wlw-81-controls.jar").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // With no path and text pairs, the upgrade runs on the copied project alone.
        String printed = StartTest.upgrade(folder.getRoot());
        assertTrue(printed, printed.contains("WARNING /J: Project J contains jar pricing-controls.jar with 8.1 control legacy.pricing.PricingControlImpl"));
        assertTrue(printed, printed.contains("WARNING /J: Project J contains jar order-types.jar with XMLBeans types built for 8.1 (for example legacy.orders.OrderDocument)"));
        // market-controls.jar is reported with the same control class as pricing-controls.jar.
        assertTrue(printed, printed.contains("WARNING /J: Project J contains jar market-controls.jar with 8.1 control legacy.pricing.PricingControlImpl"));
        // No line may name stock-control.jar. wlw-81-controls.jar must not be reported either,
        // although its content equals that of pricing-controls.jar.
        assertFalse(printed, printed.contains("stock-control.jar"));
        assertFalse(printed, printed.contains("wlw-81-controls.jar"));
    }
}
