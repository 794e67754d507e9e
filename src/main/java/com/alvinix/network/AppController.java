package com.alvinix.network;

import android.app.Application;

import unnamed.AppConfig;

public class AppController extends Application {

    public static final String TAG = AppController.class .getSimpleName();
    static {
        AppConfig.setCompatVectorFromResourcesEnabled(true);
    }

    private static AppController instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

    }


}
