// Stand-in for the host's service control generator: writes a control interface from a WSDL.
package com.bea.control.servicecontrol.build.codegen;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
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

    private static final Map<String, String> XSD_TYPES = Map.ofEntries(Map.entry("string", "String"),
            Map.entry("boolean", "boolean"), Map.entry("int", "int"), Map.entry("long", "long"),
            Map.entry("short", "short"), Map.entry("byte", "byte"), Map.entry("float", "float"),
            Map.entry("double", "double"), Map.entry("decimal", "java.math.BigDecimal"),
            Map.entry("integer", "java.math.BigInteger"), Map.entry("dateTime", "java.util.Calendar"),
            Map.entry("date", "java.util.Calendar"), Map.entry("time", "java.util.Calendar"),
            Map.entry("base64Binary", "byte[]"), Map.entry("hexBinary", "byte[]"), Map.entry("anyURI", "String"),
            Map.entry("QName", "javax.xml.namespace.QName"));

    private static final Set<String> XSD_NAMESPACES = Set.of("http://www.w3.org/2001/XMLSchema",
            "http://schemas.xmlsoap.org/soap/encoding/");

    private WsdlDefinitions defs;

    /**
     * Writes destRoot/package/controlClassName + extension: a ServiceControl interface for the
     * WSDL at srcRoot/wsdlPath, with Location, protocol and WSDL annotations, a method per
     * operation of the SOAP port type (XSD built-in types, anything else Object) and a nested
     * Callback interface with the notification and solicit-response operations. serviceName null
     * picks the first service; a SOAP 1.1 port is preferred to a SOAP 1.2 one. typeFamily,
     * generateTypes and typesDir are accepted but no type classes are generated.
     */
    public void process(File srcRoot, File destRoot, String wsdlPath, String serviceName, String typeFamily,
            String packageName, String controlClassName, boolean generateTypes, String extension, File typesDir)
            throws Exception {
        String url = new File(srcRoot, wsdlPath).getCanonicalFile().toURI().toURL().toExternalForm();
        defs = WsdlFactory.getInstance().parse(url, true);
        WsdlService service = null;
        for (Iterator i = defs.getServices(); i.hasNext() && service == null;) {
            WsdlService s = (WsdlService) i.next();
            service = serviceName == null || serviceName.equals(s.getName().getLocalPart()) ? s : null;
        }
        if (service == null) {
            throw new IllegalArgumentException("No service " + (serviceName == null ? "" : serviceName + " ") + "in " + wsdlPath);
        }
        List<WsdlPort> ports = new ArrayList<>();
        WsdlPort main = null;
        for (Iterator i = service.getPorts(); i.hasNext();) {
            WsdlPort port = (WsdlPort) i.next();
            if (address(port) != null && port.getBinding() != null && port.getBinding().getBindingType().startsWith("SOAP")) {
                ports.add(port);
                boolean soap11 = port.getBinding().getBindingType().equals("SOAP11");
                main = main == null || soap11 && !main.getBinding().getBindingType().equals("SOAP11") ? port : main;
            }
        }
        if (main == null) {
            throw new IllegalArgumentException("No SOAP port in service " + service.getName().getLocalPart() + " of " + wsdlPath);
        }
        StringBuilder urls = new StringBuilder();
        for (WsdlPort port : ports) {
            if (protocol(port).equals(protocol(main)) && port.getPortType() == main.getPortType()) {
                urls.append(urls.length() == 0 ? "" : ", ").append(quote(address(port)));
            }
        }

        Set<String> callbacks = callbackOperations(url);
        StringBuilder methods = new StringBuilder();
        StringBuilder callbackMethods = new StringBuilder();
        for (Iterator i = main.getPortType().getOperations(); i.hasNext();) {
            WsdlOperation op = (WsdlOperation) i.next();
            boolean callback = op.getInput() == null || callbacks.contains(op.getName().getLocalPart());
            WsdlMessage in = callback ? op.getOutput() : op.getInput();
            WsdlMessage out = callback ? op.getInput() : op.getOutput();
            boolean wrapped = !callback && op.isWrapped();
            (callback ? callbackMethods : methods).append(callback ? "\n        public " : "\n    public ")
                    .append(returnType(out, wrapped)).append(' ').append(javaName(op.getName().getLocalPart()))
                    .append('(').append(parameters(in, wrapped)).append(");\n");
        }

        StringBuilder src = new StringBuilder();
        if (packageName != null && !packageName.isEmpty()) {
            src.append("package ").append(packageName).append(";\n\n");
        }
        src.append("import com.bea.control.ServiceControl;\n\n")
                .append("@ServiceControl.Location(urls = {").append(urls).append("})\n")
                .append("@ServiceControl.").append(protocol(main)).append('\n')
                .append("@ServiceControl.WSDL(resourcePath = ").append(quote(wsdlPath.replace(File.separatorChar, '/')))
                .append(", service = ").append(quote(service.getName().getLocalPart())).append(")\n")
                .append("public interface ").append(controlClassName).append(" extends ServiceControl {\n")
                .append(methods)
                .append("\n    public interface Callback extends ServiceControl.Callback {\n")
                .append(callbackMethods).append("    }\n}\n");
        File dir = packageName == null || packageName.isEmpty() ? destRoot
                : new File(destRoot, packageName.replace('.', File.separatorChar));
        dir.mkdirs();
        Files.write(new File(dir, controlClassName + extension).toPath(), src.toString().getBytes(StandardCharsets.UTF_8));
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

    /** Names of the solicit-response operations (output before input), which only wsdl4j tells. */
    private static Set<String> callbackOperations(String url) throws Exception {
        WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
        reader.setFeature("javax.wsdl.verbose", false);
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

    private String returnType(WsdlMessage out, boolean wrapped) {
        List<String[]> values = values(out, wrapped);
        return values.isEmpty() ? "void" : values.get(0)[1];
    }

    private String parameters(WsdlMessage in, boolean wrapped) {
        StringBuilder sb = new StringBuilder();
        Set<String> used = new HashSet<>();
        for (String[] v : values(in, wrapped)) {
            String name = javaName(v[0]);
            for (int n = 2; !used.add(name); n++) {
                name = javaName(v[0]) + n;
            }
            sb.append(sb.length() == 0 ? "" : ", ").append(v[1]).append(' ').append(name);
        }
        return sb.toString();
    }

    /** {name, Java type} per part, or per child of the wrapper element when wrapped. */
    private List<String[]> values(WsdlMessage message, boolean wrapped) {
        List<String[]> values = new ArrayList<>();
        for (Iterator i = message == null ? List.of().iterator() : message.getParts(); i.hasNext();) {
            WsdlPart part = (WsdlPart) i.next();
            TopLevelElement element = part.getElement() == null ? null : element(part.getElement());
            ComplexType wrapper = !wrapped || element == null ? null
                    : element.getComplexType() != null ? element.getComplexType() : complexType(element.getType());
            if (wrapper != null && wrapper.getSequence() != null) {
                for (LocalElement child : wrapper.getSequence().getElementArray()) {
                    String name = child.getName() != null ? child.getName() : child.getRef().getLocalPart();
                    TopLevelElement ref = child.getRef() == null ? null : element(child.getRef());
                    String type = javaType(ref != null ? ref.getType() : child.getType());
                    Object max = child.getMaxOccurs();
                    values.add(new String[] {name, max != null && !"1".equals(max.toString()) ? type + "[]" : type});
                }
            } else if (wrapper == null) {
                values.add(new String[] {part.getName(), javaType(part.getType() != null ? part.getType()
                        : element == null ? null : element.getType())});
            }
        }
        return values;
    }

    private static String javaType(QName type) {
        String java = type == null || !XSD_NAMESPACES.contains(type.getNamespaceURI()) ? null : XSD_TYPES.get(type.getLocalPart());
        return java == null ? "Object" : java;
    }

    private static String javaName(String xmlName) {
        String name = JsTypeBase.getJavaName(xmlName);
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private TopLevelElement element(QName name) {
        for (SchemaDocument doc : defs.getTypes() == null ? new SchemaDocument[0] : defs.getTypes().getSchemaArray()) {
            if (name.getNamespaceURI().equals(Objects.toString(doc.getSchema().getTargetNamespace(), ""))) {
                for (TopLevelElement e : doc.getSchema().getElementArray()) {
                    if (name.getLocalPart().equals(e.getName())) {
                        return e;
                    }
                }
            }
        }
        return null;
    }

    private ComplexType complexType(QName name) {
        for (SchemaDocument doc : name == null ? new SchemaDocument[0] : defs.getTypes().getSchemaArray()) {
            for (TopLevelComplexType t : doc.getSchema().getComplexTypeArray()) {
                if (name.getLocalPart().equals(t.getName())
                        && name.getNamespaceURI().equals(Objects.toString(doc.getSchema().getTargetNamespace(), ""))) {
                    return t;
                }
            }
        }
        return null;
    }
}
