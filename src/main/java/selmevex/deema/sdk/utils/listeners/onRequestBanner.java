/*
 * Callback for a banner request: a SuccessBannerResponse on success, otherwise an error string.
 */
package selmevex.deema.sdk.utils.listeners;

import selmevex.deema.sdk.vast.model.SuccessBannerResponse;

public interface onRequestBanner {
    void onSuccess(SuccessBannerResponse successBannerResponse);
    void onError(String error);

}
