/*
 * Reports how a video download ended: onFinish on success, onError with a message.
 */
package selmevex.deema.sdk.utils.listeners;

public interface VideoDownloaderAsyncResponse {
    public void onFinish();

    public void onError(String error);

}
