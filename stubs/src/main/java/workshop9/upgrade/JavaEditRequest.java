// Stand-in for the IDE's base of deferred Java edits.
package workshop9.upgrade;

public abstract class JavaEditRequest implements IJavaEditRequest {
    public int getPriority() {
        return 0;
    }
}
