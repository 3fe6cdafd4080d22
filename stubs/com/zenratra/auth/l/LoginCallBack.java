// Stand-in for the maker's account SDK.
package com.zenratra.auth.l;

public interface LoginCallBack {
    void onSuccess();

    void onFailed(int code, String message);
}
