// Stand-in for the host's soap12:operation extension object.
package weblogic.wsee.wsdl.soap12;

import weblogic.wsee.wsdl.soap11.SoapBindingOperation;

public class Soap12BindingOperation extends SoapBindingOperation {

    public Soap12BindingOperation(String style) {
        super(style);
    }
}
