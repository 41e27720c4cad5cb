// Stand-in for the IDE's Java source model: one declarator of a field.
package workshop9.lang.java.element;

public class JavaVariable extends JavaMember {
    String _type;
    String _initializer;

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    protected String toSource() {
        return commentSource() + annotationLines("\n") + modifiers(_access, _static, _final, false) + _type + " " + _name
                + (_initializer == null ? "" : " = " + _initializer) + ";";
    }
}
