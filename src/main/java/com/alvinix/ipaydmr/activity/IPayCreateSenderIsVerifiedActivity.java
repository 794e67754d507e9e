/*
 * Runs a form that gathers a remitter's mobile, first name, surname, address and OTP, checks each
 * field, and posts the OTP to the remitter validation endpoint. onCreate binds the views, fills
 * them from SessionStore, hides the send-OTP button and wires only the add button. A click on add
 * runs the validators in order; only when all pass does submitOtp send the request through
 * RequestManager, with this activity as the ResultCallback. onResult then closes the progress
 * dialog and picks a dialog from the response code and the remitter status stored in the session.
 * FieldWatcher re-checks four of the fields while they are edited.
 */
package com.alvinix.ipaydmr.activity;

import android.support.v7.app.AppCompatDelegate;
import android.content.Context;
import android.view.View;

import com.alvinix.R;

import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.Logger;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.RequestManager;
import unnamed.ResultCallback;
import unnamed.SessionStore;

public class IPayCreateSenderIsVerifiedActivity extends BaseActivity implements View.OnClickListener, ResultCallback {
    public static final String TAG=IPayCreateSenderIsVerifiedActivity.class.getSimpleName();
    static {
        // Runs once when the class loads, before any instance exists, so vector drawables from
        // resources can be inflated on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    Context context;
    android.support.design.widget.CoordinatorLayout coordinatorLayout;
    private android.widget.EditText  usernameInput,firstNameInput,surnameInput,addressInput,otpInput;
    private android.widget.TextView usernameError,firstNameError,surnameError,addressError,otpError;
    private android.app.ProgressDialog progressDialog;
    private SessionStore session;
    private String gender="MALE";

    /**
     * Holds this activity itself; it is passed to RequestManager so that the network reply comes
     * back through onResult.
     */
    ResultCallback listener;
    android.support.v7.widget.Toolbar toolbar;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with the keyboard hidden, but focusView can later switch the mode to always
        // visible.
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_ipay_remitter);
        context = IPayCreateSenderIsVerifiedActivity.this;
        listener = this;

        progressDialog = new android.app.ProgressDialog(context);
        progressDialog.setCancelable(false);
        toolbar =  findViewById(R.id.toolbar);
        session = new SessionStore(getApplicationContext());
        toolbar.setTitle(getResources().getString(R.string.add_remitter));
        // If the toolbar takes focus, focusView switches the soft input mode to always visible,
        // replacing the hidden mode set above.
        focusView(toolbar);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                onBackPressed();
            }
        });
        coordinatorLayout = (android.support.design.widget.CoordinatorLayout) findViewById(R.id.coordinator);
        usernameInput = (android.widget.EditText) findViewById(R.id.input_username);
        // Fills the mobile field from the session in every case; the status "0" branch below
        // writes the same value again.
        usernameInput.setText(session.getRemitterMobile());
        usernameError = (android.widget.TextView) findViewById(R.id.errorinputUserName);


        firstNameInput = (android.widget.EditText) findViewById(R.id.input_first);
        firstNameError=(android.widget.TextView) findViewById(R.id.errorinputFirst);

        surnameInput = (android.widget.EditText) findViewById(R.id.input_surname);
        surnameError = (android.widget.TextView) findViewById(R.id.errorinputSurname);

        addressInput = (android.widget.EditText) findViewById(R.id.input_address);
        addressError = (android.widget.TextView) findViewById(R.id.errorinputAddress);

        otpInput = (android.widget.EditText) findViewById(R.id.input_otp);
        otpError = (android.widget.TextView) findViewById(R.id.errorinputotp);

        // Only a stored remitter status of "0" prefills first name and address; the surname is
        // always cleared in that case.
        if ((session.getRemitterStatus()).equals("0")){
            usernameInput.setText(session.getRemitterMobile());
            firstNameInput.setText(session.getRemitterFirstName());
            surnameInput.setText("");
            addressInput.setText(session.getRemitterAddress());

        }

        // The OTP-sending button is hidden, so add is the only action this screen wires up.
        findViewById(R.id.btn_sendotp).setVisibility(View.GONE);

        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.btn_add).setVisibility(View.VISIBLE);

        // No watcher is added to the OTP field, so its error text changes only when add is
        // pressed.
        usernameInput.addTextChangedListener(new FieldWatcher(usernameInput));
        firstNameInput.addTextChangedListener(new FieldWatcher(firstNameInput));
        surnameInput.addTextChangedListener(new FieldWatcher(surnameInput));
        addressInput.addTextChangedListener(new FieldWatcher(addressInput));
    }

    /**
     * Used by every validator on failure: it moves focus to the bad field, and only when focus is
     * granted does it force the keyboard to be visible.
     */
    private void focusView(android.view.View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Only the OTP comes from the form; the mobile and remitter id come from the session, not from
     * the typed fields. Without a connection it shows a warning and sends nothing.
     */
    private void submitOtp(String otpTXT) {
        try {

            if (NetworkUtils.isConnected(context)) {

                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                showProgress();

                java.util.Map<String, String> params = new java.util.HashMap<String, String>();

                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put("mobile", session.getRemitterMobile());
                params.put("remitter_id", session.getRemitterId());
                params.put("otp", otpTXT);

                // Asks the server to answer in JSON.
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                // The call returns without waiting; the progress dialog stays up until onResult
                // hides it.
                RequestManager.getInstance(context).request(listener, AppConstants.IPAY_REMITTER_VALIDATE_URL, params);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Trimmed length 0 shows the required message, and lengths 1 to 9 show the length message. For
     * example, "98765" (5) fails the second check, while "9876543210" (10) passes. An exception
     * makes it return false.
     */
    private boolean validateUsername() {
        try {
            if (usernameInput.getText().toString().trim().length() < 1) {
                usernameError.setText(getString(R.string.err_msg_usernamep));
                usernameError.setVisibility(android.view.View.VISIBLE);
                focusView(usernameInput);
                return false;
            } else if (usernameInput.getText().toString().trim().length() <=9) {
                usernameError.setText(getString(R.string.err_v_msg_usernamep));
                usernameError.setVisibility(android.view.View.VISIBLE);
                focusView(usernameInput);
                return false;
            }else {
                usernameError.setVisibility(android.view.View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
        return false;
    }
    /**
     * Passes for any trimmed text that is not blank and hides the error. A blank field shows its
     * message and takes focus.
     */
    private boolean validateFirstName() {
        try {
            if (firstNameInput.getText().toString().trim().length() < 1) {
                firstNameError.setText(getString(R.string.err_msg_remitter_name));
                firstNameError.setVisibility(android.view.View.VISIBLE);
                focusView(firstNameInput);
                return false;
            } else {
                firstNameError.setVisibility(android.view.View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
        return false;
    }
    /**
     * Passes for any trimmed text that is not blank. On failure it shows the surname message and
     * moves focus to the field.
     */
    private boolean validateSurname() {
        try {
            if (surnameInput.getText().toString().trim().length() < 1) {
                surnameError.setText(getString(R.string.err_msg_remitter_surname));
                surnameError.setVisibility(android.view.View.VISIBLE);
                focusView(surnameInput);
                return false;
            } else {
                surnameError.setVisibility(android.view.View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
        return false;
    }
    /**
     * Passes for any trimmed text that is not blank. On failure it shows its error string and
     * moves focus to the field.
     */
    private boolean validateAddress() {
        try {
            if (addressInput.getText().toString().trim().length() < 1) {
                addressError.setText(getString(R.string.err_msg_pincode));
                addressError.setVisibility(android.view.View.VISIBLE);
                focusView(addressInput);
                return false;
            } else {
                addressError.setVisibility(android.view.View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
        return false;
    }
    /**
     * Passes for any trimmed text that is not blank. Because no watcher calls it, its error is
     * refreshed only from onClick.
     */
    private boolean validateOtp() {
        try {
            if (otpInput.getText().toString().trim().length() < 1) {
                otpError.setText(getString(R.string.err_msg_otp));
                otpError.setVisibility(android.view.View.VISIBLE);
                focusView(otpInput);
                return false;
            } else {
                otpError.setVisibility(android.view.View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
        return false;
    }
    /**
     * Guarded so that a second call while the dialog is up does not show it again.
     */
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Dismisses only a dialog that is showing, so onResult can call it whatever state the dialog
     * is in.
     */
    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Reads the remitter status from the session when the reply arrives. A TXN0 code with status
     * "0" shows a warning whose OK closes the screen. TXN0 with status "1" clears the fields and
     * shows success, and its OK opens the tabs screen and closes this one. Any other code or
     * status shows a warning with no action and leaves the screen open.
     */
    @Override
    public void onResult(String responseCode, String message) {
        try {
            hideProgress();

            SweetAlertDialog dialog = null;

            // The equals calls are made on the response code and the stored status, so a null in
            // either ends up in the catch below, and no dialog is shown.
            if (responseCode.equals("TXN0") && (session.getRemitterStatus()).equals("0")) {
                dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(context.getResources().getString(R.string.oops)).setContentText(message).setConfirmText(context.getResources().getString(R.string.ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismiss();
                        ((android.app.Activity)context).finish();
                    }
                });

            } else if (responseCode.equals("TXN0") && (session.getRemitterStatus()).equals("1")) {
                firstNameInput.setText("");
                surnameInput.setText("");
                addressInput.setText("");
                otpInput.setText("");
                dialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE).setTitleText(context.getResources().getString(R.string.success)).setContentText(message).setConfirmText(context.getResources().getString(R.string.ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismiss();
                        startActivity(new android.content.Intent(context,IPayTabsActivity.class));
                        ((android.app.Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl,
                                R.anim.abc_anim);
                        ((android.app.Activity)context).finish();
                    }
                });
            } else {
                // This else catches every case the two branches above miss, so dialog is never
                // null when show is reached.
                dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(context.getResources().getString(R.string.oops)).setContentText(message);
            }
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
    }

    @Override
    public void onClick(android.view.View view) {
        try {
            switch (view.getId()) {
                case R.id.btn_add:
                    try {
                        // The && chain runs left to right and stops at the first false. Only that
                        // field's error appears and takes focus, and fields further on keep their
                        // previous error state.
                        if (validateUsername() && validateFirstName() && validateSurname() && validateAddress() && validateOtp()) {
                            submitOtp(otpInput.getText().toString().trim());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
    }

    /**
     * Chooses what to check by the id of the view it was built with. Only afterTextChanged does
     * anything.
     */
    class FieldWatcher implements android.text.TextWatcher {
        private android.view.View view;

        private FieldWatcher(android.view.View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        @Override
        public void afterTextChanged(android.text.Editable editable) {
            try {
                // A field that becomes blank has its error hidden instead of flagged as required;
                // the required message appears only when add is pressed.
                switch (view.getId()) {
                    case R.id.input_username:
                        // While the mobile is being typed, each keystroke re-runs the length
                        // check. Typing "987" shows the length error, and it clears once the tenth
                        // digit is entered.
                        if (!usernameInput.getText().toString().trim().isEmpty()) validateUsername();
                        else usernameError.setVisibility(android.view.View.GONE);
                        break;

                    case R.id.input_first:
                        if (!firstNameInput.getText().toString().trim().isEmpty()) validateFirstName();
                        else firstNameError.setVisibility(android.view.View.GONE);
                        break;

                    case R.id.input_surname:
                        if (!surnameInput.getText().toString().trim().isEmpty()) validateSurname();
                        else surnameError.setVisibility(android.view.View.GONE);
                        break;

                    case R.id.input_address:
                        if (!addressInput.getText().toString().trim().isEmpty()) validateAddress();
                        else addressError.setVisibility(android.view.View.GONE);
                        break;


                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logException(e);
            }
        }
    }
}
