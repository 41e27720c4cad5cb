// Stand-in for the host's WSDL binding operation: a wsdl4j BindingOperation.
package weblogic.wsee.wsdl;

import javax.wsdl.BindingOperation;
import javax.xml.namespace.QName;
import weblogic.wsee.util.NameValueList;

public class WsdlBindingOperation {

    private final QName name;
    private final BindingOperation op;

    WsdlBindingOperation(QName name, BindingOperation op) {
        this.name = name;
        this.op = op;
    }

    public QName getName() {
        return name;
    }

    public NameValueList getExtensions() {
        return WsdlDefinitions.extensions(op.getExtensibilityElements());
    }

    public WsdlBindingMessage getInput() {
        return op.getBindingInput() == null ? null : new WsdlBindingMessage(op.getBindingInput().getExtensibilityElements());
    }

    public WsdlBindingMessage getOutput() {
        return op.getBindingOutput() == null ? null : new WsdlBindingMessage(op.getBindingOutput().getExtensibilityElements());
    }
}
