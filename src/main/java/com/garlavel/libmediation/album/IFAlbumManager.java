/*
 * Saves a decoded data-URL picture into the device's image collection through MediaStore and
 * reports the outcome to an IAlbumListener. When the storage permission has to be asked for, the
 * URL and listener are parked in fields until the activity passes the permission answer to
 * onRequestPermissionsResult, which then either saves or fails. save checks the URL's shape,
 * decodes the Base64 part, inserts an image row and writes the bytes into it. Every path ends in
 * exactly one onSucceed or onFailed call.
 */
package com.garlavel.libmediation.album;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stores a picture given as a data URL ("data:image/png;base64,...") in the device's picture
 * collection. From API 23 to 28 the storage permission is asked for first; below 23 it is granted at install.
 */
public class IFAlbumManager {

    private static final int REQUEST_WRITE_STORAGE = 0x1a1b;
    private static IFAlbumManager mSigleInstance = null;
    private Activity mActivity;
    /**
     * Only one request is held while the permission dialog is open, so a second request made
     * before the answer replaces the first.
     */
    private String pendingDataURL;
    private IAlbumListener pendingListener;

    /**
     * The shared instance is rebound to the latest activity on every call; permission requests and
     * content writes use that activity.
     */
    public static synchronized IFAlbumManager getInstance(Activity activity) {
        if (mSigleInstance == null) {
            mSigleInstance = new IFAlbumManager();
        }
        mSigleInstance.mActivity = activity;
        return mSigleInstance;
    }

    public void saveToAlbum(String dataURL, IAlbumListener listener) {
        // From API 29, MediaStore inserts need no storage permission, so the permission check runs
        // only on API 23 to 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && mActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingDataURL = dataURL;
            pendingListener = listener;
            mActivity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            return;
        }
        save(dataURL, listener);
    }

    /**
     * The host must pass permission results in here. Other request codes, and answers that arrive
     * when nothing is pending, are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_WRITE_STORAGE || pendingListener == null) {
            return;
        }
        IAlbumListener listener = pendingListener;
        // Clearing the listener before acting means that a repeated answer to the same request
        // does nothing.
        pendingListener = null;
        // An empty grantResults, as when the dialog is dismissed, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            save(pendingDataURL, listener);
        } else {
            listener.onFailed();
        }
    }

    private void save(String dataURL, IAlbumListener listener) {
        // A null URL gives comma -1, so the check below stops before startsWith would dereference
        // it.
        int comma = dataURL == null ? -1 : dataURL.indexOf(',');
        // The part before the comma must end in ";base64": "data:image/png;base64,..." passes,
        // while "data:image/png,..." fails.
        if (comma < 0 || !dataURL.startsWith("data:image/") || !dataURL.substring(0, comma).endsWith(";base64")) {
            listener.onFailed();
            return;
        }
        // The MIME type runs up to the first ';', which the check above places before the comma,
        // so "data:image/jpeg;base64,..." gives "image/jpeg".
        String mimeType = dataURL.substring("data:".length(), dataURL.indexOf(';'));
        try {
            // Malformed Base64 throws IllegalArgumentException, which is caught below and reported
            // as a failure.
            byte[] picture = Base64.decode(dataURL.substring(comma + 1), Base64.DEFAULT);
            // A URL with nothing after the comma, such as "data:image/png;base64,", decodes to
            // zero bytes and fails here.
            if (picture.length == 0) {
                listener.onFailed();
                return;
            }
            ContentValues values = new ContentValues();
            // The extension comes from the subtype: "image/png" at millis 123 gives the name
            // "IMG_123.png".
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + "." + mimeType.substring("image/".length()));
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            // RELATIVE_PATH exists only from API 29, so older devices leave it out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            }
            ContentResolver resolver = mActivity.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // insert returns null when no row was created, and that case is reported as a failure.
            if (uri == null) {
                listener.onFailed();
                return;
            }
            // try-with-resources closes the stream even when write throws; the IOException then
            // reaches the catch below.
            try (OutputStream out = resolver.openOutputStream(uri)) {
                out.write(picture);
            }
            listener.onSucceed();
        } catch (IllegalArgumentException | IOException e) {
            listener.onFailed();
        }
    }
}
