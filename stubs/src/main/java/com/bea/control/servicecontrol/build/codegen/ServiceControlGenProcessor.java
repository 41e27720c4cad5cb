// Stand-in for the host's service control generator: writes a control interface from a WSDL.
package com.bea.control.servicecontrol.build.codegen;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import javax.wsdl.Operation;
import javax.wsdl.OperationType;
import javax.wsdl.PortType;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import org.apache.xmlbeans.impl.xb.xsdschema.ComplexType;
import org.apache.xmlbeans.impl.xb.xsdschema.LocalElement;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelComplexType;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelElement;
import weblogic.wsee.tools.source.JsTypeBase;
import weblogic.wsee.wsdl.WsdlBinding;
import weblogic.wsee.wsdl.WsdlDefinitions;
import weblogic.wsee.wsdl.WsdlFactory;
import weblogic.wsee.wsdl.WsdlMessage;
import weblogic.wsee.wsdl.WsdlOperation;
import weblogic.wsee.wsdl.WsdlPart;
import weblogic.wsee.wsdl.WsdlPort;
import weblogic.wsee.wsdl.WsdlService;
import weblogic.wsee.wsdl.soap11.SoapAddress;

public class ServiceControlGenProcessor {

    private static final Map<String, String> XSD_TYPES = Map.of("string", "String", "boolean", "boolean",
            "int", "int", "long", "long", "short", "short", "byte", "byte", "float", "float", "double", "double",
            "decimal", "java.math.BigDecimal", "dateTime", "java.util.Calendar");

    private SchemaDocument[] schemas;

    /**
     * Writes destRoot/package/controlClassName + extension: a ServiceControl interface for the
     * WSDL at srcRoot/wsdlPath with Location, protocol and WSDL annotations, a method per
     * operation of the SOAP port type (XSD built-in types, others Object) and a nested Callback
     * interface with the notification and solicit-response operations. serviceName null takes
     * the first service; a SOAP 1.1 port wins over a SOAP 1.2 one. No type classes are made, so
     * typeFamily, generateTypes and typesDir are not used.
     */
    public void process(File srcRoot, File destRoot, String wsdlPath, String serviceName, String typeFamily,
            String packageName, String controlClassName, boolean generateTypes, String extension, File typesDir)
            throws Exception {
        String url = new File(srcRoot, wsdlPath).getCanonicalFile().toURI().toString();
        WsdlDefinitions defs = WsdlFactory.getInstance().parse(url, true);
        schemas = defs.getTypes() == null ? new SchemaDocument[0] : defs.getTypes().getSchemaArray();
        WsdlService service = null;
        for (Iterator i = defs.getServices(); i.hasNext() && service == null;) {
            WsdlService s = (WsdlService) i.next();
            service = serviceName == null || serviceName.equals(s.getName().getLocalPart()) ? s : null;
        }
        List<WsdlPort> ports = new ArrayList<>();
        WsdlPort main = null;
        for (Iterator i = service == null ? List.of().iterator() : service.getPorts(); i.hasNext();) {
            WsdlPort port = (WsdlPort) i.next();
            if (address(port) != null && port.getBinding() != null && port.getBinding().getBindingType().startsWith("SOAP")) {
                ports.add(port);
                boolean soap11 = port.getBinding().getBindingType().equals("SOAP11");
                main = main == null || soap11 && !main.getBinding().getBindingType().equals("SOAP11") ? port : main;
            }
        }
        if (main == null) {
            throw new IllegalArgumentException("No SOAP port in " + (serviceName == null ? "the first service" : serviceName) + " of " + wsdlPath);
        }
        StringBuilder urls = new StringBuilder();
        for (WsdlPort port : ports) {
            if (protocol(port).equals(protocol(main)) && port.getPortType() == main.getPortType()) {
                urls.append(urls.length() == 0 ? "" : ", ").append(quote(address(port)));
            }
        }

        Set<String> solicitResponse = solicitResponse(url);
        StringBuilder methods = new StringBuilder();
        StringBuilder callbacks = new StringBuilder();
        for (Iterator i = main.getPortType().getOperations(); i.hasNext();) {
            WsdlOperation op = (WsdlOperation) i.next();
            boolean callback = op.getInput() == null || solicitResponse.contains(op.getName().getLocalPart());
            boolean wrapped = !callback && op.isWrapped();
            List<String[]> in = values(callback ? op.getOutput() : op.getInput(), wrapped);
            List<String[]> out = values(callback ? op.getInput() : op.getOutput(), wrapped);
            StringBuilder params = new StringBuilder();
            Set<String> names = new HashSet<>();
            for (String[] v : in) {
                String name = javaName(v[0]);
                for (int n = 2; !names.add(name); n++) {
                    name = javaName(v[0]) + n;
                }
                params.append(params.length() == 0 ? "" : ", ").append(v[1]).append(' ').append(name);
            }
            (callback ? callbacks.append("\n        public ") : methods.append("\n    public "))
                    .append(out.isEmpty() ? "void" : out.get(0)[1]).append(' ')
                    .append(javaName(op.getName().getLocalPart())).append('(').append(params).append(");\n");
        }

        String src = (packageName == null || packageName.isEmpty() ? "" : "package " + packageName + ";\n\n")
                + "import com.bea.control.ServiceControl;\n\n"
                + "@ServiceControl.Location(urls = {" + urls + "})\n"
                + "@ServiceControl." + protocol(main) + "\n"
                + "@ServiceControl.WSDL(resourcePath = " + quote(wsdlPath.replace(File.separatorChar, '/'))
                + ", service = " + quote(service.getName().getLocalPart()) + ")\n"
                + "public interface " + controlClassName + " extends ServiceControl {\n" + methods
                + "\n    public interface Callback extends ServiceControl.Callback {\n" + callbacks + "    }\n}\n";
        File dir = packageName == null ? destRoot : new File(destRoot, packageName.replace('.', File.separatorChar));
        dir.mkdirs();
        Files.writeString(new File(dir, controlClassName + extension).toPath(), src);
    }

    private static String address(WsdlPort port) {
        for (Iterator i = port.getExtensions().values(); i.hasNext();) {
            Object ext = i.next();
            if (ext instanceof SoapAddress) {
                return ((SoapAddress) ext).getLocation();
            }
        }
        return null;
    }

    /** HttpSoapProtocol, HttpSoap12Protocol, JmsSoapProtocol or JmsSoap12Protocol. */
    private static String protocol(WsdlPort port) {
        WsdlBinding binding = port.getBinding();
        boolean jms = binding.getTransportProtocol().equals("jms") || address(port).startsWith("jms:");
        return (jms ? "Jms" : "Http") + (binding.getBindingType().equals("SOAP12") ? "Soap12" : "Soap") + "Protocol";
    }

    /** Names of the solicit-response operations (output before input): wsdl4j tells them apart. */
    private static Set<String> solicitResponse(String url) throws Exception {
        WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
        reader.setFeature("javax.wsdl.verbose", false);
        reader.setFeature("com.ibm.wsdl.parseXMLSchemas", false);
        Set<String> names = new HashSet<>();
        for (Object portType : reader.readWSDL(url).getAllPortTypes().values()) {
            for (Object op : ((PortType) portType).getOperations()) {
                if (((Operation) op).getStyle() == OperationType.SOLICIT_RESPONSE) {
                    names.add(((Operation) op).getName());
                }
            }
        }
        return names;
    }

    /** {name, Java type} per part, or per child of the part's element when wrapped. */
    private List<String[]> values(WsdlMessage message, boolean wrapped) {
        List<String[]> values = new ArrayList<>();
        for (Iterator i = message == null ? List.of().iterator() : message.getParts(); i.hasNext();) {
            WsdlPart part = (WsdlPart) i.next();
            TopLevelElement element = element(part.getElement());
            ComplexType wrapper = !wrapped || element == null ? null
                    : element.getComplexType() != null ? element.getComplexType() : complexType(element.getType());
            if (wrapper == null) {
                values.add(new String[] {part.getName(), javaType(part.getType() != null ? part.getType()
                        : element == null ? null : element.getType())});
            } else if (wrapper.getSequence() != null) {
                for (LocalElement child : wrapper.getSequence().getElementArray()) {
                    TopLevelElement ref = element(child.getRef());
                    String type = javaType(ref != null ? ref.getType() : child.getType());
                    boolean many = child.getMaxOccurs() != null && !"1".equals(child.getMaxOccurs().toString());
                    values.add(new String[] {ref != null ? ref.getName() : child.getName(), many ? type + "[]" : type});
                }
            }
        }
        return values;
    }

    private static String javaType(QName type) {
        boolean xsd = type != null && (type.getNamespaceURI().equals("http://www.w3.org/2001/XMLSchema")
                || type.getNamespaceURI().equals("http://schemas.xmlsoap.org/soap/encoding/"));
        return xsd ? XSD_TYPES.getOrDefault(type.getLocalPart(), "Object") : "Object";
    }

    private static String javaName(String xmlName) {
        String name = JsTypeBase.getJavaName(xmlName);
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private TopLevelElement element(QName name) {
        return find(name, SchemaDocument.Schema::getElementArray, TopLevelElement::getName);
    }

    private ComplexType complexType(QName name) {
        return find(name, SchemaDocument.Schema::getComplexTypeArray, TopLevelComplexType::getName);
    }

    /** The global declaration with that name in a schema of its namespace, or null. */
    private <T> T find(QName name, Function<SchemaDocument.Schema, T[]> all, Function<T, String> nameOf) {
        for (SchemaDocument doc : name == null ? new SchemaDocument[0] : schemas) {
            if (name.getNamespaceURI().equals(Objects.toString(doc.getSchema().getTargetNamespace(), ""))) {
                for (T t : all.apply(doc.getSchema())) {
                    if (name.getLocalPart().equals(nameOf.apply(t))) {
                        return t;
                    }
                }
            }
        }
        return null;
    }
}
