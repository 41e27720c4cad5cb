// Stand-in for the IDE's control model: a method of a control implementation (.jcs).
package workshop9.lang.control.element;

import workshop9.lang.java.element.JavaMethod;

public class ControlMethod extends JavaMethod {
    /** A public method is an operation of the control. */
    public boolean isOperation() {
        return isOperation(this);
    }

    public static boolean isOperation(JavaMethod method) {
        return "public".equals(method.getAccess());
    }
}
