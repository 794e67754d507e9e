/*
 * Lets a signed-in user change their password. onCreate binds three input fields. A click on the
 * recharge button runs validateOldPassword and then validateNewPassword. If both pass,
 * submitChangePassword posts the old and new passwords, with the session's API token, through
 * StatusLoader. The reply comes back in onResult because the activity passes itself as the
 * callback. onResult hides the progress dialog, then either logs the user out to LoginActivity or
 * shows a warning. onCreate sets context, callback, userSession and progressDialog, and every
 * later method depends on them.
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
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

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
import unnamed.StatusLoader;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener,
        ResultCallback {

    public static final String TAG = ChangePasswordActivity.class.getSimpleName();

    /**
     * Holds this activity, so StatusLoader reports the server's answer to onResult.
     */
    private ResultCallback callback;
    Context context;
    private CoordinatorLayout coordinatorLayout;
    private TextInputLayout oldPasswordLayout, newPasswordLayout, confirmPasswordLayout;
    private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    private TextView marqueeText;
    private Toolbar toolbar;
    private SessionStore userSession;
    private ProgressDialog progressDialog;

    /**
     * Forces the soft keyboard visible only when the view really took focus. onCreate starts with
     * the keyboard hidden, so this is what shows it on a validation error.
     */
    private void focusField(View view) {
        if (view.requestFocus())
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * With no network, nothing is sent and a warning dialog appears instead. Otherwise the
     * non-cancelable progress dialog is shown before sending and stays up until onResult hides it.
     * Any exception is logged and swallowed.
     */
    private void submitChangePassword(String oldPass, String newPass) {
        try {
            if (NetworkUtils.isConnected(context)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                // The request has four entries: the session API token, the old password, the new
                // password and the format key set to JSON.
                Map<String, String> mapData = new HashMap<>();
                mapData.put(AppConstants.KEY_API_TOKEN, userSession.getApiToken());
                mapData.put(AppConstants.KEY_OLD_PASSWORD, oldPass);
                mapData.put(AppConstants.KEY_NEW_PASSWORD, newPass);
                mapData.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                StatusLoader.getInstance(context).send(callback, AppConstants.CHANGE_PASSWORD_URL, mapData);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).
                        setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.recharge:
                    try {
                        // The && short-circuits, so new and confirm are checked only after the old
                        // field passes; at most one field gets an error and focus per click. The
                        // confirm text is sent as the new password, and validation has just made
                        // sure it equals the new field after trimming. All three fields are
                        // cleared once the request starts, whatever the server later answers.
                        if (validateOldPassword() && validateNewPassword()) {
                            submitChangePassword(oldPasswordInput.getText().toString().trim(), confirmPasswordInput.getText().toString().trim());
                            oldPasswordInput.setText("");
                            newPasswordInput.setText("");
                            confirmPasswordInput.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Clears the three inputs but leaves any error text already shown on their
                // layouts.
                case R.id.cancel:
                    oldPasswordInput.setText("");
                    newPasswordInput.setText("");
                    confirmPasswordInput.setText("");
                    break;
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * A trimmed length below 1 fails, so both "" and "   " are rejected. On a pass, the layout's
     * error is switched off, which clears an earlier message. Any exception also counts as
     * invalid.
     */
    private boolean validateOldPassword() {
        try {
            if (oldPasswordInput.getText().toString().trim().length() < 1) {
                oldPasswordLayout.setError(getString(R.string.err_msg_old));
                focusField(oldPasswordInput);
                return false;
            } else {
                oldPasswordLayout.setErrorEnabled(false);
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Checks run in order: the new field must be non-empty, then it must equal the confirm field
     * after both are trimmed. For example, "abc " and "abc" match, while "abc" and "abd" put the
     * error on the confirm layout. Both layouts' errors are cleared only when both checks pass.
     */
    private boolean validateNewPassword() {
        try {
            if (newPasswordInput.getText().toString().trim().length() < 1) {
                newPasswordLayout.setError(getString(R.string.err_msg_new));
                focusField(newPasswordInput);
                return false;
            } else if (!newPasswordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim())) {
                confirmPasswordLayout.setError(getString(R.string.err_msg_conf));
                focusField(confirmPasswordInput);
                return false;
            } else {
                newPasswordLayout.setErrorEnabled(false);
                confirmPasswordLayout.setErrorEnabled(false);
            }

        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Back simply finishes this screen without any confirmation.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The isShowing check keeps repeated calls from showing the dialog twice.
     */
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Dismisses only a dialog that is showing, so it can be called on every result.
     */
    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Progress is hidden first, whatever the status. "SUCCESS" saves LOGOUT_ACTION with two
     * ZERO_PAD values into the session, opens LoginActivity, then finishes both the activity held
     * in AppConstants.appContext and this one. "FAILED" and "ERROR" show the server's message; any
     * other status shows the generic server string.
     */
    @Override
    public void onResult(String status, String message) {
        try {
            hideProgress();
            if (status.equals("SUCCESS")) {
                userSession.save(AppConstants.LOGOUT_ACTION, AppConstants.ZERO_PAD, AppConstants.ZERO_PAD);
                startActivity(new Intent(context, LoginActivity.class));
                ((Activity) AppConstants.appContext).finish();
                finish();
            } else if (status.equals("FAILED")) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).
                        setContentText(message).show();
            } else if (status.equals("ERROR")) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).
                        setContentText(message).show();
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).
                        setContentText(getString(R.string.server)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard stays hidden on open; focusField switches it to visible when a field fails.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_changepassword);
        context = this;
        callback = this;
        userSession = new SessionStore(context);
        progressDialog = new ProgressDialog(context);
        // Non-cancelable, so the user cannot dismiss it while the request is pending; only
        // hideProgress closes it.
        progressDialog.setCancelable(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.TITLE_CHANGE_PASSWORD);
        setSupportActionBar(toolbar);
        // The toolbar back arrow is routed to onBackPressed, so both back paths behave alike.
        toolbar.setNavigationIcon(getResources()
                .getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorchange);
        oldPasswordLayout = (TextInputLayout) findViewById(R.id.input_layout_old);
        oldPasswordInput = (EditText) findViewById(R.id.input_old);
        newPasswordLayout = (TextInputLayout) findViewById(R.id.input_layout_new);
        newPasswordInput = (EditText) findViewById(R.id.input_new);
        confirmPasswordLayout = (TextInputLayout) findViewById(R.id.input_layout_conf);
        confirmPasswordInput = (EditText) findViewById(R.id.input_conf);
        marqueeText = (TextView) findViewById(R.id.marqueetext);
        // The session text is parsed as HTML. A TextView must be selected before Android runs its
        // marquee scroll, hence setSelected(true).
        marqueeText.setText(Html.fromHtml(userSession.getMarqueeText()));
        marqueeText.setSelected(true);
        // Both buttons share onClick, which tells them apart by view id.
        findViewById(R.id.recharge).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }
}
