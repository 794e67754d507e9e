/*
 * Shows the details of an earlier remittance, passed in through intent extras, and lets the sender
 * ask for a refund of it. The resend button posts the refund fields without an OTP, and the submit
 * button posts the same fields plus the typed OTP to a validation endpoint. Every request hands
 * `listener` (this activity) to its client, so all answers come back to `onResult`, which branches
 * on the result code string. A "VRT0" answer starts two more requests whose answers also return
 * there. The session store supplies the token, session id and remitter code, and the refund fields
 * read in onCreate are reused by both refund requests.
 */
package com.alvinix.rbldmr.activity;

import android.support.v7.app.AppCompatDelegate;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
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
import android.support.v4.content.ContextCompat;
import unnamed.Logger;
import unnamed.SessionStore;
import unnamed.LoginService;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.ActionHandler;
import unnamed.ResultCallback;
import unnamed.SessionKeepAliveManager;
import unnamed.TransactionQueryManager;
import unnamed.TransactionResultClient;
import unnamed.VrtResponseHandler;

public class RBLRefundActivity extends BaseActivity implements
        View.OnClickListener, ResultCallback {
    public static final String TAG = RBLRefundActivity.class.getSimpleName();
    /**
     * Set to this activity in onCreate before any request goes out, so every network client
     * delivers its answer to onResult.
     */
    ResultCallback listener;
    /**
     * Copied from AppConstants in onCreate and called on a "SUCCESS" result; any of them may be
     * null, which is why onResult checks each one.
     */
    ActionHandler refresher, refresher2, refresher3;
    Context context;
    private ProgressDialog progressDialog;
    private CoordinatorLayout coordinatorLayout;
    private TextView senderNameView, limitView, backView, bankNameView, accountNumberView, ifscView, typeView, amountView,errorView;
    /**
     * Filled from the intent extras; if the activity starts with no extras they stay null and are
     * sent as null in both refund requests.
     */
    private String originalTransactionRefNo, originalAckNo, beneficiaryCode, amount, remittanceType, bankName, accountNumber, ifscCode;
    private ImageView genderImage;
    private SessionStore session;
    private EditText otpInput;


    private String transferMode = "IMPS";
    /**
     * Compared with the session gender to choose the woman icon; any other value keeps the
     * layout's default image.
     */
    private String genderFemale = "FEMALE";
    private String defaultValue = "";

    static {
        // Lets AppCompat inflate vector drawables referenced from resources, such as the gender
        // icon set with ContextCompat.getDrawable.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard open on entry, because the OTP field is the screen's only input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.activity_rblrefund);
        context = this;
        // Must be assigned before loadSenderDetails runs below, because that request passes
        // `listener` as its callback.
        listener = this;

        // The handlers are captured once at creation, so a handler stored in AppConstants after
        // this point is not seen by onResult.
        refresher = AppConstants.balanceTask;
        refresher2 = AppConstants.reportTask;
        refresher3 = AppConstants.pendingTaskA;

        session = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        backView = (TextView) findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a fresh tabs screen and finishes this one instead of popping the back
                // stack; the new tabs screen reads AppConstants.dmrRetryCount to pick its first
                // tab.
                startActivity(new Intent(context, RBLTabsActivity.class));
                ((Activity) context).finish();
            }
        });
        senderNameView = (TextView) findViewById(R.id.sendername);
        limitView = (TextView) findViewById(R.id.limit);
        genderImage = (ImageView) findViewById(R.id.gender);

        bankNameView = (TextView) findViewById(R.id.bankname);
        accountNumberView = (TextView) findViewById(R.id.acno);
        ifscView = (TextView) findViewById(R.id.ifsc);
        typeView = (TextView) findViewById(R.id.type);
        amountView = (TextView) findViewById(R.id.amt);
        otpInput = (EditText) findViewById(R.id.input_otp);
        errorView = (TextView) findViewById(R.id.errorinputOTP);

        try {
            Bundle b = getIntent().getExtras();
            // Without extras the detail views keep their layout text, but the header and the
            // keep-alive request below still run.
            if (b != null) {
                originalTransactionRefNo = (String) b.get(AppConstants.KEY_TRAN_ID);
                originalAckNo = (String) b.get(AppConstants.KEY_ORG_ACK_NO);
                beneficiaryCode = (String) b.get(AppConstants.KEY_DMR_BENE_CODE);
                amount = (String) b.get(AppConstants.KEY_DMR_AMOUNT);
                remittanceType = (String) b.get(AppConstants.KEY_DMR_TYPE);
                bankName = (String) b.get(AppConstants.KEY_BANK);
                accountNumber = (String) b.get(AppConstants.KEY_DMR_ACCOUNT_NO);
                ifscCode = (String) b.get(AppConstants.KEY_DMR_IFSC);
                bankNameView.setText(bankName);
                accountNumberView.setText(accountNumber);
                ifscView.setText(ifscCode);
                typeView.setText(remittanceType);
                // Only the displayed text carries AppConstants.RUPEE_PREFIX; the bare amount
                // string is what the refund requests send.
                String amt = AppConstants.RUPEE_PREFIX + amount;
                amountView.setText(amt);
            }
            // Any exception from here on, such as a null gender or a limit that cannot be parsed,
            // skips the rest of the header and the keep-alive call; the click listeners are still
            // registered because they sit after the try.
            if (session.getGender().equals(genderFemale)) {
                genderImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_woman));
            }
            senderNameView.setText(session.getSenderName());
            String name = "Available Monthly Limit ₹ ";
            // Double.toString adds a decimal, so a stored limit of 25000 is shown as "25000.0".
            limitView.setText(name + Double.valueOf(session.getMonthlyLimit()).toString());
            loadSenderDetails();
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.re_otp).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    /**
     * The keyboard mode is changed only when the view actually accepts focus; if requestFocus
     * fails, nothing happens.
     */
    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * First refund step, which carries no OTP and is sent by the resend button. The progress
     * dialog is shown only when a network is present, and only onResult dismisses it.
     */
    private void sendRefund(String originalTransactionRefNo, String originalAckNo, String amount, String beneficiaryCode, String remittanceType) {
        try {
            boolean isOnline = NetworkUtils.isConnected(getApplicationContext());
            if (isOnline) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                final Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getToken());
                params.put("SessionID", session.getSessionId());
                params.put("RemitterCode", session.getRemitterCode());
                params.put("OriginalTransactionRefNo", originalTransactionRefNo);
                params.put("OriginalAckNo", originalAckNo);
                params.put("BeneficiaryCode", beneficiaryCode);
                params.put("Amount", amount);
                params.put("RemittanceType", remittanceType);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                TransactionResultClient transactionResultClient = TransactionResultClient.getInstance(getApplicationContext());
                // The dialog cannot be cancelled, so the screen stays blocked until the client's
                // callback reaches onResult.
                transactionResultClient.sendRequest(listener, AppConstants.RBL_REFUND_TRANSACTION_URL, params);

            } else {
                // When offline the user sees a warning and no request is queued; the user has to
                // press the button again.
                new SweetAlertDialog(this.context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    /**
     * Second refund step: the same fields as sendRefund plus the OTP, posted to the validation
     * URL. onClick calls it only after validateOtp passes, so `otp` is never empty here.
     */
    private void sendRefundWithOtp(String originalTransactionRefNo, String originalAckNo, String amount, String beneficiaryCode, String remittanceType, String otp) {
        try {
            boolean isOnline = NetworkUtils.isConnected(getApplicationContext());
            if (isOnline) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                final Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getToken());
                params.put("SessionID", session.getSessionId());
                params.put("RemitterCode", session.getRemitterCode());
                params.put("OriginalTransactionRefNo", originalTransactionRefNo);
                params.put("OriginalAckNo", originalAckNo);
                params.put("BeneficiaryCode", beneficiaryCode);
                params.put("Amount", amount);
                params.put("RemittanceType", remittanceType);
                params.put("OTP", otp);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                VrtResponseHandler vrtResponseHandler = VrtResponseHandler.getInstance(getApplicationContext());
                vrtResponseHandler.sendRequest(listener, AppConstants.RBL_VALIDATE_REFUND_TRANSACTION_URL, params);

            } else {
                new SweetAlertDialog(this.context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    /**
     * Rejects an OTP that is empty after trimming. For example, "   " trims to "" with length 0,
     * so the error text is shown, the field gets focus and false is returned. Any other value
     * hides the error, and an exception also returns false, so no request is sent.
     */
    private boolean validateOtp() {
        try {
            String value = otpInput.getText().toString().trim();
            if (value.length() < 1) {
                errorView.setText(getString(R.string.err_msg_rbl_otp));
                errorView.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(otpInput);
                return false;

            }
            else {
                errorView.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
            return false;
        }
    }

    /**
     * Posts the token and session id to the keep-alive URL when the screen opens. It shows no
     * progress dialog, and its answer still passes through onResult, which calls hideProgress
     * without harm.
     */
    private void loadSenderDetails() {
        try {
            if (NetworkUtils.isConnected(context)) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getToken());
                params.put("SessionID", session.getSessionId());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                SessionKeepAliveManager sessionKeepAliveManager = SessionKeepAliveManager.getInstance(context);
                sessionKeepAliveManager.sendRequest(listener, AppConstants.RBL_KEEP_ALIVE_URL, params);
            } else {
                new SweetAlertDialog(this.context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Called only from the "VRT0" branch of onResult. It sends the stored user id, password, IP
     * and registration id to the login URL through LoginService, with this activity as the
     * callback.
     */
    private void loadPaymentDetails() {
        try {
            if (NetworkUtils.isConnected(context)) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, session.getUserId());
                params.put(AppConstants.KEY_PASSWORD, session.getPassword());
                params.put(AppConstants.KEY_IP, session.getIp());
                params.put(AppConstants.KEY_REG_ID, session.getRegId());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                LoginService loginService = LoginService.getInstance(context);
                loginService.login(listener, session.getUserId(), session.getPassword(), true, AppConstants.LOGIN_URL, params);

            } else {
                new SweetAlertDialog(this.context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    /**
     * Sends the remitter code under the "Mobile" key to the registration query URL. A "QR0" answer
     * makes onResult re-read the sender name and limit from the session.
     */
    private void requestMobileOtp() {
        try {
            if (NetworkUtils.isConnected(context)) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getToken());
                params.put("SessionID", session.getSessionId());
                params.put("Mobile", session.getRemitterCode());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                TransactionQueryManager transactionQueryManager = TransactionQueryManager.getInstance(context);
                transactionQueryManager.sendRequest(listener, AppConstants.RBL_QUERY_REGISTRATION_URL, params);
            } else {
                new SweetAlertDialog(this.context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }


    /**
     * The isShowing guard lets overlapping requests call this repeatedly without stacking dialogs.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Safe to call for every result, including results of requests that never showed the dialog.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResult(String result, String message) {
        try {
            hideProgress();
            if (result.equals("RT0")) {
                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(context.getString(R.string.success))
                        .setContentText(message)
                        .show();
                otpInput.setText("");
                // RBLTabsActivity copies this value into currentTab when it is created, so after a
                // refund the tabs screen opens on index 1, the Transactions tab.
                AppConstants.dmrRetryCount = 1;
            } else if (result.equals("VRT0")) {
                // Both follow-up requests are sent before the success dialog appears; their
                // answers come back to this method with their own codes.
                requestMobileOtp();
                loadPaymentDetails();
                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(context.getString(R.string.success))
                        .setContentText(message)
                        .show();
                otpInput.setText("");
                AppConstants.dmrRetryCount = 1;
            } else if (result.equals("SUCCESS")) {
                if (refresher3 != null) {
                    // Each shared handler receives the session, a null response and the fixed
                    // arguments "1" and "2", in the order pending, balance, report.
                    refresher3.handle(session, null, "1", "2");
                }
                if (refresher != null) {
                    refresher.handle(session, null, "1", "2");
                }
                if (refresher2 != null) {
                    refresher2.handle(session, null, "1", "2");
                }
            } else if (result.equals("QR0")) {
                senderNameView.setText(session.getSenderName());
                String name = "Available Monthly Limit ₹ ";
                limitView.setText(name + Double.valueOf(session.getMonthlyLimit()).toString());

            } else if (result.equals("ERROR")) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }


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
                case R.id.btn_submit:
                        if (validateOtp()) {
                            // The OTP is read and trimmed again here, so the value sent is the
                            // same one that validateOtp accepted.
                            sendRefundWithOtp(originalTransactionRefNo, originalAckNo, amount, beneficiaryCode, remittanceType, otpInput.getText().toString().trim());
                        }

                    break;
                case R.id.re_otp:
                    // Resending runs the first refund step again without an OTP.
                    sendRefund(originalTransactionRefNo, originalAckNo, amount, beneficiaryCode, remittanceType);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }
}
