// Stand-in for the IDE's element change event: type 0 removed, 1 reloaded, 2 child or property changed.
package workshop9.element;

public class ElementChangeEvent {
    private final int _type;
    private final IElement _element;
    private final Object _oldValue;
    private final Object _newValue;

    public ElementChangeEvent(int type, IElement element, Object oldValue, Object newValue) {
        _type = type;
        _element = element;
        _oldValue = oldValue;
        _newValue = newValue;
    }

    public int getType() {
        return _type;
    }

    public IElement getElement() {
        return _element;
    }

    public Object getOldValue() {
        return _oldValue;
    }

    public Object getNewValue() {
        return _newValue;
    }
}
