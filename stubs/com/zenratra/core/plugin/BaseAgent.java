// Stand-in for the maker's SDK core: region and consent from the device locale (UMP's numbers:
// 2 required in the EEA and the UK, 1 not required elsewhere), and the time from this device's clock.
package com.zenratra.core.plugin;

import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BaseAgent {
    private static final List<String> EEA = Arrays.asList("at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr",
            "de", "gr", "hu", "ie", "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se", "is", "li", "no");

    public static String getGeo() {
        return Locale.getDefault().getCountry().toLowerCase(Locale.ROOT);
    }

    public static int isEu() {
        return EEA.contains(getGeo()) ? 1 : 0;
    }

    public static int getConsentStatus() {
        return isEu() == 1 || getGeo().equals("gb") ? 2 : 1;
    }

    public static void setTagForUnderAgeOfConsent(boolean underAge) {
        Log.i("BaseAgent", "tagForUnderAgeOfConsent " + underAge);
    }

    public static void autoShowPolicy(boolean show) {
        Log.i("BaseAgent", "autoShowPolicy " + show);
    }

    public static void onlyShowUmp(boolean only) {
        Log.i("BaseAgent", "onlyShowUmp " + only);
    }

    public static void setUmpListener(UmpListener listener) {
        listener.onConsentInfoUpdateSuccess();
    }

    public static void getTime(TimeCallBack callBack) {
        callBack.onSuccess(String.valueOf(System.currentTimeMillis() / 1000));
    }
}
