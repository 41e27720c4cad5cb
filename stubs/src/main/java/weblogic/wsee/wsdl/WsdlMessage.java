// Stand-in for the host's WSDL message: a wsdl4j Message with its parts in order.
package weblogic.wsee.wsdl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.wsdl.Message;
import javax.wsdl.Part;

public class WsdlMessage {

    private final List<WsdlPart> parts = new ArrayList<>();

    WsdlMessage(Message message) {
        for (Object p : message.getOrderedParts(null)) {
            parts.add(new WsdlPart((Part) p));
        }
    }

    public Iterator getParts() {
        return parts.iterator();
    }

    public WsdlPart getPart(String name) {
        for (WsdlPart p : parts) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }
}
