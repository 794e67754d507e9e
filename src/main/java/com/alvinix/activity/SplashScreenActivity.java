/*
 * Gates entry to the app on network connectivity, keeping a full-screen splash up until a
 * connection exists and then handing off to SplashActivity. onCreate schedules a one-shot
 * NetworkCheckTask on checkTimer. The task hops to the UI thread and either navigates at once, or
 * reveals the offline view and starts a two-second retry loop on retryTimer. retryConnection is
 * the only path that navigates, and it is reached from the first check, from each retry tick and
 * from the refresh button. Back presses cancel retryTimer so no retry can navigate after the
 * activity finishes.
 */
package com.alvinix.activity;

import android.support.v7.app.AppCompatDelegate;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvinix.R;
import com.alvinix.splash.SplashActivity;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppConstants;
import com.android.volley.VolleyLog;
import android.app.AlertDialog;
import unnamed.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.firebase.crash.FirebaseCrash;

public class SplashScreenActivity extends Activity {

    /**
     * Tag written through Logger.log before each logged exception.
     */
    private static final String TAG = SplashScreenActivity.class.getSimpleName();
    /**
     * Set to this activity in onCreate; used as the Context for the SplashActivity Intent and cast
     * back to Activity for the transition.
     */
    private Context context;

    /**
     * Created with the instance and shared: startPeriodicRetry schedules on it, while
     * retryConnection and onBackPressed cancel it. A java.util.Timer accepts no new tasks once
     * cancelled.
     */
    private Timer retryTimer = new Timer();
    private RelativeLayout noNetView;
    private TextView settingLink;
    private ImageView refreshButton;
    private NetworkCheckTask checkTask;
    /**
     * Holds only the first check; the task cancels this timer as soon as it runs.
     */
    private Timer checkTimer;
    static {

        // Enables AppCompat's loading of vector drawables referenced from resources; the static
        // block sets it before any instance inflates a layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, which is why this precedes
        // setContentView below.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Copies a string resource into a shared static on AppConstants each time the activity is
        // created, so it is in place before SplashActivity starts.
        AppConstants.ZERO_VALUE = getApplicationContext().getResources().getString(R.string.logkey);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton; the check keeps a re-created activity from
        // initializing it a second time.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }

        // One flag drives both Volley debug logging and Firebase crash collection, so they switch
        // on or off together.
        VolleyLog.DEBUG = AppConstants.isEnabled;
        FirebaseCrash.setCrashCollectionEnabled(AppConstants.isEnabled);

        setContentView(R.layout.activity_splash);

        context = this;

        noNetView = (RelativeLayout) findViewById(R.id.no_net_connection_view);

        // noNetView must be looked up first, since the task is scheduled with zero delay and may
        // reach it at once.
        scheduleNetworkCheck();

        settingLink = (TextView) findViewById(R.id.setting_internet);
        settingLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNetworkSettingsDialog();
            }
        });
        refreshButton = (ImageView) findViewById(R.id.refersh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryNetworkCheck();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    public void onBackPressed() {
        // Stops the retry loop so no pending tick can open SplashActivity after this screen is
        // gone.
        retryTimer.cancel();
        finish();
    }

    public void onClick(View v) {
    }

    private void scheduleNetworkCheck() {
        try {
            // A fresh Timer and task are built on each call; delay 0 lets the timer thread run the
            // check almost immediately.
            checkTimer = new Timer();
            checkTask = new NetworkCheckTask();
            checkTimer.schedule(checkTask, 0);
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    private void goToSplashActivity() {
        try {
            Intent intent = new Intent(context, SplashActivity.class);
            startActivity(intent);
            ((Activity) context).overridePendingTransition(
                    R.anim.slide_right, R.anim.abc_anim);
            // Finishing takes this screen off the back stack, so Back from SplashActivity does not
            // return here.
            finish();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }

    }

    private boolean isNetworkAvailable(SplashScreenActivity SplashScreenActivity) {
        boolean res = false;
        try {
            // Counts as connected only when an active network exists and reports isConnected; a
            // null NetworkInfo or any exception yields false.
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                res = true;
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
        return res;
    }

    // One-shot check on start; falls back to periodic retries while offline
    class NetworkCheckTask extends TimerTask {
        @Override
        public void run() {
            try {
                // Cancelling from inside the running task makes this the timer's last run, so its
                // thread ends after one check.
                checkTimer.cancel();
                // The decision and the view changes run on the UI thread, since views may only be
                // touched there.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isNetworkAvailable(SplashScreenActivity.this)) {
                            // The online path goes through retryConnection, which checks
                            // connectivity again before navigating.
                            retryConnection();
                        } else {
                            noNetView.setVisibility(View.VISIBLE);
                            // Offline: the banner stays visible while the retries run.
                            startPeriodicRetry();
                        }
                    }
                });
            } catch (Exception e) {
                Logger.log(TAG);
                Logger.logException(e);
                e.printStackTrace();
            }
        }
    }

    private void retryConnection() {
        try {
            if (isNetworkAvailable(SplashScreenActivity.this)) {
                // Cancelled before navigating so the periodic task stops firing after the
                // hand-off.
                retryTimer.cancel();
                goToSplashActivity();
            } else {
                // Still offline: the offline view stays shown, and repeated ticks simply set it
                // again.
                noNetView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    private void showNetworkSettingsDialog() {
        try {
            // The only button dismisses the dialog and opens the system Settings screen; no
            // negative button is added.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getApplicationContext().getResources().getString(R.string.setting));
            builder.setMessage(getApplicationContext().getResources().getString(R.string.setting_enable));
            builder.setPositiveButton(getApplicationContext().getResources().getString(R.string.settings),
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(
                                android.content.DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(
                                    android.provider.Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    });
            builder.show();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }


    // Re-checks the connection every two seconds on the main thread
    public void startPeriodicRetry() {
        try {
            // The Handler binds to the calling thread's looper. The caller reaches this method
            // from runOnUiThread, so posted work runs on the main thread.
            final Handler handler = new Handler();
            TimerTask doAsynchronousTask = new TimerTask() {

                @Override
                public void run() {
                    // Timer ticks arrive on the timer's background thread; posting hands each
                    // retryConnection call to the handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                retryConnection();
                            } catch (Exception e) {
                                Logger.log(TAG);
                                Logger.logException(e);
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };
            // Delay 0 and period 2000 ms give checks at roughly 0, 2000 and 4000 ms and onward
            // until retryTimer is cancelled.
            retryTimer.schedule(doAsynchronousTask, 0, 2000);
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();

        }
    }


    /**
     * Refresh button handler. When connected it takes the same path as the automatic check. When
     * offline it shows only a short centered toast and leaves any retry loop running.
     */
    public void retryNetworkCheck() {
        try {
            if (isNetworkAvailable(this)) {
                retryConnection();
            } else {

                Toast toast = Toast.makeText(context, getApplicationContext().getResources().getString(R.string.no_network), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }


}
