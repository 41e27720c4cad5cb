// Stand-in for the IDE's Java compiler driver of a source document; the upgrade compiles nothing.
package workshop9.sourceeditor.compiler;

import workshop9.sourceeditor.ISourceDocument;

public class JavaCompilerDriver implements ICompilerDriver {
    private final ISourceDocument _document;

    public JavaCompilerDriver(ISourceDocument doc) {
        _document = doc;
    }

    protected ILanguageBuilder createBuilder() {
        throw new UnsupportedOperationException("JavaCompilerDriver.createBuilder for " + _document.getURI());
    }
}
