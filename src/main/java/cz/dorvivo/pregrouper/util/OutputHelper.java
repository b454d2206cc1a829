/*
 * Prints prefixed log lines to stdout, stderr or both. A static debug flag controls two things:
 * whether debugLog prints anything, and whether the prefix includes the current thread name.
 */
package cz.dorvivo.pregrouper.util;

import java.time.LocalDateTime;

public class OutputHelper {

    private static boolean debugMode = false;

    public static void dualLog(String output) {
        outLog(output);
        errLog(output);
    }

    public static void debugLog(String output){
        if (debugMode) {
            // In debug mode each debug message appears on both streams.
            dualLog(output);
        }
    }

    public static void outLog(String output) {
        System.out.println(withPrefix(output));
    }

    public static void errLog(String output) {
        System.err.println(withPrefix(output));
    }

    private static String withPrefix(String input) {
        String threadName = Thread.currentThread().getName();
        // Produces "<timestamp> - <thread> - <message>" in debug mode and "<timestamp> -
        // <message>" otherwise, using the local date-time's ISO text.
        return LocalDateTime.now() +
                (debugMode ? " - " + threadName + " - " : " - ") +
                input;
    }

    public static void setDebugMode(boolean debugEnabled) {
        debugMode = debugEnabled;
    }

}
