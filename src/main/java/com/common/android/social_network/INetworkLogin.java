/*
 * Callbacks through which a social network login reports success with a user id, failure or
 * expiry.
 */
package com.common.android.social_network;

/**
 * Outcome of a social network login.
 */
public interface INetworkLogin {
    void loginSucess(String uid);

    void loginFailed();

    void loginExpired();
}
