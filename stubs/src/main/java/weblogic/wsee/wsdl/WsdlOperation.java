// Stand-in for the host's WSDL port-type operation, with the wrapped-style test and its Java-method view.
package weblogic.wsee.wsdl;

import java.util.Iterator;
import java.util.List;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.xml.namespace.QName;

public class WsdlOperation {

    private final WsdlDefinitions defs;
    private final QName name;
    private final Operation op;

    WsdlOperation(WsdlDefinitions defs, QName name, Operation op) {
        this.defs = defs;
        this.name = name;
        this.op = op;
    }

    public QName getName() {
        return name;
    }

    /** The input message, or null when the operation has none. */
    public WsdlMessage getInput() {
        Input in = op.getInput();
        return message(in == null ? null : in.getMessage());
    }

    /** The output message, or null (one-way operation). */
    public WsdlMessage getOutput() {
        Output out = op.getOutput();
        return message(out == null ? null : out.getMessage());
    }

    /** The parameterOrder attribute as written (names separated by spaces), or null. */
    public String getParameterOrder() {
        List<?> names = op.getParameterOrdering();
        return names == null ? null : String.join(" ", names.stream().map(String::valueOf).toList());
    }

    /**
     * Document/literal wrapped: the input is one element part whose element is named like the
     * operation and holds a sequence; the output, if any, is one element part holding a sequence.
     */
    public boolean isWrapped() {
        WsdlTypes types = defs.getTypes();
        QName in = singleElement(getInput());
        if (types == null || in == null || !in.getLocalPart().equals(name.getLocalPart()) || !types.isWrapperElement(in)) {
            return false;
        }
        return getOutput() == null || types.isWrapperElement(singleElement(getOutput()));
    }

    public WsdlMethod getWsdlMethod() {
        return new WsdlMethod(getInput(), getOutput());
    }

    private WsdlMessage message(Message m) {
        return defs.wrap(m, o -> new WsdlMessage((Message) o));
    }

    private static QName singleElement(WsdlMessage m) {
        if (m == null) {
            return null;
        }
        Iterator parts = m.getParts();
        WsdlPart part = parts.hasNext() ? (WsdlPart) parts.next() : null;
        return part == null || parts.hasNext() ? null : part.getElement();
    }
}
