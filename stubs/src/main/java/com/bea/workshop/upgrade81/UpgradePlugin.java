// Stand-in for the host's upgrade plug-in activator: only its exception log.
package com.bea.workshop.upgrade81;

public class UpgradePlugin {
    public static void logException(Throwable t) {
        System.out.println("EXCEPTION " + t);
    }
}
