// Stand-in for the host's soap:address extension object (SOAP 1.2 addresses are instances too).
package weblogic.wsee.wsdl.soap11;

import weblogic.wsee.wsdl.WsdlExtension;

public class SoapAddress implements WsdlExtension {

    private final String location;

    public SoapAddress(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }
}
