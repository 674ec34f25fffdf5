// Stand-in for the Facebook SDK in this project (not the real library): the token that a
// sign-in hands to the app, which sends it to the server to log the member in.
package com.facebook;

public final class AccessToken {

    /** The token of the stand-in's one account; the server replacement maps it to a member. */
    public static final String STAND_IN_TOKEN = "facebook-stand-in-token";

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
