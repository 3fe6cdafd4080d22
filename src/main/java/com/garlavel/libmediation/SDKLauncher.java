/*
 * Static hooks that the Unity activity calls from its lifecycle callbacks, each passing the event
 * on to the GarlaVelSDK singleton. onCreate also initialises AdsManager with the same activity,
 * after GarlaVelSDK.
 */
package com.garlavel.libmediation;

import android.app.Activity;
import android.content.Intent;

import com.zenratra.utils.DLog;

/**
 * Joins the Unity activity's lifecycle to GarlaVelSDK and AdsManager.
 */
public class SDKLauncher {

    /** Set by GarlaVelSDK before it leaves the game for another app; 0 when nothing is pending. */
    public static int mResumeFLag = 0;

    public static void setDebug(boolean debug) {
        DLog.setDebug(debug);
    }

    public static void onCreate(Activity activity) {
        GarlaVelSDK.instance().init(activity);
        AdsManager.instance().init(activity);
    }

    public static void onResume() {
        GarlaVelSDK.instance().oResume();
        // A nonzero flag is handed to resusmeResult only after oResume, so the SDK has resumed
        // before it handles the pending result.
        if (mResumeFLag != 0) {
            GarlaVelSDK.instance().resusmeResult(mResumeFLag);
        }
    }

    public static void onPause() {
        GarlaVelSDK.instance().onPause();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GarlaVelSDK.instance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        GarlaVelSDK.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void showExit() {
        GarlaVelSDK.instance().showExit();
    }
}
