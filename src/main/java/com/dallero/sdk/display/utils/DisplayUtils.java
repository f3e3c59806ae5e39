/*
 * Static helpers that read the current screen orientation from the context's resources and forward
 * log messages to TapLogger.
 */
package com.dallero.sdk.display.utils;

import android.content.Context;

import com.dallero.sdk.Ha.TapLogger;

public class DisplayUtils {

    /**
     * The current Configuration orientation: 1 portrait, 2 landscape, 0 undefined.
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Passes the message unchanged to TapLogger.log.
     */
    public static void log(String message) {
        TapLogger.log(message);
    }
}
