/*
 * Verifies a one-time password after login. onCreate starts a once-a-second Timer whose task hops
 * to the main thread and copies AppData.smsOtp into the input when a value is present, then stops
 * the timer. A tap on btn_otp checks that the field is not blank, cancels the timer and posts the
 * code with the stored username, password and IP through LoginHandler. The reply lands in
 * onResult, which on SUCCESS opens ProfileActivity or CustomActivity and finishes this screen.
 * Back navigation and onDestroy cancel the timer so its thread stops with the activity.
 */
package com.alvinix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.alvinix.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppConstants;
import unnamed.AppData;
import unnamed.BaseActivity;
import unnamed.LoginHandler;
import unnamed.LookupHelper;
import unnamed.Logger;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.ResultCallback;
import unnamed.SessionStore;

public class OTPActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    private static final String logTag = OTPActivity.class.getSimpleName();
    Context context;
    ResultCallback callback;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private EditText otpInput;
    private TextInputLayout otpLayout;
    private SessionStore session;
    private ProgressDialog progressDialog;
    /**
     * Created once per activity. A cancelled java.util.Timer cannot schedule again, so polling can
     * only run until the first cancel.
     */
    private Timer timer = new Timer();
    private LookupHelper helper;

    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private boolean validateOtp() {
        try {
            // Only blankness is checked; no length or digit rule is applied here.
            if (otpInput.getText().toString().trim().length() < 1) {
                otpLayout.setError(getString(R.string.err_msg_otp));
                focusView(otpInput);
                return false;
            } else {
                otpLayout.setErrorEnabled(false);
                return true;
            }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.log(e);
            e.printStackTrace();
        }
        // Reached only if the check throws; the field is treated as invalid so nothing is sent.
        return false;
    }

    private void submitOtp() {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                progressDialog.setMessage("Otp verification...");
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_USER_ID, session.getUsername());
                params.put(AppConstants.KEY_PASSWORD, session.getPassword());
                params.put(AppConstants.KEY_IP, session.getIp());
                params.put(AppConstants.KEY_OTP, otpInput.getText().toString().trim());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                // The reply goes through callback to onResult, which hides the progress dialog.
                LoginHandler.getInstance(getApplicationContext()).sendRequest(callback, AppConstants.LOGIN_OTP_URL, params);
            } else {
                (new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResult(String status, String message) {
        // Statuses other than SUCCESS, FAILED and ERROR show the generic server string instead of
        // message.
        try {
            hideProgress();
            // On SUCCESS, a user whose isRegistered and isVerified both return the string "true",
            // and whose getAadhaarNumber or getPanNumber is empty, is sent to ProfileActivity with
            // KEY_PAN_CARD set to true. Every other SUCCESS goes to CustomActivity.
            if (status.equals("SUCCESS")) {
                // valid OTP
                if (session.isRegistered().equals("true") && session.isVerified().equals("true")) {
                    if (session.getAadhaarNumber().equals("") || session.getAadhaarNumber().length() < 1 ||
                            session.getPanNumber().length() < 1 || session.getPanNumber().equals("")) {
                        // profile incomplete: open the profile screen
                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra(AppConstants.KEY_PAN_CARD, true);
                        ((Activity) context).startActivity(intent);
                        finish();
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                        // Returns early because finish has already run on this path, which skips
                        // the shared finish below.
                        return;
                    } else {
                        // open custom activity home
                        startActivity(new Intent(this, CustomActivity.class));
                    }
                } else {
                    // open custom activity home
                    startActivity(new Intent(this, CustomActivity.class));
                }
                // Closes the OTP screen after CustomActivity is started, so back does not return
                // to it.
                finish();
            } else if (status.equals("FAILED")) {
                (new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)).setTitleText(getString(R.string.oops)).setContentText(message).show();
            } else if (status.equals("ERROR")) {
                (new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)).setTitleText(getString(R.string.oops)).setContentText(message).show();
            } else {
                (new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.server)).show();
            }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.log(e);
            e.printStackTrace();
        }

    }

    public void startOtpPolling() {
        try {
            // Created on the thread that calls startOtpPolling, which is the main thread when
            // called from onCreate, so posted runnables run on the UI thread where otpInput may be
            // touched.
            final Handler handler = new Handler();
            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    // A TimerTask runs on the Timer's background thread, so the view update is
                    // handed to the handler instead.
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                // Fills the field once smsOtp holds a value that is neither null
                                // nor "1". It then puts the cursor at the end and cancels the
                                // timer so later ticks stop.
                                if (AppData.smsOtp.getOtp() != null && !AppData.smsOtp.getOtp().equals("1")) {
                                    otpInput.setText(AppData.smsOtp.getOtp());
                                    otpInput.setSelection(otpInput.getText().length());
                                    timer.cancel();
                                }
                            } catch (Exception e) {
                                // Any failure, such as AppData.smsOtp being null, stops polling
                                // for good.
                                timer.cancel();
                                Logger.log(logTag);
                                Logger.log(e);
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };
            // Runs at once, then every 1000 ms. The first posted runnable runs only after onCreate
            // returns, by which time otpInput has been looked up.
            timer.schedule(doAsynchronousTask, 0, 1000);
        } catch (Exception e) {
            timer.cancel();
            Logger.log(logTag);
            Logger.log(e);
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // Cancels polling and finishes without calling super.onBackPressed.
        timer.cancel();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here ends the Timer thread, which would otherwise keep running the task after
        // the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btn_otp) {
                if (validateOtp()) {
                    // Polling stops before submitting so a late SMS value cannot overwrite the
                    // code being sent; it is not restarted if verification fails.
                    timer.cancel();
                    submitOtp();
                }
            }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.log(e);
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the keyboard is hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        context = this;
        callback = this;
        session = new SessionStore(getApplicationContext());
        helper = new LookupHelper(getApplicationContext());
        // Progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // Called before otpInput is assigned; this works only because of the posting order
        // described in startOtpPolling.
        startOtpPolling();
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.otp));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timer.cancel();
                onBackPressed();
            }
        });
        // layouts
        otpLayout = (TextInputLayout) findViewById(R.id.input_layout_otp);
        otpInput = (EditText) findViewById(R.id.input_otp);
        // buttons
        findViewById(R.id.btn_otp).setOnClickListener(this);
        // Toolbar clicks also reach onClick but match no handled id, so they do nothing.
        findViewById(R.id.toolbar).setOnClickListener(this);
    }
}
