/*
 * Shows the startup screen and decides which screen comes next. onCreate loads an optional
 * background image and shows the app version. It then takes one of three paths: ask for the phone,
 * contacts and call permissions; replay a saved login through LoginService; or schedule
 * SplashTimerTask to open the login screen after AppConstants.TIMEOUT_MS. Login replies come back
 * to onResult, which routes to the profile, main, OTP or login screen from the result code and the
 * session flags. The session, the splash timer and this activity as listener are shared by these
 * paths, and onDestroy cancels the timer so a pending task does not run after the screen is gone.
 */
package com.alvinix.splash;

import android.animation.ObjectAnimator;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvinix.R;
import com.alvinix.activity.CustomActivity;
import com.alvinix.activity.LoginActivity;
import com.alvinix.activity.OTPActivity;
import com.alvinix.activity.ProfileActivity;
import com.alvinix.font.RobotoTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.ImageLoader;
import unnamed.LookupHelper;
import unnamed.Logger;
import unnamed.LoginService;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import android.support.v4.content.ContextCompat;
import unnamed.PermissionRequester;
import unnamed.ResultCallback;
import unnamed.SessionStore;

public class SplashActivity extends BaseActivity implements ResultCallback, PermissionRequester.PermissionResultListener {

    private static final String TAG = SplashActivity.class.getSimpleName();
    ImageView backgroundImage, logoImage;
    TextView loadingText;
    ObjectAnimator fadeAnimator;
    ResultCallback listener;
    /**
     * idleTimer is created here, while splashTimer is created in onCreate ahead of every path that
     * schedules it or returns early.
     */
    private Timer idleTimer = new Timer(), splashTimer;
    private Context context;
    private CoordinatorLayout rootLayout;
    private RobotoTextView versionText;
    private SessionStore session;
    /**
     * Supplies the device id that onCreate joins to the user id to form the stored IP.
     */
    private LookupHelper deviceInfo;

    private SplashTimerTask timerTask;

    /**
     * Plays the first-launch animations; onCreate calls it only on the timer path, after
     * scheduling, and in its catch block.
     */
    private void runStartupAnimations() {
        try {
            slideInLogo();
            fadeInLoadingText();
        } catch (Exception ex) {
            Logger.setTag(TAG);
            Logger.log(ex);
            ex.printStackTrace();
        }
    }

    private void slideInLogo() {
        try {
            Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.translate_top_to_center);
            logoImage.startAnimation(slideIn);
        } catch (Exception ex) {
            Logger.setTag(TAG);
            Logger.log(ex);
            ex.printStackTrace();
        }

    }

    /**
     * Fades the loading text from transparent to opaque over 1700 ms after a 500 ms delay, so it
     * is fully visible about 2200 ms after the call. The animator is kept in a field, and each
     * later call replaces it.
     */
    private void fadeInLoadingText() {
        try {
            fadeAnimator = ObjectAnimator.ofFloat(loadingText, "alpha", new float[]{0.0f, 1.0f});
            fadeAnimator.setDuration(1700L);
            fadeAnimator.setStartDelay(500L);
            fadeAnimator.start();
        } catch (Exception ex) {
            Logger.setTag(TAG);
            Logger.log(ex);
            ex.printStackTrace();
        }

    }

    /**
     * Plays the same two animations as runStartupAnimations, used when a saved login is being
     * replayed instead of waiting on the timer.
     */
    private void startLoginAnimations() {
        try {
            slideInLogoAgain();
            fadeInLoadingTextAgain();
        } catch (Exception ex) {
            Logger.setTag(TAG);
            Logger.log(ex);
            ex.printStackTrace();
        }

    }

    private void slideInLogoAgain() {
        try {
            Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.translate_top_to_center);
            logoImage.startAnimation(slideIn);
        } catch (Exception ex) {
            Logger.setTag(TAG);
            Logger.log(ex);
            ex.printStackTrace();
        }

    }

    private void fadeInLoadingTextAgain() {
        try {
            fadeAnimator = ObjectAnimator.ofFloat(loadingText, "alpha", new float[]{0.0f, 1.0f});
            fadeAnimator.setDuration(1700L);
            fadeAnimator.setStartDelay(500L);
            fadeAnimator.start();
        } catch (Exception ex) {
            Logger.setTag(TAG);
            Logger.log(ex);
            ex.printStackTrace();
        }

    }

    /**
     * Sends the saved user id, password, IP and registration id to the login URL with this
     * activity as the callback, so the reply arrives in onResult. Offline, only a warning dialog
     * appears, and this path schedules no timer.
     */
    private void requestLoginStatus() {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                Map<String, String> initMap = new HashMap<>();
                initMap.put(AppConstants.KEY_USER_ID, session.getUserId());
                initMap.put(AppConstants.KEY_PASSWORD, session.getPassword());
                initMap.put(AppConstants.KEY_IP, session.getIp());
                initMap.put(AppConstants.KEY_REG_ID, session.getRegId());
                initMap.put(AppConstants.KEY_REG_ID, session.getRegId());
                initMap.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                LoginService.getInstance(getApplicationContext())
                        .login(listener, session.getUserId(), session.getPassword(), true, AppConstants.LOGIN_URL, initMap);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();

            }
        } catch (Exception ex) {
            Logger.setTag(TAG);
            Logger.log(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Routes after a login reply. SUCCESS goes to ProfileActivity when names are missing and to
     * CustomActivity otherwise; LOGINOTP goes to OTPActivity; FAILED and ERROR go to the login
     * screen. Any other code does nothing, so the splash stays up. An exception, such as a null
     * result or a null session flag, also falls back to the login screen.
     */
    @Override
    public void onResult(String result, String msg) {
        try {
            if (result.equals("SUCCESS")) {
                // Both flags are compared with the exact string "true"; any other value, such as
                // "false" or "TRUE", takes the CustomActivity branch below.
                if (session.getRegistered().equals("true") && session.getVerified().equals("true")) {
                    if (session.getProfileSet().equals("true")) {
                        // With the profile flag set, a missing first or last name opens
                        // ProfileActivity with KEY_PAN_CARD set to true. For example, first name
                        // "A" with last name "" goes there.
                        if (session.getFirstName().equals("") || session.getFirstName().length() < 1 || session.getLastName().length() < 1
                                || session.getLastName().equals("")) {
                            Intent intenttest = new Intent(context, ProfileActivity.class);
                            intenttest.putExtra(AppConstants.KEY_PAN_CARD, true);
                            ((Activity) context).startActivity(intenttest);
                            // The early return skips the finish at the end of the SUCCESS branch;
                            // this path has already finished here.
                            finish();
                            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            return;
                        } else {
                            Intent intent = new Intent(this, CustomActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        // Without the profile flag, ProfileActivity opens only when all four
                        // checks hold, meaning both names are empty; if either name is present,
                        // the user goes to CustomActivity.
                        if (session.getFirstName().equals("") && session.getFirstName().length() < 1 && session.getLastName().length() < 1
                                && session.getLastName().equals("")) {
                            Intent intenttest = new Intent(context, ProfileActivity.class);
                            intenttest.putExtra(AppConstants.KEY_PAN_CARD, true);
                            ((Activity) context).startActivity(intenttest);
                            finish();
                            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            return;
                        } else {
                            Intent intent = new Intent(this, CustomActivity.class);
                            startActivity(intent);
                        }
                    }
                } else {
                    Intent intent = new Intent(this, CustomActivity.class);
                    startActivity(intent);
                }
                // Closes the splash after either CustomActivity start above, so Back from there
                // does not return here.
                finish();
            } else if (result.equals("LOGINOTP")) {
                Intent intent = new Intent(this, OTPActivity.class);
                startActivity(intent);
                finish();
                // OTP replies skip the profile checks and go straight to the OTP screen with a
                // slide transition.
                overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
            } else if (result.equals("FAILED") || result.equals("ERROR")) {
                openLoginScreen();
            }
        } catch (Exception ex) {
            Logger.setTag(TAG);
            Logger.log(ex);
            ex.printStackTrace();
            openLoginScreen();
        }
    }

    /**
     * Starts LoginActivity and closes the splash. It is reached from the timer task, from a full
     * permission grant, and from failed or throwing login replies.
     */
    public void openLoginScreen() {
        try {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
        } catch (Exception ex) {
            Logger.setTag(TAG);
            Logger.log(ex);
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so the no-title and fullscreen
        // settings come ahead of super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_android_loading);
        context = SplashActivity.this;
        listener = this;
        session = new SessionStore(getApplicationContext());
        deviceInfo = new LookupHelper(getApplicationContext());
        rootLayout = (CoordinatorLayout) findViewById(R.id.coordinator1);
        backgroundImage = (ImageView) findViewById(R.id.ken_burns_images);
        try {
            // The background loads only when the logo flag is the string "true" and the path is
            // not null, not empty and not "NO". A path of img/a.png would load BASE_URL followed
            // by img/a.png.
            if (session.getLogoEnabled().equals("true")
                    && session.getLogoPath() != null
                    && !session.getLogoPath().equals("")
                    && !session.getLogoPath().equals("NO")
                    && session.getLogoPath() != null) {
                String imageUrl = AppConstants.BASE_URL + session.getLogoPath();
                ImageLoader.load(backgroundImage, imageUrl, null);
            }
        } catch (Exception ex) {
            Logger.setTag(TAG);
            Logger.log(ex);
            ex.printStackTrace();
        }
        logoImage = (ImageView) findViewById(R.id.logo);
        loadingText = (TextView) findViewById(R.id.loading);
        versionText = (RobotoTextView) findViewById(R.id.splash_version);
        try {
            // A failed lookup only leaves the version label with its layout text.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionText.setText(AppConstants.VERSION_PREFIX + packageInfo.versionName);
        } catch (Exception ex) {
            Logger.setTag(TAG);
            Logger.log(ex);
            ex.printStackTrace();
        }
        // Created before the branches, so the timer exists for onDestroy and for the catch block
        // whichever path runs.
        splashTimer = new Timer();
        timerTask = new SplashTimerTask();
        try {
            // Runtime permission checks apply only from Android 6.0 (API 23); below that, only the
            // saved-login check runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // If any of the three permissions is missing, all three are requested together
                // with request code 1, and onCreate returns without scheduling the timer or
                // animating; onRequestPermissionsResult then picks the next screen. The three
                // branches differ only in which permission was found missing.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(rootLayout, getString(R.string.permission), Snackbar.LENGTH_INDEFINITE).show();
                    String[] permission = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE};
                    PermissionRequester.request(this, permission, 1);
                    return;
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(rootLayout, getString(R.string.permission), Snackbar.LENGTH_INDEFINITE).show();
                    String[] permission = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE};
                    PermissionRequester.request(this, permission, 1);
                    return;
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(rootLayout, getString(R.string.permission), Snackbar.LENGTH_INDEFINITE).show();
                    String[] permission = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE};
                    PermissionRequester.request(this, permission, 1);
                    return;
                } else if (session.getIp() != null && !session.getIp().equals("0") && session.getLastScreen() != null && session.getLastScreen().length() > 0 && session.getLastScreen().equals("login")) {
                    String ip = session.getUserId() + deviceInfo.getDeviceId(context);
                    session.setIp(ip);
                    requestLoginStatus();
                    startLoginAnimations();
                    return;
                } else {
                    // No saved login: the task opens the login screen after TIMEOUT_MS, and the
                    // startup animations play in the meantime.
                    splashTimer.schedule(timerTask, AppConstants.TIMEOUT_MS);
                }
            } else {
                // Same saved-login check as above, without the permission checks.
                if (session.getIp() != null && !session.getIp().equals("0") && session.getLastScreen() != null && session.getLastScreen().length() > 0 && session.getLastScreen().equals("login")) {
                    String ip = session.getUserId() + deviceInfo.getDeviceId(context);
                    session.setIp(ip);
                    requestLoginStatus();
                    startLoginAnimations();
                    return;
                } else {
                    splashTimer.schedule(timerTask, AppConstants.TIMEOUT_MS);
                }
            }
            runStartupAnimations();
        } catch (Exception ex) {
            // On an exception, onCreate falls back to the timer path so the user can still reach
            // the login screen.
            splashTimer.schedule(timerTask, AppConstants.TIMEOUT_MS);
            runStartupAnimations();
            Logger.setTag(TAG);
            Logger.log(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Cancelling discards the pending task, so leaving the splash early does not open the login
     * screen afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        splashTimer.cancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, the code used in onCreate, is handled.
        if (requestCode == 1) {
            try {
                // Each permission starts as granted and is then overwritten by the returned
                // results, so a permission absent from the result arrays counts as granted. If
                // CALL_PHONE comes back as PERMISSION_DENIED, its entry becomes -1 and the
                // settings snackbar is shown.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                        perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED &&
                        perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    // With all three granted, the login screen opens directly, without the
                    // saved-login check from onCreate.
                    openLoginScreen();
                } else {
                    // The snackbar's action opens this app's system settings page, where the user
                    // can grant the permissions by hand.
                    Snackbar.make(rootLayout, getString(R.string.deny), Snackbar.LENGTH_INDEFINITE).setAction("Show", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null));
                            startActivity(i);
                        }

                    }).show();
                }
            } catch (Exception ex) {
                Logger.setTag(TAG);
                Logger.log(ex);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs on the Timer's background thread, so it posts its work to the UI thread before starting
     * an activity. It cancels the timer first; the timer holds only this one task.
     */
    class SplashTimerTask extends TimerTask {

        public void run() {
            SplashActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    splashTimer.cancel();
                    openLoginScreen();
                }
            });
        }
    }
}
