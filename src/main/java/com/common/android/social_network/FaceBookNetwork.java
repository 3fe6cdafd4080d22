/*
 * Wraps the Facebook login SDK behind the SocialNetwork interface. Both login variants register a
 * result callback on a lazily created CallbackManager. They then either report the current
 * unexpired access token at once or start the read-permission login flow on the Activity. That
 * flow's result arrives only when the host forwards onActivityResult here, which hands it to the
 * same CallbackManager. Success reports the Facebook user id, while cancel and error both report
 * loginFailed.
 */
package com.common.android.social_network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FaceBookNetwork extends SocialNetwork {
    public String TAG = "FaceBookNetwork";
    /**
     * Created on the first login call and reused afterwards, so onActivityResult does nothing
     * until some login has run.
     */
    private CallbackManager callbackManager = null;

    public FaceBookNetwork(Context context) {
        super(context);
        TAG = getClass().getName();
        // Runs in the constructor so the SDK is ready before any login reads the access token or
        // starts the flow.
        FacebookSdk.fullyInitialize();
    }

    @Override
    public void login() {
        // Each login call registers its own receiver, so the result goes to the latest caller.
        if (callbackManager == null) {
            callbackManager = com.facebook.CallbackManager.Factory.create();
        }
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        loginResult.getAccessToken().getApplicationId();
                        if (networkLoginListener != null) {
                            // Reports the user id of the new token to the listener set through
                            // setNetworkLoginListtenr; with no listener the result is dropped.
                            networkLoginListener.loginSucess(loginResult.getAccessToken().getUserId());
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.e(TAG, "登录取消");
                        if (networkLoginListener != null) {
                            networkLoginListener.loginFailed();
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e(TAG, "登录错误" + exception.toString());
                        if (networkLoginListener != null) {
                            networkLoginListener.loginFailed();
                        }
                    }
                });

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A cached token counts as logged in only while it has not expired; in that case the
        // callback stays registered but no login flow starts.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

        if (isLoggedIn) {
            if (networkLoginListener != null) {
                networkLoginListener.loginSucess(accessToken.getUserId());
            }
        } else {
            // mContext must be an Activity here, or the cast throws ClassCastException; this
            // variant asks for email as well as public_profile.
            LoginManager.getInstance().logInWithReadPermissions(
                    (Activity) mContext, Arrays.asList("email", "public_profile"));
        }
    }

    @Override
    public void login(final INetworkLogin loginCallBack) {
        // A null callback falls back to the listener-based login instead of being dereferenced.
        if (loginCallBack == null) {
            login();
            return;
        }
        if (callbackManager == null) {
            callbackManager = com.facebook.CallbackManager.Factory.create();
        }
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        loginCallBack.loginSucess(loginResult.getAccessToken().getUserId());
                    }

                    @Override
                    public void onCancel() {
                        loginCallBack.loginFailed();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e(TAG, "登录错误");
                        loginCallBack.loginFailed();
                    }
                });

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

        if (isLoggedIn) {
            loginCallBack.loginSucess(accessToken.getUserId());
        } else {
            // Unlike the listener variant, this one requests only public_profile.
            LoginManager.getInstance().logInWithReadPermissions(
                    (Activity) mContext, Arrays.asList("public_profile"));
        }
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void share(String url, String title, String desc, String image) {

    }

    @Override
    public void shareWithImage(String localPath) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding the result lets the registered FacebookCallback fire; before any login the
        // manager is null and the result is ignored.
        if (this.callbackManager != null) {
            this.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    /**
     * Returns an empty string when the SDK has no current profile, so callers never get null.
     */
    public String getFBUserNickName() {
        Profile profile = Profile.getCurrentProfile();
        if (profile != null) {
            return profile.getName();
        }
        return "";
    }
}
