/*
 * Unity host activity that passes its lifecycle and result callbacks to SDKLauncher. It also
 * exposes public methods for two Play asset packs. LaunchAssets checks each pack's install
 * location. If any pack has none, prepareDownloads registers the state listener, queries the pack
 * states and fetches every pack that is not already done or in progress. The listener then updates
 * isDownloading, downloadedBytes and totalBytes, which IsAssetsDownloading and DownloadProgress
 * report back. Separately, onPause records the time in epoch seconds, and onResume compares
 * against it to restart the process after more than an hour away.
 */
package com.my.cooking.chef.kitchen.craze.fever;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnAdidReadListener;
import com.zenratra.sdk.dataacqu.YFDataAgent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.garlavel.libmediation.SDKLauncher;
import com.garlavel.libmediation.analytics.IFAnalyticsInfo;
import com.garlavel.libmediation.bridge.Android2Unity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m.i.n.i;

/**
 * Unity host activity that also drives Play asset pack downloads for the packs in AssetPackList
 * and reports their state through public methods.
 */
public class UnityPlayerActivity extends com.unity3d.player.UnityPlayerActivity {


    private final String TAG = "Unity_Download";
    /**
     * The position in this list is the bundleIndex taken by IsAssetsReady and PackLocation: index
     * 0 is map3_map9 and index 1 is map10_after.
     */
    private final List<String> AssetPackList = new ArrayList<>(Arrays.asList("map3_map9", "map10_after"));
    /**
     * Created lazily by IsAssetsReady, LaunchAssets or PackLocation. prepareDownloads and
     * downloadAssets use it without a null check, and LaunchAssets always sets it before calling
     * prepareDownloads.
     */
    private AssetPackManager assetPackManager;
    /**
     * Never reset, so the cellular confirmation is requested at most once per activity instance.
     */
    private boolean waitForWifiConfirmationShown = false;
    /**
     * Set when a fetch starts or a PENDING or DOWNLOADING update arrives. Cleared on TRANSFERRING,
     * COMPLETED, CANCELED or FAILED.
     */
    private boolean isDownloading = false;
    /**
     * Set when a FAILED update has started a retry. Cleared by LaunchAssets.
     */
    private boolean retriedAfterFailure = false;
    /**
     * Comes from the most recent DOWNLOADING update for whichever pack sent it, not a sum across
     * packs.
     */
    private long downloadedBytes;
    private long totalBytes;
    private StringBuffer stringBuffer;
    /**
     * Epoch seconds of the last pause. It is 0 until the first onResume or onPause sets it.
     */
    private long lastTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        i.onCreate(this);
        super.onCreate(savedInstanceState);
        SDKLauncher.setDebug(BuildConfig.DEBUG);
        SDKLauncher.onCreate(this);

        final Map jsMap = new HashMap();
        // The adid arrives asynchronously, so the user property is sent only from inside the
        // callback, once the id has been read.
        Adjust.getDefaultInstance().getAdid(new OnAdidReadListener() {
            @Override
            public void onAdidRead(String adid) {
                jsMap.put("adjust_id", adid);
                YFDataAgent.trackUserSet(jsMap);
            }
        });
    }

    private void downloadAssets(List<String> toDownloadList) {
        // An empty list starts no fetch and leaves isDownloading unchanged.
        if (toDownloadList.size() > 0) {
            assetPackManager.fetch(toDownloadList);
            isDownloading = true;
            Log.i(TAG, "starting   downloads -----> : ");
        }
    }


    private void prepareDownloads() {
        // Called from LaunchAssets and again from a FAILED retry, so the same listener can be
        // registered more than once.
        assetPackManager.registerListener(assetPackStateUpdateListener);

        Task<AssetPackStates> packStatesTask = assetPackManager.getPackStates(AssetPackList);

        packStatesTask.addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {

            @Override
            public void onComplete(Task<AssetPackStates> task) {
                List<String> mToDownloadList = new ArrayList<>();
                try {
                    // getResult throws RuntimeExecutionException when the state query failed. The
                    // catch below only logs it, so no fetch is started.
                    AssetPackStates packStates = task.getResult();
                    Map<String, AssetPackState> map = packStates.packStates();
                    if (map == null || map.isEmpty()) {
                        Log.i("Activity", "--------->download list is empty!!!! ");
                        return;
                    }
                    mToDownloadList.clear();
                    for (Map.Entry<String, AssetPackState> entry : map.entrySet()) {
                        String assetPack = entry.getKey();
                        AssetPackState packState = entry.getValue();
                        // Packs already completed, transferring or downloading are skipped, and
                        // every other status is fetched. For example, if map3_map9 is COMPLETED
                        // and map10_after is NOT_INSTALLED, only map10_after is fetched.
                        if (packState.status() == AssetPackStatus.COMPLETED || packState.status() == AssetPackStatus.TRANSFERRING || packState.status() == AssetPackStatus.DOWNLOADING) {

                        } else {
                            mToDownloadList.add(assetPack);
                        }
                    }
                    Log.i("Activity", "--------->SDKLog: prepareDownloads onComplete ");
                    downloadAssets(mToDownloadList);
                } catch (RuntimeExecutionException exception) {
                    Log.d("MainActivity", exception.getMessage());
                }
            }


        });
    }

    /**
     * Returns "downloaded,total" in bytes, such as "250,1000", or "0,0" before any DOWNLOADING
     * update. The buffer is emptied first so an earlier result is not appended to.
     */
    public String DownloadProgress() {
        if (stringBuffer == null)
            stringBuffer = new StringBuffer();
        if (stringBuffer.length() > 0)
            stringBuffer.delete(0, stringBuffer.length());
        return stringBuffer.append(downloadedBytes).append(',').append(totalBytes).toString();

    }

    public boolean IsAssetsDownloading() {
        return isDownloading;
    }

    public boolean IsAssetsReady(int bundleIndex) {

        // An index past the end of the list is reported as ready.
        if (bundleIndex >= AssetPackList.size()) {
            Log.e(TAG, "------------>SDKLog: bundleIndex out of size");
            return true;
        }
        if (assetPackManager == null)
            assetPackManager = AssetPackManagerFactory.getInstance(this);
        AssetPackLocation assetLocation = assetPackManager.getPackLocation(AssetPackList.get(bundleIndex));
        // A pack counts as ready only when it has a location with a non-empty assetsPath. Unlike
        // LaunchAssets, this check never starts a download.
        if (assetLocation != null && assetLocation.assetsPath() != null && !assetLocation.assetsPath().isEmpty()) {
            Log.i("Activity", "------------>SDKLog: IsAssetsReady true asset path: " + assetLocation.assetsPath());
            return true;
        } else {
            Log.i("Activity", "------------>SDKLog: IsAssetsReady Method false  " + AssetPackList.get(bundleIndex));

            return false;
        }
    }

    /**
     * Returns true only when every pack has an assetsPath. On the first missing pack it starts the
     * state query and returns false at once, without waiting for the query.
     */
    public boolean LaunchAssets() {
        if (assetPackManager == null)
            assetPackManager = AssetPackManagerFactory.getInstance(this);

        for (String assetPack : AssetPackList) {
            AssetPackLocation assetLocation = assetPackManager.getPackLocation(assetPack);
            if (assetLocation == null || assetLocation.assetsPath() == null || assetLocation.assetsPath().isEmpty()) {
                // Resetting the flag allows one automatic retry after a FAILED update for this
                // launch.
                retriedAfterFailure = false;
                prepareDownloads();
                return false;
            }
        }
        return true;
    }

    public String PackLocation(int bundleIndex) {
        // An index past the end gives an empty string.
        if (bundleIndex >= AssetPackList.size()) {
            Log.e(TAG, "------------>SDKLog: bundleIndex out of size");
            return "";
        }

        if (assetPackManager == null)
            assetPackManager = AssetPackManagerFactory.getInstance(this);
        AssetPackLocation assetLocation = assetPackManager.getPackLocation(AssetPackList.get(bundleIndex));
        // The installed location is preferred when Play reports one.
        if (assetLocation != null && assetLocation.assetsPath() != null && !assetLocation.assetsPath().isEmpty()) {
            return assetLocation.assetsPath();
        } else {
            try {
                // Otherwise a path is built under filesDir from the package versionCode, without
                // checking that it exists. For example, versionCode 5 for map10_after gives
                // filesDir/assetpacks/map10_after/5/5/assets.
                long versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                return getFilesDir().getAbsolutePath() + "/assetpacks/" + AssetPackList.get(bundleIndex) + "/" + versionCode + "/" + versionCode + "/assets";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private AssetPackStateUpdateListener assetPackStateUpdateListener = new AssetPackStateUpdateListener() {
        @Override
        public void onStateUpdate(AssetPackState assetPackState) {
            Log.i(TAG, "onStateUpdate----------------> : " + assetPackState.status());
            switch (assetPackState.status()) {
                case AssetPackStatus.PENDING:
                    isDownloading = true;
                    break;
                case AssetPackStatus.DOWNLOADING:
                    // These values feed DownloadProgress. Progress is used only for the log line:
                    // 250 of 1000 bytes prints 25.00.
                    downloadedBytes = assetPackState.bytesDownloaded();
                    totalBytes = assetPackState.totalBytesToDownload();
                    double progress = downloadedBytes * 100.0 / totalBytes;
                    isDownloading = true;

                    Log.i(TAG, "DOWNLOADING pack : " + assetPackState.name() + " ------------> "
                            + String.format("%.2f", progress));
                    break;
                case AssetPackStatus.TRANSFERRING:
                    isDownloading = false;
                    // Setting downloaded equal to total makes DownloadProgress report a full bar
                    // once the download stage ends.
                    downloadedBytes = totalBytes;
                    break;
                case AssetPackStatus.COMPLETED:
                    isDownloading = false;
                    downloadedBytes = totalBytes;
                    break;
                case AssetPackStatus.FAILED:
                    // After the first failure since LaunchAssets, the pack states are queried
                    // again and every pack not completed, transferring or downloading is fetched
                    // again. A later failure ends the download until LaunchAssets is called.
                    isDownloading = false;
                    if (!retriedAfterFailure) {
                        retriedAfterFailure = true;
                        prepareDownloads();
                    }
                    break;
                case AssetPackStatus.CANCELED:
                    isDownloading = false;

                    break;
                case AssetPackStatus.WAITING_FOR_WIFI:
                    //show cellular data confirmation only once
                    if (!waitForWifiConfirmationShown) {
                        Task<Integer> showConfirmationDialogTask = assetPackManager.showCellularDataConfirmation(UnityPlayerActivity.this);

                        showConfirmationDialogTask.addOnSuccessListener(new OnSuccessListener<Integer>() {
                            @Override
                            public void onSuccess(Integer resultCode) {
                                // The dialog result is only logged, and no state in this class
                                // changes.
                                if (resultCode == RESULT_OK) {
                                    Log.d(TAG, "Confirmation dialog has been accepted.");
                                } else if (resultCode == RESULT_CANCELED) {
                                    Log.d(TAG, "Confirmation dialog has been denied by the user.");
                                }
                            }
                        });
                        // Set right after the dialog is requested, whatever the user then chooses.
                        // Later WAITING_FOR_WIFI updates therefore show nothing.
                        waitForWifiConfirmationShown = true;
                    }
                    break;
                case AssetPackStatus.NOT_INSTALLED:
                    break;
            }
        }
    };


    public void SetU3DGameObjectName(String str) {
        Android2Unity.instance().setmU3DObjectName(str);
    }

    @Override
    protected void onDestroy() {
        // The manager stays null if no asset method was ever called, and then there is no listener
        // to remove.
        if (assetPackManager != null)
            assetPackManager.unregisterListener(assetPackStateUpdateListener);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKLauncher.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKLauncher.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key does nothing but ask SDKLauncher to
        // show its exit, on the UI thread.
        runOnUiThread(() -> {
            SDKLauncher.showExit();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {

        long now = System.currentTimeMillis() / 1000;

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // A pause time saved to preferences by onPause, which happens only while the screen was
        // off, is read here. Only a value above 1735660800 replaces lastTime, and it is then
        // removed so it is used once.
        long preLastTime = preferences.getLong("KEY_ON_PAUSE_TIME", 0);
        if (preLastTime > 1735660800) {
            lastTime = preLastTime;
            edit.remove("KEY_ON_PAUSE_TIME");
            edit.commit();
        }
        // On the first resume nothing has been recorded yet, so the gap is 0 and no restart
        // happens.
        if (lastTime == 0) {
            lastTime = now;
        }

        // restart the app after more than an hour in the background
        // If the restart fails, the activity resumes as usual.
        if (now - lastTime > 60 * 60) {
            doRestart(this);
        }
        super.onResume();
        SDKLauncher.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        SDKLauncher.onPause();
        // The pause time is always kept in memory. It is also written to preferences only while
        // the screen is not interactive, so a later onResume can still read it if this instance's
        // field is lost.
        lastTime = System.currentTimeMillis() / 1000;
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (!pm.isInteractive()) {
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putLong("KEY_ON_PAUSE_TIME", lastTime);
            edit.commit();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    public void doRestart(Context context) {
        try {
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    Intent mStartActivity = pm.getLaunchIntentForPackage(
                            context.getPackageName()
                    );
                    if (mStartActivity != null) {
                        int mPendingIntentId = 223344;
                        // 223344 is the request code given to the PendingIntent, and
                        // FLAG_IMMUTABLE keeps the launch intent unchangeable.
                        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity,
                                PendingIntent.FLAG_IMMUTABLE);
                        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        // The RTC alarm is set to fire the launch intent 100 ms from now. exit(0)
                        // then ends the process, and the alarm starts the app again. Each null
                        // branch below only logs, and the process keeps running.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        Runtime.getRuntime().exit(0);
                    } else {
                        Log.e(TAG, "Was not able to restart application, mStartActivity null");
                    }
                } else {
                    Log.e(TAG, "Was not able to restart application, PM null");
                }
            } else {
                Log.e(TAG, "Was not able to restart application, Context null");
            }
        } catch (Exception ex) {
            Log.e(TAG, "Was not able to restart application " + ex);
        }
    }

    public String getChannel() {
        return IFAnalyticsInfo.getChannel(this);
    }
}
