// Stand-in for the IDE's element change listener.
package workshop9.element;

public interface IElementChangeListener {
    void elementChange(ElementChangeEvent evt);
}
