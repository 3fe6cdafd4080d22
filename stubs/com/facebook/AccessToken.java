// Stand-in for the Facebook SDK: the signed-in user's token, valid for 60 days.
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String applicationId;
    private final String userId;
    private final long expires;

    public AccessToken(String applicationId, String userId, long expires) {
        this.applicationId = applicationId;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        // Only held in memory here; the Facebook SDK also stores the token and notifies trackers.
        current = token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }
}
