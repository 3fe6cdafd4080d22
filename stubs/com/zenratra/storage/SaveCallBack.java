// Stand-in for the maker's cloud-save SDK.
package com.zenratra.storage;

public interface SaveCallBack {
    void onSavedSuccess();

    void onSavedFailed(int code, String message);
}
