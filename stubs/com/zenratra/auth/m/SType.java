// Stand-in for the maker's account SDK: the social account types.
package com.zenratra.auth.m;

public enum SType {
    FACEBOOK("facebook"),
    GOOGLE("google");

    private final String name;

    SType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
