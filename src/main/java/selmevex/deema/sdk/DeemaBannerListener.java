package selmevex.deema.sdk;

/**
 * Receives a banner error as its message text.
 */
public interface DeemaBannerListener {
    void onError(String error);
}
