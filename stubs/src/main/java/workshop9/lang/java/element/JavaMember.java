// Stand-in for the IDE's Java source model: a class, method or field.
package workshop9.lang.java.element;

public abstract class JavaMember extends JavaElement {
    String _access = "package";
    boolean _static;
    boolean _final;

    public String getAccess() {
        return _access;
    }

    public void setAccess(String access) {
        _access = access;
    }

    public boolean getStatic() {
        return _static;
    }

    public void setStatic(boolean isStatic) {
        _static = isStatic;
    }

    public void setFinal(boolean isFinal) {
        _final = isFinal;
    }
}
