// Stand-in for the host's soap12:binding extension object.
package weblogic.wsee.wsdl.soap12;

import weblogic.wsee.wsdl.soap11.SoapBinding;

public class Soap12Binding extends SoapBinding {

    public Soap12Binding(String style) {
        super(style);
    }
}
