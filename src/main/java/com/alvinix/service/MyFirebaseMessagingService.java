/*
 * Turns each incoming Firebase message into a local notification that opens NotificationsActivity.
 * onMessageReceived treats the notification payload and the data payload separately, so a message
 * carrying both produces two notifications. Each branch packs title, body, icon and timestamp into
 * a JSONObject. showJsonNotification or showPushNotification unpacks it into intent extras and
 * passes them to showNotification, which sets task flags and hands off to NotificationHelper. The
 * notifier and notificationIntent fields are overwritten on every call and carry nothing between
 * messages.
 */
package com.alvinix.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alvinix.R;
import com.alvinix.activity.NotificationsActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConstants;
import unnamed.Logger;
import unnamed.NotificationHelper;
import unnamed.SessionStore;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    private NotificationHelper notifier;
    Intent notificationIntent;
    private SessionStore session;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (AppConstants.isEnabled) Log.e(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage == null) return;

        notifier = new NotificationHelper(getApplicationContext());
        session = new SessionStore(getApplicationContext());

        // Check if message contains a notification payload
        if (remoteMessage.getNotification() != null) {
            if (AppConstants.isEnabled)
                Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            try {
                // The pattern uses hh, a 12-hour hour with no AM/PM marker, so 13:05:09 and
                // 01:05:09 both format as "01:05:09".
                String timestamp = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
                        .format(Calendar.getInstance().getTime());
                // Notification payloads always get the app name as their title, whatever title was
                // sent, and an empty icon.
                String title = getApplicationContext().getResources().getString(R.string.app_name);
                String message = remoteMessage.getNotification().getBody();
                JSONObject notification = new JSONObject();
                notification.put("title", title);
                notification.put("body", message);
                notification.put("icon", "");
                notification.put("timestamp", timestamp);
                showJsonNotification(notification);
            } catch (JSONException e) {
                if (AppConstants.isEnabled)
                    Log.e(TAG, "Json Exception: " + e.getMessage());
            } catch (Exception e) {
                if (AppConstants.isEnabled)
                    Log.e(TAG, "Exception: " + e.getMessage());
            }
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            if (AppConstants.isEnabled)
                Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());
            try {
                String timestamp = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
                        .format(Calendar.getInstance().getTime());
                // Map lookups give null for absent keys, and JSONObject.put with a null value
                // stores nothing. A data message lacking title or body therefore reaches
                // showPushNotification without that key, where getString throws and no
                // notification is shown.
                String title = remoteMessage.getData().get("title");
                String message = remoteMessage.getData().get("body");
                String imageUrl = remoteMessage.getData().get("icon");
                JSONObject push = new JSONObject();
                push.put("title", title);
                push.put("body", message);
                // Icon falls back to an empty string, so its later getString succeeds when the
                // sender omits it.
                push.put("icon", imageUrl != null ? imageUrl : "");
                push.put("timestamp", timestamp);
                showPushNotification(push);
            } catch (Exception e) {
                if (AppConstants.isEnabled)
                    Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    /*** Show notification built from a data payload*/
    private void showPushNotification(JSONObject message) {

        if (AppConstants.isEnabled)
            Log.e(TAG, "push json: " + message.toString());
        try {
            // Copies the object through its string form; getString throws JSONException on a
            // missing key, which lands in the catch below.
            JSONObject data = new JSONObject(message.toString());
            String title = data.getString("title");
            String text = data.getString("body");
            String icon = data.getString("icon");
            String timestamp = data.getString("timestamp");
            if (AppConstants.isEnabled) Log.e(TAG, "title: " + title);
            if (AppConstants.isEnabled) Log.e(TAG, "body: " + text);
            if (AppConstants.isEnabled) Log.e(TAG, "icon: " + icon);
            if (AppConstants.isEnabled) Log.e(TAG, "timestamp: " + timestamp);

            notificationIntent = new Intent(getApplicationContext(), NotificationsActivity.class);
            notificationIntent.putExtra("title", title);
            notificationIntent.putExtra("body", text);
            // The timestamp travels under the extra name "time", not "timestamp"; whatever reads
            // this intent must use these four names.
            notificationIntent.putExtra("time", timestamp);
            notificationIntent.putExtra("icon", icon);
            if (notificationIntent != null) {
                showNotification(getApplicationContext(), title, text, timestamp, notificationIntent);
            }

        } catch (Exception e) {
            // Failures are printed, passed to Logger and swallowed, so that message simply gets no
            // notification.
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }


    /*** Show notification built from a notification payload*/
    private void showJsonNotification(JSONObject message) {

        try {
            // The caller always supplies title, icon and timestamp here; only a null body from the
            // notification payload can leave a key out and send control to the catch.
            JSONObject data = new JSONObject(message.toString());
            String title = data.getString("title");
            String text = data.getString("body");
            String icon = data.getString("icon");
            String timestamp = data.getString("timestamp");
            if (AppConstants.isEnabled) Log.e(TAG, "title: " + title);
            if (AppConstants.isEnabled) Log.e(TAG, "body: " + text);
            if (AppConstants.isEnabled) Log.e(TAG, "icon: " + icon);
            if (AppConstants.isEnabled) Log.e(TAG, "timestamp: " + timestamp);

            notificationIntent = new Intent(getApplicationContext(), NotificationsActivity.class);
            notificationIntent.putExtra("title", title);
            notificationIntent.putExtra("body", text);
            notificationIntent.putExtra("time", timestamp);
            notificationIntent.putExtra("icon", icon);
            if (notificationIntent != null) {
                showNotification(getApplicationContext(), title, text, timestamp, notificationIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    /**
     * Showing notification that opens the given intent in a new task
     */
    private void showNotification(Context context, String title, String message,
                                  String timeStamp, Intent intent) {
        // A fresh helper is built for each notification, replacing the one created in
        // onMessageReceived.
        notifier = new NotificationHelper(context);
        // NEW_TASK is required to start an activity from a service context; combined with
        // CLEAR_TASK it clears any existing task so NotificationsActivity becomes its root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notifier.showNotification(title, message, timeStamp, intent);
    }

}
