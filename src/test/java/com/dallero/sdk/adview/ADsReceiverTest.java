/*
 * Robolectric tests that send package broadcasts to ADsReceiver and check the package-installed
 * table and the requests the AdServer records. A row is inserted for com.example.app with ad id 31
 * and result token rt-7. An added broadcast marks it installed and reports an install, a replacing
 * removal changes nothing, and a plain removal marks it removed and reports an uninstall. A
 * broadcast with no data URI must leave both the row and the server untouched.
 */
package com.dallero.sdk.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dallero.sdk.data.db.local.entities.InstallRecord;
import com.dallero.sdk.data.local.db.packageinstalled.PackageInstalledTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ADsReceiverTest extends DalleroHarness {

    @Test
    public void recordedPackageIsMarkedAndReportedOnAddAndRemove() throws Exception {
        initialize();
        PackageInstalledTable table = processor.getDatabase().getPackageInstalledTable();
        table.insert(new InstallRecord("com.example.app", 31, "install", "rt-7"));
        // No row exists for this package, so the later checks that exactly one install was
        // reported show that it caused no request.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.other.app");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.app");
        assertTrue(table.findByPackageName("com.example.app").isInstalled());
        assertFalse(table.findByPackageName("com.example.app").isRemoved());
        // Reports reach the server from worker threads, so the test polls rather than asserting at
        // once.
        await(() -> server.dallero.recorded("install").size() == 1);
        assertEquals("com.example.app", server.dallero.recorded("install").get(0).get("package_name"));
        assertEquals("rt-7", server.dallero.recorded("install").get(0).get("result_token"));
        assertEquals("1", server.dallero.recorded("install").get(0).get("state"));
        // an update's removal leaves the app installed
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.app")).putExtra(Intent.EXTRA_REPLACING, true));
        assertFalse(table.findByPackageName("com.example.app").isRemoved());
        // Without EXTRA_REPLACING the same removal counts as an uninstall.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.app");
        assertTrue(table.findByPackageName("com.example.app").isRemoved());
        await(() -> server.dallero.recorded("uninstall").size() == 1);
        assertEquals("31", server.dallero.recorded("uninstall").get(0).get("ad_id"));
        // The removal path must not send a second install report.
        assertEquals(1, server.dallero.recorded("install").size());
    }

    @Test
    public void aBroadcastWithoutDataIsIgnored() throws Exception {
        initialize();
        PackageInstalledTable table = processor.getDatabase().getPackageInstalledTable();
        table.insert(new InstallRecord("com.example.app", 31, "install", "rt-7"));
        Context app = RuntimeEnvironment.getApplication();
        // The intent has an action but no package: URI, so the receiver has no package name to
        // look up.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED).setClass(app, ADsReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(table.findByPackageName("com.example.app").isInstalled());
        assertEquals(0, server.dallero.recorded("install").size());
    }

    private static void broadcast(String action, String packageName) {
        broadcast(new Intent(action, Uri.parse("package:" + packageName)));
    }

    private static void broadcast(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        // setClass makes the intent explicit so it reaches ADsReceiver, and idling the main looper
        // delivers it before the caller asserts.
        app.sendBroadcast(intent.setClass(app, ADsReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
