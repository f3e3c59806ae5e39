package com.dallero.sdk.adview.adutils;

public interface VerifyTokenListener {

    void onVerified(boolean isValid);

    void onError(String error);
}
