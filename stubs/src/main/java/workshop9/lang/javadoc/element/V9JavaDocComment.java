// Stand-in for the IDE's javadoc comment element type.
package workshop9.lang.javadoc.element;

import workshop9.lang.java.element.JavaElement;

public abstract class V9JavaDocComment extends JavaElement {
}
