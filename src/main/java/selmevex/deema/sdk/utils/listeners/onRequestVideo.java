/*
 * Callback for a video request: a SuccessVideoResponse on success, otherwise an error string.
 */
package selmevex.deema.sdk.utils.listeners;

import selmevex.deema.sdk.vast.model.SuccessVideoResponse;

public interface onRequestVideo {
    void onSuccess(SuccessVideoResponse response);
    void onError(String error);
}
