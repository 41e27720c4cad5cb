// Stand-in for the IDE's element model root type.
package workshop9.element;

public interface IElement {
}
