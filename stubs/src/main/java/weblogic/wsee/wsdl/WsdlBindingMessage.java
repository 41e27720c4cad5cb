// Stand-in for the host's WSDL binding input/output: its SOAP body, header and MIME extensions.
package weblogic.wsee.wsdl;

import java.util.List;
import weblogic.wsee.util.NameValueList;

public class WsdlBindingMessage {

    private final NameValueList extensions;

    WsdlBindingMessage(List<?> elements) {
        extensions = WsdlDefinitions.extensions(elements);
    }

    public NameValueList getExtensions() {
        return extensions;
    }

    /** The first extension stored under the key (e.g. "SOAP11-header"), or null. */
    public WsdlExtension getExtension(String key) {
        return (WsdlExtension) extensions.get(key);
    }
}
