package com.dallero.sdk.ha.network;

/**
 * Receives RequestSender's result on the main thread: the response, or null when the request
 * failed.
 */
public interface ResponseListener {
    void onResponse(HttpResponse response);

    void onNoConnection();
}
