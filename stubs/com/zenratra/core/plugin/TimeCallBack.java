// Stand-in for the maker's SDK core.
package com.zenratra.core.plugin;

public interface TimeCallBack {
    void onFail(int code, String message);

    void onSuccess(String time);
}
