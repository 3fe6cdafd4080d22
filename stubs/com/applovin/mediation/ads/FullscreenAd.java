// Stand-in for the AppLovin MAX SDK: a full-screen ad unit. loadAd answers on the main looper (an
// empty unit id fails); showAd on a ready ad reports displayed, revenue paid and hidden. The revenue
// of each shown ad is the system property "max.revenue" (0 by default).
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        // Loading never fails here for a non-empty unit id, while MAX's load can fail for network
        // or fill.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-5001, "no ad unit id"));
            } else {
                ready = true;
                listener.onAdLoaded(new MaxAd(adUnitId, null, format, "AppLovin", 0));
            }
        });
    }

    void show(String placement) {
        if (!ready) {
            Log.w("MaxAd", "showAd called before the ad was ready");
            return;
        }
        ready = false;
        MaxAd ad = new MaxAd(adUnitId, placement, format, "AppLovin", Double.parseDouble(System.getProperty("max.revenue", "0")));
        listener.onAdDisplayed(ad);
        // A revenue listener must be set here or this throws; in MAX it is optional.
        revenueListener.onAdRevenuePaid(ad);
        rewarded(ad);
        listener.onAdHidden(ad);
    }

    void rewarded(MaxAd ad) {
    }
}
