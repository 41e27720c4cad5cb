// Stand-in for the host's WSDL message part.
package weblogic.wsee.wsdl;

import javax.wsdl.Part;
import javax.xml.namespace.QName;

public class WsdlPart {

    private final Part part;

    WsdlPart(Part part) {
        this.part = part;
    }

    public String getName() {
        return part.getName();
    }

    /** The element the part names, or null when it names a type. */
    public QName getElement() {
        return part.getElementName();
    }

    /** The type the part names, or null when it names an element. */
    public QName getType() {
        return part.getTypeName();
    }
}
