/*
 * Base for the app tests. Before each test it clears the GarlaVelSDK and AdsManager singletons
 * through reflection, resets the resume flag, logs Facebook out and starts UnityPlayerActivity
 * through Robolectric. The log helpers read the shadow log by tag, and idle runs the main looper's
 * due tasks.
 */
package com.garlavel.libmediation;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.login.LoginManager;
import com.my.cooking.chef.kitchen.craze.fever.UnityPlayerActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Starts the app as Android does (MyApplication, then UnityPlayerActivity) with fresh singletons,
 * and names the Unity game object "Game".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<UnityPlayerActivity> controller;
    protected UnityPlayerActivity activity;
    protected GarlaVelSDK sdk;

    @Before
    public void startApp() throws Exception {
        // Clearing the singletons forces init to run again against the new activity. Files and
        // preferences are left alone, which lets tests call this again to act as a restart.
        field(GarlaVelSDK.class, "mSigleInstance").set(null, null);
        field(AdsManager.class, "mSigleInstance").set(null, null);
        SDKLauncher.mResumeFLag = 0;
        // Logging out keeps a Facebook token from one test out of the next.
        LoginManager.getInstance().logOut();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        activity.SetU3DGameObjectName("Game");
        sdk = GarlaVelSDK.instance();
    }

    /**
     * Opens a private field for reading or writing; static fields take null as their target.
     */
    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The messages logged under the tag, oldest first. */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** The messages sent to Unity, as "Game.Method(message)". */
    static List<String> unity() {
        return logs("Unity");
    }

    static void idle() {
        // Runs only the tasks already due, without moving the clock, so timed tasks need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
