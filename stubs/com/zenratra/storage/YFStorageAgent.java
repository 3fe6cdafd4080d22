// Stand-in for the maker's cloud-save SDK and its server, in the app's files: a local copy
// (yf_storage/local.json) and one remote copy per user and archive (yf_storage/remote/<userid>-<archive>.json),
// each remote copy tagged with the social account of the user that uploaded it.
package com.zenratra.storage;

import android.app.Application;
import android.util.Log;

import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.m.SType;
import com.zenratra.auth.m.YFAutoUser;
import com.zenratra.storage.m.GameStorage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class YFStorageAgent {
    private static File localFile;
    private static File remoteDir;
    private static GameStorage local;
    private static boolean cloudArchive;

    public static void onApplicationCreated(Application application) {
        File dir = new File(application.getFilesDir(), "yf_storage");
        localFile = new File(dir, "local.json");
        remoteDir = new File(dir, "remote");
        remoteDir.mkdirs();
        local = read(localFile);
        if (local == null) {
            local = new GameStorage();
        }
    }

    public static void openCloudArchive(boolean open) {
        cloudArchive = open;
    }

    public static void set(String key, String value) {
        local.putArchive(key, value);
    }

    public static String getStringValue(String key) {
        return local.getStringValue(key);
    }

    public static void save(SaveCallBack callBack) {
        YFAutoUser user = YFAuthAgent.getYfCurrentUser();
        try {
            write(localFile, local, null);
            if (cloudArchive && user != null) {
                write(remoteFile(user.getUserid(), user.getArchive_id()), local, user);
            }
            callBack.onSavedSuccess();
        } catch (IOException | JSONException e) {
            callBack.onSavedFailed(500, e.toString());
        }
    }

    public static void exitApp() {
        try {
            write(localFile, local, null);
        } catch (IOException | JSONException e) {
            Log.e("YFStorageAgent", "exitApp: local copy not written " + e);
        }
    }

    public static void syncCompareStorage(SyncCallBack callBack) {
        YFAutoUser user = YFAuthAgent.getYfCurrentUser();
        if (user == null) {
            callBack.onSyncFailed(401, "no user");
            return;
        }
        GameStorage remote = read(remoteFile(user.getUserid(), user.getArchive_id()));
        int code = remote == null || remote.sameValues(local) ? 0 : remote.getTime() > local.getTime() ? 1 : 2;
        callBack.onSyncSuccess(code, local, remote);
    }

    /** The newest archive uploaded under this social account by another user id, or null. */
    public static void fetArcBysaccount(SType type, String saccount, QueryCallBack callBack) {
        YFAutoUser user = YFAuthAgent.getYfCurrentUser();
        if (user == null || saccount == null || saccount.isEmpty()) {
            callBack.onQueryFailed(400, "no social account");
            return;
        }
        GameStorage found = null;
        for (File file : remoteDir.listFiles()) {
            JSONObject archive = readJson(file);
            if (archive != null && saccount.equals(archive.optString("saccount")) && type.name().equals(archive.optString("stype"))
                    && !user.getUserid().equals(archive.optString("userid"))) {
                GameStorage storage = read(file);
                if (found == null || storage.getTime() > found.getTime()) {
                    found = storage;
                }
            }
        }
        callBack.onQueryFinished(found);
    }

    public static void setStorage(GameStorage storage, SaveCallBack callBack) {
        YFAutoUser user = YFAuthAgent.getYfCurrentUser();
        local = storage;
        try {
            write(localFile, storage, null);
            if (user != null) {
                write(remoteFile(user.getUserid(), user.getArchive_id()), storage, user);
            }
            callBack.onSavedSuccess();
        } catch (IOException | JSONException e) {
            callBack.onSavedFailed(500, e.toString());
        }
    }

    public static void destroy(String userid, int archiveId, DestroyStorageCallBack callBack) {
        File file = remoteFile(userid, archiveId);
        if (!file.exists()) {
            callBack.onDestroyFailed(734, "no storage for " + userid);
        } else if (file.delete()) {
            callBack.onDestroySuccess();
        } else {
            callBack.onDestroyFailed(500, "cannot delete " + file);
        }
    }

    private static File remoteFile(String userid, int archiveId) {
        return new File(remoteDir, userid + "-" + archiveId + ".json");
    }

    private static void write(File file, GameStorage storage, YFAutoUser owner) throws IOException, JSONException {
        JSONObject json = new JSONObject().put("time", storage.getTime()).put("values", storage.values());
        if (owner != null) {
            json.put("userid", owner.getUserid()).put("saccount", owner.getSaccount())
                    .put("stype", owner.getStype() == null ? null : owner.getStype().name());
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static GameStorage read(File file) {
        JSONObject json = readJson(file);
        return json == null ? null : new GameStorage(json.optJSONObject("values"), json.optLong("time"));
    }

    private static JSONObject readJson(File file) {
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
