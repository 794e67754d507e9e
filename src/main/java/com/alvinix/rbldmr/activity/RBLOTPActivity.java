/*
 * Handles OTP entry for a beneficiary, using a transaction reference number and a beneficiary code
 * from the intent extras. A reference of "0" hides the resend button and sends the OTP to the
 * deactivate-beneficiary validation URL; any other value uses the beneficiary validation URL. The
 * header shows the sender's name, a gender icon and the monthly limit from the session, and a
 * keep-alive request is sent on creation. Every request uses this activity as its callback.
 * onResult returns to RBLTabsActivity on the two success codes, shows other outcomes in a dialog,
 * and then sends another keep-alive. Both the back button and the system back action go to
 * RBLTabsActivity and finish this screen.
 */
package com.alvinix.rbldmr.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvinix.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.Logger;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import android.support.v4.content.ContextCompat;
import unnamed.RegistrationStatusClient;
import unnamed.ResultCallback;
import unnamed.SessionKeepAliveManager;
import unnamed.SessionStore;
import unnamed.VdbResponseHandler;
import unnamed.VerifyBalanceClient;

public class RBLOTPActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    Context context;
    ResultCallback responseCallback;

    private static final String TAG = RBLOTPActivity.class.getSimpleName();
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;

    private ImageView genderImage;
    /**
     * This is not the sender's gender. It is the value compared against the session gender to
     * choose the woman icon; otherwise the layout's default image stays.
     */
    private String gender = "FEMALE";

    private EditText otpInput;
    private TextView otpErrorView;
    private TextView senderNameView;
    private TextView monthlyLimitView;
    private TextView backButton;
    private TextView resendOtpButton;


    /**
     * Both default to empty so the "0" checks work when the intent has no extras.
     */
    private String transactionRefNo = "";
    private String beneficiaryCode = "";

    private SessionStore sessionManager;

    private ProgressDialog progressDialog;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_rbl_otp);

        context = this;
        responseCallback = this;

        sessionManager = new SessionStore(getApplicationContext());

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinator);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backButton = (TextView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the tabs screen and finishes this activity, the same as onBackPressed.
                startActivity(new Intent(context, RBLTabsActivity.class));
                ((Activity) context).finish();
            }
        });

        genderImage = (ImageView) findViewById(R.id.gender);
        senderNameView = (TextView) findViewById(R.id.sendername);
        monthlyLimitView = (TextView) findViewById(R.id.limit);

        otpInput = (EditText) findViewById(R.id.input_otp);
        otpErrorView = (TextView) findViewById(R.id.errorinputOTP);
        resendOtpButton = (TextView) findViewById(R.id.re_otc);

        // Any exception in this block is only printed. The remaining header setup is skipped, but
        // the click listeners below are still attached.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                transactionRefNo = (String) extras.get("TransactionRefNo");
                beneficiaryCode = (String) extras.get("BeneficiaryCode");

            }

            // A reference of "0" hides resend. The submit handler uses the same test to pick the
            // verification endpoint.
            if(transactionRefNo.equals("0")){
                resendOtpButton.setVisibility(View.GONE);
            }

            loadSessionDetails();

            if (sessionManager.getSenderGender().equals(gender)) {
                genderImage.setImageDrawable(ContextCompat
                        .getDrawable(RBLOTPActivity.this, R.drawable.ic_woman));
            }
            senderNameView.setText(sessionManager.getSenderName());
            // The limit goes through Double.valueOf(...).toString(), so a limit of 25000 is shown
            // as "25000.0" after the rupee sign.
            monthlyLimitView.setText("Available Monthly Limit \u20B9 "
                    + Double.valueOf(sessionManager.getSenderLimit())
                    .toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.btn_otc).setOnClickListener(this);
        findViewById(R.id.re_otc).setOnClickListener(this);

        otpInput.addTextChangedListener(new OtpTextWatcher(otpInput));
    }

    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Sends the OTP together with the transaction reference, beneficiary code and the session's
     * remitter mobile as RemitterCode. It is used when the reference is not "0", and the reply
     * code handled in onResult is "VBR0".
     */
    private void verifyOtp(String otp) {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                progressDialog.setMessage("Otp verification...");
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, sessionManager.getApiToken());
                params.put("SessionID", sessionManager.getSessionId());
                params.put("TransactionRefNo", transactionRefNo);
                params.put("BeneficiaryCode", beneficiaryCode);
                params.put("OTP", otp);
                params.put("RemitterCode",sessionManager.getRemitterMobile());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                VerifyBalanceClient.getInstance(getApplicationContext()).sendRequest(responseCallback, AppConstants.RBL_VALIDATE_BENEFICIARY_URL, params);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * Sends the same fields as verifyOtp except the transaction reference, to the
     * deactivate-beneficiary validation URL. It is used when the reference is "0", and the reply
     * code handled in onResult is "VDB0".
     */
    private void verifyOtpForBeneficiary(String otp) {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                progressDialog.setMessage("Otp verification...");
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, sessionManager.getApiToken());
                params.put("SessionID", sessionManager.getSessionId());
                params.put("BeneficiaryCode", beneficiaryCode);
                params.put("OTP", otp);
                params.put("RemitterCode",sessionManager.getRemitterMobile());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                VdbResponseHandler.getInstance(getApplicationContext()).sendRequest(responseCallback, AppConstants.RBL_VALIDATE_DEACTIVATE_BENEFICIARY_URL, params);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * Only requires non-blank text; a failure shows the error and focuses the field.
     */
    private boolean validateOtp() {
        try {
            if (otpInput.getText().toString().trim().length() < 1) {
                otpErrorView.setText(getString(R.string.err_msg_rbl_otp));
                otpErrorView.setVisibility(View.VISIBLE);
                focusView(otpInput);
                return false;
            } else {
                otpErrorView.setVisibility(View.GONE);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
        return false;
    }


    /**
     * Sends a keep-alive request with the token and session ID and shows no progress dialog. It is
     * called on creation and after every result handled in onResult.
     */
    private void loadSessionDetails() {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, sessionManager.getApiToken());
                params.put("SessionID", sessionManager.getSessionId());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                SessionKeepAliveManager.getInstance(getApplicationContext()).sendRequest(responseCallback, AppConstants.RBL_KEEP_ALIVE_URL, params);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }


    /**
     * Asks for a new OTP using the reference, beneficiary code and remitter mobile. A successful
     * reply arrives as "RSBR0".
     */
    private void resendOtp() {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, sessionManager.getApiToken());
                params.put("SessionID", sessionManager.getSessionId());
                params.put("TransactionRefNo", transactionRefNo);
                params.put("BeneficiaryCode", beneficiaryCode);
                params.put("RemitterCode", sessionManager.getRemitterMobile());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                RegistrationStatusClient.getInstance(getApplicationContext()).sendRequest(responseCallback, AppConstants.RBL_RESEND_BENEFICIARY_OTP_URL, params);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }



    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Closes the progress dialog, then chooses the dialog by code. "VBR0" and "VDB0" show a
     * success dialog whose confirm button opens RBLTabsActivity and finishes this screen. "RSBR0"
     * shows a plain success dialog and stays here, and any other code shows a warning. A
     * keep-alive request follows in every case where no exception occurs.
     */
    @Override
    public void onResult(String errorCode, String message) {
        try {
            SweetAlertDialog msgDialog;
            hideProgress();

            if(errorCode.equals("VBR0")) {
                msgDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE).setTitleText(context.getResources().getString(R.string.good))
                        .setContentText(message)
                        .setConfirmText(context.getResources().getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismiss();
                                startActivity(new Intent(context, RBLTabsActivity.class));
                                ((Activity) context).finish();
                            }
                        });
            }  else if(errorCode.equals("VDB0")){
                msgDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE).setTitleText(context.getResources().getString(R.string.good))
                        .setContentText(message)
                        .setConfirmText(context.getResources().getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismiss();
                                startActivity(new Intent(context, RBLTabsActivity.class));
                                ((Activity) context).finish();
                            }
                        });
            }else if (errorCode.equals("RSBR0")) {
                msgDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE).setTitleText(getString(R.string.success)).setContentText(message);
            }  else {
                msgDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(message);
            }

            msgDialog.show();
            loadSessionDetails();

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * Does not call super. Back always opens RBLTabsActivity and finishes this activity rather
     * than popping the stack.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(context, RBLTabsActivity.class));
        ((Activity) context).finish();
    }

    @Override
    public void onClick(View v) {

        try {
            int id = v.getId();

            switch (id) {
                case R.id.btn_otc:
                    if (!(validateOtp())) {
                        return;
                    }

                    // Uses the same "0" test as onCreate, so the endpoint matches the resend
                    // button's visibility.
                    if(transactionRefNo.equals("0")){
                        verifyOtpForBeneficiary(otpInput.getText().toString().trim());
                    }else {
                        verifyOtp(otpInput.getText().toString().trim());
                    }
                    break;
                case R.id.re_otc:
                    // The input is cleared right after the request is sent. The empty text makes
                    // the watcher hide any OTP error.
                    resendOtp();
                    otpInput.setText("");
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }

    }

    /**
     * Validates the OTP as it is typed. Non-empty text re-runs validateOtp, and empty text just
     * hides the error, so the error appears only through the submit button.
     */
    class OtpTextWatcher implements TextWatcher {

        private View view;

        private OtpTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable editable) {
            try {
                switch (view.getId()) {
                    case R.id.input_otp:
                        if (!otpInput.getText().toString().trim().isEmpty()) {
                            validateOtp();
                        }else {
                            otpErrorView.setVisibility(View.GONE);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logException(e);
            }
        }
    }
}
