// Stand-in for the host's WSDL port type: a wsdl4j PortType with its operations in order.
package weblogic.wsee.wsdl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.wsdl.Operation;
import javax.wsdl.PortType;
import javax.xml.namespace.QName;

public class WsdlPortType {

    private final WsdlDefinitions defs;
    private final PortType portType;

    /** portType may be null: an empty port type without a name. */
    WsdlPortType(WsdlDefinitions defs, PortType portType) {
        this.defs = defs;
        this.portType = portType;
    }

    public QName getName() {
        return portType == null ? null : portType.getQName();
    }

    public Iterator getOperations() {
        return operations().iterator();
    }

    public WsdlOperation getOperation(QName name) {
        for (WsdlOperation op : operations()) {
            if (op.getName().equals(name)) {
                return op;
            }
        }
        return null;
    }

    private List<WsdlOperation> operations() {
        List<WsdlOperation> list = new ArrayList<>();
        if (portType != null) {
            String ns = portType.getQName().getNamespaceURI();
            for (Object op : portType.getOperations()) {
                if (!((Operation) op).isUndefined()) {
                    list.add(defs.wrap(op, o -> new WsdlOperation(defs, new QName(ns, ((Operation) o).getName()), (Operation) o)));
                }
            }
        }
        return list;
    }
}
