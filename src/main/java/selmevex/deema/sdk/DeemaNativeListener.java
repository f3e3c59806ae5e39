package selmevex.deema.sdk;

/**
 * Gets the parsed response on success, or an error message otherwise.
 */
public interface DeemaNativeListener {
    void onSuccess(DeemaResponseModel BidResponse);

    void onError(String error);

}
