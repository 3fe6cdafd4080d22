// Stand-in for the maker's account SDK and its server: the current user is kept in the app's
// preferences, so a restart finds it.
package com.zenratra.auth;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenratra.auth.l.AuthUserCallBack;
import com.zenratra.auth.l.LoginCallBack;
import com.zenratra.auth.m.SType;
import com.zenratra.auth.m.YFAutoUser;
import com.zenratra.auth.m.YFUser;

import java.util.UUID;

public class YFAuthAgent {
    private static SharedPreferences preferences;

    public static void setInLand(boolean inLand) {
        Log.i("YFAuthAgent", "inLand " + inLand);
    }

    public static void onApploctionCreated(Application application) {
        preferences = application.getSharedPreferences("yf_auth", Context.MODE_PRIVATE);
    }

    public static YFAutoUser getYfCurrentUser() {
        String userid = preferences.getString("userid", null);
        if (userid == null) {
            return null;
        }
        String stype = preferences.getString("stype", null);
        return new YFAutoUser(userid, preferences.getInt("archive_id", 0), preferences.getString("saccount", null),
                stype == null ? null : SType.valueOf(stype));
    }

    public static YFUser getCurrentUser() {
        return getYfCurrentUser();
    }

    public static void loginWithUserid(String userid, LoginCallBack callBack) {
        YFAutoUser user = getYfCurrentUser();
        if (user != null && user.getUserid().equals(userid)) {
            callBack.onSuccess();
        } else {
            callBack.onFailed(404, "unknown user " + userid);
        }
    }

    public static void createUserid(String adid, String geo, AuthUserCallBack callBack) {
        YFAutoUser user = new YFAutoUser(UUID.randomUUID().toString().replace("-", ""), 0, null, null);
        store(user);
        callBack.onSuccess(user);
    }

    public static void registWithSocial(String adid, String userid, int archiveId, String token, SType type,
                                        String saccount, String geo, AuthUserCallBack callBack) {
        YFAutoUser user = getYfCurrentUser();
        if (user == null || !user.getUserid().equals(userid) || saccount == null || saccount.isEmpty()) {
            callBack.onFailed(404, "cannot bind " + saccount + " to " + userid);
            return;
        }
        YFAutoUser bound = new YFAutoUser(userid, archiveId, saccount, type);
        store(bound);
        callBack.onSuccess(bound);
    }

    public static void signOut() {
        preferences.edit().clear().commit();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static void store(YFAutoUser user) {
        preferences.edit()
                .putString("userid", user.getUserid())
                .putInt("archive_id", user.getArchive_id())
                .putString("saccount", user.getSaccount())
                .putString("stype", user.getStype() == null ? null : user.getStype().name())
                .commit();
    }
}
