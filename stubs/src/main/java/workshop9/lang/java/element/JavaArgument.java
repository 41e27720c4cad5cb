// Stand-in for the IDE's Java source model: a method argument.
package workshop9.lang.java.element;

public class JavaArgument extends JavaElement {
    String _type;

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    protected String toSource() {
        return annotationLines(" ") + _type + " " + _name;
    }
}
