/*
 * Screen that collects a one-time code for a beneficiary and sends it to one of two validation
 * endpoints, chosen by the mode string in the launching intent. Mode "false" uses beneficiary
 * registration validation and mode "true" uses beneficiary removal validation. In mode "false" it
 * asks the server for a code as soon as the screen opens. Every request passes this activity as
 * the ResultCallback, so replies come back through onResult, which hides the progress dialog and
 * shows a success or warning alert. A confirmed "TXN" reply returns the user to IPayTabsActivity.
 * The header shows the remitter name and the limits read from SessionStore.
 */
package com.alvinix.ipaydmr.activity;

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
import android.widget.TextView;

import com.alvinix.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.SessionStore;
import unnamed.AppConstants;
import unnamed.NetworkUtils;
import unnamed.TransferStatusHandler;
import unnamed.BeneficiaryRemoveValidator;
import unnamed.BeneficiaryApi;
import unnamed.ResultCallback;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.BaseActivity;
import unnamed.Logger;

/**
 * The activity is its own ResultCallback, so every request started here reports back to onResult.
 */
public class IPayOTPActivity extends BaseActivity implements View.OnClickListener, ResultCallback {
    private static final String TAG = IPayOTPActivity.class.getSimpleName();
    private SessionStore session;
    private ProgressDialog pDialog;
    private EditText otpinput;
    private TextView erroroptinput;
    /**
     * Both fields default to strings so the length and equals checks in onCreate and onClick have
     * values to test when the intent carries no extras. A mode other than "false" or "true" makes
     * the submit and resend buttons do nothing.
     */
    private String beneficiary_id = "0", otpMode = "false";
    Context context;
    /**
     * Holds this activity as the callback handed to each network helper.
     */
    ResultCallback listener;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private TextView backButton, snameTV, totallimitTV, reotpTV;

    static {
        // Runs once when the class loads, before any layout of this activity is inflated, so
        // AppCompat can use vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard stays hidden on entry; requestInputFocus switches it to visible only after
        // a failed validation.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_ipay_otp);
        context = this;
        listener = this;
        session = new SessionStore(getApplicationContext());

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        coordinatorLayout = findViewById(R.id.coordinator);
        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow starts a new tabs screen and finishes this one, so the tabs
                // screen runs onCreate again and reloads its data.
                startActivity(new Intent(context, IPayTabsActivity.class));
                ((Activity) context).finish();
            }
        });
        snameTV = findViewById(R.id.sendername);
        totallimitTV = findViewById(R.id.limit);
        otpinput = findViewById(R.id.input_otp);
        erroroptinput = findViewById(R.id.errorinputOTP);
        reotpTV = findViewById(R.id.re_otc);

        // A failure while reading the extras or filling the header is caught and printed, and the
        // defaults stay in place. The click listeners below are attached even then.
        try {
            Bundle bd = getIntent().getExtras();

            if (bd != null) {
                beneficiary_id = (String) bd.get("beneficiary_id");
                // the OTP mode is passed under the key "false"
                otpMode = (String) bd.get("false");
            }

            // In registration mode a code is requested straight away; in removal mode one is sent
            // only when the user taps resend.
            if (beneficiary_id.length() > 0 && otpMode.equals("false")) {
                resendOtp();
            }
            // The header shows the remitter name, then the consumed limit in parentheses after
            // AppConstants.RUPEE_PREFIX.
            snameTV.setText(session.getRemitterName() + " ( " + AppConstants.RUPEE_PREFIX + session.getConsumedLimit() + " )");
            // Double.valueOf parses the stored remaining limit, so "5000" is shown as "5000.0". A
            // non-numeric value throws into the catch below.
            totallimitTV.setText("Available Monthly Limit" + " ₹ " + Double.valueOf(session.getRemainingLimit()).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.btn_otc).setOnClickListener(this);
        findViewById(R.id.re_otc).setOnClickListener(this);

        // The watcher hides the error once the field is cleared and checks it again while text is
        // present.
        otpinput.addTextChangedListener(new OtpTextWatcher(otpinput));
    }

    /**
     * Registration-validation path: sends the api token, remitter id, beneficiary id and the typed
     * code, and asks for JSON. The progress dialog stays up until onResult hides it.
     */
    private void submitOtp(String otp) {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                pDialog.setMessage(AppConstants.MESSAGE_OTP_VERIFICATION);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put("remitter_id", session.getRemitterId());
                params.put("beneficiary_id", beneficiary_id);
                params.put("otp", otp);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                // TransferStatusHandler delivers its answer to listener, which is this activity's
                // onResult.
                TransferStatusHandler.getInstance(getApplicationContext()).request(listener,
                        AppConstants.IPAY_BENEFICIARY_REGISTER_VALIDATE_URL, params);

            } else {
                // When offline only a warning appears; no progress dialog was opened, so nothing
                // needs hiding.
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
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
     * Same parameters as submitOtp, but posted through BeneficiaryRemoveValidator to the
     * removal-validation URL. It is used when otpMode is "true".
     */
    private void submitOtpAlt(String otp) {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                pDialog.setMessage(AppConstants.MESSAGE_OTP_VERIFICATION);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put("remitter_id", session.getRemitterId());
                params.put("beneficiary_id", beneficiary_id);
                params.put("otp", otp);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                BeneficiaryRemoveValidator.getInstance(getApplicationContext()).request(listener,
                        AppConstants.IPAY_BENEFICIARY_REMOVE_VALIDATE_URL, params);

            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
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
     * Returns false and shows the error text when the trimmed input is empty, so "   " counts as
     * empty. Any exception also returns false, which blocks submission.
     */
    private boolean validateOtpInput() {
        try {
            if (otpinput.getText().toString().trim().length() < 1) {
                erroroptinput.setText(getString(R.string.err_msg_rbl_otp));
                erroroptinput.setVisibility(View.VISIBLE);
                // Focus moves to the field and the keyboard is forced visible so the user can type
                // the missing code.
                requestInputFocus(otpinput);
                return false;
            } else {
                erroroptinput.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
            return false;
        }
    }

    /**
     * Only afterTextChanged does any work. The view is kept so the switch can tell which field
     * fired, and only input_otp is attached here.
     */
    class OtpTextWatcher implements TextWatcher {
        private View view;

        private OtpTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void afterTextChanged(Editable editable) {
            try {
                switch (view.getId()) {
                    case R.id.input_otp:
                        // For non-empty text, validateOtpInput just hides the error. For empty
                        // text the error is hidden directly, so clearing the field flags nothing
                        // until the user submits.
                        if (!otpinput.getText().toString().trim().isEmpty()) {
                            validateOtpInput();
                        } else {
                            erroroptinput.setVisibility(View.GONE);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logException(e);
            }
        }
    }

    /**
     * requestFocus returns false when the view cannot take focus, and then the keyboard mode is
     * left unchanged.
     */
    private void requestInputFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public void onBackPressed() {
        startActivity(new Intent(context, IPayTabsActivity.class));
        ((Activity) context).finish();
    }

    /**
     * Both buttons branch on otpMode: "false" uses the registration calls and "true" the removal
     * calls. An empty beneficiary_id or any other mode string makes the tap a no-op.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.re_otc:
                    if (beneficiary_id.length() > 0 && otpMode.equals("false")) {
                        resendOtp();
                    } else if (beneficiary_id.length() > 0 && otpMode.equals("true")) {
                        resendOtpAlt();
                    }
                    break;
                case R.id.btn_otc:
                    // Validation runs before the mode check, so an empty code shows the error even
                    // when the mode would not submit anything.
                    if (validateOtpInput()) {
                        if (beneficiary_id.length() > 0 && otpMode.equals("false")) {
                            submitOtp(otpinput.getText().toString().trim());
                        } else if (beneficiary_id.length() > 0 && otpMode.equals("true")) {
                            submitOtpAlt(otpinput.getText().toString().trim());
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    @Override
    public void onResult(String type, String mssg) {
        try {
            // Runs for every type. hideProgress checks isShowing, so it does nothing after the
            // resend calls, which never open the dialog.
            hideProgress();
            if (type.equals("TXN")) {
                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(context.getResources().getString(R.string.good))
                        .setContentText(mssg)
                        .setConfirmText(context.getResources().getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog mDialog) {
                                // Navigation happens only when the user confirms.
                                mDialog.dismiss();
                                startActivity(new Intent(context, IPayTabsActivity.class));
                                ((Activity) context).finish();
                            }
                        })
                        .show();

                // The field is cleared at once, so tapping submit again while the alert is up
                // shows the empty-code error instead of resending the old code.
                otpinput.setText("");
            } else if (type.equals("SEND")) {
                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(getString(R.string.success))
                        .setContentText(context.getResources().getString(R.string.otp_send))
                        .show();
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(mssg)
                        .show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * Asks for a fresh registration code. Unlike submit it shows no progress dialog, and a "SEND"
     * reply brings up the confirmation alert.
     */
    private void resendOtp() {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {

                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put("remitter_id", session.getRemitterId());
                params.put("beneficiary_id", beneficiary_id);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                BeneficiaryApi.getInstance(getApplicationContext()).request(listener,
                        AppConstants.IPAY_BENEFICIARY_RESEND_OTP_URL, params);

            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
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
     * Removal-mode counterpart of resendOtp with the same parameters, posted through
     * BeneficiaryApi to IPAY_BENEFICIARY_REMOVE_URL instead of the resend URL.
     */
    private void resendOtpAlt() {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {

                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put("remitter_id", session.getRemitterId());
                params.put("beneficiary_id", beneficiary_id);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                BeneficiaryApi.getInstance(getApplicationContext()).request(listener,
                        AppConstants.IPAY_BENEFICIARY_REMOVE_URL, params);

            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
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
     * The isShowing guard means show is never called on a dialog that is already visible;
     * hideProgress below mirrors this for dismiss.
     */
    private void showProgress() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgress() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
