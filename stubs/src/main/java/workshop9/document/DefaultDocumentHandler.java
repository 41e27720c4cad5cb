// Stand-in for the IDE's document handler: names of the files of one extension and the documents for them.
package workshop9.document;

import java.io.IOException;
import java.net.URI;

public abstract class DefaultDocumentHandler {
    private final String _extension;

    public DefaultDocumentHandler(String defaultExtension) {
        _extension = defaultExtension;
    }

    public String getHandlerId() {
        return getClass().getName();
    }

    public String getDefaultExtension() {
        return _extension;
    }

    public String getDefaultNameSuffix() {
        return "";
    }

    /** The file name without the default extension, compared case-insensitively. */
    public String getBaseName(String fileName) {
        String ext = "." + getDefaultExtension();
        if (fileName.regionMatches(true, fileName.length() - ext.length(), ext, 0, ext.length()))
            return fileName.substring(0, fileName.length() - ext.length());
        return fileName;
    }

    /** null for a usable file name, else what is wrong with it. */
    public String invalidNameCheck(String fileName) {
        if (fileName == null || getBaseName(fileName).trim().isEmpty())
            return "A file name is required.";
        if (fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0)
            return "A file name cannot contain a folder separator.";
        return null;
    }

    public abstract IDocument createDocumentObject(URI uri) throws IOException;
}
