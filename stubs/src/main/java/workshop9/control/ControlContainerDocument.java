// Stand-in for the IDE's document of a source that holds controls (.jws, .jcs); its methods are control methods.
package workshop9.control;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import workshop9.lang.control.element.ControlMethod;
import workshop9.lang.java.JavaDocument;
import workshop9.lang.java.element.JavaMethod;

public class ControlContainerDocument extends JavaDocument {
    private final Map<Object, Object> _cookies = new HashMap<Object, Object>();

    public ControlContainerDocument(Class handler, URI fileURI) throws IOException {
        super(handler, fileURI);
    }

    protected Class<? extends JavaMethod> methodClass() {
        return ControlMethod.class;
    }

    public Object getCookie(Object key) {
        return _cookies.get(key);
    }

    public void addCookie(Object key, Object value) {
        _cookies.put(key, value);
    }

    protected boolean computeEditable() {
        return isEditable();
    }
}
