// Stand-in for the IDE's source document contract.
package workshop9.sourceeditor;

import workshop9.document.IDocument;

public interface ISourceDocument extends IDocument {
    Object waitForRootElement();

    com.bea.wlw.filesystem.IFile getIFile();
}
