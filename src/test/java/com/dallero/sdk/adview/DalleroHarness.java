/*
 * Base class for the Dallero Robolectric tests. Before each test it clears the singleton instances
 * and starts an AdServer that knows app token app-1 and four ad units. It then builds an activity
 * and points the AdProcessor configuration at the server. Tests call initialize before load, and
 * load before show, because each step relies on the state the previous one leaves in the SDK and
 * its database. The await helper does all waiting by polling and idling the main looper, and
 * results collects every answer given to resultListener.
 */
package com.dallero.sdk.adview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.adview.adutils.AdLoadListener;
import com.dallero.sdk.core.AdProcessor;
import com.dallero.sdk.data.local.db.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.AdServer;

/** An app with Dallero against the stand-in server: token "app-1" and four ad units. */
public abstract class DalleroHarness {
    /**
     * Ad JSON served for the image unit; tests read its ad_id 11 back from the database.
     */
    static final String IMAGE = "{\"ad_id\":11,\"ad_type\":2,\"end_web\":\"http://127.0.0.1/page\",\"action_type\":1,\"action\":\"http://127.0.0.1/shop\"}";
    protected AdServer server;
    protected Activity activity;
    protected Dallero dallero;
    protected AdProcessor processor;
    protected final List<String> results = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        // The static instance fields are nulled by reflection so that no object or database handle
        // survives from an earlier test.
        for (Class<?> c : new Class<?>[]{Dallero.class, AdProcessor.class, DatabaseHelper.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        server = new AdServer();
        server.dallero.addApp("app-1", "Game");
        server.dallero.addUnit("image", "{\"name\":\"Main\",\"close_enable\":true}", IMAGE);
        // Each unit gets its unit settings JSON and the ad JSON the server returns for it; the ads
        // differ in ad_type and action_type.
        server.dallero.addUnit("video", "{\"name\":\"Rewarded\",\"close_enable\":true}",
                "{\"ad_id\":21,\"ad_type\":1,\"link\":\"http://127.0.0.1/v.mp4\",\"end_web\":\"http://127.0.0.1/end\",\"action_type\":1,\"action\":\"http://127.0.0.1/shop\"}");
        server.dallero.addUnit("install", "{\"name\":\"Apps\"}",
                "{\"ad_id\":31,\"ad_type\":2,\"end_web\":\"http://127.0.0.1/app\",\"action_type\":2,\"package_name\":\"com.example.app\"}");
        server.dallero.addUnit("sms", "{\"name\":\"Sms\"}",
                "{\"ad_id\":41,\"ad_type\":2,\"end_web\":\"http://127.0.0.1/sms\",\"action_type\":3,\"sms_number\":\"5551234\",\"sms_text\":\"JOIN\"}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dallero = Dallero.newInstance(activity);
        processor = AdProcessor.getInstance(activity);
        // Set after the processor exists, so every request the SDK sends goes to this test's
        // server.
        processor.getConfig().setBaseUrl(server.dallero.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (answers arrive from worker threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 seconds; each round idles the main looper so that
        // callbacks posted from worker threads run before the condition is checked again.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    void initialize() throws InterruptedException {
        dallero.setToken("app-1", false);
        await(dallero::isInitializeDone);
    }

    /** Loads the unit's ad; returns its result token, or "error: ..." . */
    String load(String unit) throws InterruptedException {
        final List<String> answer = new ArrayList<>();
        dallero.loadAd(unit, new AdLoadListener() {
            public void onAdReady(String resultToken) { answer.add(resultToken); }
            public void onError(String error) { answer.add("error: " + error); }
        });
        // Whichever listener method fires first decides the returned string.
        await(() -> !answer.isEmpty());
        return answer.get(0);
    }

    ADResultListener resultListener() {
        return (result, token) -> results.add(result + " " + token);
    }

    /** Shows the unit's loaded ad and creates the ADView it starts. */
    ActivityController<ADView> show(String unit) {
        dallero.showAd(unit, resultListener());
        // showAd starts ADView through an intent, and Robolectric only records it, so the recorded
        // intent is used here to build and set up the activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ADView.class, intent).setup();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that checks the view itself before its children and returns the first
        // match, or null when none is found.
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
