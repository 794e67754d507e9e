/*
 * Handles Firebase token refresh: onTokenRefresh reads the new instance-ID token and saves it in
 * two places, the private "ah_firebase" preferences under "regId" and SessionStore. It logs the
 * token when AppConstants.isEnabled is set, then sends an in-process "registrationComplete"
 * broadcast with the token as the "token" extra. Saving comes before the broadcast, so a receiver
 * that reads the saved value finds the new token.
 */
package com.alvinix.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import unnamed.AppConstants;
import unnamed.SessionStore;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Saving reg id to shared preferences
        storeRegistrationId(refreshedToken);

        // Log the reg id
        logRegistrationToken(refreshedToken);

        // Notify UI that registration has completed
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void logRegistrationToken(String regId) {
        if (AppConstants.isEnabled) Log.e(TAG, "sendRegistrationToServer: " + regId);
    }

    private void storeRegistrationId(String regId) {
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", regId);
        // commit() writes synchronously, so the token is on disk before the broadcast is sent.
        editor.commit();

        new SessionStore(getApplicationContext()).setRegistrationId(regId);
    }

}
