// Stand-in for the Adjust SDK: third-party sharing settings as granular options.
package com.adjust.sdk;

import java.util.Map;
import java.util.TreeMap;

public class AdjustThirdPartySharing {
    final Map<String, String> granularOptions = new TreeMap<>();

    /**
     * isEnabled is ignored here, unlike Adjust, which records it.
     */
    public AdjustThirdPartySharing(Boolean isEnabled) {
    }

    public void addGranularOption(String partnerName, String key, String value) {
        granularOptions.put(partnerName + "." + key, value);
    }
}
