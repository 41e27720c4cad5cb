// Stand-in for the host's Java-method view of a WSDL operation: parameters and result part.
package weblogic.wsee.wsdl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WsdlMethod {

    private final WsdlMessage input;
    private final WsdlMessage output;

    WsdlMethod(WsdlMessage input, WsdlMessage output) {
        this.input = input;
        this.output = output;
    }

    /**
     * The output part that carries the return value: the only one, or else the first whose name
     * is not also an input part (the others are in/out parameters). Null for a one-way operation.
     */
    public WsdlPart getResultPart() {
        if (output == null) {
            return null;
        }
        WsdlPart first = null;
        for (Iterator i = output.getParts(); i.hasNext();) {
            WsdlPart p = (WsdlPart) i.next();
            first = first == null ? p : first;
            if (input == null || input.getPart(p.getName()) == null) {
                return p;
            }
        }
        return first;
    }

    /** One parameter per input part, in order. */
    public Iterator getParameters() {
        List<WsdlParameter> list = new ArrayList<>();
        if (input != null) {
            for (Iterator i = input.getParts(); i.hasNext();) {
                list.add(new WsdlParameter((WsdlPart) i.next()));
            }
        }
        return list.iterator();
    }
}
