package com.aldalin.plugin;

/**
 * Reads values from the PlayerPrefs file that MainActivity opens in onCreate (playerPref), the
 * same file Unity's PlayerPrefs use.
 */
class KeyValueStorage {

    /**
     * Returns the string stored under name, or "" when nothing is stored there.
     */
    static String getValue(String name) {
        return MainActivity.playerPref.getString(name, "");
    }
}
