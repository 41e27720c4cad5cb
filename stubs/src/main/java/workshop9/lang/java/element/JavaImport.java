// Stand-in for the IDE's Java source model: an import; an on-demand import is named by its package.
package workshop9.lang.java.element;

public class JavaImport extends JavaElement {
    protected String toSource() {
        return "import " + _name + ";";
    }
}
