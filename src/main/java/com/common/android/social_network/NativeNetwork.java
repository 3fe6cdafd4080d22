/*
 * Manages the game's own account and cloud save through the zenratra auth and storage agents,
 * reporting every outcome to Unity through named callbacks. The constructor starts asynchronous
 * reads of the Adjust ad id and the region, which later feed account creation and social binding.
 * login either signs in the stored user or creates a new one. A user with a social account then
 * runs syncStorage, which keeps the local and remote GameStorage so a later setStorage can upload
 * the one Unity picks. Facebook binding goes through the Facebook network from
 * SocialNetworkCenter, then nativeLoginCallBack, which also syncs.
 */
package com.common.android.social_network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnAdidReadListener;
import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.l.AuthUserCallBack;
import com.zenratra.auth.l.LoginCallBack;
import com.zenratra.auth.m.SType;
import com.zenratra.auth.m.YFAutoUser;
import com.zenratra.sdk.dataacqu.YFDataAgent;
import com.zenratra.sdk.dataacqu.listener.RegionCallback;
import com.zenratra.storage.DestroyStorageCallBack;
import com.zenratra.storage.QueryCallBack;
import com.zenratra.storage.SaveCallBack;
import com.zenratra.storage.SyncCallBack;
import com.zenratra.storage.YFStorageAgent;
import com.zenratra.storage.m.GameStorage;
import com.zenratra.utils.DLog;
import com.garlavel.libmediation.bridge.Android2Unity;
import com.safedk.android.utils.Logger;

import java.io.File;

public class NativeNetwork extends SocialNetwork{

    /**
     * Declares its own field alongside the inherited protected mContext; the constructor sets both
     * to the same context.
     */
    private Context mContext;
    /**
     * This and remoteStorage are snapshots from the last syncStorage; getRemoteData reads
     * remoteStorage, and setStorage consumes and clears both.
     */
    private GameStorage localStorage = null;
    private GameStorage remoteStorage = null;
    /**
     * Set once the history archive lookup finishes; the next setStorage(0) then marks the local
     * archive as migrated.
     */
    private boolean needSetMigrate = false;
    /**
     * Set only when a history archive with a positive time is found; setStorage(1) then marks
     * remoteStorage as migrated and changed.
     */
    private boolean migratingStorage = false;
    //z9表示玩家是否已从非介质设备同步账号
    private static final String KEY_HAS_MIGRATE = "z9";

    /**
     * Default region, used until the region lookup succeeds; a failed lookup leaves it unchanged.
     */
    private String geoCode = "US";
    /**
     * Holds the last bind request, GOOGLE or FACEBOOK, starting at 0. getAccountType returns it
     * when the stored user has no recognised social type.
     */
    private int LoginFlag = 0;
    /**
     * Account type codes returned by getAccountType; they differ from the network ids declared in
     * SocialNetwork.
     */
    private static int FACEBOOK = 90000;
    private static int APPLE = 90001;
    private static int GOOGLE = 90002;
    /**
     * Stays empty until Adjust reports the ad id, so an earlier login sends an empty id.
     */
    private String adjustAdId = "";

    public NativeNetwork(Context _context ) {
        super(_context);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        mContext = _context ;
        Adjust.getAdid(new OnAdidReadListener() {
            @Override
            public void onAdidRead(String adid) {
                adjustAdId = adid;

            }
        });
        YFDataAgent.getRegion(new RegionCallback() {
            @Override
            public void onRegSuccess(String region) {
                geoCode = region;
            }

            @Override
            public void onRegFailed(String region) {

            }
        });
    }

    @Override
    public String getYiFanBid() {
        if(mCurrentUser != null){
            return mCurrentUser.getUserid();
        }else{
            return super.getYiFanBid();
        }
    }

    @Override
    public String getArchiveId() {
        if(mCurrentUser != null){
            int ArchiveId = mCurrentUser.getArchive_id();
            // Appends the archive id with no separator, e.g. user "abc" with archive 2 gives
            // "abc2". With no user it returns the base bid, an empty string.
            return mCurrentUser.getUserid()+ArchiveId;
        }else{
            return super.getYiFanBid();
        }
    }

    @Override
    public void login(INetworkLogin loginCallBack) {

    }
    //账号注册和登陆
    @Override
    public void login() {
        // Reloads the stored user on every call, so an existing account is signed in again instead
        // of a new one being created.
        this.mCurrentUser = YFAuthAgent.getYfCurrentUser();
        DLog.d("--->登陆奇迅账号");
        if(mCurrentUser != null && !TextUtils.isEmpty(mCurrentUser.getUserid())){
            DLog.d("--->已有账号登陆");
            YFAuthAgent.loginWithUserid(this.mCurrentUser.getUserid(), new LoginCallBack() {
                @Override
                public void onSuccess() {
                    DLog.d("--->登录成功onSuccess");
                    //需要判断这个id是不是已经绑定了facebook账号，如果已经绑定，则同步
                    //需要进一步判断玩家是否同步云端存档
                    if(mCurrentUser.getSaccount() == null || TextUtils.isEmpty(mCurrentUser.getSaccount())){
                        DLog.d("--->未绑定社交账号，不用同步云端");
                        Android2Unity.instance().callUnity3D("HandleLoginSuccess",mCurrentUser.getUserid());
                        Android2Unity.instance().callUnity3D("HandleStorageSuccess");
                    }else{
                        int ArchiveId = mCurrentUser.getArchive_id();

                        StringBuilder sb = new StringBuilder(mCurrentUser.getUserid());
                        // An archive id above zero is appended with a dash, e.g. "abc-3"; zero or
                        // less sends the bare user id.
                        if(ArchiveId > 0){
                            sb.append("-").append(ArchiveId);
                        }
                        Android2Unity.instance().callUnity3D("HandleLoginSuccess",sb.toString());
                        DLog.d("--->同步数据");
                        // Unity receives HandleLoginSuccess first; the storage result follows
                        // asynchronously from syncStorage.
                        syncStorage();
                    }
                    YFDataAgent.setLoginAccount(mCurrentUser.getUserid(),mCurrentUser.getSaccount());
                }
                @Override
                public void onFailed(int i, String s) {
                    DLog.d("--->登录onFailed");
                    // A failed login reaches Unity as a storage failure, not as a login failure.
                    Android2Unity.instance().callUnity3D("HandleStorageFailed");
                }
            });
        }else{
            DLog.d("--->申请新账号并登陆");
            // Sends the ad id and region known so far; either may still be its default if its
            // lookup has not yet returned.
            YFAuthAgent.createUserid(adjustAdId, geoCode, new AuthUserCallBack() {
                @Override
                public void onSuccess(final YFAutoUser yfAutoUser) {
                    DLog.d("--->设备注册成功onSuccess" + yfAutoUser.toString());
                    mCurrentUser = yfAutoUser;
                    Android2Unity.instance().callUnity3D("HandleLoginSuccess",mCurrentUser.getUserid());
                    Android2Unity.instance().callUnity3D("HandleStorageSuccess");
                    YFDataAgent.setLoginAccount(yfAutoUser.getUserid(),yfAutoUser.getSaccount());
                }

                @Override
                public void onFailed(final int i, final String s) {
                    DLog.d("--->设备注册onFailed，code:"+i+" "+s);
                    Android2Unity.instance().callUnity3D("HandleStorageFailed");
                }
            });
        }
    }

    @Override
    public void logout() {
        // Clears the local user, then signs out of the auth agent and the Facebook network before
        // telling Unity.
        this.mCurrentUser = null;
        YFAuthAgent.signOut();
        SocialNetworkCenter.instance().getNetWork(SocialNetwork.FACEBOOK).logout();
        Android2Unity.instance().callUnity3D("HandleLogoutSuccess","");
    }

    @Override
    public void share(String url, String title, String desc, String image) {
        //
    }

    @Override
    public void shareWithImage(String localPath) {
            Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(localPath)));
        shareIntent.setType("image/*");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // mContext must be an Activity; the image is sent as a file Uri through a system chooser
        // with request code 100.
        safedk_Activity_startActivityForResult((Activity)mContext, Intent.createChooser(shareIntent, "Share"), 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        YFAuthAgent.onActivityResult(requestCode, resultCode, data);
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void openCloudArchive() {//同步已有的社交账号
        YFStorageAgent.openCloudArchive(true);
    }

    private YFAutoUser mCurrentUser;

    /**
     * True only when a user is loaded and that user has a non-empty social account.
     */
    public boolean isSocialAccount(){
        if(this.mCurrentUser == null){
            return false;
        }
        return (this.mCurrentUser.getSaccount() != null && !TextUtils.isEmpty(this.mCurrentUser.getSaccount()));
    }

    /**
     * Re-reads the stored user. A social type named facebook or google, in any case, maps to
     * FACEBOOK or GOOGLE; any other type, or no user, returns LoginFlag.
     */
    public int getAccountType(){
        this.mCurrentUser = YFAuthAgent.getYfCurrentUser();
        if(this.mCurrentUser != null && this.mCurrentUser.getStype() != null){
            String accountType = this.mCurrentUser.getStype().getName();
            if( accountType.compareToIgnoreCase("facebook") == 0){
                return FACEBOOK;
            }else if(accountType.compareToIgnoreCase("google") == 0){
                return GOOGLE;
            }else{
                return LoginFlag;
            }
        }else{
            return LoginFlag;
        }
    }

    public void bindGoogleAccount() {
        // Only records the requested type; no login or binding starts here.
        this.LoginFlag = GOOGLE;
    }

    public void bindFacebookAccount() {
        this.LoginFlag = FACEBOOK;
        this.mCurrentUser = YFAuthAgent.getYfCurrentUser();
        if(this.mCurrentUser == null){
            // login is asynchronous, so mCurrentUser may still be null when the Facebook callback
            // runs; that case is reported as HandleLoginFailed instead of binding.
            this.login();
        }
        SocialNetworkCenter.instance().getNetWork(SocialNetwork.FACEBOOK).login(new INetworkLogin() {
            @Override
            public void loginSucess(String uid) {
                if(mCurrentUser == null){
                    Android2Unity.instance().callUnity3D("HandleLoginFailed");
                    return;
                }
                Android2Unity.instance().callUnity3D("HandleFBLoginSuccess",uid);
                // Links the Facebook uid to the current user id and archive id; the outcome
                // arrives in nativeLoginCallBack.
                YFAuthAgent.registWithSocial(adjustAdId, mCurrentUser.getUserid(), mCurrentUser.getArchive_id(),null,SType.FACEBOOK, uid, geoCode, nativeLoginCallBack);
            }

            @Override
            public void loginFailed() {//登录失败
                Android2Unity.instance().callUnity3D("HandleLoginFailed");
            }

            @Override
            public void loginExpired() {//登录过期
                Android2Unity.instance().callUnity3D("HandleLoginFailed");
            }
        });
    }

    /**
     * Handles the binding result. It opens the cloud archive and adopts the returned user, then
     * reports the same id form as login, "abc-3" or "abc". syncStorage starts between the login
     * and binding messages.
     */
    AuthUserCallBack nativeLoginCallBack = new AuthUserCallBack() {
        @Override
        public void onSuccess(final YFAutoUser yfAutoUser) {
            openCloudArchive();
            mCurrentUser = yfAutoUser;
            int ArchiveId = mCurrentUser.getArchive_id();

            StringBuilder sb = new StringBuilder(mCurrentUser.getUserid());
            if(ArchiveId > 0){
                sb.append("-").append(ArchiveId);
            }
            Android2Unity.instance().callUnity3D("HandleLoginSuccess",sb.toString());
            syncStorage();
            Android2Unity.instance().callUnity3D("HandleBindingSuccess",sb.toString());
        }

        @Override
        public void onFailed(int code, String msg) {
            Android2Unity.instance().callUnity3D("HandleBindingFailed");
        }
    };

    private void syncStorage(){
        YFStorageAgent.syncCompareStorage(new SyncCallBack() {
            @Override
            public void onSyncSuccess(final int code, final GameStorage Localstorage, final GameStorage storage) {
                localStorage = Localstorage;
                remoteStorage = storage;
                // A missing key reads as "0"; only "1" counts as migrated on either side.
                boolean remoteStorageMigrate = (storage != null && storage.getStringValue(KEY_HAS_MIGRATE, "0").equals("1"));
                boolean localStorageMigrate = (Localstorage != null && Localstorage.getStringValue(KEY_HAS_MIGRATE, "0").equals("1"));
                // When neither side is marked migrated, an older archive tied to the Facebook
                // social account is fetched before anything is reported.
                if (!remoteStorageMigrate && !localStorageMigrate) {
                    //合并之前先检查需不需要合并历史存档
                    //如果历史存档更新，则提示用户
                    YFStorageAgent.fetArcBysaccount(SType.FACEBOOK,mCurrentUser.getSaccount(),new QueryCallBack() {
                        @Override
                        public void onQueryFinished(final GameStorage storage) {
                            needSetMigrate = true;
                            // A history archive with a positive time replaces remoteStorage, so
                            // choosing remote in setStorage(1) uploads it marked as migrated.
                            if(storage != null && storage.getTime() > 0 ){
                                //真合并
                                migratingStorage = true;
                                remoteStorage = storage;
                                Android2Unity.instance().callUnity3D("HandleStorageUpdate");
                            }else{
                                // Sync codes 1 and 2 send HandleStorageUpdate, and any other code,
                                // e.g. 0, sends HandleStorageSuccess; every branch of this
                                // callback applies the same rule.
                                if (code == 1 || code == 2) {
                                    //更新
                                    Android2Unity.instance().callUnity3D("HandleStorageUpdate");
                                } else {
                                    Android2Unity.instance().callUnity3D("HandleStorageSuccess");
                                }
                            }
                        }
                        @Override
                        public void onQueryFailed( final int errorCode, final String msg) {
                            needSetMigrate = false;
                            if (code == 1 || code == 2) {
                                //更新
                                Android2Unity.instance().callUnity3D("HandleStorageUpdate");
                            } else {
                                Android2Unity.instance().callUnity3D("HandleStorageSuccess");
                            }
                        }
                    });

                    // Returning here stops the code check below from sending a second storage
                    // message.
                    return ;
                }

                if (code == 1 || code == 2) {
                    //更新
                    Android2Unity.instance().callUnity3D("HandleStorageUpdate");
                } else {
                    Android2Unity.instance().callUnity3D("HandleStorageSuccess");
                }
            }

            @Override
            public void onSyncFailed( final int errorCode, final String msg) {
                Android2Unity.instance().callUnity3D("HandleStorageFailed");
            }
        });
    }

    public String getData(String key) {
        // A null from the storage agent becomes "", so Unity never receives null.
        String data = YFStorageAgent.getStringValue(key);
        if (data == null) {
            data = "";
        }
        return data;
    }

    public void setData(String key, String value) {
        YFStorageAgent.set(key, value);
    }

    /**
     * loadtype 0 uploads the kept local archive, 1 the kept remote one, and 100 an empty
     * GameStorage. For 0 or 1 with no snapshot, save success is reported without an upload. Any
     * other value uploads nothing.
     */
    public void setStorage(int loadtype) {
        SaveCallBack storageCallback = new SaveCallBack() {
            @Override
            public void onSavedSuccess() {
                Android2Unity.instance().callUnity3D("HandleStorageSaveSuccess");
            }

            @Override
            public void onSavedFailed(int errorCode, String msg) {
                Android2Unity.instance().callUnity3D("HandleStorageSaveFailed",msg);
            }
        };

        switch (loadtype) {
            case 0: {
                if (localStorage != null) {
                    if(needSetMigrate) localStorage.putArchive(KEY_HAS_MIGRATE, "1");
                    YFStorageAgent.setStorage(localStorage, storageCallback);
                } else {
                    //这种情况下，应该是没有收到storageid ，直接不能把任意数据上传
                    Android2Unity.instance().callUnity3D("HandleStorageSaveSuccess");
                }
            }
            break;
            case 1: {
                if (remoteStorage != null) {
                    if(migratingStorage){
                        remoteStorage.putArchive(KEY_HAS_MIGRATE,"1");
                        remoteStorage.resetStorageState2Chanded();
                    }
                    YFStorageAgent.setStorage(remoteStorage, storageCallback);
                } else {
                    //这种情况下，应该是没有收到storageid ，直接不能把任意数据上传
                    Android2Unity.instance().callUnity3D("HandleStorageSaveSuccess");
                }
            }
            break;
            case 100: {
                YFStorageAgent.setStorage(new GameStorage(), storageCallback);
            }
            break;
        }

        // Both snapshots are dropped after any loadtype, so a second call without a new sync finds
        // them null.
        localStorage = null;
        remoteStorage = null;
    }

    /**
     * Does nothing without a loaded user; otherwise it behaves exactly like commitData.
     */
    public void pullData() {
        if (this.mCurrentUser == null)
            return;

        commitData();
    }

    public void commitData() {
        SaveCallBack savedCallBack = new SaveCallBack() {
            @Override
            public void onSavedFailed(int i, String s) {
                Android2Unity.instance().callUnity3D("HandleSaveFailed", s);

            }

            @Override
            public void onSavedSuccess() {
                Android2Unity.instance().callUnity3D("HandleSaveSuccess");
            }
        };
        // The result returns through HandleSaveSuccess or through HandleSaveFailed with the error
        // message.
        YFStorageAgent.save( savedCallBack);
    }

    /**
     * With no user, it only uploads an empty archive and reports success.
     */
    public void deleteAllData() {
        if (this.mCurrentUser == null) {
            setStorage(100);
            Android2Unity.instance().callUnity3DNative("HandleDeleteDataResult", "success");
            return;
        }
        if (isSocialAccount()) {
            // A social account is logged out of Facebook before the remote destroy, even if that
            // destroy later fails.
            SocialNetworkCenter.instance().getNetWork(SocialNetwork.FACEBOOK).logout();
        }
        YFStorageAgent.destroy(mCurrentUser.getUserid(), mCurrentUser.getArchive_id(), new DestroyStorageCallBack() {
            @Override
            public void onDestroyFailed(int code, String msg) {
                // Code 734 is handled like a success: an empty archive is uploaded and success
                // reported, but unlike onDestroySuccess the auth agent stays signed in.
                if (code == 734) {
                    setStorage(100);
                    Android2Unity.instance().callUnity3DNative("HandleDeleteDataResult", "success");
                } else {
                    Android2Unity.instance().callUnity3DNative("HandleDeleteDataResult", "failed");
                }
            }

            @Override
            public void onDestroySuccess() {
                // setStorage(100) also clears the local and remote snapshots here.
                setStorage(100);
                Android2Unity.instance().callUnity3DNative("HandleDeleteDataResult", "success");
                YFAuthAgent.signOut();
            }
        });
    }

    /**
     * Reads the remote snapshot of the last sync, so it returns "" before any sync or after
     * setStorage clears it.
     */
    public String getRemoteData(String key) {
        if (remoteStorage  != null) {
            String data = remoteStorage.getStringValue(key);
            if (data == null) {
                data =  "";
            }
            return data;
        } else {
            DLog.d("----> getRemoteData ---null or void--- ");
            return "";
        }
    }

    /**
     * Logs the call, then returns without starting anything when the intent is null.
     */
    public static void safedk_Activity_startActivityForResult(Activity activity, final Intent intent, final int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
