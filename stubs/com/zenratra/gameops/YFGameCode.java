// Stand-in for the maker's game-code SDK and its server: the codes and their reward content come
// from codes.json beside this file; a code activated once is remembered in the app's preferences.
package com.zenratra.gameops;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class YFGameCode {
    private static JSONObject codes = new JSONObject();
    private static SharedPreferences activated;

    public static void init(Context context) {
        activated = context.getSharedPreferences("yf_gamecode", Context.MODE_PRIVATE);
        try (InputStream in = YFGameCode.class.getResourceAsStream("codes.json")) {
            codes = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("codes.json not readable", e);
        }
    }

    public static void query(String cdkey, GCQueryListener listener) {
        Object content = codes.opt(cdkey);
        if (content == null) {
            listener.onFailed(203, "unknown code " + cdkey);
        } else {
            listener.onCompleted(new GameCode(cdkey, content.toString()));
        }
    }

    public static void activate(String userid, String cdkey, GCActivateListener listener) {
        if (activated.contains(cdkey)) {
            listener.onError(cdkey, 201, "already activated by " + activated.getString(cdkey, ""));
        } else {
            activated.edit().putString(cdkey, userid).commit();
            listener.onCompleted(cdkey);
        }
    }
}
