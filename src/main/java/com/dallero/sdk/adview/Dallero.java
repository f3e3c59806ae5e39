/*
 * The public entry point, kept as a synchronized singleton. The first newInstance call stores the
 * activity and the AdProcessor and turns test mode off; later calls return the same instance and
 * ignore their activity. setToken must run before showAd or loadAd, which reject a stored token
 * equal to the empty string. Showing and loading both reset the event session and pass the unit id
 * and listener to the processor, and loading also clears recorded events first. Every invalid
 * input throws IllegalArgumentException instead of returning false.
 */
package com.dallero.sdk.adview;

import android.app.Activity;

import com.dallero.sdk.Ha.CommonUtils;
import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.adview.adutils.AdLoadListener;
import com.dallero.sdk.adview.adutils.VerifyTokenListener;
import com.dallero.sdk.core.AdProcessor;
import com.dallero.sdk.core.RequestManager;

public class Dallero {
    private static Dallero instance;
    private Activity mBaseActivity;
    private AdProcessor processor;

    private Dallero() {
    }

    public static synchronized Dallero newInstance(Activity activity) {
        if (activity != null) {
            if (instance == null) {
                instance = new Dallero();
                instance.processor = AdProcessor.getInstance(activity);
                instance.mBaseActivity = activity;
                instance.setTestEnable(false);
            }
            return instance;
        } else {
            throw new IllegalArgumentException("activity must not null");
        }
    }

    /**
     * A null or empty token throws. testEnabled is applied before the token is sent.
     */
    public void setToken(String token, boolean testEnabled) {
        if (token != null && !"".equalsIgnoreCase(token)) {
            setTestEnable(testEnabled);
            // The token goes through the same RequestManager.sendRequest call that ADView uses
            // with an ad id.
            RequestManager.sendRequest(this.processor, token);
            return;
        }
        throw new IllegalArgumentException("token must not null.");
    }

    public boolean isInitializeDone() {
        if (instance.processor != null) {
            return instance.processor.getConfig().isInitialized();
        }
        throw new IllegalArgumentException("create Dallero instance first and pass the appropriate activity input.");
    }

    public void showAd(String adUnitId, ADResultListener adResultListener) {
        // validateInputs either returns true or throws, so this check never skips silently.
        if (validateInputs(this.mBaseActivity, adUnitId, adResultListener)) {
            createNewAd(adUnitId, false, adResultListener);
        }
    }

    public void loadAd(String adUnitId, AdLoadListener adLoadListener) {
        if (validateInputs(this.mBaseActivity, adUnitId, adLoadListener)) {
            loadNewAd(adUnitId, adLoadListener);
        }
    }

    public void verifyToken(String token, VerifyTokenListener verifyTokenListener) {
        if (this.mBaseActivity == null) {
            throw new IllegalArgumentException("context must not null. check your context parameter passed in the #initialize method");
        } else if (token == null || "".equals(token)) {
            throw new IllegalArgumentException("wrong token passed. check your token parameter passed in the verifyToken() method");
        } else if (verifyTokenListener != null) {
            RequestManager.verifyToken(instance.processor, token, verifyTokenListener);
        } else {
            throw new IllegalArgumentException("Listener must not null. check your listener parameter assed in the verifyToken() method.");
        }
    }

    private void setTestEnable(boolean testEnabled) {
        instance.processor.getConfig().setTestEnabled(testEnabled);
    }

    private void createNewAd(String adUnitId, boolean flag, ADResultListener adResultListener) {
        instance.processor.getEventTracker().resetSession();
        instance.processor.showAd(adUnitId, flag, adResultListener);
    }

    private void loadNewAd(String adUnitId, AdLoadListener adLoadListener) {
        instance.processor.getEventTracker().clearEvents();
        instance.processor.getEventTracker().resetSession();
        instance.processor.loadAd(adUnitId, adLoadListener);
    }

    /**
     * The checks run in the order activity, unit id, listener, token, so the first failing one
     * decides the message.
     */
    private boolean validateInputs(Activity activity, String adUnitId, Object listener) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not null. check your activity parameter passed in the method.");
        } else if (CommonUtils.isBlank(adUnitId)) {
            throw new IllegalArgumentException("adUnitId must not null.");
        } else if (listener == null) {
            throw new IllegalArgumentException("Listener must not null. check your listener parameter assed in the method.");
        } else if ("".equals(instance.processor.getConfig().getToken())) {
            throw new IllegalArgumentException("token not set. please use setToken() method first");
        } else {
            return true;
        }
    }

    public String getDalleroVersion() {
        return "3.0.10";
    }
}
