// Stand-in for the Facebook SDK in this project (not the real library): no Facebook session is
// kept after a sign-in, so logging out has nothing to close.
package com.facebook.login;

public final class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
