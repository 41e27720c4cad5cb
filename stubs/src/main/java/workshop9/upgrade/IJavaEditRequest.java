// Stand-in for the IDE's deferred edit of a Java source.
package workshop9.upgrade;

import com.bea.workshop.upgrade81.IUpgrader;

import workshop9.sourceeditor.element.InvalidElementException;

public interface IJavaEditRequest {
    void performEdit(IUpgrader.IUpgradeContext context) throws InvalidElementException;

    /** What the edit does, for the upgrade log; may be null. */
    String getDescription();

    /** Lower priorities run first. */
    int getPriority();
}
