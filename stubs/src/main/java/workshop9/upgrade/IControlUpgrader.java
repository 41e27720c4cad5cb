// Stand-in for the IDE's upgrader of the 8.1 tags of one control type.
package workshop9.upgrade;

import com.bea.workshop.upgrade81.IUpgrader;

import workshop9.lang.java.element.JavaAnnotationInstance;
import workshop9.lang.java.element.JavaDocTag;
import workshop9.lang.java.element.JavaMember;

public interface IControlUpgrader {
    JavaAnnotationInstance[] getAnnotationsForTags(IUpgrader.IUpgradeContext context, JavaMember member, JavaDocTag[] tags);
}
