package selmevex.deema.sdk.utils.clazz;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state and the device's public address.
 */
public class NetworkTools {
    private static String TAG = "DeemaSDKLog:NetworkTools";

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean connectedToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            VastLog.d(TAG, ErrorString.e02_03);
            return false;
        }
        return true;
    }

    /**
     * Blocks until the lookup is done; null when offline.
     */
    public static String getPublicIP(Context context) {
        return HttpTools.getPublicIPAddressByOkhttp(context);
    }
}
