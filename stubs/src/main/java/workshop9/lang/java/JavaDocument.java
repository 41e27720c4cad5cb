// Stand-in for the IDE's Java document: a source file parsed into the element tree, edited and saved.
package workshop9.lang.java;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import workshop9.element.ElementChangeEvent;
import workshop9.element.IElementChangeListener;
import workshop9.filesystem.FileSvc;
import workshop9.lang.java.element.JavaClass;
import workshop9.lang.java.element.JavaMethod;
import workshop9.lang.java.element.JavaUnit;
import workshop9.sourceeditor.ISourceDocument;

public class JavaDocument implements ISourceDocument {
    private final URI _uri;
    private final JavaUnit _unit;
    private String _saved;
    private final Map<Class<?>, Object> _drivers = new HashMap<Class<?>, Object>();
    private final List<IElementChangeListener> _listeners = new ArrayList<IElementChangeListener>();

    public JavaDocument(Class handler, URI fileURI) throws IOException {
        _uri = fileURI;
        _saved = new String(Files.readAllBytes(Paths.get(fileURI)), StandardCharsets.UTF_8);
        _unit = JavaUnit.parse(this, _saved, methodClass());
    }

    /** The element type of this document's methods. */
    protected Class<? extends JavaMethod> methodClass() {
        return JavaMethod.class;
    }

    public URI getURI() {
        return _uri;
    }

    /** The top-level class named like the file, else the first one; null when there is none. */
    public JavaClass getMainClass() {
        List<JavaClass> classes = _unit.getChildrenByClass(JavaClass.class);
        String name = new File(_uri).getName();
        for (JavaClass c : classes)
            if (name.startsWith(c.getName() + "."))
                return c;
        return classes.isEmpty() ? null : classes.get(0);
    }

    public Object waitForRootElement() {
        return _unit;
    }

    public com.bea.wlw.filesystem.IFile getIFile() {
        return FileSvc.get().getIFile(_uri);
    }

    public String getText() {
        return _unit.getSource();
    }

    public boolean isEditable() {
        return new File(_uri).canWrite();
    }

    public boolean makeEditable() {
        return new File(_uri).setWritable(true);
    }

    /** Writes the text back when it changed; false when it cannot be written. */
    public boolean onSave() {
        String text = getText();
        if (text.equals(_saved))
            return true;
        try {
            Files.write(Paths.get(_uri), text.getBytes(StandardCharsets.UTF_8));
            _saved = text;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void createDrivers() {
    }

    protected void addDriver(Class<?> key, Object driver) {
        _drivers.put(key, driver);
    }

    public void addElementChangeListener(IElementChangeListener listener) {
        _listeners.add(listener);
    }

    /** Tells the listeners, on the event thread, of an edit made to this document's elements. */
    public void fireElementChange(ElementChangeEvent event) {
        Runnable tell = () -> {
            for (IElementChangeListener listener : new ArrayList<IElementChangeListener>(_listeners))
                listener.elementChange(event);
        };
        if (_listeners.isEmpty() || SwingUtilities.isEventDispatchThread()) {
            tell.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(tell);
        } catch (InterruptedException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }
}
