// Stand-in for the IDE's Java source model: an annotation member whose value is an array.
package workshop9.lang.java.element;

import java.util.ArrayList;
import java.util.List;

public class JavaAnnotationArrayMember extends JavaAnnotationPart {
    public JavaAnnotationArrayMember(JavaElement parent) {
        super(parent);
    }

    protected String toSource() {
        List<String> values = new ArrayList<String>();
        for (JavaElement child : _children)
            values.add(child.toSource());
        return "{" + String.join(", ", values) + "}";
    }
}
