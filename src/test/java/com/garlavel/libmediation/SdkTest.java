/*
 * Exercises the SDK's bridges to analytics, consent, the store and in-app review, feedback mail,
 * web pages, the Facebook page and picture saving and sharing under Robolectric. Each test makes
 * SDK calls, then checks what the stubs logged per tag, which intents the activity started, or
 * which messages reached Unity. Apps that answer an intent are faked through the shadow package
 * manager, so one call can be seen both with and without a handler. The default locale picks the
 * consent path, so tests that change it rely on it being reset after each one.
 */
package com.garlavel.libmediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.common.android.social_network.SocialNetworkCenter;
import com.google.android.ump.FormError;
import com.zenratra.core.plugin.UmpListener;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

public class SdkTest extends AppTest {

    /**
     * Without this reset a European locale set by one test would leak into the next, which expects
     * the non-European consent path.
     */
    @After
    public void defaultLocale() {
        Locale.setDefault(Locale.US);
    }

    /** Makes an app on the device answer intents of this action and scheme. */
    private void installAppFor(String action, String scheme) throws Exception {
        // The package is built from the scheme, so "market" gives com.example.market.
        ComponentName app = new ComponentName("com.example." + scheme, "Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addDataScheme(scheme);
        // Implicit intents given to startActivity only resolve to filters with the default
        // category, so without it the fake app would not answer.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void analyticsEventsReachAdjustFirebaseAndTheDataAgent() {
        sdk.adjustTrack("rywkbt");
        sdk.trackFirebaseEvent("open_shop");
        // The entry with an empty key is dropped from the data agent's event, as the expected
        // "level_up {lv=3, name=x}" shows.
        sdk.trackEASEvent("level_up", "{\"lv\":3,\"\":1,\"name\":\"x\"}");
        // Malformed JSON is not forwarded; it only logs a parse error under the EASEvent tag.
        sdk.trackEASEvent("broken", "{lv:");
        sdk.trackEASUserSetOnceEvent("{\"a\":1}");
        sdk.trackEASUserAddEvent("{\"b\":2}");
        sdk.trackEASUserSetEvent("{\"c\":3}");
        sdk.SendUserLoginEvent("acc", "p1");
        sdk.trackBoostEvent(2, 5, 3, "speed");
        // The first Firebase entry is logged before these calls, so the two events tracked here
        // follow it.
        assertEquals(List.of("U_2lv1_start_lv {}", "open_shop {}", "boost {boost=speed, lv=5, restaurant=2, star=3}"), logs("FirebaseAnalytics"));
        assertTrue(logs("Adjust").contains("trackEvent rywkbt"));
        // The data agent's first two entries also come before these calls, so the five tracked
        // here are at indexes 2 to 6.
        assertEquals(List.of("trackEvents level_up {lv=3, name=x}", "trackUserSetOnce {\"a\":1}", "trackUserAdd {\"b\":2}",
                "trackUserSet {\"c\":3}", "setLoginAccount acc p1"), logs("YFDataAgent").subList(2, 7));
        assertEquals(List.of("trackEASEvent: Parse Data Error"), logs("EASEvent"));
    }

    @Test
    public void consentOutsideEuropeIsGrantedAtOnce() {
        // Under the default US locale no consent form is waited for: the status is 1 at once and
        // Adjust gets full sharing with eea=0.
        sdk.initializeUmpAndPrivacy();
        assertEquals(1, sdk.getUMPStatus());
        assertTrue(logs("Adjust").contains("trackThirdPartySharing {google_dma.ad_personalization=1, google_dma.ad_user_data=1, google_dma.eea=0}"));
    }

    @Test
    public void consentInEuropeWaitsForTheConsentCallbacks() throws Exception {
        // The locale is set before startApp and initializeUmpAndPrivacy so both run under the UK
        // one.
        Locale.setDefault(Locale.UK);
        startApp();
        sdk.initializeUmpAndPrivacy();
        // Status 0 and no sharing call to Adjust until a consent callback answers.
        assertEquals(0, sdk.getUMPStatus());
        assertTrue(logs("Adjust").stream().noneMatch(log -> log.startsWith("trackThirdPartySharing")));

        // Germany keeps the locale European for the callbacks that follow.
        Locale.setDefault(Locale.GERMANY);
        // The private umpListener field is read by reflection so the consent callbacks can be
        // played by hand.
        UmpListener consent = (UmpListener) field(GarlaVelSDK.class, "umpListener").get(sdk);
        // A dismissed form, even with an error, gives status 2.
        consent.onConsentFormDismissed(new FormError());
        assertEquals(2, sdk.getUMPStatus());
        // A failed info update gives status 1 and sends Adjust full sharing, now with eea=1.
        consent.onConsentInfoUpdateFailure(new FormError());
        assertEquals(1, sdk.getUMPStatus());
        assertTrue(logs("Adjust").contains("trackThirdPartySharing {google_dma.ad_personalization=1, google_dma.ad_user_data=1, google_dma.eea=1}"));
    }

    @Test
    public void storePageAndInAppReview() throws Exception {
        // gotoUpdate opens the store's web page for this package.
        sdk.gotoUpdate();
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        // With no app for market: links, no activity is started and only the review flow is shown.
        sdk.preInAppRatting();
        sdk.intentToMarket();
        assertEquals(List.of("review flow shown on UnityPlayerActivity"), logs("ReviewManager"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once an app answers market: links, intentToMarket opens the store page there instead.
        installAppFor(Intent.ACTION_VIEW, "market");
        sdk.intentToMarket();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackMailGoesThroughAChooserOrAToast() throws Exception {
        // No app handles mailto: yet, so a toast is shown in place of a chooser.
        sdk.sendEmail();
        assertEquals("find mail app falied !", ShadowToast.getTextOfLatestToast());

        installAppFor(Intent.ACTION_SENDTO, "mailto");
        sdk.sendEmail();
        // The mail intent is wrapped in a chooser, so it is read from EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Cooking Game(android-v11.1.77.5086)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void websiteShowsInPrivacyActivy() {
        sdk.showWebsite("https://example.com/privacy");
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The started intent is fed to a real PrivacyActivy so its WebView can be checked.
        PrivacyActivy privacy = Robolectric.buildActivity(PrivacyActivy.class, page).setup().get();
        // The WebView is the first child of the activity's content view.
        WebView web = (WebView) ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/privacy", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void facebookPageReportsTheReturnAfterFiveSecondsAway() throws Exception {
        sdk.intentToFacebookMainPage();
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The page opens in the Facebook app, picked by package.
        assertEquals("fb://page/placeholder-page", page.getDataString());
        assertEquals("com.facebook.katana", page.getPackage());
        // Pausing and resuming at once is under five seconds away, so nothing reaches Unity and
        // mResumeFLag stays 0.
        controller.pause().resume();
        assertTrue("back within 5 s", unity().isEmpty());
        assertEquals(0, SDKLauncher.mResumeFLag);

        sdk.intentToFacebookMainPage();
        // intentTimeFlag holds when the page was opened; moving it 5 back makes the next resume
        // count as five seconds away without waiting.
        Field left = field(GarlaVelSDK.class, "intentTimeFlag");
        left.set(sdk, (long) left.get(sdk) - 5);
        controller.pause().resume();
        assertEquals(List.of("Game.HandleResumeFromMarket(facebook)"), unity());
    }

    @Test
    public void pictureIsSavedToTheAlbum() {
        // Only the valid base64 PNG is saved (true); the web URL, bad base64 and empty payload
        // each report false.
        sdk.saveToAlbum("data:image/png;base64," + Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP));
        sdk.saveToAlbum("https://example.com/picture.png");
        sdk.saveToAlbum("data:image/png;base64,***");
        sdk.saveToAlbum("data:image/png;base64,");
        assertEquals(List.of("Game.HandleSaveToAlbumResult(true)", "Game.HandleSaveToAlbumResult(false)",
                "Game.HandleSaveToAlbumResult(false)", "Game.HandleSaveToAlbumResult(false)"), unity());
        // Only the first picture adds a MediaStore row; the failures, the empty one included, add
        // none.
        assertEquals("no row for an empty picture", 1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        // The saved row carries the image/png type given in the data URL.
        assertEquals("image/png", shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues().get(MediaStore.Images.Media.MIME_TYPE));
    }

    @Test
    public void pictureIsSharedThroughAChooser() {
        // A file path is shared as a file: URI inside a chooser started for result with request
        // code 100.
        SocialNetworkCenter.instance().getNativeNetWork().shareWithImage("/sdcard/shot.png");
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, share.requestCode);
        Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file:///sdcard/shot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
