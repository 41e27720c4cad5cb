// Stand-in for the IDE's Java source model: an annotation with its member values.
package workshop9.lang.java.element;

import java.util.ArrayList;
import java.util.List;

public class JavaAnnotationInstance extends JavaAnnotationPart {
    String _type;
    boolean _mustBeFullyQualified;

    /** Creates the annotation as a child of parent, or detached for null. */
    public JavaAnnotationInstance(JavaElement parent) {
        super(parent);
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    /** The annotation's type name, as the element's name. */
    public String getName() {
        return _name != null ? _name : _type;
    }

    public void setMustBeFullyQualified(boolean mustBeFullyQualified) {
        _mustBeFullyQualified = mustBeFullyQualified;
    }

    /** "@Type", "@Type(v)" for a lone value member, else "@Type(a = x, b = y)". */
    protected String toSource() {
        String source = "@" + _type;
        if (_children.isEmpty())
            return source;
        List<String> members = new ArrayList<String>();
        boolean bare = _children.size() == 1 && (_children.get(0)._name == null || _children.get(0)._name.equals("value"));
        for (JavaElement child : _children) {
            String name = child instanceof JavaAnnotationInstance ? null : child._name;
            members.add(bare || name == null ? child.toSource() : name + " = " + child.toSource());
        }
        return source + "(" + String.join(", ", members) + ")";
    }
}
