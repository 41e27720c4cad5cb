// Stand-in for the host's soap:header extension object.
package weblogic.wsee.wsdl.soap11;

import weblogic.wsee.wsdl.WsdlExtension;

public class SoapHeader implements WsdlExtension {

    private final String part;

    public SoapHeader(String part) {
        this.part = part;
    }

    public String getPart() {
        return part;
    }
}
