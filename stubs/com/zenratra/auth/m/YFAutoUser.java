// Stand-in for the maker's account SDK: a device account with its archive and bound social account.
package com.zenratra.auth.m;

public class YFAutoUser extends YFUser {
    private final int archive_id;
    private final String saccount;
    private final SType stype;

    public YFAutoUser(String userid, int archive_id, String saccount, SType stype) {
        super(userid);
        this.archive_id = archive_id;
        this.saccount = saccount;
        this.stype = stype;
    }

    public int getArchive_id() {
        return archive_id;
    }

    public String getSaccount() {
        return saccount;
    }

    public SType getStype() {
        return stype;
    }

    @Override
    public String toString() {
        return "YFAutoUser{" + getUserid() + ", archive " + archive_id + ", " + stype + " " + saccount + "}";
    }
}
