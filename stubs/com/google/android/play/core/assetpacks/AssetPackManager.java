// Stand-in for Play asset delivery. Packs are served from the folder named by the system property
// "assetpacks.source" (one sub-folder per pack) and installed under
// <filesDir>/assetpacks/<pack>/<versionCode>/<versionCode>/assets; updates reach the listeners on the main looper.
// getPackStates answers with the last state reported for a pack, and fetch starts no second download of a
// pack that is pending, downloading or transferring.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetPackManager {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();
    private final Map<String, AssetPackState> lastStates = new HashMap<>();

    AssetPackManager(Context context) {
        this.context = context;
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    public AssetPackLocation getPackLocation(String pack) {
        File assets = installed(pack);
        return assets.isDirectory() ? new AssetPackLocation(assets.getAbsolutePath()) : null;
    }

    public Task<AssetPackStates> getPackStates(List<String> packs) {
        Map<String, AssetPackState> states = new HashMap<>();
        for (String pack : packs) {
            File source = source(pack);
            if (!source.isDirectory()) {
                return Task.forException(new IOException("unknown asset pack " + pack));
            }
            if (lastStates.containsKey(pack)) {
                states.put(pack, lastStates.get(pack));
                continue;
            }
            long total = size(source);
            boolean done = installed(pack).isDirectory();
            states.put(pack, new AssetPackState(pack, done ? AssetPackStatus.COMPLETED : AssetPackStatus.NOT_INSTALLED, done ? total : 0, total));
        }
        return Task.forResult(new AssetPackStates(states));
    }

    public Task<AssetPackStates> fetch(List<String> packs) {
        Task<AssetPackStates> states = getPackStates(packs);
        if (states.isSuccessful()) {
            for (String pack : packs) {
                AssetPackState state = states.getResult().packStates().get(pack);
                if (state.status() < AssetPackStatus.PENDING || state.status() > AssetPackStatus.TRANSFERRING) {
                    report(pack, AssetPackStatus.PENDING, 0, state.totalBytesToDownload());
                    // The whole copy runs later on the main looper and blocks it until done,
                    // whereas Play downloads the pack in the background.
                    mainHandler.post(() -> download(pack));
                }
            }
        }
        return states;
    }

    /**
     * Shows nothing and always answers RESULT_OK; Play shows a dialog and answers with the user's
     * choice.
     */
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        Log.i("AssetPackManager", "cellular data confirmation accepted");
        return Task.forResult(Activity.RESULT_OK);
    }

    private void download(String pack) {
        File source = source(pack);
        long total = size(source);
        File staging = new File(context.getFilesDir(), "assetpacks/.download/" + pack);
        try {
            copy(source, staging, pack, new long[]{0}, total);
            report(pack, AssetPackStatus.TRANSFERRING, total, total);
            File target = installed(pack);
            target.getParentFile().mkdirs();
            if (!staging.renameTo(target)) {
                throw new IOException("cannot move " + staging + " to " + target);
            }
            report(pack, AssetPackStatus.COMPLETED, total, total);
        } catch (IOException e) {
            Log.e("AssetPackManager", "download of " + pack + " failed: " + e);
            report(pack, AssetPackStatus.FAILED, 0, total);
        }
    }

    private void copy(File from, File to, String pack, long[] done, long total) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File child : from.listFiles()) {
                copy(child, new File(to, child.getName()), pack, done, total);
            }
            return;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done[0] += n;
            }
        }
        report(pack, AssetPackStatus.DOWNLOADING, done[0], total);
    }

    private void report(String pack, int status, long downloaded, long total) {
        AssetPackState state = new AssetPackState(pack, status, downloaded, total);
        lastStates.put(pack, state);
        for (AssetPackStateUpdateListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(state);
        }
    }

    private static File source(String pack) {
        return new File(System.getProperty("assetpacks.source", "assetpacks"), pack);
    }

    private File installed(String pack) {
        long versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            versionCode = 0;
        }
        return new File(context.getFilesDir(), "assetpacks/" + pack + "/" + versionCode + "/" + versionCode + "/assets");
    }

    private static long size(File file) {
        long total = file.isFile() ? file.length() : 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += size(child);
            }
        }
        return total;
    }
}
