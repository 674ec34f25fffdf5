/*
 * Application subclass that keeps a static application context for code without a Context of its
 * own, such as MainActivity.getData. It also initializes the Facebook SDK and app-event logging.
 * Activity lifecycle callbacks track whether MainActivity is in the foreground, exposed through
 * getisActive. MultiDex is installed when the base context attaches.
 */
package com.lanrivan.medco;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class MyApplication extends MultiDexApplication {
    /**
     * Set in onCreate; getAppContext returns null before then.
     */
    private static Context context;
    /**
     * True from MainActivity's create, start or resume until its pause, stop or destroy, so a
     * paused MainActivity counts as inactive. Callbacks for other activities are ignored.
     */
    private static Boolean isActive=false;
    public void onCreate() {
            super.onCreate();
            context=getApplicationContext();

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // Registered once for the life of the process, so every activity's transitions pass
        // through these callbacks.
        this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    if(activity instanceof MainActivity)isActive=true;
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    if(activity instanceof MainActivity)isActive=true;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if(activity instanceof MainActivity)isActive=true;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if(activity instanceof MainActivity)isActive=false;
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if(activity instanceof MainActivity)isActive=false;
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if(activity instanceof MainActivity)isActive=false;

                }
            });

        }

        public static Context getAppContext() {
            return context;
        }
        /**
         * Unboxes the Boolean field, which starts false.
         */
        public static boolean getisActive()  {return isActive ;}

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so extra dex files are installed before
        // application code uses their classes.
        MultiDex.install(this);
    }
}
