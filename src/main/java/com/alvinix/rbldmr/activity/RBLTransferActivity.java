/*
 * Screen for sending money from the signed-in sender to one beneficiary account whose details
 * arrive as intent extras. On start it shows the session's sender name and monthly limit and sends
 * the session id to a keep-alive endpoint, whose reply comes back through onResult(status, msg).
 * Each edit of the amount field revalidates it against a configured minimum, a configured maximum
 * and the monthly limit. The transfer button, after validation and a confirm dialog, posts the
 * request through TransferClient. Its reply arrives in the three-argument onResult, which on
 * success or pending queries history and repeats the login, and those replies again land in the
 * two-argument onResult and run the three shared handlers.
 */
package com.alvinix.rbldmr.activity;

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
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alvinix.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActionHandler;
import unnamed.AppConstants;
import unnamed.AppGlobals;
import unnamed.BaseActivity;
import unnamed.BillCallback;
import unnamed.LoginService;
import unnamed.Logger;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import android.support.v4.content.ContextCompat;
import unnamed.RechargeResponse;
import unnamed.ResultCallback;
import unnamed.SessionKeepAliveManager;
import unnamed.SessionStore;
import unnamed.TransactionQueryManager;
import unnamed.TransferClient;

/**
 * Serves as its own click listener, BillCallback and ResultCallback; the callback and
 * responseHandler fields point back at this instance, so the helper singletons deliver replies to
 * the two onResult overloads.
 */
public class RBLTransferActivity extends BaseActivity implements View.OnClickListener, BillCallback,  ResultCallback {
    /**
     * Filled from the KEY_ORG_ACK_NO extra and joined with customerId into the value sent as
     * KEY_FIELD1; it stays null when the extra is missing, and then the transfer button stops
     * after validation.
     */
    private String accountId;
    private String accountName;
    private String accountNumber;
    private String bankName;
    private TextView bankNameView;
    private TextView accountNameView;
    private TextView accountNumberView;
    private TextView ifscView;

    /**
     * Comes from the KEY_DMR_BENE_CODE extra and must be non-null before a transfer is offered.
     */
    private String customerId;
    Context context;
    private EditText amountInput;
    private TextView back;
    private TextView senderNameView;
    private TextView limitView;
    private ImageView profileImage;
    private SessionStore userSession;
    private ProgressDialog progressDialog;
    private RadioGroup radioGroup;
    private String ifsc;
    /**
     * Copied from static AppConstants fields in onCreate; any of them may be null, so onResult
     * checks each one before calling it.
     */
    private ActionHandler primaryListener;
    private ActionHandler secondaryListener;
    private ActionHandler tertiaryListener;

    public static final String TAG = "RBLTransferActivity";

    static {
        // Runs once when the class loads, before any instance inflates its layout, so compat
        // widgets can use vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Sent as KEY_FIELD2; it starts as IMPS and changes only when the radio group reports a check
     * on the imps or neft button.
     */
    private String transferMode = "IMPS";
    /**
     * Compared with the session's gender in onCreate to choose the profile drawable.
     */
    private String femaleGender = "FEMALE";
    /**
     * Holds the last customerId_accountId pair built when a transfer is confirmed.
     */
    private String transactionId = "";
    private TextView amountErrorText;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Both point at this activity once onCreate runs; they must be set before fetchSenderInfo is
     * called there, because that request hands callback to the helper singleton.
     */
    private BillCallback responseHandler;
    ResultCallback callback;

    /**
     * Forces the keyboard visible only when the view actually took focus; each validation failure
     * uses it to bring the user back to the amount field.
     */
    private void focusField(View view) {
        if (view.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Posts one transfer request, and the reply goes through responseHandler to the three-argument
     * onResult, which hides the progress dialog shown here. Without a connection only a warning
     * appears and the progress dialog is never shown.
     */
    private void submitTransfer(String amount, String ActId, String mode) {


        try {
            if (NetworkUtils.isConnected(context)) {


                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();

                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, userSession.getApiToken());
                params.put(AppConstants.KEY_MN, userSession.getMobile());
                params.put(AppConstants.KEY_OP, "89");
                params.put(AppConstants.KEY_AMT_SHORT, amount);
                params.put(AppConstants.KEY_FIELD1, ActId);
                params.put(AppConstants.KEY_FIELD2, mode);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                TransferClient.getInstance(context).sendRequest(responseHandler, AppConstants.RBL_RECHARGE_URL, params);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logError(e);
        }

    }

    /**
     * Returns true only when the trimmed amount is non-empty, at least the minimum, at most the
     * maximum and at most the monthly limit; each failure shows a message under the field and
     * refocuses it. The checks run in that order, so with a minimum of 100, a maximum of 25000 and
     * a limit of 300, an input of 500 passes the first three and fails on the limit, showing
     * Available Monthly Limit ₹ 300.
     */
    private boolean validateAmount() {

        try {

            // An empty field is parsed as 0, so the parse does not throw before the empty check
            // below. The value read through getAmount is the lower bound and the one read through
            // getServiceCharge is the upper bound. Text that is not a whole number, or a limit or
            // config value with a decimal part, makes parseInt throw, and the catch returns false
            // without showing any message.
            int amount = Integer.parseInt((amountInput.getText().toString().trim().length() > 0) ? amountInput.getText().toString().trim() : "0"),
                    limit = Integer.parseInt(userSession.getMonthlyLimit()),
                    minAmount = Integer.parseInt(AppGlobals.configStore.getAmount()),
                    maxAmount = Integer.parseInt(AppGlobals.configStore.getServiceCharge());

            if (amountInput.getText().toString().trim().length() < 1) {
                amountErrorText.setText(getString(R.string.err_msg_rbl_amt));
                amountErrorText.setVisibility(View.VISIBLE);
                focusField(amountInput);
                return false;
            } else if (amount < minAmount) {
                // Both bound failures show the same configured narration text.
                amountErrorText.setText(AppGlobals.configStore.getNarration());
                amountErrorText.setVisibility(View.VISIBLE);
                focusField(amountInput);
                return false;
            } else if (amount > maxAmount) {
                amountErrorText.setText(AppGlobals.configStore.getNarration());
                amountErrorText.setVisibility(View.VISIBLE);
                focusField(amountInput);
                return false;
            } else if (amount > limit) {
                amountErrorText.setText("Available Monthly Limit \u20b9 " + userSession.getMonthlyLimit());
                amountErrorText.setVisibility(View.VISIBLE);
                focusField(amountInput);
                return false;
            } else {
                amountErrorText.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logError(e);
            return false;
        }

    }

    /**
     * Sends the API token and session id to the keep-alive endpoint; the reply reaches the
     * two-argument onResult through callback. No progress dialog is shown here, though onResult
     * still hides one if it is open.
     */
    private void fetchSenderInfo() {


        try {
            if (NetworkUtils.isConnected(context)) {

                Map<String, String> params = new HashMap<String, String>();

                params.put(AppConstants.KEY_API_TOKEN, userSession.getApiToken());
                params.put("SessionID", userSession.getSessionId());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                SessionKeepAliveManager.getInstance(context).sendRequest(callback, AppConstants.RBL_KEEP_ALIVE_URL, params);

            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logError(e);
            e.printStackTrace();
        }
    }

    /**
     * Repeats the login with the user id and password kept in the session; it runs after a
     * successful or pending transfer, and its reply reaches the two-argument onResult.
     */
    private void refreshLimits() {

        try {
            if (NetworkUtils.isConnected(context)) {
                Map<String, String> params = new HashMap<String, String>();

                params.put(AppConstants.KEY_USER_ID, userSession.getUserId());
                params.put(AppConstants.KEY_PASSWORD, userSession.getPassword());
                params.put(AppConstants.KEY_IP, userSession.getIp());
                params.put(AppConstants.KEY_REG_ID, userSession.getRegId());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                LoginService.getInstance(context).login(callback, userSession.getUserId(), userSession.getPassword(), true, AppConstants.LOGIN_URL, params);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logError(e);
        }

    }

    /**
     * Queries the registration endpoint with the token, session id and mobile number after a
     * successful or pending transfer; its reply also goes through callback.
     */
    private void refreshHistory() {

        try {
            if (NetworkUtils.isConnected(context)) {

                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, userSession.getApiToken());
                params.put("SessionID", userSession.getSessionId());
                params.put("Mobile", userSession.getMobile());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                TransactionQueryManager.getInstance(context).sendRequest(callback, AppConstants.RBL_QUERY_REGISTRATION_URL, params);

            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logError(e);
        }

    }

    /**
     * The isShowing guards keep repeated calls from showing or dismissing the dialog twice.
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
     * Receives replies from the keep-alive, login and registration-query requests. QR0 only
     * redraws the sender name and limit from the session; every other status, success or not, runs
     * the three handlers in the same order, tertiary first, each with the session and the fixed
     * arguments shown.
     */
    @Override
    public void onResult(String status, String msg) {
        try {
            hideProgress();

            if (status.equals("SUCCESS")) {

                if (tertiaryListener != null)
                    tertiaryListener.handle(userSession, null, "1", "2");

                if (primaryListener != null)
                    primaryListener.handle(userSession, null, "1", "2");

                if (secondaryListener != null)
                    secondaryListener.handle(userSession, null, "1", "2");
            } else if (status.equals("QR0")) {
                senderNameView.setText(userSession.getSenderName());
                // Double.valueOf renders the limit with a decimal part, so 500 shows as 500.0; a
                // non-numeric limit throws and is caught below.
                limitView.setText("Available Monthly Limit \u20b9 " + Double.valueOf(userSession.getMonthlyLimit()).toString());

            } else {
                if (tertiaryListener != null)
                    tertiaryListener.handle(userSession, null, "1", "2");

                if (primaryListener != null)
                    primaryListener.handle(userSession, null, "1", "2");

                if (secondaryListener != null)
                    secondaryListener.handle(userSession, null, "1", "2");

            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logError(e);
        }

    }


    /**
     * Handles the transfer reply. A TRANSFER status with a body branches on the body's own status:
     * SUCCESS and PENDING both refresh history and login data, reset the shared retry counter,
     * show a success-style dialog and clear the amount, while FAILED and any other value show an
     * error dialog and keep the amount. Any other outer status, or TRANSFER without a body, shows
     * msg in a warning.
     */
    @Override
    public void onResult(String status, String msg, RechargeResponse response) {
        SweetAlertDialog dialog;
        try {
            hideProgress();

            if (status.equals("TRANSFER") && response != null) {

                if (response.getStatus().equals("SUCCESS")) {

                    refreshHistory();
                    refreshLimits();
                    // This counter is static and shared across screens; each finished or pending
                    // transfer sets it back to 1.
                    AppConstants.dmrRetryCount = 1;
                    new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(response.getStatus())
                            .setContentText(response.getMessage())
                            .show();
                    amountInput.setText("");
                } else if (response.getStatus().equals("PENDING")) {
                    refreshHistory();
                    refreshLimits();
                    AppConstants.dmrRetryCount = 1;
                    new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(response.getStatus())
                            .setContentText(response.getMessage())
                            .show();
                    amountInput.setText("");
                } else if (response.getStatus().equals("FAILED")) {

                    dialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(response.getStatus())
                            .setContentText(response.getMessage());
                    dialog.show();

                } else {

                    dialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(response.getStatus())
                            .setContentText(response.getMessage());
                    dialog.show();
                }
            } else if (status.equals("ERROR")) {
                dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(msg);
                dialog.show();
            } else {
                dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(msg);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logError(e);
        }

    }

    /**
     * Back starts RBLTabsActivity and finishes this screen rather than simply popping the stack;
     * the back view set up in onCreate does the same.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(context, RBLTabsActivity.class);
        startActivity(intent);
        ((Activity) context).finish();
    }

    /**
     * Only the transfer button is handled. The amount must validate and both ids from the intent
     * must be present, otherwise nothing happens; after that a confirm dialog shows the account
     * and amount before anything is sent.
     */
    @Override
    public void onClick(View v) {

        try {

            switch (v.getId()) {

                case R.id.btn_transfer:
                    try {

                        if (validateAmount()) {
                            if (customerId == null || accountId == null)
                                return;

                            new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText(accountNumber)
                                    .setContentText(accountName + " ( " + accountNumber + " ) " +

                                            AppConstants.BR_TAG + " Amount " + (AppConstants.RUPEE_PREFIX) + amountInput.getText().toString().trim())
                                    .setCancelText(
                                            context.getString(R.string.cancel))
                                    .setConfirmText(
                                            context.getString(R.string.confirm))
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog dialog) {
                                            dialog.dismiss();
                                            // Cancelling also clears the amount, and the watcher
                                            // then hides the error text because the field is
                                            // empty.
                                            amountInput.setText("");

                                        }
                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog dialog) {
                                            dialog.dismiss();
                                            // For customerId C12 and accountId A7 the value sent
                                            // as KEY_FIELD1 is C12_A7.
                                            transactionId = (customerId + "_" + accountId);
                                            // The amount is read again from the field when confirm
                                            // is tapped.
                                            submitTransfer(amountInput.getText().toString().trim(), transactionId, transferMode);

                                            View view = amountInput;
                                            if (view != null) {
                                                // Hides the keyboard that onCreate and focusField
                                                // request to be visible.
                                                InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                                in.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                            }
                                        }
                                    }).show();


                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logError(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests the keyboard visible from the start; validation failures request it again
        // through focusField.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.activity_rbltransfer);
        context = this;
        this.callback = this;
        this.responseHandler = this;

        primaryListener = AppConstants.balanceTask;
        secondaryListener = AppConstants.reportTask;
        tertiaryListener = AppConstants.pendingTaskA;

        userSession = new SessionStore(getApplicationContext());

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so it stays up until hideProgress runs in one of the onResult methods.
        progressDialog.setCancelable(false);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        back = (TextView) findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, RBLTabsActivity.class);
                startActivity(intent);
                ((Activity) context).finish();
            }
        });

        senderNameView = (TextView) findViewById(R.id.sendername);
        limitView = (TextView) findViewById(R.id.limit);
        profileImage = (ImageView) findViewById(R.id.gender);
        amountInput = (EditText) findViewById(R.id.input_amt);
        amountErrorText = (TextView) findViewById(R.id.errorinputAmt);

        bankNameView = (TextView) findViewById(R.id.bankname);
        accountNameView = (TextView) findViewById(R.id.acname);
        accountNumberView = (TextView) findViewById(R.id.acno);
        ifscView = (TextView) findViewById(R.id.ifsc);

        try {
            Bundle bundle = getIntent().getExtras();

            // Without extras the account views stay empty and customerId and accountId stay null,
            // so the transfer button never gets past its id check.
            if (bundle != null) {

                customerId = (String) bundle.get(AppConstants.KEY_DMR_BENE_CODE);
                accountId = (String) bundle.get(AppConstants.KEY_ORG_ACK_NO); // Account Id

                bankName = (String) bundle.get(AppConstants.KEY_BANK);
                accountName = (String) bundle.get(AppConstants.KEY_DMR_ACCOUNT_NAME);
                accountNumber = (String) bundle.get(AppConstants.KEY_DMR_ACCOUNT_NO);
                ifsc = (String) bundle.get(AppConstants.KEY_DMR_IFSC);

                bankNameView.setText(bankName);
                accountNameView.setText(accountName);
                accountNumberView.setText(accountNumber);
                ifscView.setText(ifsc);

            }

            // Any exception in this block, such as one from a null gender, skips the rest of it,
            // including fetchSenderInfo, and is only printed.
            if (userSession.getGender().equals(femaleGender))
                profileImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_woman));

            senderNameView.setText(userSession.getSenderName());
            limitView.setText("Available Monthly Limit \u20b9 " + Double.valueOf(userSession.getMonthlyLimit()).toString());

            fetchSenderInfo();

        } catch (Exception e) {
            e.printStackTrace();
        }

        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        // Checks on ids other than imps and neft leave the mode unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.imps:
                        transferMode = "IMPS";
                        break;
                    case R.id.neft:
                        transferMode = "NEFT";
                        break;
                }
            }
        });


        // Added after the views are filled, so validation runs on every later edit of the amount.
        amountInput.addTextChangedListener(new AmountTextWatcher(amountInput));

        findViewById(R.id.btn_transfer).setOnClickListener(this);

    }

    /**
     * Watches the view it is given, but only the input_amt id triggers any work, so attaching it
     * to another view does nothing.
     */
    class AmountTextWatcher implements TextWatcher {
        private View inputView;

        private AmountTextWatcher(View view) {
            this.inputView = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            switch (inputView.getId()) {

                case R.id.input_amt:
                    try {
                        if (!amountInput.getText().toString().trim().isEmpty()) {

                            // A lone 0 is wiped, which fires this method again with empty text and
                            // hides the error. Any other text is validated on every keystroke, so
                            // a partly typed amount below the minimum shows the narration message
                            // until enough digits are entered.
                            if (amountInput.getText().toString().trim().equals("0")) {
                                amountInput.setText("");
                            } else {
                                validateAmount();

                            }
                        } else
                            amountErrorText.setVisibility(View.GONE);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.log(TAG);
                        Logger.logError(e);
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
