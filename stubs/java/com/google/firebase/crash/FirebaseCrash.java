// Stands in for Firebase's com.google.firebase.crash.FirebaseCrash: writes the crash log and reports to the device log.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";
    private static boolean enabled = true;

    public static void setCrashCollectionEnabled(boolean enable) {
        enabled = enable;
    }

    public static void log(String message) {
        if (enabled) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    public static void report(Throwable throwable) {
        if (enabled) {
            Log.e(TAG, "report", throwable);
        }
    }
}
