/*
 * Lets the signed-in user edit first name, last name, email and date of birth, with each field
 * prefilled from SessionStore. A tap on btn_reg runs the validators in order. If all pass,
 * submitProfileUpdate posts the fields with the session's API token through ApiService. Every
 * network reply comes back to onResult through the callback field, which is this activity. An
 * UPDATE reply starts fetchProfileData, which repeats the login request with the stored
 * credentials, and a SUCCESS reply refills the fields from the session and notifies
 * updateListener. The progress dialog shown before an update request is dismissed only in
 * onResult.
 */
package com.alvinix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.alvinix.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.ActionHandler;
import unnamed.BaseActivity;
import unnamed.LoginService;
import unnamed.LookupHelper;
import unnamed.Logger;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.ApiService;
import unnamed.ResultCallback;
import unnamed.SessionStore;

public class MainProfileActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    private static final String logTag = MainProfileActivity.class.getSimpleName();
    Context context;
    ResultCallback callback;
    /**
     * Taken from the shared static AppConstants.balanceTask in onCreate; it may be null, so
     * onResult checks it before use.
     */
    ActionHandler updateListener;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private EditText usernameInput, numberInput, emailInput,
            firstNameInput, lastNameInput,
            dobInput;
    private TextInputLayout usernameLayout, numberLayout, emailLayout, firstNameLayout,
            lastNameLayout, dobLayout;
    /**
     * Used only by validateDob for its date check.
     */
    private LookupHelper dobValidator;
    private ProgressDialog progressDialog;
    private SessionStore session;

    /**
     * Moves focus to the failing field; only when requestFocus succeeds does it switch the window
     * to keep the soft keyboard visible, overriding the hidden mode set in onCreate.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean validateEmail() {
        // The text is trimmed before checking, so surrounding spaces never cause a rejection, and
        // the same trimmed value is what submitProfileUpdate sends.
        String email = emailInput.getText().toString().trim();
        if (!email.isEmpty() && isValidEmail(email)) {
            // setErrorEnabled(false) clears a message left from an earlier failed attempt.
            emailLayout.setErrorEnabled(false);
            return true;
        } else {
            emailLayout.setError(getString(R.string.err_v_msg_email));
            focusView(emailInput);
            return false;
        }
    }

    private boolean validateFirstName() {
        // Any non-blank name is accepted; a value of only spaces trims to length 0 and fails.
        if (firstNameInput.getText().toString().trim().length() < 1) {
            firstNameLayout.setError(getString(R.string.err_msg_firsttname));
            focusView(firstNameInput);
            return false;
        } else {
            firstNameLayout.setErrorEnabled(false);
            return true;
        }
    }

    private boolean validateLastName() {
        if (lastNameInput.getText().toString().trim().length() < 1) {
            lastNameLayout.setError(getString(R.string.err_msg_lastname));
            focusView(lastNameInput);
            return false;
        } else {
            lastNameLayout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * An empty field gets err_msg_date. A date must otherwise be at least ten characters after
     * trimming and pass LookupHelper.isValidDate. For example "1990-1-5" has 8 characters, so it
     * gets err_msg_datedob without isValidDate being called.
     */
    private boolean validateDob() {
        if (dobInput.getText().toString().trim().length() < 1) {
            dobLayout.setError(getString(R.string.err_msg_date));
            focusView(dobInput);
            return false;
        } else if (dobInput.getText().toString().trim().length() > 9 &&
                dobValidator.isValidDate(dobInput.getText().toString().trim())) {
            dobLayout.setErrorEnabled(false);
            return true;
        } else {
            dobLayout.setError(getString(R.string.err_msg_datedob));
            focusView(dobInput);
            return false;
        }
    }

    private void submitProfileUpdate() {
        try {
            // With no connection a warning dialog is shown and nothing is sent; the progress
            // dialog is shown only on the connected path.
            if (NetworkUtils.isConnected(getApplicationContext())) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                // Values are trimmed the same way as in the validators, so what was checked is
                // exactly what is sent.
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put(AppConstants.KEY_FIRST_NAME, firstNameInput.getText().toString().trim());
                params.put(AppConstants.KEY_LAST_NAME, lastNameInput.getText().toString().trim());
                params.put(AppConstants.KEY_EMAIL, emailInput.getText().toString().trim());
                params.put(AppConstants.KEY_DOB, dobInput.getText().toString().trim());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                // The reply arrives later in onResult via callback, which is where the dialog gets
                // hidden.
                ApiService.getInstance(getApplicationContext()).submit(callback, AppConstants.UPDATE_PROFILE_URL, params);
            } else {
                (new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.log(e);
            // Exceptions always go to Logger; the Logcat line is written only when
            // AppConstants.isEnabled is set.
            if (AppConstants.isEnabled) {
                Log.e(logTag, e.toString());
            }
        }
    }

    /**
     * Refreshes profile data by repeating the login request with the username, password, IP and
     * registration id held in SessionStore. No progress dialog is shown, and its outcome also
     * lands in onResult.
     */
    private void fetchProfileData() {
        try {
            if (NetworkUtils.isConnected(context)) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, session.getUsername());
                params.put(AppConstants.KEY_PASSWORD, session.getPassword());
                params.put(AppConstants.KEY_IP, session.getIp());
                params.put(AppConstants.KEY_REG_ID, session.getRegId());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                LoginService.getInstance(context).login(
                        callback,
                        session.getUsername(), session.getPassword(),
                        true,
                        AppConstants.LOGIN_URL,
                        params);
            } else {
                (new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.log(e);
        }
    }

    private void showProgress() {
        // Both helpers check isShowing first, so repeated calls never show or dismiss the dialog
        // twice.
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
        try {
            // Hidden first so every status branch, failures included, releases the non-cancelable
            // dialog.
            hideProgress();
            // handling UPDATE profile section responses
            if (status.equals("UPDATE")) {
                // The refresh request goes out before the success dialog is shown; its own reply
                // comes back into this method as a separate status.
                fetchProfileData();
                (new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)).setTitleText(getString(R.string.success)).setContentText(message).show();
            }
            // profile data refreshed: show the stored values
            else if (status.equals("SUCCESS")) {
                // Fields are reloaded from SessionStore rather than from message, so they show
                // whatever the session holds when this reply arrives.
                emailInput.setText(session.getEmail());
                firstNameInput.setText(session.getFirstName());
                lastNameInput.setText(session.getLastName());
                dobInput.setText(session.getDob());
                if (updateListener != null) {
                    updateListener.handle(session, null, "1", "2");
                }
            } else if (status.equals("FAILED")) {
                (new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)).setTitleText(getString(R.string.oops)).setContentText(message).show();
            } else if (status.equals("ERROR")) {
                (new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)).setTitleText(getString(R.string.oops)).setContentText(message).show();
            } else {
                (new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)).setTitleText(getString(R.string.oops)).setContentText(message).show();
            }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The nested checks stop at the first invalid field, in the order first name, last name,
        // email, date of birth. Only that field shows an error and takes focus, and nothing is
        // sent.
        if (v.getId() == R.id.btn_reg) {
            if (validateFirstName()) {
                if (validateLastName()) {
                    if (validateEmail()) {
                        if (validateDob()) {
                            // all condition fullfilled
                            submitProfileUpdate();

                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens; focusView switches it to visible once a
        // validation fails.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_mainprofile);
        context = this;
        // callback is this activity, so replies from both ApiService and LoginService return to
        // onResult.
        callback = this;
        updateListener = AppConstants.balanceTask;
        session = new SessionStore(getApplicationContext());
        dobValidator = new LookupHelper(getApplicationContext());
        // Progress dialog
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a request is pending; only
        // hideProgress does.
        progressDialog.setCancelable(false);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorprofile);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.profile));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // layouts
        usernameLayout = (TextInputLayout) findViewById(R.id.input_layout_username);
        numberLayout = (TextInputLayout) findViewById(R.id.input_layout_number);
        emailLayout = (TextInputLayout) findViewById(R.id.input_layout_email);
        firstNameLayout = (TextInputLayout) findViewById(R.id.input_layout_first);
        lastNameLayout = (TextInputLayout) findViewById(R.id.input_layout_last);
        dobLayout = (TextInputLayout) findViewById(R.id.input_layout_dbo);

        // inputs
        usernameInput = (EditText) findViewById(R.id.input_username);
        // Username and number are disabled display-only fields that submitProfileUpdate never
        // sends; both are filled from session.getUsername().
        usernameInput.setEnabled(false);
        usernameInput.setCursorVisible(false);
        usernameInput.setText(session.getUsername());
        numberInput = (EditText) findViewById(R.id.input_number);
        numberInput.setCursorVisible(false);
        numberInput.setEnabled(false);
        numberInput.setText(session.getUsername());
        emailInput = (EditText) findViewById(R.id.input_email);
        // Editable fields start with the session values, so an unchanged form resubmits the stored
        // profile.
        emailInput.setText(session.getEmail());
        firstNameInput = (EditText) findViewById(R.id.input_first);
        firstNameInput.setText(session.getFirstName());
        lastNameInput = (EditText) findViewById(R.id.input_last);
        lastNameInput.setText(session.getLastName());
        dobInput = (EditText) findViewById(R.id.input_dbo);
        dobInput.setText(session.getDob());
        // buttons
        findViewById(R.id.btn_reg).setOnClickListener(this);
    }
}
