// Stand-in for the IDE's tree element type.
package workshop9.element;

public interface ITreeElement extends IElement {
}
