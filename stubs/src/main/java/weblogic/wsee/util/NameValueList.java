// Stand-in for the host's name/value list: WSDL extension objects stored under keys, in document order.
package weblogic.wsee.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NameValueList {

    private final List<String> names = new ArrayList<>();
    private final List<Object> items = new ArrayList<>();

    public void put(String name, Object value) {
        names.add(name);
        items.add(value);
    }

    /** The first value stored under the name, or null. */
    public Object get(String name) {
        int i = names.indexOf(name);
        return i < 0 ? null : items.get(i);
    }

    public Iterator values() {
        return items.iterator();
    }
}
