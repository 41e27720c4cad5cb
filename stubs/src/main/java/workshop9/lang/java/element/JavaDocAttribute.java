// Stand-in for the IDE's Java source model: one attribute of an 8.1 javadoc tag.
package workshop9.lang.java.element;

public class JavaDocAttribute extends JavaElement {
    String _value;

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }

    protected String toSource() {
        return _value.indexOf('\n') >= 0 || _value.indexOf('"') >= 0 ? _name + "::\n" + _value + "\n::" : _name + "=\"" + _value + "\"";
    }
}
