// Stand-in for the maker's data SDK: the region is the locale's country, and each track is logged
// under the tag "YFDataAgent" with what it was given.
package com.zenratra.sdk.dataacqu;

import android.content.Context;
import android.util.Log;

import com.zenratra.sdk.dataacqu.listener.AcquInitCallBack;
import com.zenratra.sdk.dataacqu.listener.RegionCallback;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class YFDataAgent {
    private static final String TAG = "YFDataAgent";

    public static void setLogSwitch(boolean on) {
        Log.i(TAG, "logSwitch " + on);
    }

    public static void init(Context context, AcquInitCallBack callBack) {
        callBack.onInitSuccess();
    }

    public static void getRegion(RegionCallback callback) {
        callback.onRegSuccess(Locale.getDefault().getCountry());
    }

    public static void setLoginAccount(String accountId, String playerId) {
        Log.i(TAG, "setLoginAccount " + accountId + " " + playerId);
    }

    public static void trackUserSet(Map<String, Object> properties) {
        Log.i(TAG, "trackUserSet " + new TreeMap<>(properties));
    }

    public static void trackUserSet(String properties) {
        Log.i(TAG, "trackUserSet " + properties);
    }

    public static void trackUserSetOnce(String properties) {
        Log.i(TAG, "trackUserSetOnce " + properties);
    }

    public static void trackUserAdd(String properties) {
        Log.i(TAG, "trackUserAdd " + properties);
    }

    public static void trackEvents(String event, Map<String, Object> properties) {
        Log.i(TAG, "trackEvents " + event + " " + new TreeMap<>(properties));
    }
}
