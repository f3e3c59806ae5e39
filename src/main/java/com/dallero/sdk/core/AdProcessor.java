package com.dallero.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dallero.sdk.adview.ADView;
import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.adview.adutils.AdLoadListener;
import com.dallero.sdk.data.local.db.DatabaseHelper;
import com.dallero.sdk.data.model.AdObject;
import com.dallero.sdk.data.model.AdUnit;
import com.dallero.sdk.display.image.WebLayout;
import com.dallero.sdk.prefs.ApiConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Process-wide state of the SDK: its settings, database, the ad being shown and its listener.
 */
public class AdProcessor {
    private static AdProcessor instance;
    private Context context;
    private ApiConfig config;
    private DatabaseHelper database;
    private EventTracker eventTracker = new EventTracker();
    private DisplayState displayState = new DisplayState();
    private ADResultListener resultListener;
    private AdUnit adUnit;
    private WebLayout webLayout;
    private int currentAdId;
    private boolean active;

    /**
     * Only the first call's context is used, as its application context.
     */
    public static synchronized AdProcessor getInstance(Context context) {
        if (instance == null) {
            instance = new AdProcessor(context.getApplicationContext());
        }
        return instance;
    }

    private AdProcessor(Context context) {
        this.context = context;
        this.config = new ApiConfig(context);
        this.database = DatabaseHelper.getInstance(context);
    }

    public void loadAd(String adUnitId, AdLoadListener adLoadListener) {
        RequestManager.loadAd(this, adUnitId, adLoadListener);
    }

    /**
     * Shows the unit's last loaded ad in ADView. A show while another is active, or for a unit
     * with no loaded ad, only tells the listener. flag is not used (its only caller passes false).
     */
    public void showAd(String adUnitId, boolean flag, ADResultListener adResultListener) {
        if (this.active) {
            adResultListener.onResult(ADResultListener.ADResult.adAlreadyShowing, null);
            return;
        }
        AdObject adObject = this.database.getAdvertisementsTable().findByAdUnitId(adUnitId);
        if (adObject == null) {
            adResultListener.onResult(ADResultListener.ADResult.adNotLoaded, null);
            return;
        }
        this.active = true;
        this.resultListener = adResultListener;
        this.currentAdId = adObject.getAdId();
        this.webLayout = null;
        this.displayState.setCanClose(true);
        if (this.adUnit == null || !adUnitId.equals(this.adUnit.getAdUnitId())) {
            this.adUnit = this.database.getAdUnitItemsTable().findAdUnit(adUnitId);
        }
        this.database.getAdStatTable().addAd(adObject, this.config.isTestMode());
        RequestManager.showAd(this, adObject);
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_AD_OBJECT", adObject);
        bundle.putBoolean("closeEnable", this.adUnit != null && this.adUnit.isCloseEnable());
        Intent intent = new Intent(this.context, ADView.class);
        intent.putExtra("bundle", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    public void notifyResult(ADResultListener.ADResult result, String resultToken) {
        if (this.resultListener != null) {
            this.resultListener.onResult(result, resultToken);
        }
    }

    Context getContext() {
        return context;
    }

    public ApiConfig getConfig() {
        return config;
    }

    public DatabaseHelper getDatabase() {
        return database;
    }

    public EventTracker getEventTracker() {
        return eventTracker;
    }

    public DisplayState getDisplayState() {
        return displayState;
    }

    public int getCurrentAdId() {
        return currentAdId;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public AdUnit getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(AdUnit adUnit) {
        this.adUnit = adUnit;
    }

    public WebLayout getWebLayout() {
        return webLayout;
    }

    public void setWebLayout(WebLayout webLayout) {
        this.webLayout = webLayout;
    }

    /**
     * The events of the current session, sent with the ad's statistics.
     */
    public static class EventTracker {
        private String sessionId = UUID.randomUUID().toString();
        private final List<String> events = new ArrayList<>();

        public synchronized void trackEvent(String event) {
            events.add(event);
        }

        public synchronized void resetSession() {
            sessionId = UUID.randomUUID().toString();
        }

        public synchronized void clearEvents() {
            events.clear();
        }

        synchronized String getSessionId() {
            return sessionId;
        }

        synchronized String getEvents() {
            return String.join(",", events);
        }
    }

    /**
     * Whether the shown ad may be closed now: not while its video plays.
     */
    public static class DisplayState {
        private boolean closable = true;

        public boolean canClose() {
            return closable;
        }

        public void setCanClose(boolean closable) {
            this.closable = closable;
        }
    }
}
