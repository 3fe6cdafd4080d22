// Stand-in for the maker's game-code SDK.
package com.zenratra.gameops;

public interface GCActivateListener {
    void onCompleted(String cdkey);

    void onError(String cdkey, int status, String message);
}
