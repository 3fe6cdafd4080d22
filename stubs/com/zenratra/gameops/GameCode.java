// Stand-in for the maker's game-code SDK: a code and its reward content.
package com.zenratra.gameops;

public class GameCode {
    public String cdkey;
    private final String content;

    GameCode(String cdkey, String content) {
        this.cdkey = cdkey;
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
