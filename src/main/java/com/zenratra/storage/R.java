package com.zenratra.storage;

public final class R {


    private R() {
    }

    /** @noinspection ALL*/
    public static final class string {
        public static final int app_name = 0x7f12008b;

        private string() {
        }
    }

}
