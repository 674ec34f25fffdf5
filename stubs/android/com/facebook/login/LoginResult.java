// Stand-in for the Facebook SDK in this project (not the real library): what a successful
// sign-in hands to FacebookCallback.onSuccess.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
