/*
 * Checks helpers of the Ha package by their documented results: unit and date arithmetic in
 * CommonUtils, package and manifest-permission checks, drawable-to-bitmap conversion,
 * ValueNotifier's listener calls and TapLogger's level filter.
 */
package com.dallero.sdk.Ha;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HaTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "hdpi")
    public void commonUtilsAsCommented() {
        // At hdpi the density is 1.5, so 5 dp is 7.5 px; the expected 8 means dpToPx rounds the
        // half up.
        assertEquals(8, (int) CommonUtils.dpToPx(app.getResources(), 5));
        // 90061000 ms is 90061 s: 86400 for 1 day, 3600 for 1 hour, 60 for 1 minute and 1 second,
        // hence four ones.
        assertArrayEquals(new long[]{1, 1, 1, 1}, CommonUtils.breakdown(new Date(0), new Date(90061000)));
        // 119000 ms is 1 minute 59 seconds; the result 1 shows whole minutes are truncated.
        assertEquals(1, CommonUtils.minutesBetween(new Date(0), new Date(119000)));
        // Whitespace alone counts as blank.
        assertTrue(CommonUtils.isBlank(" \t"));
        assertTrue(CommonUtils.isPackageInstalled(app, app.getPackageName()));
        assertFalse(CommonUtils.isPackageInstalled(app, "no.such.app"));
        // declared in the manifest, not granted
        assertTrue(CommonUtils.hasPermission(app, "android.permission.SEND_SMS"));
        assertFalse(CommonUtils.hasPermission(app, "android.permission.CAMERA"));
        // A ColorDrawable has no size of its own, so the bitmap comes out 1 pixel wide.
        Bitmap one = CommonUtils.drawableToBitmap(new ColorDrawable(0xff00ff00));
        // A BitmapDrawable gives back its own bitmap, the same instance.
        assertSame(one, CommonUtils.drawableToBitmap(new BitmapDrawable(app.getResources(), one)));
        assertEquals(1, one.getWidth());
    }

    @Test
    public void valueNotifierTellsItsListeners() {
        List<String> heard = new ArrayList<>();
        ValueNotifier<String> notifier = new ValueNotifier<>("a");
        // Registering calls the listener at once with the current value, which gives 1a, 2a and
        // 3a.
        notifier.register(1, v -> heard.add("1" + v));
        notifier.register(2, v -> heard.add("2" + v));
        // A second listener under id 2 replaces the first, so after setValue only ids 1 and 3 hear
        // b.
        notifier.register(2, v -> heard.add("3" + v));
        notifier.setValue("b");
        assertEquals(List.of("1a", "2a", "3a", "1b", "3b"), heard);
        // Notifying an id with no listener throws NullPointerException.
        assertThrows(NullPointerException.class, () -> notifier.notifyListener(9));
    }

    @Test
    public void tapLoggerWritesByLevelAndHidesHidden() {
        // Clears logs left by other tests so only this test's lines are counted.
        ShadowLog.clear();
        TapLogger.log("error", 5);
        TapLogger.log("dropped", 7);
        // Level 5 comes out at Log.ERROR; level 7, hidden messages and a null message write
        // nothing.
        TapLogger.logHiddenAtLevel("hidden", 5);
        TapLogger.log(null, 5);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DALLERO");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals("error", logs.get(0).msg);
    }
}
