/*
 * Callback that hands a Bitmap result to its implementer through processFinish.
 */
package selmevex.deema.sdk.utils.listeners;

import android.graphics.Bitmap;

public interface DownloadImageAsyncResponse {
    public void processFinish(Bitmap bitmap);
}
