/*
 * A process-wide bridge that sends string messages to one Unity game object through
 * UnitySendMessage. Every overload ends in callUnity3D(method, message), and JSON payloads are
 * sent as their text. The target name starts as "" until setmU3DObjectName is called. It is read
 * at each send, so a rename affects only later messages.
 */
package com.garlavel.libmediation.bridge;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends messages to the Unity game object named last by setmU3DObjectName.
 */
public class Android2Unity {

    private static Android2Unity mSigleInstance = null;
    private String mU3DObjectName = "";

    public static synchronized Android2Unity instance() {
        if (mSigleInstance == null) {
            mSigleInstance = new Android2Unity();
        }
        return mSigleInstance;
    }

    public void setmU3DObjectName(String name) {
        mU3DObjectName = name;
    }

    /**
     * A method called without an argument still receives "" as its message.
     */
    public void callUnity3D(String method) {
        callUnity3D(method, "");
    }

    public void callUnity3D(String method, String message) {
        UnityPlayer.UnitySendMessage(mU3DObjectName, method, message);
    }

    public void callUnity3D(String method, JSONObject json) {
        callUnity3D(method, json.toString());
    }

    public void callUnity3DNative(String method, String message) {
        callUnity3D(method, message);
    }

    /**
     * The event names the Unity method; the ad type, network name and revenue go as one JSON text.
     */
    public void callUnity3DAdsCallback(String adType, String event, String networkName, double revenue) {
        // Example: adType "video", event "AdsRewarded", network "AppLovin" and revenue 0.02 call
        // the Unity method AdsRewarded with
        // {"adType":"video","networkName":"AppLovin","revenue":0.02}.
        try {
            JSONObject json = new JSONObject();
            json.put("adType", adType);
            json.put("networkName", networkName);
            json.put("revenue", revenue);
            callUnity3D(event, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
