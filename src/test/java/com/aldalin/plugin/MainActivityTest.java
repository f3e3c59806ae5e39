/*
 * Exercises MainActivity's Unity-facing calls in Robolectric: PlayerPrefs reads and writes, toasts
 * and dialogs, exit and restart, opening store, chat and web pages, screenshots, runtime
 * permissions and the signing-certificate fingerprint. Results are read back from the shared
 * preferences file that prefs opens, from lines logged under the Unity tag, and from the
 * activities the shadow activity saw start. stopExit turns System.exit into a recorded status so
 * calls that end the process can be tested; click pairs it with a dialog button press.
 */
package com.aldalin.plugin;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.util.Base64;
import android.widget.Toast;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // A self-signed certificate standing for the one the app is signed with.
    static final String CERT = "MIIBNDCB26ADAgECAghfP1pU2ajOoTAKBggqhkjOPQQDAjAOMQwwCgYDVQQDEwNhcHAwIBcNMjYxMjE2MTg1MDM3WhgPMjEyNjExMjIxODUwMzdaMA4xDDAKBgNVBAMTA2FwcDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABKfKupgx7jnb+WOm5rGROHTX+E9OgIvA8uUvDDR15e4OnwpszjgtfNogYBbKWCe9/QUK+NaYF9CZpyNHvcLFeDyjITAfMB0GA1UdDgQWBBSJ9eCr6BgQ3mA/cQJRUtT+r869RjAKBggqhkjOPQQDAgNIADBFAiEA9+EauXq6T7+LJ/PVPxuAMZE13Hy1mYKbDBabrBqN9aYCIGnO6vw42YPSWJFghPwEW/M2Ni4lVFZkaQmf8c2sbeRm";
    MainActivity a;

    @Before
    public void setUp() {
        // A fresh activity per test; the static helpers such as getKeyValue and requestPermission
        // are used without passing it.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The PlayerPrefs file as Unity opens it. */
    static SharedPreferences prefs(Context c) {
        // The file name is the package name plus ".v2.playerprefs", so a write through any Context
        // of this package is visible here.
        return c.getSharedPreferences(c.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
    }

    /** Lines logged under "Unity" (UnitySendMessage, ParsisDebug) that contain part. */
    static List<String> unity(String part) {
        // Matching is by substring across every message logged so far under the tag, so callers
        // pick parts that occur once in the test.
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.contains(part)) out.add(item.msg);
        }
        return out;
    }

    /** Runs r with System.exit stopped; gives the status it asked for, or -1. */
    static int stopExit(Runnable r) {
        // A one-element array lets the SecurityManager's callback write the status; it stays -1 if
        // nothing calls exit.
        final int[] status = {-1};
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission check, including the later call that puts the old
            // manager back.
            @Override public void checkPermission(Permission p) { }
            // Throwing stops System.exit before the JVM ends; the exception travels out of r.run
            // and is caught below.
            @Override public void checkExit(int s) { status[0] = s; throw new SecurityException("exit " + s); }
        });
        try {
            r.run();
        } catch (SecurityException e) {
            // the exit was stopped here
        } finally {
            // The previous manager is restored even when r throws something other than the stopped
            // exit.
            System.setSecurityManager(old);
        }
        return status[0];
    }

    String opened() {
        // Each call takes the next started activity off the shadow's queue, so repeated calls see
        // successive starts and null once none are left.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getDataString();
    }

    int click(int button) {
        // The dialog is fetched before the click, since the button's handler may open another one.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return stopExit(() -> {
            d.getButton(button).performClick();
            // Runs work that the click posted to the main looper inside the guarded block, so an
            // exit it makes is caught too.
            shadowOf(Looper.getMainLooper()).idle();
        });
    }

    @Test
    public void onCreateStoresSystemLanguage() {
        Locale old = Locale.getDefault();
        // The default locale is switched only while a second activity is built, and restored even
        // if setup throws.
        Locale.setDefault(new Locale("fa"));
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
        } finally {
            Locale.setDefault(old);
        }
        // Read through the first activity: both share the package's preferences file.
        assertEquals("fa", prefs(a).getString("system_lang", null));
    }

    @Test
    public void getKeyValueReadsPlayerPrefs() {
        prefs(a).edit().putString("coins", "12").commit();
        assertEquals("12", MainActivity.getKeyValue("coins"));
        // A missing key gives an empty string, not null.
        assertEquals("", MainActivity.getKeyValue("absent"));
    }

    @Test
    public void toastAndDialogButtonsDoWhatTheySay() {
        a.showToast("hi", Toast.LENGTH_SHORT);
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        a.showExitMessage("t", "i", "ok");
        // Each dialog button is checked by the exit status it causes: 1, 0, or -1 for no exit at
        // all.
        assertEquals(1, click(BUTTON_POSITIVE));
        a.showRestartMessage("t", "i", "restart", "exit");
        assertEquals(1, click(BUTTON_NEGATIVE));
        a.showRestartMessage("t", "i", "restart", "exit");
        assertEquals(0, click(BUTTON_POSITIVE));
        a.showForceRestartMessage("t", "i", "restart");
        assertEquals(0, click(BUTTON_POSITIVE));
        a.showCheatMessage("t", "i", "support", "sup");
        assertEquals(1, click(BUTTON_POSITIVE));
        // The support dialog opens the support handle's page and also exits with 1.
        assertEquals("tg://resolve?domain=sup", opened());
        a.showUpgradeMessage("g", "t", "i", "upgrade", "Myket");
        assertEquals(1, click(BUTTON_POSITIVE));
        assertEquals("myket://details?id=g", opened());
        a.showOptionalUpgradeMessage("g", "t", "i", "upgrade", "later", "Myket");
        // The optional upgrade's positive button opens the store page but does not exit.
        assertEquals(-1, click(BUTTON_POSITIVE));
        assertEquals("myket://details?id=g", opened());
        a.showOptionalUpgradeMessage("g", "t", "i", "upgrade", "later", "Myket");
        assertEquals(-1, click(BUTTON_NEGATIVE));
        // The negative button only closes the dialog.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void exitAndRestartEndTheProcess() {
        // ExitApp exits with status 1 after killing its own process.
        assertEquals(1, stopExit(a::ExitApp));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(0, stopExit(a::RestartApp));
        AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        // RestartApp exits with 0 after scheduling an alarm whose PendingIntent relaunches
        // MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
        Intent launch = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertNotEquals(0, launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void sharingAndStorePagesOpenTheirApps() {
        a.inviteFriend("https://game");
        // inviteFriend starts a chooser; the SEND intent it wraps is under EXTRA_INTENT, aimed at
        // the messaging app's package with the text as EXTRA_TEXT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.telegram.messenger", send.getPackage());
        assertEquals("https://game", send.getStringExtra(Intent.EXTRA_TEXT));
        a.showTelegramChannel("ch");
        assertEquals("tg://resolve?domain=ch", opened());
        a.showInstagramChannel("me");
        assertEquals("http://instagram.com/_u/me", opened());
        List<String> pages = new ArrayList<>();
        // Per store, showApp, ourGames and rateUsOnStore are called in that order, three pages
        // each.
        for (String store : new String[]{"CafeBazaar", "GooglePlay", "Myket"}) {
            a.showApp("g", store);
            pages.add(opened());
            a.ourGames("d", store);
            pages.add(opened());
            a.rateUsOnStore("g", store);
            pages.add(opened());
        }
        // For GooglePlay, ourGames opens nothing, so its slot is null.
        assertEquals(Arrays.asList("bazaar://details?id=g", "bazaar://collection?slug=by_author&aid=d",
                "bazaar://details?id=g", "market://details?id=g", null, "market://details?id=g",
                "myket://details?id=g", "myket://developer/d", "myket://comment?id=g"), pages);

        assertTrue(a.isAppAvailablePrivate(a.getPackageName()));
        assertFalse(a.isAppAvailablePrivate("no.such.app"));
        // The answer goes to the named Unity object through onAppCheckedInstall, not as a return
        // value.
        a.isAppAvailable("Obj", a.getPackageName());
        a.isAppAvailable("Obj", "no.such.app");
        assertEquals(Arrays.asList("Obj.onAppCheckedInstall(true)", "Obj.onAppCheckedInstall(false)"),
                unity("onAppCheckedInstall"));
    }

    @Test
    public void withoutTheAppTelegramOpensNothingInstagramTheWebPageAndGooglePlayToasts() {
        // With activity checks on, a start whose intent no activity resolves fails, so apps that
        // are not installed behave as missing.
        shadowOf(a.getApplication()).checkActivities(true);
        a.showTelegramChannel("ch");
        a.showCheatMessage("t", "i", "support", "sup");
        // The dialog still exits with 1 although its page could not open.
        assertEquals(1, click(BUTTON_POSITIVE));
        assertNull(opened());
        // A resolvable browser for the web address lets showInstagramChannel fall back to the web
        // page.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/me")), browser);
        a.showInstagramChannel("me");
        assertEquals("https://www.instagram.com/me", opened());
        a.showApp("g", "GooglePlay");
        // The toast text begins with a space.
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownStoreNameDoesNothing() {
        // Store names are matched exactly, case included, so these three names open nothing.
        a.showApp("g", "cafebazaar");
        a.ourGames("d", "Bazaar");
        a.rateUsOnStore("g", "myket");
        assertNull(opened());
    }

    @Test
    public void takeScreenshotWritesJpeg() throws Exception {
        File shot = new File(Environment.getExternalStorageDirectory(), "me.jpg");
        // Deleted first so a file left by an earlier run cannot make the test pass.
        shot.delete();
        a.takeScreenshot();
        byte[] jpeg = Files.readAllBytes(shot.toPath());
        // 0xFF then 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void permissionIsRequestedCheckedAndReported() {
        String p = Manifest.permission.ACCESS_FINE_LOCATION;
        // Not granted at the start, so hasPermission is false.
        assertFalse(MainActivity.hasPermission(p));
        MainActivity.requestPermission(p);
        PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // requestPermission asks with request code 0.
        assertEquals(0, request.requestCode);
        assertArrayEquals(new String[]{p}, request.requestedPermissions);
        // The outcome is reported from the grant results passed in, not read again from the
        // system: granted gives true, denied gives false.
        a.onRequestPermissionsResult(0, new String[]{p}, new int[]{PackageManager.PERMISSION_GRANTED});
        a.onRequestPermissionsResult(0, new String[]{p}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("Android Plugin.onPermissionFinished(true)",
                "Android Plugin.onPermissionFinished(false)"), unity("onPermissionFinished"));
        shadowOf(a.getApplication()).grantPermissions(p);
        assertTrue(MainActivity.hasPermission(p));
    }

    @Test
    public void emptyGrantResultsReportFalse() {
        // With no grant results at all the report is false.
        a.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals(Arrays.asList("Android Plugin.onPermissionFinished(false)"), unity("onPermissionFinished"));
    }

    byte[] signApp() {
        // The certificate's DER bytes become the package's only signature; the same bytes are
        // returned for hashing.
        byte[] der = Base64.decode(CERT, Base64.DEFAULT);
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).signatures =
                new Signature[]{new Signature(der)};
        return der;
    }

    @Test
    public void fpIsSha1OfSigningCertificate() throws Exception {
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(signApp());
        // %040x prints the digest in lowercase hex padded to 40 digits, so a digest beginning with
        // a zero byte still starts with "00"; signum 1 keeps the BigInteger positive.
        assertEquals(String.format("%040x", new BigInteger(1, sha1)), MainActivity.FP());
    }

    @Test
    public void fillScreenWithWrongKeysRemovesClientDataAndEnds() {
        // The app must be signed with the test certificate before FillScreen compares against it.
        signApp();
        prefs(a).edit().putString("ClientData", "x").commit();
        // These arguments do not match, so FillScreen removes ClientData and exits with 1.
        assertEquals(1, stopExit(() -> a.FillScreen("Debug", "", "00:11")));
        assertFalse(prefs(a).contains("ClientData"));
    }
}
