// Stand-in for the maker's SDK log: debug lines go to the Android log while the switch is on.
package com.zenratra.utils;

import android.util.Log;

public class DLog {
    private static boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void d(String message) {
        if (debug) {
            Log.d("DLog", message);
        }
    }
}
