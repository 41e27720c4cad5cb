// Stand-in for the host's soap:operation extension object.
package weblogic.wsee.wsdl.soap11;

import weblogic.wsee.wsdl.WsdlExtension;

public class SoapBindingOperation implements WsdlExtension {

    private final String style;

    public SoapBindingOperation(String style) {
        this.style = style;
    }

    public String getStyle() {
        return style;
    }
}
