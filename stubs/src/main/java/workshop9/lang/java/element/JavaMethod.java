// Stand-in for the IDE's Java source model: a method with its arguments.
package workshop9.lang.java.element;

import java.util.ArrayList;
import java.util.List;

public class JavaMethod extends JavaMember {
    String _type;
    boolean _abstract;
    String[] _thrownExceptions = new String[0];
    /** The body as written, or null for a method without one. */
    String _body;

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public String[] getThrownExceptions() {
        return _thrownExceptions.clone();
    }

    public void setThrownExceptions(String[] exceptions) {
        _thrownExceptions = exceptions == null ? new String[0] : exceptions.clone();
    }

    protected String toSource() {
        StringBuilder sb = new StringBuilder(commentSource()).append(annotationLines("\n"));
        sb.append(modifiers(_access, _static, _final, _abstract)).append(_type).append(' ').append(_name).append('(');
        List<String> args = new ArrayList<String>();
        for (JavaArgument arg : getChildrenByClass(JavaArgument.class))
            args.add(arg.toSource());
        sb.append(String.join(", ", args)).append(')');
        if (_thrownExceptions.length > 0)
            sb.append(" throws ").append(String.join(", ", _thrownExceptions));
        boolean declaration = _abstract || !(_parent instanceof JavaClass) || ((JavaClass) _parent)._interface;
        return sb.append(_body != null ? " " + _body : declaration ? ";" : " {\n}").toString();
    }
}
