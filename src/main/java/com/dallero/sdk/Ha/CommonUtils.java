/*
 * Static helpers with no shared state, callable in any order. They convert dp and sp to pixels
 * from display metrics and split the span between two Dates into days, hours, minutes and seconds.
 * They also check for blank strings, look up installed packages and declared permissions through
 * PackageManager, and render a Drawable into a Bitmap. For logging, logException builds a one-line
 * message from an exception and hands it to writeLog, which logs a timestamp and then the message
 * through DisplayUtils.log.
 */
package com.dallero.sdk.Ha;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dallero.sdk.display.utils.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {
    /**
     * Adds 0.5 so that a caller truncating to int rounds to the nearest pixel: with density 2.0
     * and dp 10.3, 20.6 + 0.5 = 21.1 truncates to 21.
     */
    public static float dpToPx(Resources resources, float dp) {
        return (resources.getDisplayMetrics().density * dp) + 0.5f;
    }

    public static float spToPx(Resources resources, float sp) {
        return sp * resources.getDisplayMetrics().scaledDensity;
    }

    // Returns {days, hours, minutes, seconds} between start and end.
    public static long[] breakdown(Date start, Date end) {
        // Java division and remainder truncate toward zero, so when end is before start every part
        // comes out negative or zero. Example: 90061000 ms gives 1 day, 1 hour, 1 minute and 1
        // second.
        long diff = end.getTime() - start.getTime();
        long days = diff / 86400000;
        long dayRemainder = diff % 86400000;
        long hours = dayRemainder / 3600000;
        long hourRemainder = dayRemainder % 3600000;
        long minutes = hourRemainder / 60000;
        return new long[]{days, hours, minutes, (hourRemainder % 60000) / 1000};
    }

    public static long minutesBetween(Date start, Date end) {
        return (end.getTime() - start.getTime()) / 60000;
    }

    public static long secondsBetween(Date start, Date end) {
        return (end.getTime() - start.getTime()) / 1000;
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Any exception, including NameNotFoundException for an unknown package, is reported
            // as not installed.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        try {
            // This checks only the permissions the app declares, not whether they were granted.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (String requested : packageInfo.requestedPermissions) {
                    if (requested.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            TapLogger.log("<<<------ Exception on Ad : Error 15115 ------>>>", 5);
        }
        return false;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable that already holds a bitmap returns that bitmap directly instead of
        // rendering a new one.
        if ((drawable instanceof BitmapDrawable) && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size, such as a plain color, get a 1x1 bitmap, so the canvas
        // is never zero-sized.
        Bitmap bitmap = (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) ? Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) : Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static void writeLog(Context context, String message) {
        DisplayUtils.log(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        DisplayUtils.log(message);
    }

    public static void logException(Context context, Exception exc, String location, String source) {
        // The format is message@location(source;line) plus a newline. The line comes from stack
        // frame 1 when the trace has more than one frame, otherwise from frame 0.
        writeLog(context, exc.getStackTrace().length > 1 ? exc.getMessage() + "@" + location + "(" + source + ";" + exc.getStackTrace()[1].getLineNumber() + ") \n" : exc.getMessage() + "@" + location + "(" + source + ";" + exc.getStackTrace()[0].getLineNumber() + ") \n");
    }
}
