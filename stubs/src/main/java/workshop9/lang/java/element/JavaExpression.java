// Stand-in for the IDE's Java source model: one annotation member value, kept as written.
package workshop9.lang.java.element;

public class JavaExpression extends JavaElement {
    String _value;
    String _expressionType;
    boolean _isArgument;
    boolean _isDefault;

    public JavaExpression(JavaElement parent) {
        if (parent != null)
            parent.addChild(this);
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }

    /** null, "String" or "java.lang.String" for a string literal; "int", "boolean", "EXPRESSION" for source text. */
    public String getExpressionType() {
        return _expressionType;
    }

    public void setExpressionType(String expressionType) {
        _expressionType = expressionType;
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
        if (_expressionType != null && !_expressionType.equals("String") && !_expressionType.equals("java.lang.String"))
            return _value;
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < _value.length(); i++) {
            char c = _value.charAt(i);
            if (c == '"' && (i == 0 || _value.charAt(i - 1) != '\\'))
                sb.append("\\\"");
            else if (c == '\n')
                sb.append("\\n");
            else if (c == '\r')
                sb.append("\\r");
            else if (c == '\t')
                sb.append("\\t");
            else
                sb.append(c);
        }
        return sb.append('"').toString();
    }
}
