// Stand-in for the Facebook SDK: nothing to initialize here.
package com.facebook;

public class FacebookSdk {
    /**
     * Does nothing here; the Facebook SDK runs its full initialization.
     */
    public static void fullyInitialize() {
    }
}
