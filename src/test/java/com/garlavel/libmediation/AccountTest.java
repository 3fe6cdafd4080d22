/*
 * Checks the account flow as Unity sees it: device login, Facebook login and binding, cloud sync
 * choices, local storage, deletion and logout. Each test drives GarlaVelSDK through its public
 * calls and compares the messages logged under "Unity", in order, with the expected ones. Facebook
 * login is played out by reading the login activity the SDK started and then feeding it a result
 * through the shadow activity. Restarts are simulated by calling startApp again, or by reloading
 * YFStorageAgent after files have been removed.
 */
package com.garlavel.libmediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.common.android.social_network.SocialNetwork;
import com.common.android.social_network.SocialNetworkCenter;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.zenratra.auth.YFAuthAgent;
import com.zenratra.storage.YFStorageAgent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

public class AccountTest extends AppTest {

    /** Unity binds Facebook; the login activity answers with the given result. */
    private void bindFacebook(int resultCode, String facebookId) {
        // Binding must start the Facebook login screen with LoginManager's request code; the
        // returned intent carries "user_id" and a display name "Chef <id>".
        sdk.bindFacebookAccount();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, login.requestCode);
        shadowOf(activity).receiveResult(login.intent, resultCode,
                new Intent().putExtra("user_id", facebookId).putExtra("name", "Chef " + facebookId));
    }

    /**
     * Fails with an index error when no message has been sent yet, so call it only after an action
     * that reports to Unity.
     */
    private String lastUnity() {
        List<String> messages = unity();
        return messages.get(messages.size() - 1);
    }

    @Test
    public void loginCreatesADeviceAccountAndReusesItAfterARestart() throws Exception {
        // The first login creates an account and reports login success, followed by storage
        // success.
        sdk.login();
        String userid = sdk.getYiFanBid();
        assertEquals(List.of("Game.HandleLoginSuccess(" + userid + ")", "Game.HandleStorageSuccess()"), unity());

        // startApp here acts as a restart with fresh singletons but the same app files, so the
        // second login must reuse the stored userid.
        startApp();
        // The log is cleared so that only the second login's messages are compared.
        ShadowLog.clear();
        sdk.login();
        assertEquals(userid, sdk.getYiFanBid());
        assertEquals(List.of("Game.HandleLoginSuccess(" + userid + ")", "Game.HandleStorageSuccess()"), unity());
    }

    @Test
    public void facebookBindingBindsTheAccountAndSyncs() {
        // Before any login the account type is 0, and bindGoogleAccount alone changes it to 90002
        // without making the account social.
        assertEquals(0, sdk.getAccountType());
        sdk.bindGoogleAccount();
        assertEquals(90002, sdk.getAccountType());
        assertFalse(sdk.isSocialAccount());
        assertEquals("", sdk.getFBNickName());

        sdk.login();
        String userid = sdk.getYiFanBid();
        ShadowLog.clear();
        bindFacebook(Activity.RESULT_OK, "fb1");
        // Binding reports the Facebook login, a fresh login, storage success and finally binding
        // success, in that order.
        assertEquals(List.of("Game.HandleFBLoginSuccess(fb1)", "Game.HandleLoginSuccess(" + userid + ")",
                "Game.HandleStorageSuccess()", "Game.HandleBindingSuccess(" + userid + ")"), unity());
        assertTrue(sdk.isSocialAccount());
        assertEquals(90000, sdk.getAccountType());
        assertEquals("Chef fb1", sdk.getFBNickName());
        // After binding, the archive id is the userid followed by "0".
        assertEquals(userid + "0", sdk.getArchiveId());

        ShadowLog.clear();
        sdk.bindFacebookAccount();
        // With a token still valid, binding again reports success at once and starts no login
        // activity.
        assertNull("a live token needs no login screen", shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Game.HandleFBLoginSuccess(fb1)", unity().get(0));
    }

    @Test
    public void facebookLoginOrBindingFailures() {
        sdk.login();
        // This direct login starts its own login activity; the next line consumes that activity so
        // that bindFacebook reads the binding's activity instead.
        SocialNetworkCenter.instance().getNetWork(SocialNetwork.FACEBOOK).login();
        shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled binding result reports a login failure.
        bindFacebook(Activity.RESULT_CANCELED, null);
        assertEquals("Game.HandleLoginFailed()", lastUnity());

        // The token expired one millisecond ago, so binding has to open the login screen again.
        AccessToken.setCurrentAccessToken(new AccessToken("app", "fb1", System.currentTimeMillis() - 1));
        sdk.bindFacebookAccount();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        // Signing out before the login result arrives makes the binding fail, and the account is
        // no longer social.
        YFAuthAgent.signOut();
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("user_id", "fb1"));
        assertEquals("Game.HandleBindingFailed()", lastUnity());
        assertFalse(sdk.isSocialAccount());
    }

    @Test
    public void syncOffersTheNewerCopyAndSetStorageKeepsTheChoice() {
        // setStorage(0) with no synced copy still reports a save success, and nothing is uploaded.
        sdk.setStorage(0);
        assertEquals("without a synced copy nothing is uploaded", "Game.HandleStorageSaveSuccess()", lastUnity());
        sdk.login();
        bindFacebook(Activity.RESULT_OK, "fb1");
        sdk.setData("coins", "5");
        sdk.saveData();
        assertEquals("Game.HandleSaveSuccess()", lastUnity());

        sdk.setData("coins", "6");
        // Local coins are now 6 while the cloud holds 5, so login offers the choice and exposes
        // the remote copy.
        sdk.login();
        assertEquals("local newer", "Game.HandleStorageUpdate()", lastUnity());
        assertEquals("5", sdk.getRemoteData("coins"));
        // Choosing 0 keeps the local 6, empties the offered remote data and uploads 6, which the
        // later remote-newer step relies on.
        sdk.setStorage(0);
        assertEquals("Game.HandleStorageSaveSuccess()", lastUnity());
        assertEquals("", sdk.getRemoteData("coins"));

        // Deleting local.json and reloading storage leaves only the cloud copy, which is then
        // newer.
        new File(activity.getFilesDir(), "yf_storage/local.json").delete();
        YFStorageAgent.onApplicationCreated(RuntimeEnvironment.getApplication());
        sdk.login();
        assertEquals("remote newer", "Game.HandleStorageUpdate()", lastUnity());
        // Choosing 1 takes the remote copy, restoring coins 6; the next login finds both copies
        // equal.
        sdk.setStorage(1);
        assertEquals("6", sdk.getData("coins"));
        sdk.login();
        assertEquals("copies match", "Game.HandleStorageSuccess()", lastUnity());

        // The test expects setStorage(100) to leave no local coins.
        sdk.setStorage(100);
        assertEquals("", sdk.getData("coins"));
    }

    @Test
    public void anArchiveOfAnotherUserWithTheSameFacebookAccountIsOfferedOnce() {
        sdk.login();
        bindFacebook(Activity.RESULT_OK, "fb1");
        sdk.setData("coins", "7");
        sdk.saveData();
        // Logging out and then clearing local data makes the next login a different device
        // account.
        sdk.logoutNetWork();
        sdk.setStorage(100);

        sdk.login();
        // Binding the same Facebook id to the new account offers the earlier archive with coins 7.
        bindFacebook(Activity.RESULT_OK, "fb1");
        assertTrue(unity().contains("Game.HandleStorageUpdate()"));
        assertEquals("7", sdk.getRemoteData("coins"));
        sdk.setStorage(1);
        assertEquals("7", sdk.getData("coins"));
        assertEquals("1", sdk.getData("z9"));

        // Once the archive is taken, a later login reports plain storage success, so the offer
        // comes only once.
        sdk.login();
        assertEquals("Game.HandleStorageSuccess()", lastUnity());
    }

    @Test
    public void localDataRoundTripAndSaves() {
        // Without a user, saveData sends nothing to Unity.
        sdk.saveData();
        assertTrue("no save without a user", unity().isEmpty());
        sdk.setData("level", "12");
        assertEquals("12", sdk.getData("level"));
        assertEquals("", sdk.getData("missing"));
        // commitdata reports a save success even before any login.
        sdk.commitdata();
        assertEquals("Game.HandleSaveSuccess()", lastUnity());

        sdk.setData("level", "13");
        // storageExitApp must persist the unsaved value 13, because reloading the agent reads it
        // back.
        sdk.storageExitApp();
        YFStorageAgent.onApplicationCreated(RuntimeEnvironment.getApplication());
        assertEquals("13", sdk.getData("level"));
    }

    @Test
    public void deleteAllDataWithAndWithoutACloudCopy() {
        sdk.setData("coins", "1");
        // Deleting without a login succeeds and empties local data.
        sdk.deleteAllData();
        assertEquals("Game.HandleDeleteDataResult(success)", lastUnity());
        assertEquals("", sdk.getData("coins"));

        sdk.login();
        sdk.deleteAllData();
        // Logged in with no cloud copy, deletion still succeeds and keeps the current user.
        assertEquals("no cloud copy (734)", "Game.HandleDeleteDataResult(success)", lastUnity());
        assertEquals(sdk.getYiFanBid(), YFAuthAgent.getYfCurrentUser().getUserid());

        bindFacebook(Activity.RESULT_OK, "fb1");
        sdk.saveData();
        // With a bound account and an uploaded copy, deletion also clears the Facebook token and
        // signs the user out.
        sdk.deleteAllData();
        assertEquals("Game.HandleDeleteDataResult(success)", lastUnity());
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(YFAuthAgent.getYfCurrentUser());
    }

    @Test
    public void logoutClearsTheFacebookSession() {
        sdk.login();
        bindFacebook(Activity.RESULT_OK, "fb1");
        // Logout clears the Facebook token, reports success and leaves the userid empty.
        sdk.logoutNetWork();
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("Game.HandleLogoutSuccess()", lastUnity());
        assertEquals("", sdk.getYiFanBid());
    }
}
