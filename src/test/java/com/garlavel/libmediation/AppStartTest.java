/*
 * Checks what starting, pausing, resuming and leaving the Unity activity do, how messages reach
 * the named Unity object, and what the app and device info calls return. Each test uses the
 * activity that AppTest has just started and reads results from logs, preferences, shadows of
 * system services and the dialog shown.
 */
package com.garlavel.libmediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.PowerManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;
import java.util.concurrent.Executors;

public class AppStartTest extends AppTest {

    @Test
    public void startSetsUpTheAgentsAndInitialisesTheSdkWithTheActivity() throws Exception {
        assertTrue(logs("Adjust").contains("initSdk YOUR_ADJUST_APP_TOKEN production"));
        // The second YFDataAgent entry must record a 32-character Adjust id.
        String adid = logs("YFDataAgent").get(1);
        assertTrue(adid, adid.matches("trackUserSet \\{adjust_id=\\w{32}}"));
        // Both singletons must hold the started activity itself.
        assertSame(activity, field(GarlaVelSDK.class, "mActivity").get(sdk));
        assertSame(activity, field(AdsManager.class, "mActivity").get(AdsManager.instance()));
        sdk.setData("k", "v");
        assertEquals("v", sdk.getData("k"));
        assertEquals("11.1.77.5086", sdk.getVersionName());
    }

    @Test
    public void pauseKeepsTheTimeAndAnHourAwayRelaunchesThroughAnAlarm() {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        // Marking the screen as not interactive shapes the pause path tested here.
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        ShadowLog.clear();
        controller.pause();
        long paused = preferences.getLong("KEY_ON_PAUSE_TIME", 0);
        // The pause time is stored in seconds; the check allows 2 s of drift.
        assertEquals(System.currentTimeMillis() / 1000, paused, 2);
        assertTrue(logs("Adjust").contains("onPause"));

        controller.resume();
        // Resuming consumes the stored time, so the key is gone afterwards.
        assertFalse("the stored time is used once", preferences.contains("KEY_ON_PAUSE_TIME"));
        assertTrue(logs("Adjust").contains("onResume"));

        controller.pause();
        // A pause time 3601 s back, just over an hour, sends the resume down the relaunch path.
        preferences.edit().putLong("KEY_ON_PAUSE_TIME", paused - 3601).commit();
        SecurityManager previous = System.getSecurityManager();
        // The manager turns System.exit into an exception so the test JVM survives the relaunch.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // All other permission checks pass, including the one that restores the previous
            // manager.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            controller.resume();
        } finally {
            System.setSecurityManager(previous);
        }
        // Even after the interrupted exit, resume still reaches Adjust, which makes two onResume
        // entries in total.
        assertEquals("a failed restart still resumes", 2, logs("Adjust").stream().filter("onResume"::equals).count());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The relaunch is scheduled as an alarm whose intent targets the app's own package.
        assertEquals(activity.getPackageName(),
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getPackageName());
    }

    @Test
    public void backPressAsksBeforeClosingTheGame() {
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button closes the dialog and keeps the game running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeSendsToTheNamedObjectAndChannelComesFromTheManifest() {
        activity.SetU3DGameObjectName("Kitchen");
        sdk.getServerTime();
        String message = unity().get(0);
        assertTrue(message, message.startsWith("Kitchen.HandleTimeResult("));
        // All non-digits are stripped from the message, and the remaining seconds must be within 2
        // s of now.
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(message.replaceAll("\\D", "")), 2);
        assertEquals("googleplay", activity.getChannel());
    }

    @Test
    public void appAndDeviceInfo() throws Exception {
        // The region follows the default locale, so Germany gives "de".
        Locale.setDefault(Locale.GERMANY);
        assertEquals("Cooking Game", sdk.getAppName());
        assertEquals("de", sdk.getRegion());
        assertEquals("googleplay", sdk.getChannelName());
        // The id is empty on the main thread; on a worker thread it is 36 characters long and the
        // same on every call.
        assertEquals("no advertising id on the main thread", "", sdk.getDeviceUniqueNumber());
        String id = Executors.newSingleThreadExecutor().submit(sdk::getDeviceUniqueNumber).get();
        assertEquals(36, id.length());
        assertEquals(id, Executors.newSingleThreadExecutor().submit(sdk::getDeviceUniqueNumber).get());
        Locale.setDefault(Locale.US);
    }
}
