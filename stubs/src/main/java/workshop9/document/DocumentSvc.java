// Stand-in for the IDE's document service: opens each file once, through the handler registered for its extension.
package workshop9.document;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import com.bea.workshop.upgrade81.UpgradeSvc;

import workshop9.lang.java.JavaDocument;
import workshop9.lang.java.JavaDocumentFactory;
import workshop9.sourceeditor.compiler.CompilerSvc;
import workshop9.upgrade.transitional.MessageSvc;

public class DocumentSvc {
    private static DocumentSvc _instance;
    private final Map<String, DefaultDocumentHandler> _handlers = new HashMap<String, DefaultDocumentHandler>();
    private final Map<URI, IDocument> _documents = new LinkedHashMap<URI, IDocument>();

    public static synchronized DocumentSvc get() {
        if (_instance == null) {
            _instance = new DocumentSvc();
            for (Element e : UpgradeSvc.extensions("workshop9.document.handlers"))
                _instance._handlers.put(e.getAttribute("extension"), (DefaultDocumentHandler) UpgradeSvc.create(e));
        }
        return _instance;
    }

    /** The open document of that file, opened on first use; null when it cannot be opened. */
    public IDocument getDocument(URI uri) {
        IDocument doc = _documents.get(uri);
        if (doc != null)
            return doc;
        String name = new File(uri).getName();
        String ext = name.substring(name.lastIndexOf('.') + 1);
        try {
            DefaultDocumentHandler handler = _handlers.get(ext);
            if (handler != null)
                doc = handler.createDocumentObject(uri);
            else if (CompilerSvc.get().getJavelin().getLanguageForExtension(ext) != null)
                doc = new JavaDocument(JavaDocumentFactory.class, uri);
        } catch (IOException e) {
            MessageSvc.get().debugLog(e.getMessage());
        }
        if (doc != null)
            _documents.put(uri, doc);
        return doc;
    }

    /** The handler registered for the extension with that id. */
    public boolean isValidExtension(String handlerId, String extension) {
        DefaultDocumentHandler handler = _handlers.get(extension);
        return handler != null && handler.getHandlerId().equals(handlerId);
    }

    /** Drops the open document of that file, unsaved. */
    public void close(URI uri) {
        _documents.remove(uri);
    }

    public List<IDocument> getOpenDocuments() {
        return new ArrayList<IDocument>(_documents.values());
    }
}
