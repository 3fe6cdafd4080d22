// Stand-in for the Unity player: each message the game would receive is logged under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    /**
     * Logs; delivers to no GameObject.
     */
    public static void UnitySendMessage(String objectName, String method, String message) {
        Log.i("Unity", objectName + "." + method + "(" + message + ")");
    }
}
