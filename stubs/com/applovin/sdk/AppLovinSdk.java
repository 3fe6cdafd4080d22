// Stand-in for the AppLovin MAX SDK: initialization answers on the main looper; the mediation
// debugger is logged as opened.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        Log.i("AppLovinSdk", "initialize " + config.sdkKey + " " + config.mediationProvider);
        // Posts success without initializing anything, unlike AppLovin's SDK.
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    /**
     * Only logs; AppLovin's SDK opens the debugger.
     */
    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "mediation debugger opened");
    }
}
