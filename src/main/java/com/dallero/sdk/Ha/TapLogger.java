/*
 * A static wrapper around android.util.Log that tags every message with one shared tag and maps
 * levels 1 to 6 onto verbose, debug, info, warn, error and wtf; any other level is dropped. Plain
 * log calls get through only while enabled is true. Hidden calls ignore enabled and get through
 * only while suppressHidden is false. With the defaults shown, plain messages are written and
 * hidden ones are not.
 */
package com.dallero.sdk.Ha;

import android.util.Log;

public class TapLogger {
    private static boolean enabled = true;
    private static boolean suppressHidden = true;
    private static String tag = "DALLERO";

    public static void log(String message) {
        log(message, 1);
    }

    public static void log(String message, int level) {
        if (enabled) {
            logInternal(message, level, false);
        }
    }

    public static void logHidden(String message) {
        logHiddenAtLevel(message, 1);
    }

    public static void logHiddenAtLevel(String message, int level) {
        logInternal(message, level, true);
    }

    // Hidden messages are dropped while suppressHidden is set.
    private static void logInternal(String message, int level, boolean hidden) {
        if (!suppressHidden || !hidden) {
            write(tag, message, level);
        }
    }

    private static void write(String logTag, String message, int level) {
        // A null message or tag writes nothing.
        if (message != null && logTag != null) {
            switch (level) {
                case 1:
                    Log.v(logTag, message);
                    return;
                case 2:
                    Log.d(logTag, message);
                    return;
                case 3:
                    Log.i(logTag, message);
                    return;
                case 4:
                    Log.w(logTag, message);
                    return;
                case 5:
                    Log.e(logTag, message);
                    return;
                case 6:
                    Log.wtf(logTag, message);
                    return;
                default:
                    return;
            }
        }
    }
}
