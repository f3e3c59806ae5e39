/*
 * Reads and writes the SDK's small persistent settings in one private SharedPreferences file: the
 * device id, tokens, test mode, initialization flags and last location. Each getter returns a
 * fixed default when its key was never written. Each setter writes one key with apply, which
 * updates the in-memory values at once and saves to disk in the background.
 */
package com.dallero.sdk.data.local.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    private final String prefsName = "data_stored_prefs";

    private final int maxRetries = 5;
    private final String emptyString = "";

//region string keys

    private final String deviceIdKey = "key_device_id";
    private final String tokenKey = "KEY_TOKEN";
    private final String testModeKey = "KEY_TEST_MODE";
    private final String jwtTokenKey = "KEY_JWT_TOKEN";
    private final String needResetDeviceKey = "KEY_NEED_RESET_DEVICE";
    private final String initializeDoneKey = "KEY_INITIALIZE_DOE";
    private final String initializingKey = "KEY_INITIALIZING";
    private final String latKey = "KEY_LAT";
    private final String lonKey = "KEY_LON";

//endregion

//region fields

    private SharedPreferences prefs;

//endregion

    public PreferenceStore(Context context) {
        // MODE_PRIVATE limits the file to this app. Every instance gets the same underlying
        // preferences object for this name, so a write through one instance is seen by the others.
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void setDeviceId(int deviceId) {
        prefs.edit().putInt(deviceIdKey, deviceId).apply();
    }

    public String getJwtToken() {
        return prefs.getString(jwtTokenKey, emptyString);
    }

    public void setJwtToken(String jwtToken) {
        prefs.edit().putString(jwtTokenKey, jwtToken).apply();
    }

    public int getDeviceId() {
        // -1 means a device id that was never stored.
        return prefs.getInt(deviceIdKey, -1);
    }

    public void setToken(String token) {
        prefs.edit().putString(tokenKey, token).apply();
    }

    public String getToken() {
        return prefs.getString(tokenKey, emptyString);
    }

    public void setTestMode(boolean testMode) {
        prefs.edit().putBoolean(testModeKey, testMode).apply();
    }

    public boolean isTestMode() {
        return prefs.getBoolean(testModeKey, false);
    }

    public String getLon() {
        // Coordinates are kept as strings, and "-1" is returned when the key is absent.
        return prefs.getString(lonKey, "-1");
    }

    public String getLat() {
        return prefs.getString(latKey, "-1");
    }

    public boolean isInitializing() {
        // The two initialization flags are separate keys, both defaulting to false, so they are
        // read and written independently of each other.
        return prefs.getBoolean(initializingKey, false);
    }

    public void setInitializing(boolean isInitializing) {
        prefs.edit().putBoolean(initializingKey, isInitializing).apply();
    }

    public boolean isInitializeDone() {
        return prefs.getBoolean(initializeDoneKey, false);
    }

    public void setInitializeDone(boolean isInitializeDone) {
        prefs.edit().putBoolean(initializeDoneKey, isInitializeDone).apply();
    }

    public boolean isNeedResetDevice() {
        // Defaults to true, so a reset is reported as needed until something stores false.
        return prefs.getBoolean(needResetDeviceKey, true);
    }

    public void setNeedResetDevice(boolean isNeedResetDevice) {
        prefs.edit().putBoolean(needResetDeviceKey, isNeedResetDevice).apply();
    }

}
