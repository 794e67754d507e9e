/*
 * Application subclass that enables AppCompat vector drawables from resources at class load and
 * stores the running Application in a static field on creation.
 */
package com.alvinix.network;

import android.support.v7.app.AppCompatDelegate;
import android.app.Application;


public class AppController extends Application {

    public static final String TAG = AppController.class .getSimpleName();
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private static AppController instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

    }


}
