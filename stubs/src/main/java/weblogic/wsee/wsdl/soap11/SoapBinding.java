// Stand-in for the host's soap:binding extension object.
package weblogic.wsee.wsdl.soap11;

import weblogic.wsee.wsdl.WsdlExtension;

public class SoapBinding implements WsdlExtension {

    private final String style;

    public SoapBinding(String style) {
        this.style = style;
    }

    public String getStyle() {
        return style;
    }
}
