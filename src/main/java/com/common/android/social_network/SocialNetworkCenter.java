/*
 * Keeps one Facebook network and one native network in a process-wide singleton, keyed by
 * SocialNetwork id, and passes every activity result to all of them so each can react to its own
 * request codes. init must run before any lookup; until then getNetWork and getNativeNetWork
 * return null.
 */
package com.common.android.social_network;

import android.app.Activity;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the networks by their SocialNetwork id and hands activity results to each of them.
 */
public class SocialNetworkCenter {

    private static SocialNetworkCenter mSigleInstance = null;
    /**
     * Insertion order is kept, so activity results reach the Facebook network before the native
     * one.
     */
    private final Map<Integer, SocialNetwork> networks = new LinkedHashMap<>();

    public static synchronized SocialNetworkCenter instance() {
        if (mSigleInstance == null) {
            mSigleInstance = new SocialNetworkCenter();
        }
        return mSigleInstance;
    }

    /**
     * Calling init again replaces both networks with new ones bound to the given activity.
     */
    public void init(Activity activity) {
        networks.put(SocialNetwork.FACEBOOK, new FaceBookNetwork(activity));
        networks.put(SocialNetwork.NATIVE, new NativeNetwork(activity));
    }

    public SocialNetwork getNetWork(int id) {
        return networks.get(id);
    }

    public NativeNetwork getNativeNetWork() {
        return (NativeNetwork) networks.get(SocialNetwork.NATIVE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (SocialNetwork network : networks.values()) {
            network.onActivityResult(requestCode, resultCode, data);
        }
    }
}
