// Stand-in for the Facebook SDK in this project (not the real library): there is no Facebook
// service to set up here, so initialising does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
