// Stand-in for the maker's game-code SDK.
package com.zenratra.gameops;

public interface GCQueryListener {
    void onCompleted(GameCode code);

    void onFailed(int code, String message);
}
