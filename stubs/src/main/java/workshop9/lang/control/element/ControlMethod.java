// Stand-in for the IDE's control model: a method of a control implementation (.jcs).
package workshop9.lang.control.element;

import workshop9.lang.java.JavaElementUtil;
import workshop9.lang.java.element.JavaMethod;

public class ControlMethod extends JavaMethod {
    public boolean isOperation() {
        return isOperation(this);
    }

    /** An operation is a public instance method that is no event handler (field_event or EventHandler). */
    public static boolean isOperation(JavaMethod method) {
        return "public".equals(method.getAccess()) && !method.getStatic() && method.getName().indexOf('_') < 0
                && JavaElementUtil.findAnnotationInstance(method, "org.apache.beehive.controls.api.events.EventHandler") == null;
    }
}
