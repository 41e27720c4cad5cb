// Stand-in for the host's WSDL factory: parses a WSDL with wsdl4j into the model.
package weblogic.wsee.wsdl;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WsdlFactory {

    private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";

    public static WsdlFactory getInstance() {
        return new WsdlFactory();
    }

    /**
     * Reads the WSDL at the URL (and, when resolveImports is set, the WSDLs it imports) with
     * wsdl4j. A document that is not well-formed or not a WSDL gives a WsdlException.
     */
    public WsdlDefinitions parse(String url, boolean resolveImports) throws WsdlException, IOException {
        url = escape(url);
        Document doc = read(url);
        Map<String, Integer> order = new HashMap<>();
        index(doc, url, order, new HashSet<>(Set.of(url)));
        try {
            WSDLFactory factory = WSDLFactory.newInstance();
            WSDLReader reader = factory.newWSDLReader();
            reader.setFeature("javax.wsdl.verbose", false);
            reader.setFeature("javax.wsdl.importDocuments", resolveImports);
            // Schemas stay plain DOM: WsdlTypes hands them to XMLBeans, which resolves their
            // references itself, so wsdl4j need not fetch them (often remote, e.g. soapenc).
            reader.setFeature("com.ibm.wsdl.parseXMLSchemas", false);
            reader.setExtensionRegistry(factory.newPopulatedExtensionRegistry());
            return new WsdlDefinitions(reader.readWSDL(url, doc), order);
        } catch (WSDLException | RuntimeException e) {
            throw new WsdlException("Cannot read the WSDL " + url + ": " + e.getMessage(), e);
        }
    }

    /** The URL with the characters a URI cannot hold (spaces...) escaped, as File.toURL() leaves them. */
    private static String escape(String url) throws IOException {
        try {
            return new URI(url).toString();
        } catch (URISyntaxException e) {
            URL u = new URL(url);
            try {
                return new URI(u.getProtocol(), u.getAuthority(), u.getPath(), u.getQuery(), u.getRef()).toString();
            } catch (URISyntaxException e2) {
                throw new MalformedURLException(url + ": " + e2.getMessage());
            }
        }
    }

    private static Document read(String url) throws WsdlException, IOException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            DocumentBuilder builder = dbf.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            return builder.parse(url);
        } catch (SAXException | ParserConfigurationException e) {
            throw new WsdlException("Cannot read the WSDL " + url + ": " + e.getMessage(), e);
        }
    }

    /**
     * Numbers the services, ports, bindings and port types in document order (imported documents
     * where their import stands), so the model can list wsdl4j's maps in that order. Keys are
     * kind + QName, ports as "port" + {ns}service/port.
     */
    private static void index(Document doc, String url, Map<String, Integer> order, Set<String> seen) {
        Element root = doc.getDocumentElement();
        String tns = root.getAttribute("targetNamespace");
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !WSDL_NS.equals(n.getNamespaceURI())) {
                continue;
            }
            Element e = (Element) n;
            String name = e.getAttribute("name");
            switch (e.getLocalName()) {
                case "import":
                    try {
                        String location = new URL(new URL(url), e.getAttribute("location")).toExternalForm();
                        if (seen.add(location)) {
                            index(read(location), location, order, seen);
                        }
                    } catch (Exception ex) {
                        // wsdl4j reports an import it cannot read
                    }
                    break;
                case "service":
                    order.put("service" + new QName(tns, name), order.size());
                    for (Node p = e.getFirstChild(); p != null; p = p.getNextSibling()) {
                        if (p instanceof Element && "port".equals(p.getLocalName())) {
                            String port = name + "/" + ((Element) p).getAttribute("name");
                            order.put("port" + new QName(tns, port), order.size());
                        }
                    }
                    break;
                case "binding":
                case "portType":
                    order.put(e.getLocalName() + new QName(tns, name), order.size());
                    break;
                default:
            }
        }
    }
}
