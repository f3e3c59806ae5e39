/*
 * Runs the full-screen ADView activity on ads served through the DalleroHarness test server and
 * checks what each path shows, stores and reports. Each test initializes the SDK, loads a unit and
 * receives its result token, then shows it as an activity controller, so lifecycle steps can be
 * driven by hand. Results come from the harness's results list, the processor's database tables,
 * the views in the window and the requests the server recorded. await is used for the statistics
 * requests, which arrive after the activity finishes.
 */
package com.dallero.sdk.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.dallero.sdk.data.model.AdObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ADViewTest extends DalleroHarness {

    @Test
    public void imageAdShowsClosesAndReportsStatistics() throws Exception {
        initialize();
        String token = load("image");
        ADView adView = show("image").get();
        // Showing writes an impression row in TABLE_AD_STAT keyed by the unit code.
        Cursor impression = processor.getDatabase().getReadableDatabase().rawQuery("SELECT KEY_UNIT_CODE FROM TABLE_AD_STAT WHERE KEY_EVENT = 'impression'", null);
        assertTrue(impression.moveToFirst());
        assertEquals("image", impression.getString(0));
        impression.close();
        WebView page = find(adView.getWindow().getDecorView(), WebView.class);
        assertEquals("http://127.0.0.1/page", shadowOf(page).getLastLoadedUrl());
        // A second show while this one is active is refused.
        dallero.showAd("image", resultListener());
        // The refused show reaches the listener as adAlreadyShowing with a null token.
        assertEquals("adAlreadyShowing null", results.get(0));
        Button close = find(adView.getWindow().getDecorView(), Button.class);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // The close button finishes the activity and reports adImageClosed with the load's token.
        assertTrue(adView.isFinishing());
        assertEquals("adImageClosed " + token, results.get(1));
        // The statistics request comes in after closing, so the test waits for it before reading
        // its fields.
        await(() -> server.dallero.recorded("statistics").size() == 1);
        Map<String, String> statistics = server.dallero.recorded("statistics").get(0);
        assertEquals("11", statistics.get("ad_id"));
        assertEquals(token, statistics.get("result_token"));
        assertEquals("Display", statistics.get("events"));
        assertEquals(token, server.dallero.recorded("show").get(0).get("result_token"));
    }

    @Test
    public void videoAdPlaysThenEndCardAndBackByState() throws Exception {
        initialize();
        String token = load("video");
        ActivityController<ADView> controller = show("video");
        ADView adView = controller.get();
        android.widget.VideoView player = find(adView.getWindow().getDecorView(), android.widget.VideoView.class);
        assertEquals("http://127.0.0.1/v.mp4", shadowOf(player).getVideoURIString());
        View endCard = processor.getWebLayout().getView();
        // The end card is in the layout from the start but hidden while the video plays.
        assertEquals(View.INVISIBLE, endCard.getVisibility());
        adView.onBackPressed();
        // Back is ignored while the video is playing.
        assertFalse(adView.isFinishing());
        player.seekTo(1500);
        // Pausing and stopping saves the position, 1500 ms, in ad 21's stat row with state 1 and
        // action code 200.
        controller.pause().stop();
        ContentValues stat = processor.getDatabase().getAdStatTable().findByAdId(21);
        assertEquals(1500, (int) stat.getAsInteger("KEY_POSITION_VIEWED"));
        assertEquals(1, (int) stat.getAsInteger("KEY_STATE"));
        assertEquals(200, (int) stat.getAsInteger("KEY_ACTION_CODE"));
        controller.restart().resume();
        // Restarting and resuming sets the row's state back to 0.
        assertEquals(0, (int) processor.getDatabase().getAdStatTable().findByAdId(21).getAsInteger("KEY_STATE"));
        // On completion the end card becomes visible and the SDK's video view leaves the layout.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, endCard.getVisibility());
        assertNull(find(adView.getWindow().getDecorView(), com.dallero.sdk.display.video.VideoView.class));
        // Closing is refused while the display state forbids it.
        processor.getDisplayState().setCanClose(false);
        adView.onBackPressed();
        assertFalse(adView.isFinishing());
        processor.getDisplayState().setCanClose(true);
        adView.onBackPressed();
        assertTrue(adView.isFinishing());
        // A video closed after it played to the end reports adVideoClosedAfterFulView.
        assertEquals("adVideoClosedAfterFulView " + token, results.get(0));
        await(() -> server.dallero.recorded("statistics").size() == 1);
        assertEquals("Complete", server.dallero.recorded("statistics").get(0).get("events"));
    }

    @Test
    public void recreatedAfterProcessDeathShowsTheSavedAdOnce() throws Exception {
        initialize();
        load("video");
        ActivityController<ADView> controller = show("video");
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // Clearing the processor's ad unit makes the recreated activity depend on its saved state
        // and intent.
        processor.setAdUnit(null);
        ADView adView = Robolectric.buildActivity(ADView.class, controller.getIntent()).setup(saved).get();
        ViewGroup root = (ViewGroup) adView.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        // the hidden end card and the video, once
        assertEquals(2, root.getChildCount());
        assertTrue(root.getChildAt(1) instanceof com.dallero.sdk.display.video.VideoView);
    }

    @Test
    public void tapRunsTheAdsAction() throws Exception {
        initialize();
        load("image");
        Intent opened = tap("image");
        assertEquals("http://127.0.0.1/shop", opened.getDataString());
        load("install");
        // An install ad opens the store page for its package and records that package with ad id
        // 31.
        assertEquals("market://details?id=com.example.app", tap("install").getDataString());
        assertEquals(31, processor.getDatabase().getPackageInstalledTable().findByPackageName("com.example.app").getAdId());
        load("sms");
        ActivityController<ADView> controller = show("sms");
        ADView adView = controller.get();
        touch(find(adView.getWindow().getDecorView(), WebView.class));
        // An SMS ad first asks for SEND_SMS under REQUEST_SMS; the message is sent only after the
        // grant result comes back.
        assertEquals(ADView.REQUEST_SMS, shadowOf(adView).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        adView.onRequestPermissionsResult(ADView.REQUEST_SMS, new String[]{Manifest.permission.SEND_SMS}, new int[]{0});
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5551234", sms.getDestinationAddress());
        assertEquals("JOIN", sms.getText());
        adView.onBackPressed();
        // One statistics request per closed ad: image, install and SMS, so the third belongs to
        // the SMS ad.
        await(() -> server.dallero.recorded("statistics").size() == 3);
        // The tap on the ad's own page is state 2 with its action type as action code.
        assertEquals("3", server.dallero.recorded("statistics").get(2).get("action_code"));
        assertEquals("2", server.dallero.recorded("statistics").get(2).get("state"));
    }

    private Intent tap(String unit) {
        ActivityController<ADView> controller = show(unit);
        touch(find(controller.get().getWindow().getDecorView(), WebView.class));
        // The action opens an ACTION_VIEW intent, which is returned to the caller.
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        controller.get().onBackPressed();
        // Backing out and destroying leaves no ad on screen before the next show in the same test.
        controller.pause().stop().destroy();
        return opened;
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same instant and spot make one tap on the ad page.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void adUnitIsRestoredFromTheDatabaseOnlyForAStoredId() throws Exception {
        initialize();
        load("image");
        AdObject ad = processor.getDatabase().getAdvertisementsTable().findByAdUnitId("image");
        processor.setAdUnit(null);
        create(ad);
        // A stored unit id lets the activity load the unit back from the database, here the one
        // named Main.
        assertEquals("Main", processor.getAdUnit().getName());
        processor.setAdUnit(null);
        ad.setAdUnitId("");
        create(ad);
        // An empty id and an unknown id both leave the ad unit unset.
        assertNull(processor.getAdUnit());
        ad.setAdUnitId("unknown");
        create(ad);
        assertNull(processor.getAdUnit());
    }

    private void create(AdObject ad) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_AD_OBJECT", ad);
        // The ad object goes inside a Bundle under KEY_AD_OBJECT, which is put in the intent as
        // the extra named bundle.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ADView.class).putExtra("bundle", bundle);
        assertNotNull(Robolectric.buildActivity(ADView.class, intent).setup().get());
    }
}
