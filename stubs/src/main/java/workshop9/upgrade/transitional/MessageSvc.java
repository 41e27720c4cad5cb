// Stand-in for the IDE's message service: dialogs and the debug log are printed.
package workshop9.upgrade.transitional;

public class MessageSvc {
    private static final MessageSvc INSTANCE = new MessageSvc();

    public static MessageSvc get() {
        return INSTANCE;
    }

    public void debugLog(String message) {
        System.err.println("DEBUG " + message);
    }

    public void showInfoDialog(String title, String message) {
        System.out.println("DIALOG " + title + ": " + message);
    }
}
