// Stand-in for the IDE's handler of Java documents.
package workshop9.lang.java;

import java.io.IOException;
import java.net.URI;

import workshop9.document.DefaultDocumentHandler;
import workshop9.document.IDocument;

public class JavaDocumentFactory extends DefaultDocumentHandler {
    public JavaDocumentFactory(String defaultExtension) {
        super(defaultExtension);
    }

    /** The base check, then the base name must be a Java identifier. */
    public String invalidNameCheck(String fileName) {
        String error = super.invalidNameCheck(fileName);
        if (error == null && !JavaUtil.isAllowableFilename(getBaseName(fileName)))
            return "The file name must be a valid Java identifier.";
        return error;
    }

    public IDocument createDocumentObject(URI uri) throws IOException {
        return new JavaDocument(getClass(), uri);
    }
}
