package selmevex.deema.sdk;

/**
 * videoComplete reports the end of playback, and isSkip flags a skip.
 */
public interface DeemaVideoListener {
    void videoReady( );

    void videoComplete(boolean isSkip);

    void videoError(String error);
}
