package com.bea.workshop.upgrade81.controls.document;

import java.io.IOException;
import java.net.URI;

import workshop9.document.IDocument;
import workshop9.lang.java.JavaDocumentFactory;

/**
 * Factory for .jcs documents, whose file names carry SUFFIX before the extension.
 */
public class JcsDocumentFactory extends JavaDocumentFactory {

    //
    // Constants
    //
    
    public static final String SUFFIX = "Impl";    //$NON-NLS-1$
    public static final String TEMPLATE_NORMAL = "normal_template_id";
    public static final String TEMPLATE_EXTENSIBLE = "extensible_template_id";
        
    //
    // Constructors
    //
    
    public JcsDocumentFactory() { 
        super(ControlDocumentFactory.EXTENSION_IMPL);
    }
    
    /**
     * Creates a JcsDocument
     * 
     * @param uriFile URI of a file to create a document for.
     * @return JcsDocument instance.
     * @throws IOException 
     */
    public IDocument createDocumentObject(URI uriFile) throws IOException {
        return new JcsDocument(getClass(), uriFile);
    }
    
    /**
     * Returns a new file name given the old file name.
     * 
     * @param sFile Old file name.
     * @return Newly rectified file name.
     */    
    public String suggestValidName(String sFile) {
        // Any name already containing "Impl.jcs" is kept as is. Otherwise the last extension is
        // replaced, e.g. "Foo.java" becomes "FooImpl.jcs" and "Foo" becomes "FooImpl.jcs".
        if (sFile.lastIndexOf(SUFFIX + ".jcs") == -1) { //$NON-NLS-1$
            int iDot = sFile.lastIndexOf("."); //$NON-NLS-1$
            if (iDot != -1) 
                sFile = sFile.substring(0, iDot);
            sFile += SUFFIX+".jcs"; //$NON-NLS-1$
        }
        return sFile;
    }
    
    public String getBaseName(String sFile) {
        // Strips the default extension and then SUFFIX. With a "jcs" extension, "FooImpl.jcs"
        // becomes "Foo".
        String noExt = getBaseName(sFile, "." + getDefaultExtension());
        return getBaseName(noExt, SUFFIX);
    }
    
    /**
     * Removes the passed extension off the filename (ie...<base>.<ext>).
     * @return <base> (ie...without the extension or a preceeding period).
     */
    public String getBaseName(String sFile, String ext) {
        int trimLength = 0;
        int nameLength = sFile.length();
        if (ext == null || ext.length() == 0) return sFile;
        int extLen = ext.length();
        // The match ignores case. If ext is longer than the name, the offset is negative,
        // regionMatches returns false, and the whole name is kept.
        if (sFile.regionMatches(true, nameLength - extLen, ext, 0, extLen)) {
            trimLength = extLen;
        }
        return sFile.substring(0, sFile.length() - trimLength);
    }

}
