/*
 * Singleton bridge between the Unity side and the Android SDKs. It forwards login, save-data and
 * account calls to the social network center's native network, sends analytics to Adjust, Firebase
 * and YFDataAgent, opens store, review, mail and web screens, and tracks consent state for Unity
 * to query. init must run first: it stores the Activity that almost every method dereferences and
 * registers umpListener. Several flows span calls. preInAppRatting prepares what intentToMarket
 * launches. initializeUmpAndPrivacy creates the sharing object that consent callbacks later fill
 * and upload. intentToFacebookMainPage records the time and resume flag that resusmeResult reads.
 * Results go back to Unity through Android2Unity.callUnity3D.
 */
package com.garlavel.libmediation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.alibaba.fastjson.JSONObject;
import com.common.android.cdkey.CDKeyHandler;
import com.common.android.social_network.FaceBookNetwork;
import com.common.android.social_network.SocialNetwork;
import com.common.android.social_network.SocialNetworkCenter;
import com.zenratra.core.plugin.BaseAgent;
import com.zenratra.core.plugin.TimeCallBack;
import com.zenratra.core.plugin.UmpListener;
import com.zenratra.gameops.YFGameCode;
import com.zenratra.sdk.dataacqu.YFDataAgent;
import com.zenratra.storage.YFStorageAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.garlavel.libmediation.album.IAlbumListener;
import com.garlavel.libmediation.album.IFAlbumManager;
import com.garlavel.libmediation.analytics.IFAnalytics;
import com.garlavel.libmediation.bridge.Android2Unity;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GarlaVelSDK {

    /**
     * Prefix for the web fallback to the page; the id read from the FACEBOOK_PAGE_ID metadata is
     * appended with no separator.
     */
    private static String FACEBOOK_URL = "https://www.facebook.com/";
    /**
     * Null until init runs, so any method that uses it throws if called before init.
     */
    private Activity mActivity;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Built on the first verifyCDKey call and reused for every later key.
     */
    private CDKeyHandler mCDKeyHandler = null;
    private ReviewManager reviewManager;
    /**
     * Set only by a successful preInAppRatting request and cleared after one review launch, so
     * each in-app review needs a fresh preInAppRatting.
     */
    private ReviewInfo  reviewInfo= null;

    public void SendUserLoginEvent(String strAcid, String strplayerid) {
        YFDataAgent.setLoginAccount(strAcid, strplayerid);
    }

    public void sendEvent(String key) {}

    public String GetOnlineParam(String json) {return "";}

    private String getFacebookPageURL() {
        String fb_id = Utils.getMetaData(mActivity, "FACEBOOK_PAGE_ID");
        return FACEBOOK_URL + fb_id;
    }

    /** class sington instance method*/
    private static GarlaVelSDK mSigleInstance = null;
    private GarlaVelSDK(){
    }
    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static GarlaVelSDK instance() {
        if (mSigleInstance == null){
            synchronized (GarlaVelSDK.class){
                if (mSigleInstance == null){
                    mSigleInstance = new GarlaVelSDK();
                }
            }
        }
        return mSigleInstance;
    }
/** lifecycle method*/
public void init(Activity activity) {
    // Every later call that opens screens, reads package data or builds handlers uses this
    // Activity, so init must be the first call.
    mActivity = activity;
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    // The consent options are set and umpListener is registered here, so consent callbacks can
    // update privacyCode and upload sharing settings from then on.
    BaseAgent.setTagForUnderAgeOfConsent(false);
    BaseAgent.autoShowPolicy(true);
    BaseAgent.onlyShowUmp(true);
    BaseAgent.setUmpListener(umpListener);

    IFAnalytics.instance().startSession(activity, 1);
    SocialNetworkCenter.instance().init(activity);
    YFGameCode.init(activity);
}
    /**
     * The host Activity must call this and onPause in pairs so Adjust sees each foreground and
     * background change.
     */
    public void oResume() {
        Adjust.onResume();
    }
    public void onPause() {
        Adjust.onPause();
        SocialNetworkCenter.instance().getNativeNetWork().onPause();
    }
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults){
        // Permission results go to the album manager, which saveToAlbum relies on when it asks for
        // storage access.
        IFAlbumManager.getInstance(mActivity).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are forwarded so sign-in flows started by the bind methods can
        // complete.
        SocialNetworkCenter.instance().onActivityResult(requestCode, resultCode, data);
    }
/** auth login method*/
    public void bindFacebookAccount() {
        SocialNetworkCenter.instance().getNativeNetWork().bindFacebookAccount();
    }
    public void bindGoogleAccount() {
        SocialNetworkCenter.instance().getNativeNetWork().bindGoogleAccount();
    }
    public String getFBNickName() {
        // Non-social accounts get an empty nickname instead of a network lookup.
        if (isSocialAccount()) {
            // Reached only when isSocialAccount() is true. The network registered under FACEBOOK
            // must be a FaceBookNetwork, or this cast throws.
            FaceBookNetwork fb = (FaceBookNetwork) SocialNetworkCenter.instance().getNetWork(SocialNetwork.FACEBOOK);
            return fb.getFBUserNickName();
        }
        return "";
    }
    public void openCloudArchive() {
        SocialNetworkCenter.instance().getNativeNetWork().openCloudArchive();
    }
/**  user base Info method*/
    public String getChannelName() {
        // Fixed channel name, independent of the installed store.
        return "googleplay";
    }
    public int getAccountType() {
        return SocialNetworkCenter.instance().getNativeNetWork().getAccountType();
    }
    public String getArchiveId() {
        return SocialNetworkCenter.instance().getNativeNetWork().getArchiveId();
    }
    public String getYiFanBid() {
        return SocialNetworkCenter.instance().getNativeNetWork().getYiFanBid();
    }
    public String getAppName() {
        // Any failure, including calling before init, is logged and replaced by the fallback text,
        // which sendEmail and showExit then embed as if it were the name.
        try {
            PackageManager pm = mActivity.getPackageManager();
            return String.valueOf(pm.getApplicationLabel(mActivity.getApplicationInfo()));
        } catch (Throwable e) {
            Log.i("GarlaVelSDK","getAppName >> e:"+e.toString());
        }
        return "app name error!";
    }
    public String getVersionName() {
        String versionName = "version name error!";
        // If the package lookup fails, the fallback text is returned; otherwise the manifest
        // versionName is returned as is.
        try {
            PackageManager packageManager = mActivity.getPackageManager();
            PackageInfo packageInfo =  packageManager.getPackageInfo(mActivity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return versionName;
        }
        return  versionName;
    }
    public String getDeviceUniqueNumber() {
        // This app is using Google Play Services SDK
        String advertisingId = "";
        // getAdvertisingIdInfo blocks and throws on the main thread or when Play services are
        // unavailable; every exception turns into an empty string.
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
            advertisingId = adInfo.getId();
        } catch (Exception exception) {
            Log.e("GarlaVelSDK","getDeviceUniqueNumber error");
            return "";
        }
        return advertisingId;
    }

    public void showWebsite(String url) {
        // The URL travels to PrivacyActivy as the "url" extra.
        Intent intent = new Intent(mActivity, PrivacyActivy.class);
        intent.putExtra("url",url);
        safedk_Activity_startActivity(mActivity, intent);
    }

    public void verifyCDKey(String cdKey) {
        if(mCDKeyHandler == null) {
            mCDKeyHandler = new CDKeyHandler(mActivity);
        }
        mCDKeyHandler.VerifyCDKey(cdKey);
    }

    public boolean isSocialAccount() {
        return SocialNetworkCenter.instance().getNativeNetWork().isSocialAccount();
    }
    public void triggerVibrator() {}

/** remote date method*/
    public void setData(String key, String value) {
        SocialNetworkCenter.instance().getNativeNetWork().setData(key, value);
    }
    /**
     * Only success reaches Unity, as HandleTimeResult with the time string; onFail is empty, so on
     * failure Unity gets no callback.
     */
    public void getServerTime() {
        TimeCallBack time_callback = new TimeCallBack() {
            @Override
            public void onFail(int code, String message) {}

            @Override
            public void onSuccess(String time) {
                Android2Unity.instance().callUnity3D("HandleTimeResult",time);
            }
        };
        BaseAgent.getTime(time_callback);
    }
    public void saveToAlbum(String dataURL) {
        // Unity learns the outcome through HandleSaveToAlbumResult with "true" or "false".
        IFAlbumManager.getInstance(mActivity).saveToAlbum(dataURL, new IAlbumListener(){
            @Override
            public void onSucceed() {
                Android2Unity.instance().callUnity3D("HandleSaveToAlbumResult","true");
            }

            @Override
            public void onFailed() {
                Android2Unity.instance().callUnity3D("HandleSaveToAlbumResult","false");
            }
        });
    }
    public void setStorage(int type) {
        SocialNetworkCenter.instance().getNativeNetWork().setStorage(type);
    }
    public void deleteAllData() {
        SocialNetworkCenter.instance().getNativeNetWork().deleteAllData();
    }
    public void saveData() {
        // saveData forwards to pullData; commitdata is the method that calls commitData.
        SocialNetworkCenter.instance().getNativeNetWork().pullData();
    }
    public void commitdata() {
        SocialNetworkCenter.instance().getNativeNetWork().commitData();
    }
    public String getData(String key) {
        return SocialNetworkCenter.instance().getNativeNetWork().getData(key);
    }
    public String getRemoteData(String key) {
        return SocialNetworkCenter.instance().getNativeNetWork().getRemoteData(key);
    }
/** zenratra analytics method*/
    public void logoutNetWork() {
        // Logs out of both the Facebook and the native network, in that order.
        SocialNetworkCenter.instance().getNetWork(SocialNetwork.FACEBOOK).logout();
        SocialNetworkCenter.instance().getNetWork(SocialNetwork.NATIVE).logout();
    }
    public void login(){
        SocialNetworkCenter.instance().getNetWork(SocialNetwork.NATIVE).login();
    }
    public void trackBoostEvent(int restaurant, int lv,int star,String boost) {
        ConcurrentHashMap<String, String> droi_paras = new ConcurrentHashMap<String, String>();
        droi_paras.put("restaurant",Integer.toString(restaurant));
        droi_paras.put("lv",Integer.toBinaryString(lv));
        droi_paras.put("star",Integer.toString(star));
        droi_paras.put("boost",boost);
        // Only the four raw values reach IFAnalytics; the string map built above is not passed on.
        IFAnalytics.instance().trackBoostEvent(restaurant, lv, star, boost);
    }
    public void adjustTrack(String event) {
         // Two specific tokens also log a paired Firebase event; every token, including these two,
         // is then sent to Adjust. event must be non-null or equals throws.
         if(event.equals("rywkbt")) {
             IFAnalytics.instance().getFireBase().logEvent("U_2lv1_start_lv", null);
         }
         if(event.equals("v1bl4p")) {
             IFAnalytics.instance().getFireBase().logEvent("T_usegems_resource_op", null);
         }
        Adjust.trackEvent(new AdjustEvent(event));
    }
    public void trackFirebaseEvent(String event) {
        mFirebaseAnalytics.logEvent(event, null);
    }
    public void trackFirebaseEvent(String event, Bundle bundle) {
        mFirebaseAnalytics.logEvent(event, bundle);
    }
    public void trackEASEvent(String event, String data) {
        try {
            // data must be a JSON object. Entries with an empty key are dropped, so {"a":1,"":2}
            // is sent as {a=1}. Any exception while parsing or copying is logged and the event is
            // not sent.
            JSONObject jsonObject=JSONObject.parseObject(data);
            Map<String,Object> build=new HashMap<String,Object>();
            for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
                if(entry.getKey().equals("")){
                    continue;
                }
                build.put( entry.getKey(), entry.getValue());
            }
            YFDataAgent.trackEvents(event, build);
        } catch (Exception e){
            Log.e("EASEvent", "trackEASEvent: Parse Data Error");
        }
    }
    public void trackEASUserSetOnceEvent(String data) {
        YFDataAgent.trackUserSetOnce(data);
    }
    public void trackEASUserAddEvent(String data) {
        YFDataAgent.trackUserAdd(data);
    }
    public void trackEASUserSetEvent(String data) {
        YFDataAgent.trackUserSet(data);
    }
    public  void gotoUpdate() {
        final String appPackageName = mActivity.getPackageName(); // getPackageName() from Context or Activity object
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + appPackageName));
        // Uses the store app URI when some app can handle it, otherwise the web store page for the
        // same package id.
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            safedk_Activity_startActivity(mActivity, intent);
        } else {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            safedk_Activity_startActivity(mActivity, intent);
        }
    }
    public void storageExitApp()
    {
        YFStorageAgent.exitApp();
    }
    public void intentToMarket() {
        // When a prepared ReviewInfo exists, the in-app review runs and the info is cleared on
        // completion. Otherwise, or on the next call, it falls back to the store page, chosen as
        // in gotoUpdate.
        if (reviewInfo != null && reviewManager!= null) {
           reviewManager.launchReviewFlow(mActivity, reviewInfo).addOnCompleteListener(task -> {
               reviewInfo = null;
           });
        } else {
            final String appPackageName = mActivity.getPackageName(); // getPackageName() from Context or Activity object
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + appPackageName));
            if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                safedk_Activity_startActivity(mActivity, intent);
            } else {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                safedk_Activity_startActivity(mActivity, intent);
            }
        }
    }
    public void preInAppRatting() {
        // The request is asynchronous, so reviewInfo stays null until it succeeds; a failed
        // request leaves intentToMarket on the store-page path.
        reviewManager = ReviewManagerFactory.create(mActivity);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                reviewInfo = task.getResult();
            }
        });

    }
    public void sendEmail() {
        String mailto="mailto:feedback@support.example";
        Uri uri = Uri.parse(mailto);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);

        // The subject joins the app label and version name. For an app labelled "Chef" at version
        // "1.2.0" it reads "Chef(android-v1.2.0)".
        StringBuilder mailSubject = new StringBuilder(getAppName());
        mailSubject.append("(android-v" + getVersionName() + ")");
        it.putExtra(Intent.EXTRA_SUBJECT, mailSubject.toString());//设置邮件主题
        // The chooser opens only if some app handles the mailto intent; otherwise a short toast is
        // shown.
        if(it.resolveActivity(mActivity.getPackageManager()) != null) {
            safedk_Activity_startActivity(mActivity, Intent.createChooser(it, ""));
        } else {
            Toast.makeText(mActivity,"find mail app falied !", Toast.LENGTH_SHORT ).show();
        }
    }
    public void showExit() {
        // Confirming closes the game; cancelling leaves it running.
        new AlertDialog.Builder(mActivity)
                .setMessage("Exit " + getAppName() + "?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> mActivity.finish())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
    public String  getRegion() {
        // Region code from BaseAgent; initializeUmpAndPrivacy compares it with "gb".
        return BaseAgent.getGeo();
    }
    public void intentToFacebookMainPage() {
        String fb_id = Utils.getMetaData(mActivity, "FACEBOOK_PAGE_ID");
        // The timestamp is in seconds and the flag 80001 is what resusmeResult maps to "facebook",
        // so on return the app can tell how long the user was away.
        intentTimeFlag = System.currentTimeMillis() / 1000;
        SDKLauncher.mResumeFLag = 80001;
        try {
            // The page URI is limited to the app's package. If starting it throws, for example
            // because that app is missing, the web page URL is opened instead.
            Uri uri = Uri.parse("fb://page/" + fb_id);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.facebook.katana");
            safedk_Activity_startActivity(mActivity, intent);
        } catch(Exception e)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL + fb_id));
            safedk_Activity_startActivity(mActivity, intent);
        }
    }
    public void showMaxDebuger() {
        AdsManager.instance().showAdsDebugger();
    }
    public int getUMPStatus()
    {
        // Returns 0 until a consent callback or the non-EU branch of initializeUmpAndPrivacy
        // assigns a value.
        return  privacyCode;
    }
    /**
     * Holds 0 at start, 1 or 3 from the callbacks, or the raw BaseAgent consent status after the
     * form is dismissed.
     */
    private int privacyCode = 0;//隐私协议状态，供 Unity 查询
    /**
     * Seconds since the epoch, written by intentToFacebookMainPage and read by resusmeResult.
     */
    private long intentTimeFlag = 0;
    // adjust
    private AdjustThirdPartySharing adjustThirdPartySharing = null;
    /**
     * Consent callbacks only write privacyCode and, in some cases, upload the sharing object built
     * by initializeUmpAndPrivacy.
     */
    private  UmpListener umpListener = new UmpListener() {
        @Override
        public void onConsentFormDismissed(FormError loadAndShowError) {
            // After dismissal the raw status is copied, so privacyCode can take values other than
            // 1 or 3.
            privacyCode = BaseAgent.getConsentStatus();
        }
        @Override
        public void onConsentFormLoadFailure(FormError formError) {
            privacyCode = 1;
        }
        @Override
        public void onConsentFormLoadSuccess(ConsentForm consentForm) {
            Log.d("UMPTEST", "UmpListener 表单[ump弹窗]加载成功");
            int consentStatus = BaseAgent.getConsentStatus();
            // Only statuses 1 and 3 change privacyCode; any other status leaves the previous
            // value.
            switch (consentStatus) {
                case 1:
                    privacyCode = 1;
                    break;
                case 3:
                    privacyCode = 3;
                    break;
            }
        }

        @Override
        public void onConsentInfoUpdateFailure(FormError formError) {
            // Upload happens only if initializeUmpAndPrivacy already built the object. It is not
            // cleared here, so a later success callback can add the same options and upload it
            // again.
            privacyCode = 1;
            if (adjustThirdPartySharing != null) {
                adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", "1");
                adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", "1");
                // 上传
                Adjust.trackThirdPartySharing(adjustThirdPartySharing);
            }
        }

        @Override
        public void onConsentInfoUpdateSuccess() {
            Log.i("UMPTEST", "UmpListener 表单[ump弹窗]加载成功");
            int consentStatus = BaseAgent.getConsentStatus();
            // Same mapping as onConsentFormLoadSuccess, but status 3 also grants both options and
            // uploads.
            switch (consentStatus) {
                case 1:
                    privacyCode = 1;
                    break;
                case 3:
                    privacyCode = 3;
                    if (adjustThirdPartySharing != null) {
                        adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", "1");
                        adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", "1");
                        // 上传
                        Adjust.trackThirdPartySharing(adjustThirdPartySharing);
                        // Clearing the object makes this upload happen once; a later
                        // initializeUmpAndPrivacy call starts a fresh object.
                        adjustThirdPartySharing = null;
                    }
                    break;
            }
        }
        @Override
        public void onFormCallback(int i, String s) {
            // Any generic form callback resets the status to 1, whatever code and message arrive.
            privacyCode = 1;
        }
    };

    /** for unity call panel*/
    public void initializeUmpAndPrivacy() {
        // In the EU or "gb", only eea=1 is recorded and the upload waits for a consent callback.
        // Everywhere else privacyCode becomes 1 and eea=0 with both grants is uploaded at once.
        // For example, region "us" with isEu 0 uploads immediately, while region "gb" uploads only
        // after consent status 3.
        String region = BaseAgent.getGeo();
        int isEu = BaseAgent.isEu();
        // The object is kept across calls, so options added here accumulate with any added by
        // later callbacks.
        if (adjustThirdPartySharing == null) {
            adjustThirdPartySharing = new AdjustThirdPartySharing(null);
        }
        if (region.equals("gb") || isEu == 1) {
            adjustThirdPartySharing.addGranularOption("google_dma", "eea", "1");
        } else {
            //默认同意
            privacyCode = 1;
            adjustThirdPartySharing.addGranularOption("google_dma", "eea", "0");
            adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", "1");
            adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", "1");
            Adjust.trackThirdPartySharing(adjustThirdPartySharing);
        }
    }

    /**
     * Every start goes through here: a marker line is logged first, and a null intent is ignored
     * instead of passed on.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if(intent == null){
            return;
        }
        activity.startActivity(intent);
     }

     /** inviter app method*/
     public void resusmeResult(int resumeFlag) {
         // Only flag 80001 gives the event "facebook"; any other flag sends an empty event name.
         String event = "";
         long  curTime = System.currentTimeMillis() / 1000;
         if(resumeFlag == 80001){
               event = "facebook";
         }

         // only report when the user stayed away for at least 5 seconds
         if(curTime - intentTimeFlag >=5)
         {
             Android2Unity.instance().callUnity3D("HandleResumeFromMarket",event);
         }
         // The flag is reset on every call, whether or not Unity was notified.
         SDKLauncher.mResumeFLag = 0;
     }
}
