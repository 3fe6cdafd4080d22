/*
 * Wraps the AppLovin MAX SDK as a process-wide singleton that serves interstitial and rewarded ads
 * and reports their revenue. Callers get it through instance(), call init with the host Activity,
 * then call initializeAdsSDK (or onPrivacyAccepted). Only once the SDK reports it is initialized
 * are the two ad objects created and, if asked, loaded after a delay. The listener fields retry
 * failed loads with growing delays, reload after each close, and forward display, click, close and
 * reward events to Unity through Android2Unity. The revenue listener reports each paid impression
 * to Adjust and Firebase and keeps per-Activity SharedPreferences totals that drive a set of
 * one-off threshold events inside a 24-hour window.
 */
package com.garlavel.libmediation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.zenratra.core.plugin.BaseAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.garlavel.libmediation.bridge.Android2Unity;

import java.util.concurrent.TimeUnit;

/**
 * The state here is plain fields without synchronization, so all methods and SDK callbacks are
 * expected to run on the same thread.
 */
public class AdsManager {

    /**
     * Set only by init; every SDK, meta-data and preferences call below passes it, so init must
     * run before any other method.
     */
    private Activity mActivity;

    private MaxInterstitialAd interstitialAd;
    private MaxRewardedAd rewardedAd;
    /**
     * Number of interstitial load failures in a row, used as the backoff exponent; a successful
     * load sets it back to 0.
     */
    private int retryAttempt;
    /**
     * Same role as retryAttempt, but for the rewarded ad.
     */
    private int retryAttemptAwarded;

    private static AdsManager mSigleInstance;

    private FirebaseAnalytics mFirebaseAnalytics; // fb6

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, the length of the revenue-threshold window.
     */
    private static final long HoursMilllis_24 =  1000*60*60 * 24;
    private static final String Prefer_Key_Last_Time = "prefer_key_last_time";
    /**
     * The running total is stored as a String and read back with Double.parseDouble, not as a
     * float preference.
     */
    private static final String Prefer_Key_Ads_Total_Income = "prefer_key_ads_total_income";

    /**
     * Each of these three strings serves as two keys: a meta-data key naming the Adjust event
     * token, and a SharedPreferences boolean key marking that the event was already sent in the
     * current window.
     */
    private static final String Adjust_IAA_ID_005 = "Iaa_track_id_005";
    private static final String Adjust_IAA_ID_008 = "Iaa_track_id_008";
    private static final String Adjust_IAA_ID_015 = "Iaa_track_id_015";
    private static final String Adjust_AdTrack_ID = "adjust_adTrack_id";

    /************************ 广告相关 *****************************************/
    private final int InterstitialAdFrequency = 2;// 插屏广告展现频率
    /**
     * Minimum number of seconds between the close of one interstitial and the next show.
     */
    private final int IntervalSeconds = 60; // interstitialAd 间隔.
    /**
     * Epoch seconds of the last interstitial close. It starts at 0, so the first check passes,
     * since the current time in seconds is far more than 60.
     */
    private long lastTimeOfInterstitialAd;
    private int interstitialAdTimes = 0;


    private AdsManager() {

    }

    /**
     * Creates the instance lazily, once, checking again under the class lock so two threads racing
     * here still build only one.
     */
    public static AdsManager instance() {

            if (mSigleInstance == null) {
                synchronized (AdsManager.class) {
                    if (mSigleInstance == null) {
                        mSigleInstance = new AdsManager();
                    }
                }
            }

            return mSigleInstance;
    }

    public void init(Activity  context) {
        mActivity = context;

        // fb6
        mFirebaseAnalytics = FirebaseAnalytics.getInstance( mActivity);

    }

    // 当获得用户授权以后才能掉用这个api
    public void initializeAdsSDK(boolean bloadInterstitialAds,boolean bloadRewardedAds) {

        // The SDK key comes from the Activity's meta-data entry under this key, not from code.
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(Utils.getMetaData(mActivity, "anonymous_key"), mActivity)
                .setMediationProvider("max")
                .build();
        // Consent is granted and do-not-sell cleared before initialize, so the SDK starts with
        // these flags already in place.
        AppLovinPrivacySettings.setHasUserConsent(true, mActivity);
        AppLovinPrivacySettings.setDoNotSell(false, mActivity);

        AppLovinSdk.getInstance(mActivity).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {

                // The ad objects exist only from this callback on. Before it, the has* methods
                // return false and the show and preload methods do nothing.
                createInterstitialAd();
                createRewardedAd();

                if (bloadInterstitialAds) {
                    // Each requested format gets its first load 5000 ms after initialization, not
                    // straight away.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            interstitialAd.loadAd();
                        }
                    }, 5000);
                }

                if (bloadRewardedAds) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rewardedAd.loadAd();
                        }
                    }, 5000);
                }

            }
        });


    }

    public void onPrivacyAccepted(boolean bloadInterstitialAds,boolean bloadRewardedAds) {
        initializeAdsSDK(bloadInterstitialAds,bloadRewardedAds);
    }

    /**
     * True only when the ad object exists, at least 60 s have passed since the last close, and the
     * SDK says an ad is ready. Example: closed at 1000 s, then at 1059 s the gap is 59 < 60,
     * giving false; at 1060 s the result is whatever isReady returns.
     */
    public boolean hasInterstitial(String position) {
        if (interstitialAd == null) {
            return false;
        }

        long currentTimeInSeconds = System.currentTimeMillis()/1000;
        if (currentTimeInSeconds-lastTimeOfInterstitialAd<IntervalSeconds) {
            return  false;
        }

        return interstitialAd.isReady();
    }

    public void showInterstitial(String position) {
        showInterstitial(position, 0);
    }

    /**
     * Checks the interval itself and then again through hasInterstitial, which also requires
     * readiness. The position is passed to showAd as the placement.
     */
    public void showInterstitial(String position,int metaDataId) {

        long currentTimeInSeconds = System.currentTimeMillis()/1000;
        if (currentTimeInSeconds-lastTimeOfInterstitialAd<IntervalSeconds) {
            return;
        }

        if (interstitialAd == null) {
            return;
        }

        if (hasInterstitial(position)) {
            interstitialAd.showAd(position);
            // This counter is cleared on each show.
            interstitialAdTimes = 0;
        }
    }

    public void showInterstitial(boolean showGap, int frenquency, String position) {
        showInterstitial(showGap, frenquency, position, 0);
    }

    /**
     * showGap and frenquency are not read. Showing is limited only by the 60-second interval and
     * readiness in the two-argument path.
     */
    public void showInterstitial(boolean showGap, int frenquency, String position, int metaDataId) {
        // 目前防止频繁弹出，按上一次比对当前间隔
        showInterstitial(position, metaDataId);
    }

    public void hideInterstitial() {

    }

    /**
     * Does nothing until SDK initialization has created the ad object.
     */
    public void preloadInterstitialAds() {
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    public void preloadRewardAds() {
        if (rewardedAd != null) {
            rewardedAd.loadAd();
        }
    }

    public boolean hasVideoAds() {
        if (rewardedAd == null) {
            return false;
        }

        return  rewardedAd.isReady();
    }

    /**
     * Unlike showInterstitial, this does not check readiness; hasVideoAds is the check for that.
     */
    public void showVideoAds() {
        if (rewardedAd == null) {
            return;
        }

        rewardedAd.showAd();
    }
    /************************ 广告相关 *****************************************/


    public void showAdsDebugger() {
        AppLovinSdk.getInstance(mActivity).showMediationDebugger();
    }

    /**
     * The ad unit id is read from meta-data. Both listeners must be attached before any loadAd
     * call, or load results and revenue would go unheard.
     */
    private void createInterstitialAd() {

        String adId = Utils.getMetaData(mActivity, "MAX_INTERSTITIAL_ADS_ID");
        interstitialAd = new MaxInterstitialAd(adId, mActivity);
        interstitialAd.setListener(interstitialAdsListener);
        interstitialAd.setRevenueListener(revenueListener);
    }

    void createRewardedAd() {
        String adId = Utils.getMetaData(mActivity, "MAX_Rewarded_ADS_ID");
        // Obtained through the SDK's getInstance factory, whereas the interstitial is built with a
        // constructor.
        rewardedAd = MaxRewardedAd.getInstance(adId, mActivity);
        rewardedAd.setListener(awardedListener);
        rewardedAd.setRevenueListener(revenueListener);
    }

    /**
     * Field initializers run when the singleton is constructed, so this listener already exists
     * when createInterstitialAd attaches it.
     */
    MaxAdListener interstitialAdsListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            // Interstitial ad is ready to be shown. interstitialAd.isReady() will now return 'true'

            // Reset retry attempt
            retryAttempt = 0;
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            // Interstitial ad failed to load
            // We recommend retrying with exponentially higher delays up to a maximum delay (in this case 64 seconds)

            retryAttempt++;
            // The delay is 2^min(6, attempts) seconds: the 1st failure waits 2 s, the 3rd 8 s, and
            // the 6th and every later one 64 s.
            long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    interstitialAd.loadAd();
                }
            }, delayMillis );
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            // Unity receives the format tag, the event name, the network name and the impression
            // revenue.
            Android2Unity.instance().callUnity3DAdsCallback("interstitial", "AdsExpanded",ad.getNetworkName(), ad.getRevenue());
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // A failed display reloads at once, with no backoff and no Unity callback.
            interstitialAd.loadAd();
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // Reloads at once, and stamps the close time so the 60-second gap in hasInterstitial
            // is counted from when the ad closed.
            interstitialAd.loadAd();
            lastTimeOfInterstitialAd = System.currentTimeMillis()/1000;
            Android2Unity.instance().callUnity3DAdsCallback("interstitial", "AdsCollapsed",ad.getNetworkName(), ad.getRevenue());
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Android2Unity.instance().callUnity3DAdsCallback("interstitial", "AdsClicked",ad.getNetworkName(), ad.getRevenue());
        }
    };

    /**
     * Mirrors the interstitial listener with its own retry counter, tagging Unity callbacks as
     * "video".
     */
    MaxRewardedAdListener awardedListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(final MaxAd ad) {
            retryAttemptAwarded = 0;
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            retryAttemptAwarded++;

            // Same backoff as the interstitial: 2, 4, 8 … capped at 64 seconds.
            long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttemptAwarded ) ) );

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rewardedAd.loadAd();
                }
            }, delayMillis );
        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
            Android2Unity.instance().callUnity3DAdsCallback("video","AdsExpanded",ad.getNetworkName(), ad.getRevenue());
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            Android2Unity.instance().callUnity3DAdsCallback("video","AdsClicked",ad.getNetworkName(), ad.getRevenue());
        }

        // AdsCollapsed is sent on every close. Whether the reward was earned is signalled only by
        // the separate AdsRewarded callback.
        @Override
        public void onAdHidden(final MaxAd ad) {
            rewardedAd.loadAd();
            Android2Unity.instance().callUnity3DAdsCallback("video","AdsCollapsed",ad.getNetworkName(), ad.getRevenue());
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
            rewardedAd.loadAd();
        }

        @Override
        public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
            Android2Unity.instance().callUnity3DAdsCallback("video","AdsRewarded",ad.getNetworkName(), ad.getRevenue());
        }
    };

    /************************ Ignore ads api *****************************************/
    public void hideBanner() {

    }

    public void showBanner() {

    }

    public void showNativeAds(int offsetLeft,int offsetRight,int offsetTop,int offsetBottom) {

    }

    public void hideNativeAds() {

    }

    /**
     * Always reports no native ad; the native and play-icon methods nearby have empty bodies.
     */
    public boolean hasNativeAds() {
        return false;
    }

    public void setLevel(int level) {

    }

    // play icon ads
    public void showPlayIconAds(int offsetLeft,int offsetRight,int offsetTop,int offsetBottom) {

    }

    public void hidePlayIconAds() {

    }

    public boolean hasPlayIconAds() {
        return false;
    }
    /************************ Ignore ads api *****************************************/

    // fb6
    MaxAdRevenueListener revenueListener = new MaxAdRevenueListener() {

        @Override
        public void onAdRevenuePaid(final MaxAd ad){

            double revenue = ad.getRevenue(); // In USD

            // Adjust revenue is skipped only when the geo string equals "CN", ignoring case. The
            // preference and Firebase logic below runs for every geo.
            if (BaseAgent.getGeo().compareToIgnoreCase("CN") != 0) {
                AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
                adRevenue.setRevenue(ad.getRevenue(), "USD");
                adRevenue.setAdRevenueNetwork(ad.getNetworkName());
                adRevenue.setAdRevenueUnit(ad.getAdUnitId());
                adRevenue.setAdRevenuePlacement(ad.getPlacement());
                Adjust.trackAdRevenue(adRevenue);
            }

            // getPreferences keys the file to this Activity, so the totals and flags are per
            // Activity, not app-wide.
            SharedPreferences sharedPreferences = mActivity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            long latestTime = sharedPreferences.getLong(Prefer_Key_Last_Time,0);
            long currectTime = System.currentTimeMillis();
            // A stored 0, or the -100 that a reset leaves, means no start time exists yet, so this
            // payment starts the window.
            if (latestTime <= 0) {
                latestTime = currectTime;
                editor.putLong(Prefer_Key_Last_Time, latestTime);
                editor.commit();
            }
            // When nothing is stored, the total starts from the default "0".
            double totalRevenue = Double.parseDouble(sharedPreferences.getString( Prefer_Key_Ads_Total_Income, "0"));

            // A payment counts only if it falls within 24 h of the window start. Example: a
            // payment 25 h after the start takes the else branch, which clears all state without
            // adding this revenue, and the next payment opens a new window.
            if (currectTime - latestTime <=HoursMilllis_24) {


                //create adjust event for in app revenue
                totalRevenue += revenue;
                // Each threshold fires its event at most once per window, and only if its
                // meta-data token is non-empty. Example: totals of 0.06, then 0.09, then 0.16 fire
                // the 005, 008 and 015 events on three separate calls. A single 0.20 payment fires
                // all three in one call.
                String iaa005 = Utils.getMetaData(mActivity, Adjust_IAA_ID_005);
                boolean hasEventIAA005 = sharedPreferences.getBoolean(Adjust_IAA_ID_005, false);
                if ( !hasEventIAA005 && totalRevenue >= 0.05 && !iaa005.isEmpty()) {
                    Adjust.trackEvent(new AdjustEvent(iaa005));
                    editor.putBoolean(Adjust_IAA_ID_005, true);
                }

                String iaa008 = Utils.getMetaData(mActivity, Adjust_IAA_ID_008);
                boolean hasEventIAA008 = sharedPreferences.getBoolean(Adjust_IAA_ID_008, false);
                if (!hasEventIAA008 && totalRevenue >= 0.082 && !iaa008.isEmpty()) {
                    Adjust.trackEvent(new AdjustEvent(iaa008));
                    editor.putBoolean(Adjust_IAA_ID_008, true);
                }

                String iaa015 = Utils.getMetaData(mActivity, Adjust_IAA_ID_015);
                boolean hasEventIAA015 = sharedPreferences.getBoolean(Adjust_IAA_ID_015, false);
                if (!hasEventIAA015 && totalRevenue >= 0.15 && !iaa015.isEmpty()) {
                    //Send event
                    Adjust.trackEvent(new AdjustEvent(iaa015));
                    editor.putBoolean(Adjust_IAA_ID_015, true);
                }

                // These flags were read before this call's updates, so the reset only happens on a
                // call after all three events were already recorded. That call's revenue is not
                // added to the stored total, but it is still logged below.
                if (hasEventIAA015 && hasEventIAA008 && hasEventIAA005) {
                    //Ad rev 3 events have all tracked today, reset data.
                    editor.remove(Adjust_IAA_ID_015);
                    editor.remove(Adjust_IAA_ID_008);
                    editor.remove(Adjust_IAA_ID_005);
                    editor.putLong(Prefer_Key_Last_Time, -100);
                    editor.remove(Prefer_Key_Ads_Total_Income);
                    editor.commit();
                } else {
                    //AdRev 3 events have not tracked today, continue On going, update adRev to shared Preference.
                    editor.putString(Prefer_Key_Ads_Total_Income, String.valueOf(totalRevenue));
                    editor.commit();
                }

            } else {
                // The window has run out. Clearing the flags and the total and writing the -100
                // start time makes the next payment begin a fresh window.
                editor.remove(Adjust_IAA_ID_015);
                editor.remove(Adjust_IAA_ID_008);
                editor.remove(Adjust_IAA_ID_005);
                editor.putLong(Prefer_Key_Last_Time, -100);
                editor.remove(Prefer_Key_Ads_Total_Income);
                editor.commit();
            }

            // fb6 即时回传
            Bundle params = new Bundle();

            // The same bundle is logged twice: once as the standard ad_impression event and once
            // under a custom event name.
            params.putString(FirebaseAnalytics.Param.AD_PLATFORM, "appLovin");
            params.putString(FirebaseAnalytics.Param.AD_SOURCE, ad.getNetworkName());
            params.putString(FirebaseAnalytics.Param.AD_FORMAT, ad.getFormat().getLabel());
            params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, ad.getAdUnitId());
            params.putDouble(FirebaseAnalytics.Param.VALUE, ad.getRevenue());
            params.putString(FirebaseAnalytics.Param.CURRENCY, "USD"); // All AppLovin revenue is sent in USD
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
            mFirebaseAnalytics.logEvent("Ad_Impression_Revenue", params);

            // fb6 累计回传
            float taichiTroasCache = (float) (sharedPreferences.getFloat("TaichiTroasCache", 0.0f) +  revenue);
            // Small payments pile up in the cache until the sum reaches 0.01, then the sum is
            // logged and the cache zeroed. Example: 0.004 and then 0.008 are saved; the next 0.004
            // makes 0.012, which is logged, and the cache is set back to 0.
            if (taichiTroasCache  >= 0.01) {
                // Min revenue to report 0.01 USD
                Bundle paramsCache = new Bundle();
                paramsCache.putDouble(FirebaseAnalytics.Param.VALUE, taichiTroasCache);
                paramsCache.putString(FirebaseAnalytics.Param.CURRENCY, "USD"); // All AppLovin revenue is sent in USD
                mFirebaseAnalytics.logEvent("Total_Ads_Revenue_001", paramsCache);
                editor.putFloat("TaichiTroasCache", 0.0f);
            } else {
                // save to cache
                editor.putFloat("TaichiTroasCache", taichiTroasCache);
            }

            // commit writes synchronously. This one persists the cache update along with any edits
            // not committed in the branches above.
            editor.commit();

        }
    };
    /**
     * Returns "" for null and any other value unchanged.
     */
    private String handleNullString(String ori) {
        if (ori == null) {
            return "";
        } else {
            return ori;
        }
    }

}
