/*
 * Keeps one FirebaseAnalytics handle for the game and logs a boost event through it. startSession
 * must run before trackBoostEvent, because the handle stays null until then.
 */
package com.garlavel.libmediation.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Firebase analytics of the game activity.
 */
public class IFAnalytics {

    private static IFAnalytics mSigleInstance = null;
    private FirebaseAnalytics mFirebaseAnalytics;

    public static synchronized IFAnalytics instance() {
        if (mSigleInstance == null) {
            mSigleInstance = new IFAnalytics();
        }
        return mSigleInstance;
    }

    public void startSession(Activity activity, int session) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    public FirebaseAnalytics getFireBase() {
        return mFirebaseAnalytics;
    }

    /**
     * Logs a "boost" event that carries the restaurant, level, star count and boost name as
     * parameters.
     */
    public void trackBoostEvent(int restaurant, int lv, int star, String boost) {
        Bundle params = new Bundle();
        params.putInt("restaurant", restaurant);
        params.putInt("lv", lv);
        params.putInt("star", star);
        params.putString("boost", boost);
        mFirebaseAnalytics.logEvent("boost", params);
    }
}
