/*
 * Copies service control samples and their WSDL files into project S and upgrades them. It then
 * checks the annotations generated from the WSDL, and checks that WSDL problems end as logged
 * errors rather than exceptions. The upgrade helper turns sample names into path and text pairs
 * under S/src/clients, and read fetches results from the same folder. The successful runs also
 * check that no .temp.jcx file is left behind.
 */
package com.bea.workshop.upgrade81.controls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Service controls of example/ServiceClients, regenerated from their WSDL through the start. */
public class ServiceControlTest {
    private static final String SAMPLES = "example/ServiceClients/src/clients/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Copies the named samples into project S of a new workspace and runs the start on it. */
    private String upgrade(String... samples) throws IOException {
        // Each sample adds two entries, its target path and then its text, which is the pairing
        // StartTest.upgrade takes.
        List<String> pathsAndTexts = new ArrayList<String>();
        for (String sample : samples) {
            pathsAndTexts.add("S/src/clients/" + sample);
            pathsAndTexts.add(Files.readString(new File(SAMPLES + sample).toPath()));
        }
        return StartTest.upgrade(folder.getRoot(), pathsAndTexts.toArray(new String[0]));
    }

    private String read(String name) throws IOException {
        return Files.readString(new File(folder.getRoot(), "S/src/clients/" + name).toPath());
    }

    @Test
    public void externalWsdlControlGetsGeneratedAnnotationsAndCallbackEvents() throws IOException {
        // QuoteClient names an external WSDL, which is passed as its own sample so that it sits
        // next to the control.
        String printed = upgrade("QuoteClient.jcx", "Quotes.wsdl");
        assertFalse(printed, printed.contains("THROWN") || printed.contains("ERROR /S"));
        String java = read("QuoteClient.java");
        // The location URL, the HTTP protocol and the WSDL resource path with its service are
        // placed at class level in this order.
        assertTrue(java, java.contains("@ServiceControl.Location(urls = {\"http:clients/quotes/Quotes.jws\"})\n"
                + "@ServiceControl.HttpSoapProtocol\n"
                + "@ServiceControl.WSDL(resourcePath = \"clients/Quotes.wsdl\", service = \"QuoteService\")\n"));
        assertTrue(java, java.contains("@weblogic.jws.wlw.UseWLW81BindingTypes\n"));
        // The binding is document, literal and wrapped; the operation name getQuote differs in
        // case from the method GetQuote and is given through EndpointMethodName.
        assertTrue(java, java.contains("    @ServiceControl.SOAPBinding(style = com.bea.control.ServiceControl.SOAPBinding.Style.DOCUMENT, "
                + "use = com.bea.control.ServiceControl.SOAPBinding.Use.LITERAL, "
                + "parameterStyle = com.bea.control.ServiceControl.SOAPBinding.ParameterStyle.WRAPPED)\n"
                + "    @ServiceControl.EndpointMethodName(\"getQuote\")\n"
                + "    double GetQuote(String symbol);"));
        // The WSDL's callback operation becomes an ExternalCallbackEvent in a Callback that
        // extends ServiceControl.Callback.
        assertTrue(java, java.contains("interface Callback extends ServiceControl.Callback\n    {\n"
                + "        @ServiceControl.ExternalCallbackEvent\n        void priceChanged(String symbol);"));
        assertFalse(new File(folder.getRoot(), "S/src/clients/QuoteClient.temp.jcx").exists());
    }

    @Test
    public void inlineWsdlControlGetsJmsLocationAndEmptyCallback() throws IOException {
        // StockClient carries its WSDL inline, and the upgrade writes it out as
        // StockClient_StockWsdl.wsdl and points the resource path there.
        String printed = upgrade("StockClient.jcx");
        assertFalse(printed, printed.contains("THROWN") || printed.contains("ERROR /S"));
        String java = read("StockClient.java");
        assertTrue(java, java.contains("@ServiceControl.Location(urls = {\"jms:clients/stock/Stock.jws?URI=jws.queue\"})\n"
                + "@ServiceControl.JmsSoapProtocol\n"
                + "@ServiceControl.WSDL(resourcePath = \"clients/StockClient_StockWsdl.wsdl\", service = \"StockService\")\n"));
        // RPC style yields no parameterStyle, and level keeps its name, so no EndpointMethodName
        // is written.
        assertTrue(java, java.contains("    @ServiceControl.SOAPBinding(style = com.bea.control.ServiceControl.SOAPBinding.Style.RPC, "
                + "use = com.bea.control.ServiceControl.SOAPBinding.Use.LITERAL)\n    int level(String item);"));
        assertFalse(java, java.contains("EndpointMethodName"));
        // With no callback operations, the Callback interface is generated empty.
        assertTrue(java, java.contains("    public interface Callback extends ServiceControl.Callback {\n    }\n}"));
        assertTrue(read("StockClient_StockWsdl.wsdl").contains("<service name=\"StockService\">"));
        assertFalse(new File(folder.getRoot(), "S/src/clients/StockClient.temp.jcx").exists());
    }

    @Test
    public void wsdlMistakesAreReportedNotThrown() throws IOException {
        // Broken.wsdl is copied but Missing.wsdl is not, so one control names no WSDL, one names
        // an absent file and one names a file that cannot be parsed.
        String printed = upgrade("NoWsdlClient.jcx", "MissingWsdlClient.jcx", "BrokenWsdlClient.jcx", "Broken.wsdl");
        // No exception or failure line may appear; each problem must show up as an ERROR naming
        // its control.
        assertFalse(printed, printed.contains("THROWN") || printed.contains("failed:"));
        assertTrue(printed, printed.contains("ERROR /S/src/clients/NoWsdlClient.jcx: "
                + "The service control names no WSDL (@jc:wsdl file) and cannot be upgraded."));
        assertTrue(printed, printed.contains("ERROR /S/src/clients/MissingWsdlClient.jcx: "
                + "WSDL file /S/src/clients/Missing.wsdl was not found."));
        assertTrue(printed, printed.contains("ERROR /S/src/clients/BrokenWsdlClient.jcx: "
                + "The WSDL of the service control could not be read or parsed."));
        // The three failed controls are still written as .java files, but without any
        // ServiceControl annotation.
        for (String name : new String[] { "NoWsdlClient.java", "MissingWsdlClient.java", "BrokenWsdlClient.java" })
            assertFalse(name, read(name).contains("@ServiceControl."));
    }
}
