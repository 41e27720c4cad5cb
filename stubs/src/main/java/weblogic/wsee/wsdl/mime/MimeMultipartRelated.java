// Stand-in for the host's mime:multipartRelated extension object.
package weblogic.wsee.wsdl.mime;

import java.util.List;
import weblogic.wsee.wsdl.WsdlExtension;

public class MimeMultipartRelated implements WsdlExtension {

    private final List<MimePart> parts;

    public MimeMultipartRelated(List<MimePart> parts) {
        this.parts = parts;
    }

    public List<MimePart> getParts() {
        return parts;
    }
}
