// Stand-in for the Unity engine's UnityPlayer (Unity cannot be had here): it holds the current
// activity and logs each message sent to the game's C# objects under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + "(" + message + ")");
    }
}
