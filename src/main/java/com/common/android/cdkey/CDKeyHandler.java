/*
 * Redeems an activity redemption code and reports the outcome to Unity as JSON. VerifyCDKey
 * queries the code. On success the query listener stores the returned GameCode in verifyingCodes
 * under its cdkey and activates it for the current user. The activation listener then looks up
 * that entry and sends its content to HandleCDKEYSuccess. Query and activation failures both end
 * in onVerifyFailed.
 */
package com.common.android.cdkey;

import android.content.Context;
import android.util.Log;

import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.m.YFUser;
import com.zenratra.gameops.GCActivateListener;
import com.zenratra.gameops.GCQueryListener;
import com.zenratra.gameops.GameCode;
import com.zenratra.gameops.YFGameCode;
import com.garlavel.libmediation.bridge.Android2Unity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class CDKeyHandler {

    private final Map<String, GameCode> verifyingCodes = new HashMap<>();

    private Context context;

    public CDKeyHandler(Context _context) {
        this.context = _context;
    }

    //活动兑奖码验证
    public void VerifyCDKey(String code) {
        YFGameCode.query(code, defaultQueryListener);
    }

    /**
     * 默认的查询
     */
    GCQueryListener defaultQueryListener = new GCQueryListener() {

        public void onCompleted(GameCode s) {
            YFUser user = YFAuthAgent.getCurrentUser();
            // With no signed-in user, the activation goes out with an empty user id rather than
            // being skipped.
            String userid = "";
            if(user != null){
                userid = user.getUserid();
            }
            // Kept by code so the activation callback can read this code's reward content.
            verifyingCodes.put(s.cdkey, s);
            YFGameCode.activate(userid, s.cdkey, activateListener);
        }

        public void onFailed(int code, String message) {
            onVerifyFailed(message, code);
        }
    };

    /**
     * 激活监听器
     */
    GCActivateListener activateListener = new GCActivateListener() {

        public void onCompleted(String cdkey) {
            onVerifySuccess(cdkey,verifyingCodes.get(cdkey).getContent());
        }

        public void onError(String cdkey,int status, String message) {
            onVerifyFailed(cdkey,status);
        }
    };

    /**
     * Maps the service status to the code Unity receives: 201 becomes 6002, 203 becomes 6003, and
     * any other value, e.g. 500, becomes 9000. If building the JSON throws, the stack trace is
     * printed and nothing is sent.
     */
    public void onVerifyFailed(String cdkey,int errorCode) {
        int unityErrorCode = 9000;
        if(errorCode==201){
            unityErrorCode = 6002;
        }else if(errorCode==203){
            unityErrorCode = 6003;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("cdkey", cdkey);
            json.put("errorCode", unityErrorCode);
            Android2Unity.instance().callUnity3D("HandleCDKeyFailed",json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onVerifySuccess(String cdkey,String content) {
        try {
            JSONObject json = new JSONObject();
            // content must be a JSON object string; if parsing throws, the catch prints it and
            // Unity gets no success call.
            JSONObject jsonChild = new JSONObject(content);
            json.put("cdkey", cdkey);
            json.put("type", jsonChild);
            Log.i("--->","json "+json.toString());
            Android2Unity.instance().callUnity3D("HandleCDKEYSuccess",json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
