package com.alvinix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.alvinix.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.LoginService;
import unnamed.LookupHelper;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.ResultCallback;
import unnamed.SessionStore;

/**
 * Login screen. Success routes by profile state, "LOGINOTP" goes to OTPActivity, and anything else
 * is shown as an error.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    private static final String TAG = LoginActivity.class.getSimpleName();
    Context context;
    private EditText usernameInput, passwordInput;
    private TextInputLayout usernameLayout, passwordLayout;
    private ProgressDialog progressDialog;
    private SessionStore session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = LoginActivity.this;
        session = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        usernameLayout = (TextInputLayout) findViewById(R.id.input_layout_username);
        usernameInput = (EditText) findViewById(R.id.input_username);
        passwordLayout = (TextInputLayout) findViewById(R.id.input_layout_password);
        passwordInput = (EditText) findViewById(R.id.input_password);

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.forgot_password).setOnClickListener(this);
        findViewById(R.id.sign_up).setOnClickListener(this);
    }

    /**
     * Rejects a field that is empty or only whitespace: it shows the given error string on the
     * layout, moves focus there and returns false. A valid field has its earlier error cleared.
     */
    private boolean validate(EditText input, TextInputLayout layout, int error) {
        if (input.getText().toString().trim().length() < 1) {
            layout.setError(getString(error));
            input.requestFocus();
            return false;
        }
        layout.setErrorEnabled(false);
        return true;
    }

    private void login() {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                progressDialog.show();
                String userId = usernameInput.getText().toString().trim();
                // The password is trimmed like the user id, so leading and trailing spaces are not
                // sent.
                String password = passwordInput.getText().toString().trim();
                // Stored before the params are built, since KEY_IP reads it back from the session.
                // The value is the user id followed directly by the device id.
                session.setIp(userId + new LookupHelper(context).getDeviceId(context));

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, userId);
                params.put(AppConstants.KEY_PASSWORD, password);
                params.put(AppConstants.KEY_IP, session.getIp());
                params.put(AppConstants.KEY_REG_ID, session.getRegId());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                LoginService.getInstance(getApplicationContext())
                        .login(this, userId, password, true, AppConstants.LOGIN_URL, params);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String result, String msg) {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result.equals("SUCCESS")) {
                // Same routing as SplashActivity: an incomplete profile opens ProfileActivity first
                boolean noFirst = session.getFirstName().length() < 1, noLast = session.getLastName().length() < 1;
                // With the profile flag "true", a missing first or last name counts as incomplete;
                // otherwise only both missing do. First name "A" with an empty last name is
                // incomplete in the first case and complete in the second.
                boolean incomplete = session.getProfileSet().equals("true") ? (noFirst || noLast) : (noFirst && noLast);
                Intent intent = new Intent(context, CustomActivity.class);
                // Only a registered, verified user with an incomplete profile goes to
                // ProfileActivity; everyone else goes to CustomActivity.
                if (session.getRegistered().equals("true") && session.getVerified().equals("true") && incomplete) {
                    intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra(AppConstants.KEY_PAN_CARD, true);
                }
                startActivity(intent);
                // Login is finished on success and on the OTP step, so Back does not return to it.
                finish();
                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            } else if (result.equals("LOGINOTP")) {
                startActivity(new Intent(context, OTPActivity.class));
                finish();
                overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.oops)).setContentText(msg).show();
            }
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
        try {
            if (view.getId() == R.id.btn_login) {
                // Short-circuits: the password is checked only once the user id passes, so one
                // error and one focus change show at a time.
                if (validate(usernameInput, usernameLayout, R.string.err_msg_name)
                        && validate(passwordInput, passwordLayout, R.string.err_msg_password)) {
                    login();
                }
            } else if (view.getId() == R.id.forgot_password) {
                startActivity(new Intent(context, ForgotActivity.class));
            } else if (view.getId() == R.id.sign_up) {
                startActivity(new Intent(context, RegisterActivity.class));
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }
}
