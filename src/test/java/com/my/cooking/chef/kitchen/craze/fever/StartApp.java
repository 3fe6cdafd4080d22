/*
 * Runs the app's start-up for reading by hand rather than checking: it builds the activity, names
 * Unity's receiving object, logs in and prints the bid value, with no assertions.
 */
package com.my.cooking.chef.kitchen.craze.fever;

import com.garlavel.libmediation.GarlaVelSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does (MyApplication, then UnityPlayerActivity) and makes Unity's first
 * calls; the messages sent to Unity are printed with the rest of the log (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // setup() runs create, start and resume, so the activity is fully started before Unity's
        // calls.
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        activity.SetU3DGameObjectName("GameManager");
        GarlaVelSDK.instance().login();
        System.out.println("getYiFanBid() = " + GarlaVelSDK.instance().getYiFanBid());
    }
}
