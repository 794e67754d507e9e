/*
 * Sends a user id to the forgot-password URL and reports the outcome in alert dialogs. A click on
 * the forgot button runs validateUsername, whose rule depends on the session's mobile-login flag.
 * It then calls requestPassword, which shows a progress dialog and posts the trimmed id through
 * SimpleStatusHandler with this activity as callback. onResult closes the dialog and shows either
 * a fixed success text or the server's message.
 */
package com.alvinix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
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

import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.Logger;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.ResultCallback;
import unnamed.SessionStore;
import unnamed.SimpleStatusHandler;

public class ForgotActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    private static final String TAG = OTPActivity.class.getSimpleName();
    Context context;
    /**
     * This activity, passed to SimpleStatusHandler so the reply arrives at onResult.
     */
    ResultCallback callback;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private EditText usernameInput;
    private TextInputLayout usernameLayout;
    private ProgressDialog progressDialog;
    private SessionStore session;
    private Timer timer = new Timer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_forgot);
        context = ForgotActivity.this;
        callback = this;
        session = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        // Toolbar
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.forgot));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        usernameLayout = (TextInputLayout) findViewById(R.id.input_layout_username);
        usernameInput = (EditText) findViewById(R.id.input_username);

        findViewById(R.id.btn_forgot).setOnClickListener(this);
        // The toolbar is also wired to this listener, but onClick acts only on btn_forgot, so
        // toolbar clicks do nothing there.
        findViewById(R.id.toolbar).setOnClickListener(this);
    }

    /**
     * Only when the view takes focus does the keyboard mode switch to always visible, so the user
     * can correct the field.
     */
    private void focusView(View view) {
        if (view.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Returns false on any exception, because bParent starts false and is set true only on a
     * passing branch.
     */
    private boolean validateUsername() {

        boolean bParent = false;
        try {
            if (usernameInput.getText().toString().trim().length() < 1) {
                usernameLayout.setError(getString(R.string.err_msg_name));
                focusView(usernameInput);
                return false;
            } else {
                // With flag "true", the trimmed input must be longer than 9 characters, so 9
                // digits are rejected and 10 are accepted. With flag "false", any non-empty input
                // passes, which the check above already ensures. With a null or any other flag
                // value, the input is accepted without further checks.
                if (session.getMobileLoginFlag() != null && session.getMobileLoginFlag().equals("true")) {
                    if (usernameInput.getText().toString().trim().length() > 9) {
                        usernameLayout.setErrorEnabled(false);
                        bParent = true;
                    } else {
                        usernameLayout.setError(getString(R.string.err_v_msg_name));
                        focusView(usernameInput);
                        bParent = false;
                    }
                } else if (session.getMobileLoginFlag() != null && session.getMobileLoginFlag().equals("false")) {
                    if (!(usernameInput.getText().toString().trim().length() < 1)) {
                        usernameLayout.setErrorEnabled(false);
                        bParent = true;
                    } else {
                        usernameLayout.setError(getString(R.string.err_v_msg_name));
                        focusView(usernameInput);
                        bParent = false;
                    }
                } else {
                    usernameLayout.setErrorEnabled(false);
                    bParent = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
        return bParent;
    }

    private void requestPassword() {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {

                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();

                Map<String, String> params = new HashMap<>();
                // No API token is sent, only the trimmed input as KEY_USER_ID and the response
                // format.
                params.put(AppConstants.KEY_USER_ID, usernameInput.getText().toString().trim());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                SimpleStatusHandler.getInstance(getApplicationContext()).sendRequest(callback, AppConstants.FORGOT_URL, params);
            } else
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    private void showProgress() {
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * On SUCCESS the dialog shows the fixed password_send text and ignores msg; FAILED shows msg
     * as an error, and ERROR or any other flag shows it as a warning.
     */
    @Override
    public void onResult(String flag, String msg) {

        try {
            hideProgress();
            if (flag.equals("SUCCESS")) {
                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE).setTitleText(getString(R.string.success)).setContentText(getString(R.string.password_send)).show();
            } else if (flag.equals("FAILED")) {
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.oops)).setContentText(msg).show();
            } else if (flag.equals("ERROR")) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(msg).show();
            } else
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(msg).show();
        } catch (Exception e) {
           Logger.log(TAG);
           Logger.logException(e);
           e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {

        // Exceptions from validation or the request are caught and logged here, so the click does
        // not end the activity.
        try {
            if (view.getId() == R.id.btn_forgot) {
                if (validateUsername()) {
                    requestPassword();
                }
            }

        } catch (Exception e) {
           Logger.log(TAG);
           Logger.logException(e);
           e.printStackTrace();
       }
    }
}
