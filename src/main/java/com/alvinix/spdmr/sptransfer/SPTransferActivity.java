/*
 * Lets the user send money to one payee whose details arrive as intent extras. onCreate reads and
 * shows those extras, then wires the IMPS/NEFT radio group and the transfer button. A tap
 * validates the amount and opens a confirmation dialog; only on confirm does submitTransfer post
 * the remittance through TransactionRequester, with this activity as the callback. Every reply
 * lands in onResult, which hides the progress dialog and then, by result code, shows a dialog,
 * sends a LoginService login, or hands the session to the two ActionHandlers taken from
 * AppConstants. The payee fields and paymentMode are shared state: they are set in onCreate and by
 * the radio listener, and read when the request is built.
 */
package com.alvinix.spdmr.sptransfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alvinix.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActionHandler;
import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.LoginService;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.ResultCallback;
import unnamed.SessionStore;
import unnamed.TransactionRequester;

public class SPTransferActivity extends BaseActivity implements View.OnClickListener, ResultCallback {
    public static final String TAG = SPTransferActivity.class.getSimpleName();
    Context context;
    /**
     * Both handlers are copied from static AppConstants fields in onCreate and may be null, so
     * every call site checks for null before calling them.
     */
    ActionHandler fallbackCallback;
    /**
     * Set to this activity in onCreate and passed to the request and login services, so their
     * replies come back through onResult.
     */
    ResultCallback listener;
    SessionStore session;
    ActionHandler successCallback;
    private Toolbar toolbar;
    private CoordinatorLayout rootLayout;
    /**
     * Filled from the intent extras in onCreate; payeeAccountId stays null when no extras arrived,
     * and then the transfer button shows nothing.
     */
    private String payeeName, payeeAccountNumber, payeeIfscCode, payeeAccountId;
    private TextView payeeNameView, payeeAccountNameView, payeeAccountNumberView, payeeIfscView;
    private ProgressDialog progressDialog;
    private RadioGroup paymentModeGroup;
    /**
     * Sent as the transfer type; it starts as IMPS and only the radio group listener changes it,
     * so a user who never touches the group sends IMPS.
     */
    private String paymentMode = "IMPS";

    private EditText amountInput;
    private TextInputLayout amountLayout;


    /**
     * Raises the soft keyboard only when the view actually took focus; used after a validation
     * error so the user can retype at once.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Builds the remittance request from the customer number, payee code, amount and IFSC, plus
     * the current paymentMode and the stored API token, and sends it with listener as the
     * callback. The progress dialog shown here is only hidden in onResult. Offline, no request
     * goes out and only a warning dialog is shown.
     */
    private void submitTransfer(String mn, String bin, String amt, String ifsc) {
        try {
            if (NetworkUtils.isConnected(context)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                Map<String, String> initMap = new HashMap<>();
                initMap.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                // A fresh session value on each call: the letter d followed by the current time in
                // milliseconds, so at 12345 ms it would be d12345.
                initMap.put(AppConstants.KEY_SESSION, "d" + System.currentTimeMillis());
                initMap.put(AppConstants.KEY_NUMBER, mn);
                initMap.put(AppConstants.KEY_BENE_CODE, bin);
                initMap.put(AppConstants.KEY_AMOUNT_FULL, amt);
                initMap.put(AppConstants.KEY_BENE_IFSC, ifsc);
                initMap.put(AppConstants.KEY_IMPS_TYPE, paymentMode);
                initMap.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                TransactionRequester transactionRequester = TransactionRequester.getInstance(context);
                transactionRequester.sendRequest(listener, AppConstants.DMR_REMIT_URL, initMap);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(context.getString(R.string.network_conn)).show();
            }
        } catch (Exception ex) {
            Logger.setTag(TAG);
            Logger.log(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Checks only that the trimmed text is not empty. "  " trims to length 0 and fails, while "0"
     * or "500" pass, because no range or number check is made here.
     */
    private boolean validateAmount() {
        if (!(amountInput.getText().toString().trim().length() >= 1)) {
            amountLayout.setError(getString(R.string.err_amt));
            focusView(amountInput);
            return false;
        } else {
            // Clears any earlier error message once an amount is present.
            amountLayout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Sends a login with the stored user id, password, IP and registration id, passing this
     * activity as the callback, so the login reply is handled by the same result codes in
     * onResult. No progress dialog is shown for this call.
     */
    private void requestTransactionStatus() {
        try {
            if (NetworkUtils.isConnected(context)) {
                Map<String, String> initMap = new HashMap<>();
                initMap.put(AppConstants.KEY_USER_ID, session.getUserId());
                initMap.put(AppConstants.KEY_PASSWORD, session.getPassword());
                initMap.put(AppConstants.KEY_IP, session.getIp());
                initMap.put(AppConstants.KEY_REG_ID, session.getRegId());
                initMap.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                LoginService.getInstance(context).login(listener, session.getUserId(), session.getPassword(), true, AppConstants.LOGIN_URL, initMap);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(context.getString(R.string.network_conn)).show();
            }
        } catch (Exception ex) {
            Logger.setTag(TAG);
            Logger.log(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Both helpers check isShowing first, so calling them twice does not show or dismiss the
     * dialog twice.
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
     * Receives replies from both the remittance request and the login call. A null result throws
     * inside the try and is only logged. SUCCESS, ERROR and any unknown code each end by calling
     * every non-null ActionHandler with the session. TRANS and PENDING instead send another login
     * and show a dialog with the server message.
     */
    @Override
    public void onResult(String result, String msg) {
        try {
            // Hidden first so that no branch, including the failing ones, leaves the
            // non-cancelable dialog on screen.
            hideProgress();
            if (result.equals("SUCCESS")) {
                if (successCallback != null)
                    successCallback.handle(session, null, "1", "2");
                if (fallbackCallback != null)
                    fallbackCallback.handle(session, null, "1", "2");
            } else if (result.equals("TRANS")) {
                // The login is sent before the dialog is built, and its reply comes back into this
                // method.
                requestTransactionStatus();
                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(context.getResources().getString(R.string.success))
                        .setContentText(msg)
                        .setConfirmText("Ok")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismiss();
                            }
                        }).show();
            } else if (result.equals("PENDING")) {
                requestTransactionStatus();
                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(context.getResources().getString(R.string.pending))
                        .setContentText(msg)
                        .setConfirmText("Ok")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismiss();
                            }
                        }).show();
            } else if (result.equals("ERROR")) {
                // ERROR and the final fallback branch behave the same way: a warning with the
                // message, then both handlers.
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(msg).show();
                if (successCallback != null)
                    successCallback.handle(session, null, "1", "2");
                if (fallbackCallback != null)
                    fallbackCallback.handle(session, null, "1", "2");
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(msg).show();
                if (successCallback != null)
                    successCallback.handle(session, null, "1", "2");
                if (fallbackCallback != null)
                    fallbackCallback.handle(session, null, "1", "2");
            }
        } catch (Exception ex) {
            Logger.setTag(TAG);
            Logger.log(ex);
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity at once, whatever is in the amount field.
        finish();
    }

    @Override
    public void onClick(View view) {
        try {
            // Only the transfer button is registered with this listener in onCreate, so any other
            // id is ignored.
            if (view.getId() == R.id.btn_transfer) {
                try {
                    if (validateAmount()) {
                        // Without a payee code from the extras, no confirmation is shown and the
                        // tap has no visible effect.
                        if (payeeAccountId != null) {
                            // The dialog uses the account number as its title, and the name,
                            // number and trimmed amount as its content, so the user checks the
                            // values that will be sent.
                            new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText(payeeAccountNumber)
                                    .setContentText(payeeName + "( " + payeeAccountNumber + " ) <br/>  Amount " + amountInput.getText().toString().trim())
                                    .setCancelText(context.getString(R.string.cancel))
                                    .setConfirmText(context.getString(R.string.confirm))
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog dialog) {
                                            // Cancelling clears the amount, so a second tap needs
                                            // a fresh entry.
                                            dialog.dismiss();
                                            amountInput.setText("");
                                        }
                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog dialog) {
                                            dialog.dismiss();
                                            // The amount is read before the field is cleared on
                                            // the next line; swapping the two lines would send an
                                            // empty amount.
                                            submitTransfer(session.getCustomerNumber(), payeeAccountId, amountInput.getText().toString().trim(), payeeIfscCode);
                                            amountInput.setText("");
                                        }
                                    }).show();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard open from the start, since the amount field is the only text input
        // found here.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.activity_transfer);
        context = SPTransferActivity.this;
        listener = this;
        successCallback = AppConstants.balanceTask;
        fallbackCallback = AppConstants.mainTask;
        session = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(SPTransferActivity.this);
        // Not cancelable, so the user cannot dismiss it while a request runs; only onResult hides
        // it.
        progressDialog.setCancelable(false);
        rootLayout = (CoordinatorLayout) findViewById(R.id.coordinatorprofile);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        amountLayout = (TextInputLayout) findViewById(R.id.input_layout_amount);
        amountInput = (EditText) findViewById(R.id.input_amt);
        payeeNameView = (TextView) findViewById(R.id.name);
        payeeAccountNameView = (TextView) findViewById(R.id.acname);
        payeeAccountNumberView = (TextView) findViewById(R.id.acno);
        payeeIfscView = (TextView) findViewById(R.id.ifsc);
        try {
            Bundle extras = getIntent().getExtras();
            // Without extras, the labels keep their layout text and payeeAccountId stays null.
            if (extras != null) {
                // Each cast throws if an extra is not a String; the catch below then leaves the
                // remaining fields unset.
                payeeAccountId = (String) extras.get(AppConstants.KEY_BENEFICIARY_CODE);
                payeeName = (String) extras.get(AppConstants.KEY_ACCOUNT_NAME);
                payeeAccountNumber = (String) extras.get(AppConstants.KEY_ACCOUNT_NUMBER);
                payeeIfscCode = (String) extras.get(AppConstants.KEY_IFSC);
                payeeNameView.setText("Paying to \n" + payeeName);
                payeeAccountNameView.setText("A/C Name : " + payeeName);
                payeeAccountNumberView.setText("A/C Number : " + payeeAccountNumber);
                payeeIfscView.setText("IFSC Code : " + payeeIfscCode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        paymentModeGroup = (RadioGroup) findViewById(R.id.radiogroup);
        paymentModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves paymentMode unchanged.
                if (checkedId == R.id.imps) {
                    paymentMode = "IMPS";
                } else if (checkedId == R.id.neft) {
                    paymentMode = "NEFT";
                }
            }
        });

        findViewById(R.id.btn_transfer).setOnClickListener(this);
    }
}
