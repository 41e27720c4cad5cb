// Stand-in for the IDE's Java source model: an element with its children, its source range and its edit requests.
package workshop9.lang.java.element;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import workshop9.element.ITreeElement;
import workshop9.lang.java.JavaDocument;
import workshop9.sourceeditor.element.InvalidElementException;

public abstract class JavaElement implements ITreeElement, Serializable {
    // indexes into _pos, the element's offsets in its unit's text
    static final int START = 0, END = 1, MOD = 2, NAME_S = 3, NAME_E = 4, TYPE_S = 5, TYPE_E = 6, CLOSE = 7,
            LIST_S = 8, LIST_E = 9, LIST_AT = 10, ACCESS_S = 11, ACCESS_E = 12, COMMENT_S = 13, POSITIONS = 14;

    transient JavaElement _parent;
    /** Source offsets while the element is in a document; null for a detached element. */
    transient int[] _pos;
    List<JavaElement> _children = new ArrayList<JavaElement>();
    String _name;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public ITreeElement getParent() {
        return _parent;
    }

    public int getChildCount() {
        return _children.size();
    }

    public ITreeElement getChild(int index) {
        return _children.get(index);
    }

    /** The direct children of that class, in source order. */
    public <T> List<T> getChildrenByClass(Class<T> c) {
        List<T> list = new ArrayList<T>();
        for (JavaElement child : _children)
            if (c.isInstance(child))
                list.add(c.cast(child));
        return list;
    }

    /** Adds a child to the in-memory tree only. */
    public void addChild(JavaElement child) {
        child._parent = this;
        _children.add(child);
    }

    public void removeChild(int index) {
        _children.remove(index)._parent = null;
    }

    public void removeChild(ITreeElement child) {
        if (_children.remove(child))
            ((JavaElement) child)._parent = null;
    }

    /** The document holding this element, or null for a detached element. */
    public JavaDocument getDocument() {
        JavaUnit unit = getUnit();
        return unit == null ? null : unit._document;
    }

    /** 2 while the element is in its document. */
    public int getStatus() {
        return _pos != null ? 2 : 0;
    }

    /** Adds a copy of the child to the document's text and tree; returns the element inserted. */
    public Object requestAddChild(JavaElement child) throws InvalidElementException {
        return editableUnit().insert(this, child);
    }

    public void requestRemoveChild(JavaElement child) throws InvalidElementException {
        editableUnit().delete(this, child);
    }

    /** Sets "name", "type", "access" or "superInterfaces" in the document's text and tree. */
    public void requestSetProperty(String property, Object value) throws InvalidElementException {
        editableUnit().setProperty(this, property, value);
    }

    JavaUnit getUnit() {
        JavaElement e = this;
        while (e._parent != null)
            e = e._parent;
        return e instanceof JavaUnit ? (JavaUnit) e : null;
    }

    private JavaUnit editableUnit() throws InvalidElementException {
        JavaUnit unit = getUnit();
        if (_pos == null || unit == null || unit._document == null)
            throw new InvalidElementException(getClass().getSimpleName() + " " + _name + " is not in a document");
        return unit;
    }

    /** The element as Java source, lines joined with '\n' and not indented. */
    protected abstract String toSource();

    /** A detached deep copy. */
    public JavaElement copy() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            JavaElement copy = (JavaElement) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
            copy.fixParents();
            return copy;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void fixParents() {
        for (JavaElement child : _children) {
            child._parent = this;
            child.fixParents();
        }
    }

    /** Annotations, one a line, for a member's source. */
    String annotationLines(String separator) {
        StringBuilder sb = new StringBuilder();
        for (JavaAnnotationInstance jai : getChildrenByClass(JavaAnnotationInstance.class))
            sb.append(jai.toSource()).append(separator);
        return sb.toString();
    }

    String commentSource() {
        StringBuilder sb = new StringBuilder();
        for (JavaComment comment : getChildrenByClass(JavaComment.class))
            sb.append(comment.toSource()).append('\n');
        return sb.toString();
    }

    static String modifiers(String access, boolean isStatic, boolean isFinal, boolean isAbstract) {
        StringBuilder sb = new StringBuilder();
        if (access != null && !access.equals("package"))
            sb.append(access).append(' ');
        if (isAbstract)
            sb.append("abstract ");
        if (isStatic)
            sb.append("static ");
        if (isFinal)
            sb.append("final ");
        return sb.toString();
    }

    public String toString() {
        return getClass().getSimpleName() + " " + _name;
    }
}
