// Stand-in for the IDE's Java source model: a class or interface and its members.
package workshop9.lang.java.element;

public class JavaClass extends JavaMember {
    boolean _interface;
    boolean _abstract;
    String _kind = "class";
    String _extends;
    String[] _superInterfaces = new String[0];
    /** Name ranges of the constructors, renamed with the class. */
    transient int[][] _constructorNames = new int[0][];

    public boolean getIsInterface() {
        return _interface;
    }

    /** The extends list of an interface or the implements list of a class, as written. */
    public String[] getSuperInterfaces() {
        return _superInterfaces.clone();
    }

    /** The nested class of that name, or null. */
    public JavaClass getClass(String name) {
        for (JavaClass c : getChildrenByClass(JavaClass.class))
            if (c.getName().equals(name))
                return c;
        return null;
    }

    public JavaVariable getVariable(String name) {
        for (JavaVariable v : getChildrenByClass(JavaVariable.class))
            if (v.getName().equals(name))
                return v;
        return null;
    }

    protected String toSource() {
        StringBuilder sb = new StringBuilder(commentSource()).append(annotationLines("\n"));
        sb.append(modifiers(_access, _static, _final, _abstract && !_interface)).append(_kind).append(' ').append(_name);
        if (_extends != null)
            sb.append(" extends ").append(_extends);
        if (_superInterfaces.length > 0)
            sb.append(_interface ? " extends " : " implements ").append(String.join(", ", _superInterfaces));
        sb.append(" {\n");
        for (JavaElement child : _children)
            if (child instanceof JavaMember)
                sb.append(JavaUnit.indent(child.toSource(), "    ")).append("\n");
        return sb.append("}").toString();
    }
}
