// Stand-in for the maker's data SDK.
package com.zenratra.sdk.dataacqu.listener;

public interface RegionCallback {
    void onRegSuccess(String region);

    void onRegFailed(String region);
}
