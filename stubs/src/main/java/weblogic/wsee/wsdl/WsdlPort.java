// Stand-in for the host's WSDL port: a wsdl4j Port with its address extensions.
package weblogic.wsee.wsdl;

import javax.wsdl.Port;
import javax.xml.namespace.QName;
import weblogic.wsee.util.NameValueList;

public class WsdlPort {

    private final WsdlDefinitions defs;
    private final WsdlService service;
    private final Port port;

    WsdlPort(WsdlDefinitions defs, WsdlService service, Port port) {
        this.defs = defs;
        this.service = service;
        this.port = port;
    }

    public QName getName() {
        return new QName(service.getName().getNamespaceURI(), port.getName());
    }

    public NameValueList getExtensions() {
        return WsdlDefinitions.extensions(port.getExtensibilityElements());
    }

    /** Null when the port names no binding the WSDL defines. */
    public WsdlBinding getBinding() {
        return defs.binding(port.getBinding());
    }

    /** The binding's port type; an empty, nameless one when there is none. */
    public WsdlPortType getPortType() {
        WsdlBinding binding = getBinding();
        WsdlPortType portType = binding == null ? null : binding.getPortType();
        return portType != null ? portType : new WsdlPortType(defs, null);
    }
}
