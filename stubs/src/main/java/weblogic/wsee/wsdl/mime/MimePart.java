// Stand-in for the host's mime:part: the extensions inside one MIME part.
package weblogic.wsee.wsdl.mime;

import weblogic.wsee.util.NameValueList;

public class MimePart {

    private final NameValueList extensions;

    public MimePart(NameValueList extensions) {
        this.extensions = extensions;
    }

    public NameValueList getExtensions() {
        return extensions;
    }
}
