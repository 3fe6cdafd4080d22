/*
 * Gives the distribution channel from the manifest meta-data, or "" when none is set.
 */
package com.garlavel.libmediation.analytics;

import android.content.Context;

import com.garlavel.libmediation.Utils;

public class IFAnalyticsInfo {

    /** The channel name from the manifest meta-data "CHANNEL". */
    public static String getChannel(Context context) {
        return Utils.getMetaData(context, "CHANNEL");
    }
}
