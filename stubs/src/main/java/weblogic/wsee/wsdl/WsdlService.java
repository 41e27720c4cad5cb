// Stand-in for the host's WSDL service: a wsdl4j Service with its ports in document order.
package weblogic.wsee.wsdl;

import java.util.Iterator;
import java.util.List;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.xml.namespace.QName;

public class WsdlService {

    private final WsdlDefinitions defs;
    private final Service service;

    WsdlService(WsdlDefinitions defs, Service service) {
        this.defs = defs;
        this.service = service;
    }

    public QName getName() {
        return service.getQName();
    }

    public Iterator getPorts() {
        QName name = service.getQName();
        List<Object> list = defs.inOrder(service.getPorts().values(),
                p -> "port" + new QName(name.getNamespaceURI(), name.getLocalPart() + "/" + ((Port) p).getName()));
        list.replaceAll(p -> defs.wrap(p, o -> new WsdlPort(defs, this, (Port) o)));
        return list.iterator();
    }

    public WsdlDefinitions getDefinitions() {
        return defs;
    }
}
