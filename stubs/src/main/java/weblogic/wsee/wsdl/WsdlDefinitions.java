// Stand-in for the host's WSDL model: a wsdl4j Definition wrapped with the members the plug-in calls.
package weblogic.wsee.wsdl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.mime.MIMEMultipartRelated;
import javax.wsdl.extensions.mime.MIMEPart;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Address;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.wsdl.extensions.soap12.SOAP12Body;
import javax.wsdl.extensions.soap12.SOAP12Header;
import javax.wsdl.extensions.soap12.SOAP12Operation;
import javax.xml.XMLConstants;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import weblogic.wsee.util.NameValueList;
import weblogic.wsee.wsdl.mime.MimeMultipartRelated;
import weblogic.wsee.wsdl.mime.MimePart;
import weblogic.wsee.wsdl.soap11.SoapAddress;
import weblogic.wsee.wsdl.soap11.SoapBinding;
import weblogic.wsee.wsdl.soap11.SoapBindingOperation;
import weblogic.wsee.wsdl.soap11.SoapBody;
import weblogic.wsee.wsdl.soap11.SoapHeader;
import weblogic.wsee.wsdl.soap12.Soap12Binding;
import weblogic.wsee.wsdl.soap12.Soap12BindingOperation;

public class WsdlDefinitions {

    private static final String XSD_NS = XMLConstants.W3C_XML_SCHEMA_NS_URI;

    private final Definition def;
    private final Map<String, Integer> order;
    private final Map<Object, Object> wrappers = new IdentityHashMap<>();
    private WsdlTypes types;
    private boolean typesRead;

    WsdlDefinitions(Definition def, Map<String, Integer> order) {
        this.def = def;
        this.order = order;
    }

    public String getTargetNamespace() {
        return def.getTargetNamespace();
    }

    public Iterator getServices() {
        List<Object> list = inOrder(def.getAllServices().values(), s -> "service" + ((Service) s).getQName());
        list.replaceAll(s -> wrap(s, o -> new WsdlService(this, (Service) o)));
        return list.iterator();
    }

    public Iterator getBindings() {
        List<Object> list = inOrder(def.getAllBindings().values(), b -> "binding" + ((Binding) b).getQName());
        list.removeIf(b -> ((Binding) b).isUndefined());
        list.replaceAll(b -> binding((Binding) b));
        return list.iterator();
    }

    public Iterator getPortTypes() {
        List<Object> list = inOrder(def.getAllPortTypes().values(), p -> "portType" + ((PortType) p).getQName());
        list.removeIf(p -> ((PortType) p).isUndefined());
        list.replaceAll(p -> portType((PortType) p));
        return list.iterator();
    }

    /** The schemas of the types sections of this WSDL and the WSDLs it imports; null when there are none. */
    public WsdlTypes getTypes() {
        if (!typesRead) {
            List<SchemaDocument> schemas = new ArrayList<>();
            boolean found = collectSchemas(def, schemas, new ArrayList<>());
            types = found ? new WsdlTypes(schemas) : null;
            typesRead = true;
        }
        return types;
    }

    // ---- helpers shared by the model classes

    List<Object> inOrder(Collection<?> items, Function<Object, String> key) {
        List<Object> list = new ArrayList<>(items);
        list.sort(Comparator.comparing(o -> order.getOrDefault(key.apply(o), Integer.MAX_VALUE)));
        return list;
    }

    /** One wrapper per wsdl4j object, so the same element always gives the same model object. */
    @SuppressWarnings("unchecked")
    <T> T wrap(Object wsdl4j, Function<Object, T> make) {
        if (wsdl4j == null) {
            return null;
        }
        Object w = wrappers.get(wsdl4j);
        if (w == null) {
            w = make.apply(wsdl4j);
            wrappers.put(wsdl4j, w);
        }
        return (T) w;
    }

    WsdlBinding binding(Binding b) {
        return b == null || b.isUndefined() ? null : wrap(b, o -> new WsdlBinding(this, (Binding) o));
    }

    WsdlPortType portType(PortType p) {
        return p == null || p.isUndefined() ? null : wrap(p, o -> new WsdlPortType(this, (PortType) o));
    }

    /**
     * The model's extension objects for wsdl4j extensibility elements, in document order;
     * soap:binding/@style defaults to document, soap:body/@use to literal.
     */
    static NameValueList extensions(List<?> elements) {
        NameValueList list = new NameValueList();
        for (Object e : elements) {
            if (e instanceof SOAPBinding b) {
                list.put("SOAP11-binding", new SoapBinding(Objects.requireNonNullElse(b.getStyle(), "document")));
            } else if (e instanceof SOAP12Binding b) {
                list.put("SOAP12-binding", new Soap12Binding(Objects.requireNonNullElse(b.getStyle(), "document")));
            } else if (e instanceof SOAPOperation o) {
                list.put("SOAP11-operation", new SoapBindingOperation(o.getStyle()));
            } else if (e instanceof SOAP12Operation o) {
                list.put("SOAP12-operation", new Soap12BindingOperation(o.getStyle()));
            } else if (e instanceof SOAPBody b) {
                list.put("SOAP11-body", new SoapBody(Objects.requireNonNullElse(b.getUse(), "literal")));
            } else if (e instanceof SOAP12Body b) {
                list.put("SOAP12-body", new SoapBody(Objects.requireNonNullElse(b.getUse(), "literal")));
            } else if (e instanceof SOAPHeader h) {
                list.put("SOAP11-header", new SoapHeader(h.getPart()));
            } else if (e instanceof SOAP12Header h) {
                list.put("SOAP12-header", new SoapHeader(h.getPart()));
            } else if (e instanceof SOAPAddress a) {
                list.put("SOAP11-address", new SoapAddress(a.getLocationURI()));
            } else if (e instanceof SOAP12Address a) {
                list.put("SOAP12-address", new SoapAddress(a.getLocationURI()));
            } else if (e instanceof MIMEMultipartRelated m) {
                List<MimePart> parts = new ArrayList<>();
                for (Object p : m.getMIMEParts()) {
                    parts.add(new MimePart(extensions(((MIMEPart) p).getExtensibilityElements())));
                }
                list.put("MIME-multipartRelated", new MimeMultipartRelated(parts));
            }
        }
        return list;
    }

    private boolean collectSchemas(Definition d, List<SchemaDocument> schemas, List<Definition> seen) {
        if (d == null || seen.contains(d)) {
            return false;
        }
        seen.add(d);
        boolean found = d.getTypes() != null;
        if (found) {
            for (Object e : d.getTypes().getExtensibilityElements()) {
                Element el = e instanceof UnknownExtensibilityElement u ? u.getElement() : null;
                if (el != null && XSD_NS.equals(el.getNamespaceURI()) && "schema".equals(el.getLocalName())) {
                    schemas.add(schemaDocument(el, d.getDocumentBaseURI()));
                }
            }
        }
        for (Object imports : d.getImports().values()) {
            for (Object i : (List<?>) imports) {
                found |= collectSchemas(((Import) i).getDefinition(), schemas, seen);
            }
        }
        return found;
    }

    /**
     * A stand-alone copy of an embedded schema: it gets the namespace declarations in scope at
     * the schema element and the WSDL's URL as source name, so it compiles and resolves
     * relative imports on its own.
     */
    private static SchemaDocument schemaDocument(Element schema, String baseUri) {
        Element copy = (Element) schema.cloneNode(true);
        for (Node n = schema.getParentNode(); n instanceof Element; n = n.getParentNode()) {
            NamedNodeMap attrs = n.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr a = (Attr) attrs.item(i);
                if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(a.getNamespaceURI()) && !copy.hasAttribute(a.getName())) {
                    copy.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, a.getName(), a.getValue());
                }
            }
        }
        XmlOptions xo = new XmlOptions();
        xo.setDocumentSourceName(baseUri);
        try {
            return SchemaDocument.Factory.parse(copy, xo);
        } catch (org.apache.xmlbeans.XmlException e) {
            throw new IllegalStateException("Cannot read a schema of " + baseUri + ": " + e.getMessage(), e);
        }
    }
}
