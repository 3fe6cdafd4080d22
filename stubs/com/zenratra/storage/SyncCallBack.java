// Stand-in for the maker's cloud-save SDK: code 0 the copies match, 1 the remote is newer, 2 the local is newer.
package com.zenratra.storage;

import com.zenratra.storage.m.GameStorage;

public interface SyncCallBack {
    void onSyncSuccess(int code, GameStorage local, GameStorage remote);

    void onSyncFailed(int code, String message);
}
