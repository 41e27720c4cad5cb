// Stand-in for the IDE's logging service: prints the exception with the id of the plug-in reporting it.
package com.bea.workshop.common.util.logging;

public class LoggingService
{
    public static void logException(String pluginId, Throwable exception)
    {
        System.err.println("ERROR " + pluginId + ": " + exception);
        exception.printStackTrace();
    }
}
