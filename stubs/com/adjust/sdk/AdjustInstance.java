// Stand-in for the Adjust SDK: the adid is one id kept for the install.
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdjustInstance {
    Context context;

    public void getAdid(OnAdidReadListener listener) {
        SharedPreferences preferences = context.getSharedPreferences("adjust", Context.MODE_PRIVATE);
        String adid = preferences.getString("adid", null);
        if (adid == null) {
            // The adid is made on the device here; Adjust's servers assign real ones.
            adid = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("adid", adid).commit();
        }
        listener.onAdidRead(adid);
    }
}
