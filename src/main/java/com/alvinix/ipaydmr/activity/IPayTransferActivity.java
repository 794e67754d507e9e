/*
 * Lets the user send money to one payee whose details come in as intent extras. onCreate fills the
 * payee and sender views from the extras and the SessionStore. The transfer button validates the
 * amount, asks for confirmation, then posts the transfer through RechargeService. Every network
 * call passes this activity as the ResultCallback, so each reply comes back to onResult. onResult
 * hides the progress dialog and, based on the status string, runs the three ActionHandler fields,
 * redraws the sender line, or re-requests sender details and shows a result dialog.
 * AmountTextWatcher re-runs the same amount checks on every edit.
 */
package com.alvinix.ipaydmr.activity;

import android.support.v7.app.AppCompatDelegate;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alvinix.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActionHandler;
import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.IpaySettingsHolder;
import unnamed.LoginService;
import unnamed.Logger;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.RechargeService;
import unnamed.RemitterDetailsRequest;
import unnamed.ResultCallback;
import unnamed.SessionStore;

/**
 * The payee fields are read once in onCreate and used later by onClick, so the transfer button
 * does nothing until a non-empty payeeId has been supplied.
 */
public class IPayTransferActivity extends BaseActivity implements View.OnClickListener, ResultCallback {
    public static final String TAG = "IPayTransferActivity";
    /**
     * Stays null when the intent carries no extras, and onClick then shows no confirmation dialog.
     */
    private String payeeId;
    private String bankName;
    private String accountName;
    private String accountNumber;
    private String ifscCode;

    private TextView bankNameView, accountNameView, accountNumberView, ifscView, senderNameView , limitView, backView;
    /**
     * Copied from payeeId only when the user confirms, just before submitTransfer is called.
     */
    private String selectedPayeeId = "";

    /**
     * The three handlers are copied from AppConstants static fields in onCreate. Any of them may
     * be null, so onResult checks each one before calling it.
     */
    private ActionHandler primaryCallback;
    private ActionHandler secondaryCallback;
    private ActionHandler tertiaryCallback;
    /**
     * Sent as the transaction type of the transfer request. It stays "IMPS" until the radio group
     * reports the NEFT button, and is set back to "IMPS" when the IMPS button is checked.
     */
    private String transferMode = "IMPS";

    static {
        // Runs once when the class loads, before any instance's onCreate, so vector drawables from
        // resources work in this activity's layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private ProgressDialog progressDialog;
    private CoordinatorLayout coordinatorLayout;
    private SessionStore session;
    /**
     * context and listener are both set to this in onCreate. listener is passed to every service
     * call, so all replies reach onResult.
     */
    Context context;
    ResultCallback listener;

    private EditText amountInput;
    private TextView errorView;
    private RadioGroup transferModeGroup;

    /**
     * Used by the validators to put focus and the keyboard back on the amount field after an
     * error. The soft input mode changes only if the view actually took focus.
     */
    private void requestFocusSoftInput(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Builds the request from the session token and mobile plus the given amount, payee and type.
     * The progress dialog shown here is hidden in onResult. With no network it shows a warning
     * dialog instead and sends nothing. Any exception is logged and swallowed.
     */
    private void submitTransfer(String amount, String recipientId, String txnType) {
        try {
            if (NetworkUtils.isConnected(context)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                Map<String, String> map = new HashMap<>();
                map.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                map.put(AppConstants.KEY_MN, session.getMobile());
                // The operation code is fixed at "503" for every transfer sent from this screen.
                map.put(AppConstants.KEY_OP, "503");
                map.put(AppConstants.KEY_AMT_SHORT, amount);
                map.put(AppConstants.KEY_FIELD1, recipientId);
                map.put(AppConstants.KEY_FIELD2, txnType);
                map.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);


                // The reply arrives through listener.onResult. Until then the progress dialog,
                // which is not cancelable, stays on screen.
                RechargeService.getInstance(context).send(listener, AppConstants.IPAY_RECHARGE_IPAY_URL, map);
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
     * Runs the checks in order: empty text, below the settings minimum, above the settings
     * maximum, above the session monthly limit. The first check that fails shows its message,
     * refocuses the field and returns false. Example: with min "100", max "25000", limit "5000"
     * and input "6000", the min and max checks pass and the limit check shows "Available Monthly
     * Limit ₹ 5000".
     */
    private boolean validateAmount() {
        try {
            if (amountInput.getText().toString().trim().length() < 1) {
                errorView.setText(getString(R.string.err_msg_rbl_amt));
                errorView.setVisibility(View.VISIBLE);
                requestFocusSoftInput(amountInput);
                return false;
            }

            // The comparisons are strict, so an amount exactly equal to the minimum or maximum
            // passes. Non-numeric input or settings throw NumberFormatException, which is caught
            // below.
            if (Double.parseDouble(amountInput.getText().toString().trim()) < Double.parseDouble(IpaySettingsHolder.settings.getMinAmount())) {
                errorView.setText(IpaySettingsHolder.settings.getMinAmountMessage());
                errorView.setVisibility(View.VISIBLE);
                requestFocusSoftInput(amountInput);
                return false;
            }

            if (Double.parseDouble(amountInput.getText().toString().trim()) > Double.parseDouble(IpaySettingsHolder.settings.getMaxAmount())) {
                errorView.setText(IpaySettingsHolder.settings.getMaxAmountMessage());
                errorView.setVisibility(View.VISIBLE);
                requestFocusSoftInput(amountInput);
                return false;
            }

            if (Double.parseDouble(amountInput.getText().toString().trim()) > Double.parseDouble(session.getMonthlyLimit())) {
                errorView.setText("Available Monthly Limit ₹ " + session.getMonthlyLimit() + "");
                errorView.setVisibility(View.VISIBLE);
                requestFocusSoftInput(amountInput);
                return false;
            }


            // The error view is hidden only when every check has passed.
            errorView.setVisibility(View.GONE);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
        // Reached only after an exception. The error view keeps whatever it showed before.
        return false;
    }



    /**
     * Same checks as validateAmount, except that the upper bound is the fixed value 49999 rather
     * than the settings maximum; the message still comes from the settings. onClick and the text
     * watcher use it when the remit type is "1".
     */
    private boolean validateImpsAmount() {
        try {

            if (amountInput.getText().toString().trim().length() < 1) {
                errorView.setText(getString(R.string.err_msg_rbl_amt));
                errorView.setVisibility(View.VISIBLE);
                requestFocusSoftInput(amountInput);
                return false;
            }

            if (Double.parseDouble(amountInput.getText().toString().trim()) < Double.parseDouble(IpaySettingsHolder.settings.getMinAmount())) {
                errorView.setText(IpaySettingsHolder.settings.getMinAmountMessage());
                errorView.setVisibility(View.VISIBLE);
                requestFocusSoftInput(amountInput);
                return false;
            }

            // Example: "49999" passes and "50000" fails. An amount above the settings maximum but
            // at most 49999 passes this check.
            if (Double.parseDouble(amountInput.getText().toString().trim()) > Double.parseDouble("49999")) {
                errorView.setText(IpaySettingsHolder.settings.getMaxAmountMessage());
                errorView.setVisibility(View.VISIBLE);
                requestFocusSoftInput(amountInput);
                return false;
            }

            if (Double.parseDouble(amountInput.getText().toString().trim()) > Double.parseDouble(session.getMonthlyLimit())) {
                errorView.setText("Available Monthly Limit ₹ " + session.getMonthlyLimit() + "");
                errorView.setVisibility(View.VISIBLE);
                requestFocusSoftInput(amountInput);
                return false;
            }


            errorView.setVisibility(View.GONE);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Calls LoginService with the stored user id, password and IP. The reply goes to onResult like
     * every other call here. No progress dialog is shown for this request.
     */
    private void fetchSenderDetails() {
        try {

            if (NetworkUtils.isConnected(context)) {
                Map<String, String> map = new HashMap<>();
                map.put(AppConstants.KEY_USER_ID, session.getUserId());
                map.put(AppConstants.KEY_PASSWORD, session.getPassword());
                map.put(AppConstants.KEY_IP, session.getIp());
                map.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                LoginService.getInstance(context).login(listener, session.getUserId(), session.getPassword(), true, AppConstants.LOGIN_URL, map);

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
     * Asks for remitter details using the session API token and mobile number. The reply is
     * handled by onResult.
     */
    private void requestSenderInfo() {
        try {

            if (NetworkUtils.isConnected(context)) {
                Map<String, String> map = new HashMap<>();
                map.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                map.put("mobile", session.getMobile());
                map.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                RemitterDetailsRequest.getInstance(context).send(listener, AppConstants.IPAY_REMITTER_DETAILS_URL, map);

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
     * The isShowing guards let these helpers be called repeatedly without showing or dismissing
     * the dialog twice.
     */
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Every branch starts by hiding the progress dialog. A null status therefore throws only after
     * the dialog has been dismissed, and the exception is logged.
     */
    @Override
    public void onResult(String status, String message) {
        try {
            hideProgress();
            if (status.equals("SUCCESS")) {
                if (tertiaryCallback != null) {
                    // The handlers are called in a fixed order, tertiary, primary, secondary, all
                    // with the same arguments.
                    tertiaryCallback.handle(session, null, "1", "2");
                }
                if (primaryCallback != null) {
                    primaryCallback.handle(session, null, "1", "2");
                }
                if (secondaryCallback != null) {
                    secondaryCallback.handle(session, null, "1", "2");
                }
            }else if (status.equals("TXN")) {
                // Redraws the sender line and the limit from the values currently held in
                // SessionStore. Double.valueOf turns "5000" into "5000.0". A non-numeric limit
                // throws here, which skips the handlers below.
                senderNameView.setText(session.getSenderName() + " ( " + AppConstants.RUPEE_PREFIX + session.getWalletBalance() + " )");
                limitView.setText("Available Monthly Limit ₹ " + (Double.valueOf(session.getMonthlyLimit()).toString()));
                if (tertiaryCallback != null) {
                    tertiaryCallback.handle(session, null, "1", "2");
                }
                if (primaryCallback != null) {
                    primaryCallback.handle(session, null, "1", "2");
                }
                if (secondaryCallback != null) {
                    secondaryCallback.handle(session, null, "1", "2");
                }
            }  else if (status.equals("SIPAY")) {
                // For "SIPAY" and "PIPAY", both sender refresh requests start, the shared retry
                // counter is reset to 1, and a success-type dialog titled SUCCESS or PENDING shows
                // the server message.
                requestSenderInfo();
                fetchSenderDetails();
                AppConstants.dmrRetryCount = 1;
                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("SUCCESS")
                        .setContentText(message)
                        .show();
                // Clearing the field fires AmountTextWatcher, which sees empty text and hides the
                // error view.
                amountInput.setText("");

            } else if (status.equals("PIPAY")) {
                requestSenderInfo();
                fetchSenderDetails();
                AppConstants.dmrRetryCount = 1;
                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("PENDING")
                        .setContentText(message)
                        .show();
                amountInput.setText("");

            } else {
                // Any other status runs the same refreshes and counter reset but shows a warning
                // titled with the status itself. The amount is kept so the user can try again.
                requestSenderInfo();
                fetchSenderDetails();
                AppConstants.dmrRetryCount = 1;
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(status)
                        .setContentText(message)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Goes back to IPayTabsActivity and finishes this activity, so it does not remain on the
        // back stack.
        Intent intent = new Intent(context, IPayTabsActivity.class);
        startActivity(intent);
        ((Activity) context).finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard visible as soon as the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.activity_ipaytransfer);
        context = this;
        listener = this;
        // Each field keeps the reference that is in AppConstants at this moment. If AppConstants
        // is reassigned later, this activity does not see it.
        primaryCallback = AppConstants.balanceTask;
        secondaryCallback = AppConstants.reportTask;
        tertiaryCallback = AppConstants.pendingTaskC;
        // The session must exist before the block below, which reads the sender name, balance and
        // limit from it.
        session = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        backView = ((TextView) findViewById(R.id.back));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, IPayTabsActivity.class);
                startActivity(intent);
                ((Activity) context).finish();
            }
        });
        senderNameView = ((TextView) findViewById(R.id.sendername));
        limitView = ((TextView) findViewById(R.id.limit));

        amountInput = ((EditText) findViewById(R.id.input_amt));
        errorView = ((TextView) findViewById(R.id.errorinputAmt));

        bankNameView = ((TextView) findViewById(R.id.bankname));
        accountNameView = ((TextView) findViewById(R.id.acname));
        accountNumberView = ((TextView) findViewById(R.id.acno));
        ifscView = ((TextView) findViewById(R.id.ifsc));

        // Missing extras leave the payee fields null. A non-numeric monthly limit throws after the
        // sender name is set, which leaves the limit view empty. The exception is only printed.
        try {

            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                // Each extra is cast to String. A non-string value throws ClassCastException,
                // which skips the rest of this block.
                payeeId = ((String) bundle.get(AppConstants.KEY_IPAY_BENE_CODE));
                bankName = ((String) bundle.get(AppConstants.KEY_IPAY_BANK));
                accountName = ((String) bundle.get(AppConstants.KEY_IPAY_ACCOUNT_NAME));
                accountNumber = ((String) bundle.get(AppConstants.KEY_IPAY_ACCOUNT_NO));
                ifscCode = ((String) bundle.get(AppConstants.KEY_IPAY_IFSC));

                bankNameView.setText(bankName);
                accountNameView.setText(accountName);
                accountNumberView.setText(accountNumber);
                ifscView.setText(ifscCode);
            }
            senderNameView.setText(session.getSenderName() + " ( " + AppConstants.RUPEE_PREFIX + session.getWalletBalance() + " )");
            limitView.setText("Available Monthly Limit ₹ " + (Double.valueOf(session.getMonthlyLimit()).toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        transferModeGroup = (RadioGroup) findViewById(R.id.radiogroup);
        transferModeGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        if (checkedId == R.id.neft) {
                            transferMode = "NEFT";
                        } else if (checkedId == R.id.imps) {
                            transferMode = "IMPS";
                        }
                    }
                }
        );


        // Added last because the watcher reads errorView and session, which are both set above.
        amountInput.addTextChangedListener(new AmountTextWatcher(amountInput));
        findViewById(R.id.btn_transfer).setOnClickListener(this);
    }

    /**
     * A remit type of "1" selects validateImpsAmount, and anything else selects validateAmount.
     * When the amount is valid and payeeId is non-empty, a confirmation dialog opens: cancel
     * clears the amount, and confirm submits the transfer and hides the keyboard. A null remit
     * type throws, and that exception is only printed.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_transfer:
                    try {
                        if (session.getRemitType().equals("1")) {
                            if (validateImpsAmount()) {
                                if (payeeId != null && payeeId.length() > 0) {
                                    // The title is the account number. The content joins the
                                    // account name, the number, BR_TAG and the trimmed amount.
                                    SweetAlertDialog confirmationDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                            .setTitleText(accountNumber)
                                            .setContentText(accountName + " ( " + accountNumber + " ) " + AppConstants.BR_TAG + " Amount " + AppConstants.RUPEE_PREFIX + amountInput.getText().toString().trim())
                                            .setCancelText(context.getString(R.string.cancel))
                                            .setConfirmText(context.getString(R.string.confirm))
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog dialog) {
                                                    dialog.dismiss();
                                                    amountInput.setText("");
                                                }
                                            })
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog dialog) {
                                                    dialog.dismiss();

                                                    // payeeId and the amount text are read when confirm
                                                    // is pressed, not when the dialog was built.
                                                    selectedPayeeId = payeeId;
                                                    submitTransfer(amountInput.getText().toString().trim(),
                                                            selectedPayeeId, transferMode);
                                                    View view = amountInput;
                                                    if (view != null) {
                                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                        // Hides the keyboard that onCreate and the
                                                        // validators forced visible.
                                                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                                    }
                                                }
                                            });
                                    confirmationDialog.show();
                                }
                            }
                        } else {
                            // Same confirmation flow as the branch above; only the validator
                            // differs.
                            if (validateAmount()) {
                                if (payeeId != null && payeeId.length() > 0) {
                                    SweetAlertDialog confirmationDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                            .setTitleText(accountNumber)
                                            .setContentText(accountName + " ( " + accountNumber + " ) " + AppConstants.BR_TAG + " Amount " + AppConstants.RUPEE_PREFIX + amountInput.getText().toString().trim())
                                            .setCancelText(context.getString(R.string.cancel))
                                            .setConfirmText(context.getString(R.string.confirm))
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog dialog) {
                                                    dialog.dismiss();
                                                    amountInput.setText("");
                                                }
                                            })
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog dialog) {
                                                    dialog.dismiss();

                                                    selectedPayeeId = payeeId;
                                                    submitTransfer(amountInput.getText().toString().trim(),
                                                            selectedPayeeId, transferMode);
                                                    View view = amountInput;
                                                    if (view != null) {
                                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                                    }
                                                }
                                            });
                                    confirmationDialog.show();
                                }
                            }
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
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * Re-validates the amount on every edit, choosing the validator by remit type just as onClick
     * does. It acts only when the host view is the amount field.
     */
    class AmountTextWatcher implements TextWatcher {

        private View hostView;

        private AmountTextWatcher(View view) {
            this.hostView = view;
        }

        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        /**
         * Example: "05" trims to "05", not "0", so it is validated as 5. Only an exact "0" is
         * cleared.
         */
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            try {
                switch (hostView.getId()) {
                    case R.id.input_amt:
                        if (!amountInput.getText().toString().trim().isEmpty()) {
                            if (amountInput.getText().toString().trim().equals("0")) {
                                // setText re-enters onTextChanged. The second call sees empty text
                                // and only hides the error, so it does not loop.
                                amountInput.setText("");
                            } else {
                                if (session.getRemitType().equals("1")) {
                                    validateImpsAmount();
                                } else {
                                    validateAmount();
                                }
                            }
                        } else {
                            errorView.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(TAG);
                Logger.logException(e);
            }
        }
    }
}
