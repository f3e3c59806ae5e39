/*
 * A lazily created singleton formats an exception as message@location(source;line) and passes it
 * to log. The line number comes from stack frame 1 when present, otherwise from frame 0.
 * getInstance does not use its Context.
 */
package com.dallero.sdk.Ha;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ErrorReporter {
    private static ErrorReporter instance;

    public static ErrorReporter getInstance(Context context) {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public void logError(Exception e, String location, String source) {
        log(e.getStackTrace().length > 1 ? e.getMessage() + "@" + location + "(" + source + ";" + e.getStackTrace()[1].getLineNumber() + ") \n" : e.getMessage() + "@" + location + "(" + source + ";" + e.getStackTrace()[0].getLineNumber() + ") \n");
    }

    public void log(String message) {
        // Only formats the current time; the message is not written anywhere.
        new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date());
    }
}
