// Stand-in for the AppLovin MAX SDK: why a load failed.
package com.applovin.mediation;

public class MaxError {
    /**
     * The code and message are dropped here; MAX's error reports both.
     */
    public MaxError(int code, String message) {
    }
}
