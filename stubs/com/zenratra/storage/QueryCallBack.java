// Stand-in for the maker's cloud-save SDK.
package com.zenratra.storage;

import com.zenratra.storage.m.GameStorage;

public interface QueryCallBack {
    void onQueryFinished(GameStorage storage);

    void onQueryFailed(int code, String message);
}
