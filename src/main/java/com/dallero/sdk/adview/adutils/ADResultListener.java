package com.dallero.sdk.adview.adutils;

/**
 * Told how a shown ad ended, with the ad's result token (null when no ad was shown).
 */
public interface ADResultListener {

    enum ADResult {
        adImageClosed,
        adVideoClosedAfterFulView,
        // The unit has no loaded ad.
        adNotLoaded,
        // Another ad is being shown.
        adAlreadyShowing
    }

    void onResult(ADResult result, String resultToken);
}
