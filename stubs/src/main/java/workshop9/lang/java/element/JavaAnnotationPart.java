// Stand-in for the IDE's Java source model: what an annotation, its array members and its values share.
package workshop9.lang.java.element;

public abstract class JavaAnnotationPart extends JavaElement {
    boolean _isArgument;
    boolean _isDefault;

    /** Creates the part as a child of parent, or detached for null. */
    JavaAnnotationPart(JavaElement parent) {
        if (parent != null)
            parent.addChild(this);
    }

    public boolean getIsArgument() {
        return _isArgument;
    }

    public void setIsArgument(boolean isArgument) {
        _isArgument = isArgument;
    }

    /** A value marked default may be replaced when annotations are merged. */
    public boolean getIsDefault() {
        return _isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        _isDefault = isDefault;
    }
}
