// Stand-in for the IDE's Java source model: a javadoc tag, with the attributes of an 8.1 tag.
package workshop9.lang.java.element;

public class JavaDocTag extends JavaElement {
    String _value;

    /** The tag's text after its name, as written. */
    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }

    protected String toSource() {
        StringBuilder sb = new StringBuilder("@").append(_name);
        if (_children.isEmpty())
            return _value == null || _value.isEmpty() ? sb.toString() : sb.append(' ').append(_value).toString();
        for (JavaElement attr : _children)
            sb.append(' ').append(attr.toSource());
        return sb.toString();
    }
}
