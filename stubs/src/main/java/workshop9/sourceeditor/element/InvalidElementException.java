// Stand-in for the IDE's exception for an edit on an element that is no longer in its document.
package workshop9.sourceeditor.element;

public class InvalidElementException extends Exception {
    public InvalidElementException(String message) {
        super(message);
    }
}
