/*
 * Answers two connectivity questions from ConnectivityManager. hasNetwork tells RequestSender
 * whether to attempt a request at all, and getNetworkType reduces the active network to a single
 * number. In hasNetwork, a permission failure or any other lookup failure is reported and counts
 * as no network.
 */
package com.dallero.sdk.ha.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dallero.sdk.Ha.ErrorReporter;
import com.dallero.sdk.Ha.TapLogger;

public class NetworkUtils {
    private static String tag = "CheckInternetAccess";

    /**
     * Returns true whenever an active network exists, without checking that it is connected. A
     * SecurityException, which Android raises without ACCESS_NETWORK_STATE, or any other exception
     * gives false after logging and reporting.
     */
    public static boolean hasNetwork(ConnectivityManager connectivityManager, ErrorReporter report) {
        try {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null;
        } catch (SecurityException e) {
            TapLogger.log("<<<------ Exception on Ad : Error 10100 ------>>>",5);
            TapLogger.log("No permission found to access network state. Did you forget to add android.permission.ACCESS_NETWORK_STATE permission in the manifest file? ");
            report.logError(e,tag,"checkInternetAccess");
            return false;
        } catch (Exception e) {
            TapLogger.log("<<<------ Exception on Ad : Error 15102 ------>>>",5);
            report.logError(e,tag,"checkInternetAccess");
            return false;
        }
    }

    // Returns 10 when there is no active network, 4 for Wi-Fi/WiMAX, otherwise the mobile generation.
    public static int getNetworkType(Context context) {
        // A null ConnectivityManager falls through to the same 10 as a missing active network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null) {
                return 10;
            }

            // Wi-Fi and WiMAX share the value 4 with LTE, so callers cannot tell them apart from
            // 4G by this number.
            if (ni.getType() == ConnectivityManager.TYPE_WIFI ||
                    ni.getType() == ConnectivityManager.TYPE_WIMAX) {
                return 4;
            } else {
                // Every other transport type, not only cellular, is classified by its subtype, so
                // anything mapSubtype does not list yields 0.
                TapLogger.logHidden("detectNetworkType: " + ni.getSubtype());
                return mapSubtype(ni.getSubtype());
            }
        }
        return 10;
    }

    // Maps a mobile network subtype to its generation (2, 3 or 4), 0 if unknown.
    private static int mapSubtype(int subtype) {
        // For example, HSPA gives 3 and EDGE gives 2; subtypes not listed here, including
        // NETWORK_TYPE_UNKNOWN, fall to the default.
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN: {
                return 2;
            }
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA: {
                return 3;
            }
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN: {
                return 4;
            }

            default:
                return 0;
        }
    }

}
