package com.dallero.sdk.adview.adutils;

public interface AdLoadListener {

    /**
     * The unit's ad is stored and can be shown; resultToken is the one verifyToken checks.
     */
    void onAdReady(String resultToken);

    void onError(String error);
}
