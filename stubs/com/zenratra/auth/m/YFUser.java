// Stand-in for the maker's account SDK: a user id.
package com.zenratra.auth.m;

public class YFUser {
    private final String userid;

    public YFUser(String userid) {
        this.userid = userid;
    }

    public String getUserid() {
        return userid;
    }
}
