// Stand-in for the Facebook SDK in this project (not the real library): app events are not
// reported anywhere, so activating the app does nothing.
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
