// Stand-in for the maker's cloud-save SDK.
package com.zenratra.storage;

public interface DestroyStorageCallBack {
    void onDestroyFailed(int code, String message);

    void onDestroySuccess();
}
