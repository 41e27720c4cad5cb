// Stand-in for the host's WSDL binding: a wsdl4j Binding with its SOAP kind and transport.
package weblogic.wsee.wsdl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.extensions.http.HTTPBinding;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.xml.namespace.QName;
import weblogic.wsee.util.NameValueList;

public class WsdlBinding {

    private final WsdlDefinitions defs;
    private final Binding binding;

    WsdlBinding(WsdlDefinitions defs, Binding binding) {
        this.defs = defs;
        this.binding = binding;
    }

    /** "SOAP11" or "SOAP12" for SOAP bindings, "HTTP" for http:binding, else "OTHER". */
    public String getBindingType() {
        for (Object e : binding.getExtensibilityElements()) {
            if (e instanceof SOAPBinding || e instanceof SOAP12Binding || e instanceof HTTPBinding) {
                return e instanceof SOAPBinding ? "SOAP11" : e instanceof SOAP12Binding ? "SOAP12" : "HTTP";
            }
        }
        return "OTHER";
    }

    /** "http", "jms" or "unknown", from the transport URI of the SOAP binding. */
    public String getTransportProtocol() {
        for (Object e : binding.getExtensibilityElements()) {
            String uri = e instanceof SOAPBinding b ? b.getTransportURI()
                    : e instanceof SOAP12Binding b ? b.getTransportURI() : e instanceof HTTPBinding ? "http" : null;
            if (uri != null) {
                uri = uri.toLowerCase();
                return uri.contains("jms") ? "jms" : uri.contains("http") ? "http" : "unknown";
            }
        }
        return "unknown";
    }

    public Iterator getOperations() {
        return operations().iterator();
    }

    public NameValueList getExtensions() {
        return WsdlDefinitions.extensions(binding.getExtensibilityElements());
    }

    /** The operation with that name (as the port type's operation names it), or null. */
    public WsdlBindingOperation getOperation(QName name) {
        for (WsdlBindingOperation op : operations()) {
            if (op.getName().equals(name)) {
                return op;
            }
        }
        return null;
    }

    public WsdlPortType getPortType() {
        return defs.portType(binding.getPortType());
    }

    /** Operations are named in the port type's namespace, as WsdlOperation names them. */
    private List<WsdlBindingOperation> operations() {
        String ns = (binding.getPortType() != null ? binding.getPortType().getQName() : binding.getQName()).getNamespaceURI();
        List<WsdlBindingOperation> list = new ArrayList<>();
        for (Object op : binding.getBindingOperations()) {
            list.add(defs.wrap(op, o -> new WsdlBindingOperation(new QName(ns, ((BindingOperation) o).getName()), (BindingOperation) o)));
        }
        return list;
    }
}
