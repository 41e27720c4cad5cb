// Stand-in for the IDE's Java source model: the package declaration.
package workshop9.lang.java.element;

public class JavaPackage extends JavaElement {
    protected String toSource() {
        return "package " + _name + ";";
    }
}
