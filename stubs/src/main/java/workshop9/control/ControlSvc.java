// Stand-in for the IDE's control service: the upgrader registered for the control interface a .jcx extends.
package workshop9.control;

import org.w3c.dom.Element;

import com.bea.workshop.upgrade81.UpgradeSvc;

import workshop9.lang.java.element.JavaClass;
import workshop9.lang.java.element.JavaMember;
import workshop9.upgrade.IControlUpgrader;

public class ControlSvc {
    /** A new upgrader for the control type of the member's file, or null when none is registered. */
    public static IControlUpgrader getControlUpgrader(JavaMember member) {
        JavaClass main = member.getDocument().getMainClass();
        if (main == null)
            return null;
        for (String name : main.getSuperInterfaces()) {
            String simple = name.substring(name.lastIndexOf('.') + 1);
            for (Element e : UpgradeSvc.extensions("workshop9.control.upgraders"))
                if (e.getAttribute("interface").equals(simple))
                    return (IControlUpgrader) UpgradeSvc.create(e);
        }
        return null;
    }
}
