/*
 * Checks AdsManager through the AppLovin MAX callbacks it registers: start-up after consent,
 * delayed loading, the interstitial rate limit, retry after a failed load, rewarded flow, and
 * revenue reporting to Unity, Adjust and Firebase. Listeners are called directly, and results are
 * read from the "Unity", "Adjust", "FirebaseAnalytics" and "AppLovinSdk" logs. The main looper is
 * moved forward by hand, so timed steps are checked to the millisecond.
 */
package com.garlavel.libmediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

public class AdsTest extends AppTest {

    private AdsManager ads() {
        return AdsManager.instance();
    }

    private void startAds(boolean load) {
        // The test passes the same flag twice; true makes ads load on their own after consent,
        // false leaves loading to explicit preload calls.
        ads().onPrivacyAccepted(load, load);
        idle();
    }

    private void revenue(double usd) {
        // Revenue enters through the revenue listener as an interstitial shown on placement "menu"
        // by network "NetA".
        ads().revenueListener.onAdRevenuePaid(new MaxAd("unit", "menu", MaxAdFormat.INTERSTITIAL, "NetA", usd));
    }

    /**
     * Counts Adjust events logged with exactly this token.
     */
    private long adjustEvents(String token) {
        return logs("Adjust").stream().filter(("trackEvent " + token)::equals).count();
    }

    /**
     * Tests change the max.revenue property and the default Locale, which outlive a single test in
     * the same JVM, so both are reset here.
     */
    @After
    public void noRevenue() {
        System.clearProperty("max.revenue");
        Locale.setDefault(Locale.US);
    }

    @Test
    public void adsStartAfterConsentAndLoadFiveSecondsLater() {
        assertFalse(ads().hasInterstitial("start"));
        startAds(true);
        assertTrue(logs("AppLovinSdk").contains("initialize placeholder-sdk-key max"));
        assertTrue(logs("AppLovinSdk").contains("hasUserConsent true"));
        // At 4999 ms nothing has loaded; 1 ms later, plus running the due tasks, both formats are
        // ready, so loading begins 5000 ms after consent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertFalse(ads().hasVideoAds());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        idle();
        assertTrue(ads().hasInterstitial("start") && ads().hasVideoAds());
    }

    @Test
    public void interstitialShowsAtMostOnceAMinute() throws Exception {
        startAds(false);
        ads().preloadInterstitialAds();
        idle();
        // A shown interstitial reports Expanded and then Collapsed, with network "AppLovin" and
        // revenue 0.
        ads().showInterstitial(true, 2, "level_end");
        String json = "{\"adType\":\"interstitial\",\"networkName\":\"AppLovin\",\"revenue\":0}";
        assertEquals(List.of("Game.AdsExpanded(" + json + ")", "Game.AdsCollapsed(" + json + ")"), unity());
        idle();
        // Directly after a show no interstitial is offered, and a show attempt sends nothing, so
        // the count stays at 2.
        assertFalse(ads().hasInterstitial("next"));
        ads().showInterstitial("next");
        assertEquals(2, unity().size());

        java.lang.reflect.Field last = field(AdsManager.class, "lastTimeOfInterstitialAd");
        // Moving lastTimeOfInterstitialAd back by 60 makes the next show allowed, which adds two
        // messages and brings the count to 4.
        last.set(ads(), (long) last.get(ads()) - 60);
        assertTrue(ads().hasInterstitial("next"));
        ads().showInterstitial("next", 0);
        assertEquals(4, unity().size());
        // A click reports the network named in the MaxAd, here "NetA".
        ads().interstitialAdsListener.onAdClicked(new MaxAd("unit", "next", MaxAdFormat.INTERSTITIAL, "NetA", 0));
        assertTrue(unity().get(4).startsWith("Game.AdsClicked({\"adType\":\"interstitial\",\"networkName\":\"NetA\""));
    }

    @Test
    public void aLoadFailureRetriesAfterABackOff() {
        startAds(false);
        ads().interstitialAdsListener.onAdLoadFailed("unit", new MaxError(-1, "no fill"));
        // After the first load failure, nothing is loaded at 1999 ms; at 2000 ms the retry has
        // loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertFalse("the first failure waits 2 s", ads().hasInterstitial("x"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        idle();
        assertTrue(ads().hasInterstitial("x"));
    }

    @Test
    public void rewardedVideoRewardsAndReportsRevenue() {
        // The value set in max.revenue appears as the revenue in the Unity JSON and in the Adjust
        // and Firebase events.
        System.setProperty("max.revenue", "0.02");
        startAds(false);
        ads().preloadRewardAds();
        idle();
        ShadowLog.clear();
        // A rewarded show reports Expanded, Rewarded and Collapsed, in that order.
        ads().showVideoAds();
        String json = "{\"adType\":\"video\",\"networkName\":\"AppLovin\",\"revenue\":0.02}";
        assertEquals(List.of("Game.AdsExpanded(" + json + ")", "Game.AdsRewarded(" + json + ")", "Game.AdsCollapsed(" + json + ")"), unity());
        assertEquals(List.of("trackAdRevenue applovin_max_sdk 0.02 USD AppLovin placeholder-rewarded null"), logs("Adjust"));
        List<String> firebase = logs("FirebaseAnalytics");
        assertTrue(firebase.get(0), firebase.get(0).startsWith("ad_impression {ad_format=REWARDED, ad_platform=appLovin, ad_source=AppLovin"));
        assertTrue(firebase.get(1).startsWith("Ad_Impression_Revenue"));
        // The total is checked only by prefix, because it arrives as 0.0199999… rather than
        // exactly 0.02.
        assertTrue(firebase.get(2).startsWith("Total_Ads_Revenue_001 {currency=USD, value=0.0199999"));
    }

    @Test
    public void revenueMilestonesFireOnceWithinADay() {
        startAds(false);
        // After 0.05, iaa005 has fired once.
        revenue(0.05);
        assertEquals(1, adjustEvents("iaa005"));
        // Adding 0.1 fires iaa008 and iaa015 once each, and iaa005 does not fire again.
        revenue(0.1);
        assertEquals(List.of(1L, 1L, 1L), List.of(adjustEvents("iaa005"), adjustEvents("iaa008"), adjustEvents("iaa015")));
        // Once all three have fired, the run starts over: 0.2 fires nothing new, and a following
        // 0.06 fires iaa005 a second time.
        revenue(0.2);
        assertEquals("all three tracked: the day starts over", 1, adjustEvents("iaa015"));
        revenue(0.06);
        assertEquals(2, adjustEvents("iaa005"));

        activity.getPreferences(Context.MODE_PRIVATE).edit()
                .putLong("prefer_key_last_time", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        revenue(0.1);
        assertEquals("past 24 h nothing counts", 1, adjustEvents("iaa008"));
    }

    @Test
    public void revenueRulesForChinaAndSmallAmounts() {
        startAds(false);
        Locale.setDefault(Locale.CHINA);
        ShadowLog.clear();
        // Under the China locale, two amounts of 0.004 reach neither Adjust nor the total event.
        revenue(0.004);
        revenue(0.004);
        assertTrue(logs("Adjust").isEmpty());
        assertFalse(logs("FirebaseAnalytics").stream().anyMatch(e -> e.startsWith("Total_Ads_Revenue_001")));
        // The third 0.004 brings the sum to 0.012, and only then is the total event logged,
        // carrying that sum.
        revenue(0.004);
        assertTrue(logs("FirebaseAnalytics").stream().anyMatch(e -> e.startsWith("Total_Ads_Revenue_001 {currency=USD, value=0.012")));
    }

    @Test
    public void mediationDebuggerOpens() {
        sdk.showMaxDebuger();
        assertTrue(logs("AppLovinSdk").contains("mediation debugger opened"));
    }
}
