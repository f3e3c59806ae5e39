/*
 * Each static method reads one value straight from the Context, Build, the default locale or time
 * zone, the network interfaces or the location service, and keeps no state between calls. Where
 * the code checks for a missing value, it turns it into "" or 0. getlat and getlon each make their
 * own getLastLocation lookup, so the two can come from different fixes. googleAdvertisingId is the
 * one asynchronous part: it runs the blocking AdvertisingIdClient lookup on AsyncTask's worker
 * thread and passes the String back through its delegate on the main thread.
 */
package selmevex.deema.sdk.utils.clazz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.evtetia.AdvertisingIdClient;

import selmevex.deema.sdk.utils.listeners.AsyncResponse;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static getters for the app and device fields of an ad request, and the advertising id lookup.
 */
public class AppTools {
    /**
     * Tag for the warnings and debug lines this class logs.
     */
    private static String TAG = "DeemaSDKLog:AppTools";

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getApplicationPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * versionName of this package, "" when it has none.
     */
    public static String getAppVersion(Context context) {
        try {
            // Flag 0 asks for no extra package details, since only versionName is read.
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceMake() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Build.ID is the label of the system build, so devices running the same build report the same
     * value.
     */
    public static String getDeviceID() {
        return Build.ID;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Screen size in pixels.
     */
    public static int getDeviceWidth(Context context) {
        // These pixel counts follow the current orientation, so width and height swap when the
        // device rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * SHA-1 of the wlan0 hardware address, "" when the device gives none.
     */
    public static String getMacAddress() {
        try {
            // Stops at the first interface named wlan0 that reports an address. Every other
            // interface name is skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    byte[] mac = networkInterface.getHardwareAddress();
                    if (mac != null) {
                        StringBuilder text = new StringBuilder();
                        for (byte b : mac) {
                            // Each byte becomes two upper-case hex digits and a colon, so bytes
                            // 0x0a and 0x1b give "0A:1B:". A negative byte prints in its unsigned
                            // form, so -1 gives "FF".
                            text.append(String.format("%02X:", b));
                        }
                        // Drops the trailing colon, turning "0A:1B:" into "0A:1B". An empty
                        // address would make setLength fail, and the catch below turns that into
                        // "".
                        text.setLength(text.length() - 1);
                        // The exact text hashed is the colon-separated upper-case form, so
                        // changing that format changes every hash.
                        return Tools.sha1Hash(text.toString());
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here, such as an interface list that can't be read, is logged, and the
            // method falls through to "".
            VastLog.w(TAG, e.getMessage());
        }
        return "";
    }

    public static String getCarrier(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Gives "" when the telephony service is absent.
        return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : "";
    }

    /**
     * ISO 3166-1 alpha-3 code of the default locale's country.
     */
    public static String getCountry() {
        // Gives "" when the locale has no country, and throws MissingResourceException when the
        // country has no three-letter code.
        return Locale.getDefault().getISO3Country();
    }

    public static String getRegion(Context context) {
        // The region comes from the resources' configuration, not from Locale.getDefault() as in
        // getCountry, and it is the two-letter or numeric code rather than the alpha-3 one.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Minutes from UTC now.
     */
    public static int getUTC() {
        // The offset includes daylight saving at this instant. For example, 19800000 ms divided by
        // 60000 gives 330 for +05:30, and zones west of UTC give negative minutes.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    /**
     * 1 (location services) when fine location may be read, else 2 (IP address).
     */
    public static int getGeoType(Activity activity) {
        return Tools.checkPermission(activity) ? 1 : 2;
    }

    public static double getlat(Activity activity) {
        Location location = getLastLocation(activity);
        // With no fix this returns 0, which is also a real latitude, so callers can't tell the two
        // cases apart by the value.
        return location != null ? location.getLatitude() : 0;
    }

    public static double getlon(Activity activity) {
        Location location = getLastLocation(activity);
        return location != null ? location.getLongitude() : 0;
    }

    /**
     * The newest last known fix of the GPS and network providers, null without permission or fix.
     */
    @SuppressLint("MissingPermission")
    private static Location getLastLocation(Activity activity) {
        // Checking first means the location manager is never asked without permission.
        if (!Tools.checkPermission(activity)) {
            VastLog.d(TAG, ErrorString.e02_04);
            return null;
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = locationManager.getLastKnownLocation(provider);
            // The newer fix wins. If GPS is at time 1000 and network at 5000, network is picked.
            // With equal times, GPS is kept because it is checked first.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Reads the Google advertising id off the main thread and hands it to delegate.processFinish.
     * Without Play Store, or when ad tracking is limited, the id is ANDROID_ID ("" if none).
     */
    public static class googleAdvertisingId extends AsyncTask<Void, Void, String> {
        /**
         * Must be set before execute, because onPostExecute calls it without a null check.
         */
        public AsyncResponse delegate = null;
        @SuppressLint("StaticFieldLeak")
        private Context context;

        public googleAdvertisingId(Context context) {
            // Only the application context is kept, so the running task holds no reference to an
            // Activity.
            this.context = context.getApplicationContext();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs on AsyncTask's worker thread, because the lookup blocks.
            return AdvertisingIdClient.getAdvertisingId(context);
        }

        @Override
        protected void onPostExecute(String ifa) {
            // Runs on the main thread once doInBackground has returned.
            delegate.processFinish(ifa);
        }
    }
}
