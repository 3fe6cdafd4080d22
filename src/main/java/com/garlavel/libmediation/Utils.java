/*
 * Helpers that read the app's own manifest meta-data.
 */
package com.garlavel.libmediation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Utils {

    /**
     * The application's manifest meta-data value as a string, "" when the key is absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            // GET_META_DATA is required; without it the returned metaData is null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                // String.valueOf turns values that are not strings into text, so an integer 5 in
                // the manifest comes back as "5".
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup only prints the trace and falls through to "".
            e.printStackTrace();
        }
        return "";
    }
}
