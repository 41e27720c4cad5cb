/*
 * Drives whole .jws upgrades through StartTest.upgrade and checks the rewritten Java sources, the
 * extracted or converted files, and the printed INFO, WARNING, ERROR and RENAME lines. The helpers
 * build inputs as text. jws makes an 8.1 service with Javadoc tags. wsdl wraps given parts and
 * services in a definitions element of namespace urn:t. operation adds port type T and binding B
 * for op. The constants combine these into common messages and bindings. Each test writes its
 * files under project W, runs the start once, reads outputs back with read and matches exact
 * fragments with has, so the expected strings must match the generated annotation text and
 * newlines exactly.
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

/** 8.1 web services (.jws), their WSDLs and handler chains, upgraded through the start. */
public class WebServicesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * DOC_LITERAL stops after "ParameterStyle." so that callers can append WRAPPED) or BARE).
     * RPC_ENCODED is already closed.
     */
    private static final String SOAP_BINDING = "SOAPBinding(style = javax.jws.soap.SOAPBinding.Style.";
    private static final String DOC_LITERAL = SOAP_BINDING + "DOCUMENT, use = javax.jws.soap.SOAPBinding.Use.LITERAL, parameterStyle = javax.jws.soap.SOAPBinding.ParameterStyle.";
    private static final String RPC_ENCODED = SOAP_BINDING + "RPC, use = javax.jws.soap.SOAPBinding.Use.ENCODED)";

    /**
     * Paths are resolved against the temporary root; if the upgrade wrote no such file,
     * Files.readString throws and the test fails with that IOException.
     */
    private String read(String path) throws IOException {
        return Files.readString(new File(folder.getRoot(), path).toPath());
    }

    /**
     * Each fragment is checked on its own, and the failure message names the missing fragment and
     * shows the whole text.
     */
    private static void has(String text, String... parts) {
        for (String part : parts)
            assertTrue("missing " + part + " in\n" + text, text.contains(part));
    }

    /** An 8.1 web service p.Name with the class tags and one web method per "method tags|signature". */
    private static String jws(String name, String classTags, String... methods) {
        // Every method body is "return 0;", so signatures passed in need a numeric return type for
        // the source to compile.
        StringBuilder s = new StringBuilder("package p;\nimport com.bea.jws.WebService;\n/**\n * " + classTags
                + "\n */\npublic class " + name + " implements WebService {\n");
        for (String method : methods) {
            // A method string with no tags, such as "|int op(String item)", splits into an empty
            // m[0] and "int op(String item)", giving a method with only @jws:operation. A string
            // ending in "|" would lose its empty trailing part, and m[1] would then be out of
            // range.
            String[] m = method.split("\\|");
            s.append("    /**\n     * @jws:operation\n     * " + m[0] + "\n     */\n    public " + m[1] + " { return 0; }\n");
        }
        // The text always ends with "}\n", and inlineWsdlIsExtracted depends on this when it cuts
        // the last two characters.
        return s.append("}\n").toString();
    }

    /** A WSDL of namespace urn:t with the given parts and one service per name, each with a port of binding B. */
    private static String wsdl(String parts, String... services) {
        // The root declares the soap, soap12, xs, enc and tns prefixes, so the parts and operation
        // strings can use them without declaring them.
        StringBuilder s = new StringBuilder("<definitions xmlns='http://schemas.xmlsoap.org/wsdl/'"
                + " xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/' xmlns:soap12='http://schemas.xmlsoap.org/wsdl/soap12/'"
                + " xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:enc='http://schemas.xmlsoap.org/soap/encoding/'"
                + " xmlns:tns='urn:t' targetNamespace='urn:t'>" + parts);
        // Each service gets a port named after it plus "Port", bound to tns:B with a localhost
        // address. With two names, the WSDL defines two services.
        for (String service : services)
            s.append("<service name='" + service + "'><port name='" + service + "Port' binding='tns:B'>"
                    + "<soap:address location='http://localhost/" + service + "'/></port></service>");
        return s.append("</definitions>").toString();
    }

    /** Port type T and binding B of one operation "op" (message in to out): SOAP prefix, style, transport, body use, input header. */
    private static String operation(String soap, String style, String transport, String use, String header) {
        // The same body goes into both input and output, and header is added only to the input,
        // which is where wsdlChecks puts its soap:header.
        String body = "<" + soap + ":body use='" + use + "' namespace='urn:t'/>";
        return "<portType name='T'><operation name='op'><input message='tns:in'/><output message='tns:out'/></operation></portType>"
                + "<binding name='B' type='tns:T'><" + soap + ":binding style='" + style + "' transport='" + transport + "'/>"
                + "<operation name='op'><" + soap + ":operation soapAction=''/><input>" + body + header + "</input><output>" + body
                + "</output></operation></binding>";
    }

    /**
     * The SOAP over HTTP transport. wsdlChecks passes a different transport to build a binding the
     * upgrade does not support.
     */
    private static final String HTTP = "http://schemas.xmlsoap.org/soap/http";
    /**
     * Message in has part a and message out has part sum, so rpc tests expect WebResult name
     * "sum".
     */
    private static final String RPC_MESSAGES = "<message name='in'><part name='a' type='xs:int'/></message>"
            + "<message name='out'><part name='sum' type='xs:int'/></message>";
    private static final String RPC_ENCODED_WSDL = RPC_MESSAGES + operation("soap", "rpc", HTTP, "encoded", "");
    /**
     * Element op has the same name as the operation and wraps item, so a document/literal op
     * counts as wrapped; element r wraps total, which gives WebResult name "total".
     */
    private static final String WRAPPER = "<xs:element name='op'><xs:complexType><xs:sequence><xs:element name='item' type='xs:string'/>"
            + "</xs:sequence></xs:complexType></xs:element><xs:element name='r'><xs:complexType><xs:sequence>"
            + "<xs:element name='total' type='xs:int'/></xs:sequence></xs:complexType></xs:element>";
    private static final String WRAPPED_MESSAGES = "<message name='in'><part name='p' element='tns:op'/></message>"
            + "<message name='out'><part name='p' element='tns:r'/></message>";

    @Test
    public void serviceWithoutWsdl() throws IOException {
        // quote.jws has no package line, so its output is expected as src/webservice/Quote.java.
        // Ns only tests the target-namespace tag. Keep adds extra interfaces so the test can check
        // that WebService is dropped and the other interfaces stay.
        String printed = StartTest.upgrade(folder.getRoot(), "W/src/quote.jws", """
                import com.bea.jws.WebService;
                /**
                 * @common:security roles-allowed="trader auditor" run-as="runner"
                 * @jws:message-buffer retry-count="3" retry-delay="5s"
                 */
                public class quote implements WebService {
                    /**
                     * @common:control
                     * @jc:timer timeout="30 seconds"
                     */
                    private com.bea.control.TimerControl expiry;
                    /**
                     * @jws:operation
                     * @jws:conversation phase="start"
                     */
                    public String GetQuote(String symbol) { return symbol; }
                    /** @jws:operation */
                    public int count() { return 0; }
                }
                """, "W/src/p/Ns.jws", jws("Ns", "@jws:target-namespace namespace=\"urn:ns\""),
                "W/src/p/Keep.jws", jws("Keep", "").replace("WebService {", "WebService, java.io.Serializable, Cloneable {"));
        // The class is read from its new package folder and capitalized name, not from a path next
        // to the .jws.
        String java = read("W/src/webservice/Quote.java");
        // count() has no conversation tag and no result name, so it is expected to get Phase.NONE
        // and the default result name "countResult", its method name plus "Result".
        has(java, "package webservice;",
                "@javax.jws.WebService(serviceName = \"quote\", targetNamespace = \"http://www.openuri.org/\")\n"
                        + "@weblogic.jws.wlw.UseWLW81BindingTypes\n@weblogic.jws.Transactional(true)\n"
                        + "@weblogic.jws.wlw.WLWRollbackOnCheckedException\n",
                "@weblogic.jws.security.RunAs(role = \"runner\", mapToPrincipal = \"runner\")",
                "@weblogic.jws.WLHttpTransport(serviceUri = \"quote.jws\")", "@javax.jws.soap." + DOC_LITERAL + "WRAPPED)",
                "@weblogic.jws.MessageBuffer(retryDelay = \"5s\", retryCount = 3)",
                "@weblogic.jws.security.RolesAllowed({@weblogic.jws.security.SecurityRole(role = \"trader\"), "
                        + "@weblogic.jws.security.SecurityRole(role = \"auditor\")})",
                "public class Quote implements java.io.Serializable", "static final long serialVersionUID = ",
                "@javax.jws.WebMethod(operationName = \"GetQuote\")", "@weblogic.jws.Conversation(weblogic.jws.Conversation.Phase.START)",
                "public String getQuote(", "@weblogic.jws.Conversation(weblogic.jws.Conversation.Phase.NONE)",
                "@javax.jws.WebResult(name = \"countResult\")", "@org.apache.beehive.controls.api.bean.Control\n    "
                        + "@com.bea.control.TimerControl.TimerSettings(timeout = \"30 seconds\", coalesceEvents = false)\n    private");
        // The import of the 8.1 WebService interface has to be removed along with the interface
        // itself.
        assertFalse(java, java.contains("import com.bea.jws.WebService;"));
        has(read("W/src/p/Ns.java"), "@javax.jws.WebService(serviceName = \"Ns\", targetNamespace = \"urn:ns\")", "public class Ns {");
        // The expected list puts Cloneable first, which is the reverse of the source order.
        has(read("W/src/p/Keep.java"), "public class Keep implements Cloneable, java.io.Serializable {");
        has(printed, "INFO /W/src/quote.jws: Add package webservice: a web service in the default package is moved into package webservice.",
                "INFO /W/src/quote.jws: Rename web service class quote to Quote; its serviceName keeps the old name.",
                "INFO /W/src/quote.jws: Rename web method GetQuote to getQuote; its operationName keeps the old name.",
                "INFO /W/src/quote.jws: The web service is exposed over HTTP with SOAP (WLHttpTransport).",
                "RENAME /W/src/quote.jws -> src/webservice/Quote.java");
    }

    @Test
    public void innerClassTypeOfDefaultPackageServiceNamesItsNewClass() throws IOException {
        // The replace of "{\n" matches only the class line, because method bodies open with "{
        // return", so LineItem becomes a static nested class of the service. The expected Types
        // entry uses its binary name with "$", in the new webservice package and under the
        // capitalized class name.
        StartTest.upgrade(folder.getRoot(), "W/src/invoiceDesk.jws", jws("invoiceDesk", "",
                "@jws:parameter-xml include-java-types=\"LineItem\"|int add(Object item)").replace("package p;", "")
                .replace("{\n", "{\n    public static class LineItem {}\n"));
        has(read("W/src/webservice/InvoiceDesk.java"), "public int add(@weblogic.jws.Types({\"webservice.InvoiceDesk$LineItem\"}) Object item)");
    }

    @Test
    public void serviceWithWsdl() throws IOException {
        // serviceName and portName come from the WSDL's OrderService and its OrderServicePort.
        // serviceUri keeps the old path p/Orders.jws. The WebResult name comes from element total
        // inside wrapper r.
        String printed = StartTest.upgrade(folder.getRoot(), "W/src/p/Orders.jws",
                jws("Orders", "@jws:wsdl file=\"Orders.wsdl\"", "|int op(String item)"), "W/src/p/Orders.wsdl",
                wsdl("<types><xs:schema targetNamespace='urn:t'>" + WRAPPER + "</xs:schema></types>" + WRAPPED_MESSAGES
                        + operation("soap", "document", HTTP, "literal", ""), "OrderService"));
        has(read("W/src/p/Orders.java"),
                "@javax.jws.WebService(serviceName = \"OrderService\", targetNamespace = \"urn:t\", wsdlLocation = \"Orders.wsdl\")",
                "@weblogic.jws.WLHttpTransport(serviceUri = \"p/Orders.jws\", portName = \"OrderServicePort\")",
                "@javax.jws.WebResult(name = \"total\")\n    public int op(");
        assertFalse(printed, printed.contains("ERROR"));
    }

    @Test
    public void inlineWsdlIsExtracted() throws IOException {
        // The file reference "#CalcWsdl" points to a @common:define in the same source instead of
        // a file on disk.
        String calc = jws("Calc", "@jws:wsdl file=\"#CalcWsdl\"", "|int op(int a)");
        // Cutting the final "}\n" lets a member Javadoc holding the define be added before a new
        // closing brace. The WSDL sits between "value::" and "::" behind an XML declaration, and
        // its documentation contains non-ASCII characters that the extracted file must keep.
        String printed = StartTest.upgrade(folder.getRoot(), "W/src/p/Calc.jws", calc.substring(0, calc.length() - 2)
                + "    /**\n     * @common:define name=\"CalcWsdl\" value::\n     * <?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n     * "
                + wsdl("<documentation>Abrechnung für Händler</documentation>" + RPC_ENCODED_WSDL, "Calculator") + "\n     * ::\n     */\n}\n");
        // The extracted file is named from the class and the define, Calc plus "_" plus CalcWsdl,
        // and is written next to the source.
        has(read("W/src/p/Calc_CalcWsdl.wsdl"), "<service name='Calculator'>", "<documentation>Abrechnung für Händler</documentation>");
        has(read("W/src/p/Calc.java"),
                "@javax.jws.WebService(serviceName = \"Calculator\", targetNamespace = \"urn:t\", wsdlLocation = \"Calc_CalcWsdl.wsdl\")",
                "@javax.jws.WebResult(name = \"sum\")\n    public int op(");
        has(printed, "INFO /W/src/p/Calc.jws: The inline WSDL was extracted to file Calc_CalcWsdl.wsdl.");
    }

    @Test
    public void handlerChains() throws IOException {
        // Svc has its package line removed, so it moves into webservice and its HandlerChain path
        // becomes "../handlers.xml". Named lists two handler classes, separated by a space, in its
        // name attribute. old.xml lies under WebContent and no service references it.
        String printed = StartTest.upgrade(folder.getRoot(), "W/src/Svc.jws", jws("Svc", "@jws:handler file=\"handlers.xml\"").replace("package p;", ""),
                "W/src/handlers.xml", """
                        <x:wlw-handler-config xmlns:x="urn:h">
                          <x:handler-chain name="Chain">
                            <x:handler handler-name="audit" handler-class="h.Audit"><x:init-param/></x:handler>
                          </x:handler-chain>
                        </x:wlw-handler-config>
                        """,
                "W/src/p/Named.jws", jws("Named", "@jws:handler name=\"a.B c.D\""),
                "W/WebContent/cfg/old.xml", "<wlw-handler-config><handler-chain name=\"Old\"/></wlw-handler-config>");
        has(read("W/src/webservice/Svc.java"), "@javax.jws.HandlerChain(file = \"../handlers.xml\")");
        // The handler file is rewritten in place into the hc-prefixed handler chain format,
        // keeping the handler name, class and init-param.
        has(read("W/src/handlers.xml"), "<hc:handler-chain><hc:handler-chain-name>Chain</hc:handler-chain-name>",
                "<hc:handler><handler-name>audit</handler-name><handler-class>h.Audit</handler-class><init-param/></hc:handler>");
        has(read("W/src/p/Named.java"), "@javax.jws.soap.SOAPMessageHandlers({@javax.jws.soap.SOAPMessageHandler(className = \"a.B\"), "
                + "@javax.jws.soap.SOAPMessageHandler(className = \"c.D\")})");
        // The moved file keeps its content unchanged; only its folder changes from WebContent/cfg
        // to src/cfg.
        has(read("W/src/cfg/old.xml"), "<handler-chain name=\"Old\"/>");
        has(printed, "INFO /W/src/Svc.jws: Convert handler configuration file handlers.xml to the handler chain format.",
                "INFO /W/WebContent/cfg/old.xml: Handler configuration file old.xml will be moved to the Java source folder.",
                "RENAME /W/WebContent/cfg/old.xml -> src/cfg/old.xml");
    }

    @Test
    public void bindingRules() throws IOException {
        // Doc has op, wrapped by an element named op, and bare, whose input element s does not
        // match the operation name. Enc is rpc/encoded through its WSDL. Rpc and Mixed mix styles
        // without a WSDL: Rpc sets rpc on the class and document on b, while Mixed sets rpc only
        // on a. AllRpc is rpc through its only method. Soap12 turns SOAP 1.1 off, and Both leaves
        // it on.
        String printed = StartTest.upgrade(folder.getRoot(),
                "W/src/p/Doc.jws", jws("Doc", "@jws:wsdl file=\"Doc.wsdl\"", "|int op(String item)", "|int bare(String s)"),
                "W/src/p/Doc.wsdl", wsdl("<types><xs:schema targetNamespace='urn:t'>" + WRAPPER
                        + "<xs:element name='s' type='xs:string'/><xs:element name='n' type='xs:int'/></xs:schema></types>" + WRAPPED_MESSAGES
                        + "<message name='bin'><part name='p' element='tns:s'/></message><message name='bout'><part name='p' element='tns:n'/></message>"
                        + operation("soap", "document", HTTP, "literal", "")
                                .replace("</operation></portType>", "</operation><operation name='bare'><input message='tns:bin'/><output message='tns:bout'/></operation></portType>")
                                .replace("</operation></binding>", "</operation><operation name='bare'><input><soap:body use='literal'/></input>"
                                        + "<output><soap:body use='literal'/></output></operation></binding>"), "Doc"),
                "W/src/p/Enc.jws", jws("Enc", "@jws:wsdl file=\"Enc.wsdl\"", "|int op(int a)"),
                "W/src/p/Enc.wsdl", wsdl(RPC_ENCODED_WSDL, "Enc"),
                "W/src/p/Rpc.jws", jws("Rpc", "@jws:protocol soap-style=\"rpc\"", "|int a()", "@jws:protocol soap-style=\"document\"|int b()"),
                "W/src/p/Mixed.jws", jws("Mixed", "", "@jws:protocol soap-style=\"rpc\"|int a()", "|int b()"),
                "W/src/p/AllRpc.jws", jws("AllRpc", "", "@jws:protocol soap-style=\"rpc\"|int a()"),
                "W/src/p/Soap12.jws", jws("Soap12", "@jws:protocol http-soap12=\"true\" http-soap=\"false\""),
                "W/src/p/Both.jws", jws("Both", "@jws:protocol http-soap12=\"true\""));
        String doc = read("W/src/p/Doc.java");
        // Because the style differs per method, each method of Doc gets its own binding
        // annotation. bare is BARE, and its result name n comes from the output element.
        has(doc, "@javax.jws.soap." + DOC_LITERAL + "WRAPPED)\npublic class Doc",
                "@weblogic.jws.soap." + DOC_LITERAL + "WRAPPED)\n    @javax.jws.WebResult(name = \"total\")\n    public int op(",
                "@weblogic.jws.soap." + DOC_LITERAL + "BARE)\n    @javax.jws.WebResult(name = \"n\")\n    public int bare(");
        has(read("W/src/p/Enc.java"), "@javax.jws.soap." + RPC_ENCODED + "\npublic class Enc",
                "@weblogic.jws.soap." + RPC_ENCODED + "\n    @javax.jws.WebResult(name = \"sum\")");
        String rpc = read("W/src/p/Rpc.java");
        // Method a matches the class's rpc style and is expected to get no method-level binding.
        // Method b gets its own document/literal wrapped binding.
        has(rpc, "@javax.jws.soap." + RPC_ENCODED + "\npublic class Rpc",
                "@javax.jws.WebMethod\n    @javax.jws.WebResult(name = \"aResult\")\n    public int a()",
                "@weblogic.jws.soap." + DOC_LITERAL + "WRAPPED)\n    @javax.jws.WebResult(name = \"bResult\")\n    public int b()");
        // Without a class tag, Mixed falls back to document/literal wrapped on the class, and only
        // method a carries rpc/encoded.
        has(read("W/src/p/Mixed.java"), "@javax.jws.soap." + DOC_LITERAL + "WRAPPED)\npublic class Mixed",
                "@weblogic.jws.soap." + RPC_ENCODED + "\n    @javax.jws.WebResult(name = \"aResult\")");
        // With every method rpc and no class tag, the class itself takes rpc/encoded.
        has(read("W/src/p/AllRpc.java"), "@javax.jws.soap." + RPC_ENCODED + "\npublic class AllRpc");
        has(read("W/src/p/Soap12.java"), "@weblogic.jws.Binding(weblogic.jws.Binding.Type.SOAP12)\npublic class Soap12");
        // When both SOAP versions are on, the SOAP 1.2 binding annotation must be absent, since
        // only SOAP 1.1 is kept.
        assertFalse(read("W/src/p/Both.java").contains("SOAP12"));
        has(printed, "WARNING /W/src/p/Mixed.jws: The web methods mix rpc and document soap-style and there is no WSDL;",
                "WARNING /W/src/p/Rpc.jws: The web methods mix rpc and document soap-style and there is no WSDL; each method keeps its own binding"
                        + " and the class gets the soap-style of its own protocol tag, or document/literal without one.",
                "INFO /W/src/p/Soap12.jws: The web service is exposed over HTTP with SOAP 1.2 (WLHttpTransport).",
                "WARNING /W/src/p/Soap12.jws: The web service uses SOAP 1.2.",
                "ERROR /W/src/p/Both.jws: Both SOAP 1.1 and SOAP 1.2 are enabled; only SOAP 1.1 is kept.");
    }

    @Test
    public void wsdlChecks() throws IOException {
        // Two defines services First and Second. Smtp binds with a transport other than HTTP. S12
        // uses a soap12 binding with rpc/encoded. Enc has a part of SOAP encoding type enc:string,
        // a soap:header, and a parameterOrder. The last replace matches the port type's operation,
        // because the binding's operation is followed by soap:operation, not input.
        String printed = StartTest.upgrade(folder.getRoot(),
                "W/src/p/Two.jws", jws("Two", "@jws:wsdl file=\"Two.wsdl\"", "|int op(int a)"),
                "W/src/p/Two.wsdl", wsdl(RPC_ENCODED_WSDL, "First", "Second"),
                "W/src/p/Smtp.jws", jws("Smtp", "@jws:wsdl file=\"Smtp.wsdl\"", "|int op(int a)"),
                "W/src/p/Smtp.wsdl", wsdl(RPC_MESSAGES + operation("soap", "rpc", "urn:smtp", "encoded", ""), "Smtp"),
                "W/src/p/S12.jws", jws("S12", "@jws:wsdl file=\"S12.wsdl\"", "|int op(int a)"),
                "W/src/p/S12.wsdl", wsdl(RPC_MESSAGES + operation("soap12", "rpc", HTTP, "encoded", ""), "S12"),
                "W/src/p/Enc.jws", jws("Enc", "@jws:wsdl file=\"Enc.wsdl\"", "|int op(String a)"),
                "W/src/p/Enc.wsdl", wsdl("<types><xs:schema targetNamespace='urn:t'><xs:element name='auth' type='xs:string'/></xs:schema></types>"
                        + "<message name='in'><part name='a' type='enc:string'/></message><message name='out'><part name='sum' type='xs:int'/></message>"
                        + "<message name='h'><part name='auth' element='tns:auth'/></message>"
                        + operation("soap", "rpc", HTTP, "encoded", "<soap:header message='tns:h' part='auth' use='literal'/>")
                                .replace("<operation name='op'><input message", "<operation name='op' parameterOrder='a'><input message"), "Enc"));
        has(printed, "ERROR /W/src/p/Two.jws: The WSDL defines more than one service",
                "ERROR /W/src/p/Smtp.jws: The WSDL has no supported binding",
                "ERROR /W/src/p/S12.jws: The WSDL has a SOAP 1.2 binding with an rpc/encoded operation, which is not supported.",
                "ERROR /W/src/p/Enc.jws: Schema type {http://schemas.xmlsoap.org/soap/encoding/}string is a SOAP encoding type",
                "WARNING /W/src/p/Enc.jws: SOAP header parts declared in the WSDL are no longer ignored",
                "WARNING /W/src/p/Enc.jws: The parameterOrder of a WSDL operation is no longer ignored",
                "RENAME /W/src/p/Two.jws -> src/p/Two.java");
        // Despite the error, the service is still converted, and serviceName is expected to be the
        // last service, Second.
        has(read("W/src/p/Two.java"), "@javax.jws.WebService(serviceName = \"Second\", targetNamespace = \"urn:t\", wsdlLocation = \"Two.wsdl\")");
        // Once more than one service is reported, no further "The WSDL has" errors are expected
        // for Two.
        assertFalse(printed, printed.contains("/W/src/p/Two.jws: The WSDL has"));
    }
}
