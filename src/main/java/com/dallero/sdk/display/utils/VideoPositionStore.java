package com.dallero.sdk.display.utils;

import android.content.Context;

/**
 * The position in ms where the video was last paused, kept in the app's preferences.
 */
public class VideoPositionStore {
    private static final String PREFS_NAME = "video_position";
    private static final String KEY_POSITION = "KEY_POSITION";

    public static void setPosition(Context context, int position) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_POSITION, position).apply();
    }

    /**
     * A decimal string, "0" before any pause.
     */
    public static String getPosition(Context context) {
        return String.valueOf(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_POSITION, 0));
    }
}
