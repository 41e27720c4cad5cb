// Stand-in for the host's soap:body extension object (SOAP 1.2 bodies are instances too).
package weblogic.wsee.wsdl.soap11;

import weblogic.wsee.wsdl.WsdlExtension;

public class SoapBody implements WsdlExtension {

    private final String use;

    public SoapBody(String use) {
        this.use = use;
    }

    public String getUse() {
        return use;
    }
}
