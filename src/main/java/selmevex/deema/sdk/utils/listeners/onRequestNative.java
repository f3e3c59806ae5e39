/*
 * Callback for a native request: a SuccessNativeResponse on success, otherwise an error string.
 */
package selmevex.deema.sdk.utils.listeners;

import selmevex.deema.sdk.vast.model.SuccessNativeResponse;

public interface onRequestNative {
        void onSuccess(SuccessNativeResponse native_);
        void onError(String error);

}
