// Stand-in for the Adjust SDK: each call is logged under the tag "Adjust" with what it was given;
// the adid is one id kept for the install.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static final AdjustInstance defaultInstance = new AdjustInstance();

    public static void initSdk(AdjustConfig config) {
        defaultInstance.context = config.context.getApplicationContext();
        Log.i("Adjust", "initSdk " + config.appToken + " " + config.environment);
    }

    public static AdjustInstance getDefaultInstance() {
        return defaultInstance;
    }

    public static void getAdid(OnAdidReadListener listener) {
        defaultInstance.getAdid(listener);
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event.eventToken);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.i("Adjust", "trackAdRevenue " + adRevenue);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        Log.i("Adjust", "trackThirdPartySharing " + sharing.granularOptions);
    }

    public static void onResume() {
        Log.i("Adjust", "onResume");
    }

    public static void onPause() {
        Log.i("Adjust", "onPause");
    }
}
