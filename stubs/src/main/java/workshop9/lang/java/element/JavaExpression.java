// Stand-in for the IDE's Java source model: one annotation member value, kept as written.
package workshop9.lang.java.element;

public class JavaExpression extends JavaAnnotationPart {
    String _value;
    String _expressionType;

    public JavaExpression(JavaElement parent) {
        super(parent);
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

    protected String toSource() {
        if (_expressionType != null && !_expressionType.equals("String") && !_expressionType.equals("java.lang.String"))
            return _value;
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < _value.length(); i++) {
            char c = _value.charAt(i);
            if (c == '"' && (i == 0 || _value.charAt(i - 1) != '\\'))
                sb.append("\\\"");
            else if (c == '\\' && (i + 1 == _value.length() || _value.charAt(i + 1) != '"'))
                sb.append("\\\\");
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
