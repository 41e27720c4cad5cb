// Stand-in for the IDE's Java source model: an annotation member whose value is an array.
package workshop9.lang.java.element;

import java.util.ArrayList;
import java.util.List;

public class JavaAnnotationArrayMember extends JavaElement {
    boolean _isArgument;
    boolean _isDefault;

    public JavaAnnotationArrayMember(JavaElement parent) {
        if (parent != null)
            parent.addChild(this);
    }

    public boolean getIsArgument() {
        return _isArgument;
    }

    public void setIsArgument(boolean isArgument) {
        _isArgument = isArgument;
    }

    public boolean getIsDefault() {
        return _isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        _isDefault = isDefault;
    }

    protected String toSource() {
        List<String> values = new ArrayList<String>();
        for (JavaElement child : _children)
            values.add(child.toSource());
        return "{" + String.join(", ", values) + "}";
    }
}
