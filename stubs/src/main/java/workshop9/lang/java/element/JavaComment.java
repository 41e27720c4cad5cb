// Stand-in for the IDE's Java source model: a javadoc comment, its text and its tags.
package workshop9.lang.java.element;

import workshop9.lang.javadoc.element.V9JavaDocComment;

public class JavaComment extends V9JavaDocComment {
    String _value;

    /** The text before the first tag. */
    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }

    protected String toSource() {
        StringBuilder sb = new StringBuilder("/**\n");
        if (_value != null && !_value.isEmpty())
            for (String line : _value.split("\n"))
                sb.append(" * ").append(line).append('\n');
        for (JavaDocTag tag : getChildrenByClass(JavaDocTag.class))
            for (String line : tag.toSource().split("\n"))
                sb.append(" * ").append(line).append('\n');
        return sb.append(" */").toString();
    }
}
