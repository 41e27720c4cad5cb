// Stand-in for the host's WSDL binding: a wsdl4j Binding with its SOAP kind and transport.
package weblogic.wsee.wsdl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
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
        return WsdlDefinitions.bindingType(binding.getExtensibilityElements());
    }

    /** "http", "jms" or "unknown", read from the transport URI. */
    public String getTransportProtocol() {
        return WsdlDefinitions.transport(binding.getExtensibilityElements());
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
