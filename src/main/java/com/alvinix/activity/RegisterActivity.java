/*
 * Registration screen that collects a mobile number, an email and a name, checks them when the
 * register button is pressed, and posts them to AppConstants.REGISTER_URL through the
 * TransferStatusRequest singleton, but only when a network connection is present. The activity
 * passes itself as the ResultCallback, so the outcome comes back to onResult. onResult closes the
 * progress dialog and shows a success dialog whose confirm button opens LoginActivity, or an alert
 * carrying the returned message. The checks stop at the first bad field, which gets an error on
 * its layout and takes focus.
 */
package com.alvinix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.alvinix.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.Logger;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.ResultCallback;
import unnamed.SessionStore;
import unnamed.TransferStatusRequest;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, ResultCallback {
    private static final String TAG = "RegisterActivity";
    Context context;
    /**
     * Holds this activity; it is handed to the request singleton so that the reply is delivered to
     * onResult below.
     */
    ResultCallback callback;
    private SessionStore session;
    private TextInputLayout numberLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout nameLayout;
    private EditText numberInput;
    private EditText emailInput;
    private EditText nameInput;
    private ImageView logoImage;
    private ProgressDialog progressDialog;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden; focusView switches the mode to always-visible when a check
        // moves focus to a field that failed.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_register);

        context = this;
        callback = this;

        session = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a request is in flight; only
        // hideProgress in onResult closes it.
        progressDialog.setCancelable(false);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.reg));

        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was called on the
        // line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        numberLayout = (TextInputLayout) findViewById(R.id.input_layout_number);
        emailLayout = (TextInputLayout) findViewById(R.id.input_layout_email);
        nameLayout = (TextInputLayout) findViewById(R.id.input_layout_name);

        numberInput = (EditText) findViewById(R.id.input_number);
        emailInput = (EditText) findViewById(R.id.input_email);
        nameInput = (EditText) findViewById(R.id.input_name);
        logoImage = (ImageView) findViewById(R.id.logo);

        findViewById(R.id.btn_reg).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Finishes this screen directly instead of using the default back handling.
        finish();
    }

    @Override
    public void onClick(View v) {

        try {
            switch (v.getId()) {
                case R.id.btn_reg:
                    // The && short-circuits, so validateEmail runs only if the number passes, and
                    // validateName only if both pass; a later field keeps whatever error it showed
                    // before until the earlier fields are fixed.
                    if (validateNumber() && validateEmail() && validateName()) {
                        submitRegistration();
                    }
                    break;

            }

        } catch (Exception e) {
            // Exceptions are logged and swallowed, so a failure during a click leaves the screen
            // unchanged.
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    private void focusView(View view) {
        // The keyboard mode changes only when the view actually accepted focus.
        if (view.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private static boolean isValidEmail(String email) {
        // TextUtils.isEmpty is true for both null and ""; matches() requires the whole string, not
        // just a part of it, to fit Patterns.EMAIL_ADDRESS.
        if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches())
            return true;
        return false;
    }

    private boolean validateNumber() {
        try {
            // Length is measured after trim, so an all-space entry counts as empty and gets the
            // "required" message.
            if (numberInput.getText().toString().trim().length() < 1) {
                numberLayout.setError(getString(R.string.err_msg_numberp));
                focusView(numberInput);
                return false;
            } else if (numberInput.getText().toString().trim().length() <= 9) {
                numberLayout.setError(getString(R.string.err_v_msg_numberp));
                focusView(numberInput);
                return false;
            } else {
                // Clears any error left on the layout from an earlier failed attempt.
                numberLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }

        // Reached only after an exception, which is treated as a failed check.
        return false;
    }

    private boolean validateEmail() {
        try {
            String email = emailInput.getText().toString().trim();
            // Empty and malformed input share one error message.
            if (email.isEmpty() || !isValidEmail(email)) {
                emailLayout.setError(getString(R.string.err_v_msg_email));
                focusView(emailInput);
                return false;
            } else {
                emailLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }

        return false;
    }

    private boolean validateName() {
        try {
            // The name only has to contain a non-space character.
            if (nameInput.getText().toString().trim().length() < 1) {
                nameLayout.setError(getString(R.string.err_msg_username));
                focusView(nameInput);
                return false;
            } else {
                nameLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }

        return false;
    }

    private void submitRegistration() {
        try {
            // When offline, only a warning dialog is shown; no progress dialog appears and no
            // request is made.
            if (NetworkUtils.isConnected(getApplicationContext())) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();

                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_MOBILE, numberInput.getText().toString().trim());
                params.put(AppConstants.KEY_EMAIL, emailInput.getText().toString().trim());
                params.put(AppConstants.KEY_NAME, nameInput.getText().toString().trim());
                // Asks the server to reply in JSON.
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                // Returns without waiting; the progress dialog stays up until the reply reaches
                // onResult.
                TransferStatusRequest.getInstance(getApplicationContext()).sendRequest(callback, AppConstants.REGISTER_URL, params);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /* Showing the progress dialog */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /* Hiding the progress dialog */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    @Override
    public void onResult(String type, String message) {
        try {
            // Hidden first so the result dialog is not left under the progress dialog.
            hideProgress();

            SweetAlertDialog d;
            // The type is compared with exact strings; a null type throws here and ends up in the
            // catch below.
            if (type.equals("SUCCESS")) {
                d = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE).setTitleText(context.getResources().getString(R.string.good)).setContentText(context.getResources().getString(R.string.register)).setConfirmText(context.getResources().getString(R.string.ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog d) {
                        d.dismiss();
                        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                        // LoginActivity in the task; this screen then finishes itself as well.
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ((Activity) context).startActivity(intent);
                        ((Activity) context).finish();
                        ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    }
                });
            } else if (type.equals("FAILED")) {
                // "FAILED" gets an error-style dialog with the server's message.
                d = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.oops)).setContentText(message);
            } else if (type.equals("ERROR")) {

                d = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(message);
            } else {
                // Any type other than the three known ones is shown the same way as "ERROR": a
                // warning with the message text.
                d = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(message);
            }
            d.show();

        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }


}
