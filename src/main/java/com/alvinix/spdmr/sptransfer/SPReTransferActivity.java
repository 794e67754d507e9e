/*
 * Lets the user pick a saved beneficiary and an amount, then posts a transfer request for them and
 * passes the session to two handlers taken from AppConstants. onCreate fills a spinner from the
 * beneficiary list held in AppData and presets the amount and a transfer code from the intent
 * extras. It also registers this activity as click listener and as the ResultCallback for both the
 * transfer request and a login refresh. Choosing a spinner entry copies that beneficiary's code,
 * name, account number and IFSC into fields that the labels and the confirmation dialog read.
 * After confirmation the request is posted behind a non-cancelable progress dialog, and onResult
 * hides it and dispatches on the procedure string.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvinix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ActionHandler;
import unnamed.AppConstants;
import unnamed.AppData;
import unnamed.BaseActivity;
import unnamed.LoginService;
import unnamed.Logger;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.ReTransferRequest;
import unnamed.ResultCallback;
import unnamed.SessionStore;

public class SPReTransferActivity extends BaseActivity implements View.OnClickListener, ResultCallback {
    public static final String logTag = "SPReTransferActivity";
    private ProgressDialog progressDialog;
    private SessionStore session;
    ResultCallback callback;
    /**
     * Both handlers are read from AppConstants in onCreate; either may be null, and onResult
     * checks each one before calling it.
     */
    ActionHandler successListener;
    ActionHandler failureListener;
    private Spinner paymentSpinner;
    private CoordinatorLayout coordinatorLayout;
    private TextView payeeText;
    private TextView accountNameText;
    private TextView accountNumberText;
    private TextView ifscText;
    private Toolbar toolbar;
    private TextInputLayout amountInputLayout;
    private EditText amountInput;

    /**
     * Set from the chosen spinner entry's beneficiary code; it is null until a selection arrives
     * and is cleared to empty when the placeholder is chosen.
     */
    private String beneficiaryId;
    /**
     * Read from the launching intent and sent under the transfer-reference key.
     */
    private String beneficiaryCode;
    private ArrayList<String> beneficiaryNames;
    private String payeeName = "";
    private String accountNumber = "";
    private String ifscCode = "";
    /**
     * Preset into the amount field in onCreate; it stays "0" only when the intent has no extras.
     */
    private String amount = "0";


    /**
     * Placeholder kept at index 0 of the spinner list; validateBeneficiary recognises it by text
     * comparison.
     */
    private String defaultBeneficiaryLabel = "Select Beneficiary";

    /**
     * Text of the current spinner item; it starts empty, which validateBeneficiary does not treat
     * as the placeholder.
     */
    private String selectedBeneficiary = "";

    Context context;

    private void requestFocusWithKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Posts the mobile number, beneficiaryId under the beneficiary-code key, beneficiaryCode under
     * the transfer-reference key, the amount and the IFSC, together with the API token; the reply
     * reaches onResult. Without a connection only a warning shows and no progress dialog opens.
     */
    private void submitTransfer(String mobileNumber,String beneficiaryId, String beneficiaryCode, String amount, String ifscCode) {
        try {
            if (NetworkUtils.isConnected(context)) {

                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                Map<String, String> map = new HashMap<String, String>();
                map.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                // A "d" prefix followed by the current epoch milliseconds, built afresh for each
                // request.
                map.put(AppConstants.KEY_SESSION, "d" + System.currentTimeMillis());
                map.put(AppConstants.KEY_NUMBER, mobileNumber);
                map.put(AppConstants.KEY_BENE_CODE, beneficiaryId);
                map.put(AppConstants.KEY_TRANS_REF_ID, beneficiaryCode);
                map.put(AppConstants.KEY_AMOUNT_FULL, amount);
                map.put(AppConstants.KEY_BENE_IFSC, ifscCode);
                map.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                ReTransferRequest.getInstance(context).sendRequest(callback, AppConstants.DMR_REINITIALIZE_URL, map);

            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(context.getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Warns and returns false when the placeholder is selected; the catch also returns false, so a
     * failure here blocks the transfer.
     */
    private boolean validateBeneficiary() {

        try {
        if (selectedBeneficiary.equals(defaultBeneficiaryLabel)) {
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(context.getResources().getString(R.string.oops))
                    .setContentText(context.getResources().getString(R.string.select_benefnick))
                    .show();
            return false;
        } else {
            return true;
        }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.logException(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only checks that the trimmed text is non-empty; e.g. "0" passes. An empty field shows the
     * amount error and raises the keyboard.
     */
    private boolean validateAmount() {
        if (amountInput.getText().toString().trim().length() < 1) {
            amountInputLayout.setError(getString(R.string.err_amt));
            requestFocusWithKeyboard(amountInput);
            return false;
        } else {
            amountInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Repeats the login with the stored user id, password, IP and registration id, passing this
     * activity as callback so that the login reply also arrives in onResult. Unlike
     * submitTransfer, it does not show the progress dialog.
     */
    private void fetchStatus() {
        try {
            if (NetworkUtils.isConnected(context)) {

                Map<String, String> map = new HashMap<String, String>();
                map.put(AppConstants.KEY_USER_ID, session.getUserId());
                map.put(AppConstants.KEY_PASSWORD, session.getPassword());
                map.put(AppConstants.KEY_IP,session.getIp());
                map.put(AppConstants.KEY_REG_ID, session.getRegId());
                map.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                LoginService.getInstance(context).login(callback, session.getUserId(), session.getPassword(),true, AppConstants.LOGIN_URL, map);

            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(context.getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.logException(e);
            e.printStackTrace();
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
     * Builds the list with the placeholder at index 0, followed by each nickname in AppData order,
     * e.g. two saved beneficiaries give [placeholder, first, second]; a null or empty list gives
     * only the placeholder. Spinner position n therefore maps to AppData index n-1.
     */
    private void populateBeneficiarySpinner() {
        try {
        ArrayAdapter<String> beneficiaryDataAdapter;


        if (AppData.beneficiaries == null || AppData.beneficiaries.size() <= 0) {
            beneficiaryNames = new ArrayList<String>();
            beneficiaryNames.add(0, defaultBeneficiaryLabel);
            beneficiaryDataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, beneficiaryNames);
            beneficiaryDataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            paymentSpinner.setAdapter(beneficiaryDataAdapter);
        } else {
            beneficiaryNames = new ArrayList<String>();
            beneficiaryNames.add(0, defaultBeneficiaryLabel);
            // count always equals i + 1, which shifts each nickname past the placeholder.
            int count = 1;
            for (int i = 0; i < AppData.beneficiaries.size(); i++) {
                beneficiaryNames.add(count, AppData.beneficiaries.get(i).getNickname());
                count++;
            }
            beneficiaryDataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, beneficiaryNames);
            beneficiaryDataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            paymentSpinner.setAdapter(beneficiaryDataAdapter);

        }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Every branch hides the progress dialog first. SUCCESS, ERROR and any unrecognised procedure
     * call each non-null handler with the same arguments. RETRANS instead starts fetchStatus and
     * shows result as the transaction id. ERROR and other strings also show result in a warning.
     */
    @Override
    public void onResult(String procedure, String result) {

        try {
            hideProgress();
            if (procedure.equals("SUCCESS")) {

                if (successListener != null)
                    successListener.handle(session, null, "1", "2");

                // Returning early skips only the second handler; the first has already run if it
                // was set.
                if (failureListener == null) return;
                failureListener.handle(session, null, "1", "2");

            } else if (procedure.equals("RETRANS")) {

                // The login refresh starts before the dialog is shown; its reply comes back here
                // as a separate onResult call.
                fetchStatus();
                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(context.getResources().getString(R.string.success))
                        .setContentText("IMPS Transaction ID" + AppConstants.BR_TAG + result)
                        .setConfirmText("Ok")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .show();

            } else if (procedure.equals("ERROR")) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(result)
                        .show();
                if (successListener != null)
                    successListener.handle(session, null, "1", "2");

                if (failureListener == null) return;
                failureListener.handle(session, null, "1", "2");
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(result)
                        .show();
                if (successListener != null)
                    successListener.handle(session, null, "1", "2");

                if (failureListener == null) return;
                failureListener.handle(session, null, "1", "2");
            }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Closes the screen directly instead of calling the default back handling.
     */
    @Override
    public void onBackPressed() {

        finish();
    }

    /**
     * Only the retransfer button is registered with this listener, so the switch has a single
     * case.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btn_retransfer:
                try {
                    // Short-circuit order means the amount error appears only once a beneficiary
                    // is chosen. The null check on beneficiaryId covers the state before the
                    // spinner has reported any selection, when selectedBeneficiary is still empty
                    // and passes validateBeneficiary.
                    if (validateBeneficiary() && validateAmount() && beneficiaryId != null) {

                        // The confirmation dialog uses the account number as its title and shows
                        // the name, account number and trimmed amount; nothing is sent unless the
                        // user confirms.
                        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText(accountNumber)
                                .setContentText(payeeName + "( " + accountNumber + " )" + AppConstants.BR_TAG + " Amount "+ amountInput.getText().toString().trim())
                                .setCancelText(context.getString(R.string.cancel))
                                .setConfirmText(context.getString(R.string.confirm))
                                .showCancelButton(true)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog dialog) {
                                        dialog.dismiss();
                                        // The customer number comes from the session rather than
                                        // the intent, and the amount is read from the field at
                                        // confirm time, not from the amount extra.
                                        submitTransfer(session.getCustomerNumber(),beneficiaryId,beneficiaryCode,amountInput.getText().toString().trim(),ifscCode);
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
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keyboard starts hidden; requestFocusWithKeyboard turns it on only when the amount
        // check fails.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_retransfer);

        context = this;
        callback = this;
        successListener = AppConstants.balanceTask;
        failureListener = AppConstants.mainTask;
        session = new SessionStore(getApplicationContext());

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorprofile);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountInputLayout = (TextInputLayout) findViewById(R.id.input_layout_amount);
        amountInput = (EditText) findViewById(R.id.input_amt);
        // Disables long-press on the amount field, which blocks the copy and paste menu opened
        // that way.
        amountInput.setLongClickable(false);

        payeeText = (TextView) findViewById(R.id.name);
        accountNameText = (TextView) findViewById(R.id.acname);
        accountNumberText = (TextView) findViewById(R.id.acno);
        ifscText = (TextView) findViewById(R.id.ifsc);

        // The labels first show empty values, because the beneficiary fields are filled only by a
        // spinner selection.
        payeeText.setText("Paying to \n" + payeeName);
        accountNameText.setText("A/C Name : " + payeeName);
        accountNumberText.setText("A/C Number : " + accountNumber);
        ifscText.setText("IFSC Code : " + ifscCode);


        // Fills beneficiaryCode and amount from the extras; a key missing from the intent leaves
        // that field null.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                beneficiaryCode = (String) extras.get(AppConstants.KEY_AGENT);
                amount = (String) extras.get(AppConstants.KEY_AMOUNT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shows the amount from the intent, or "0" without extras; the user may edit it before
        // confirming.
        amountInput.setText(amount);

        paymentSpinner = (Spinner) findViewById(R.id.select_paymentbenf);
        // The list is populated before the selection listener is attached below.
        populateBeneficiarySpinner();

        paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    selectedBeneficiary = paymentSpinner.getSelectedItem().toString();

                    if (beneficiaryNames != null) {
                        if (AppData.beneficiaries != null && AppData.beneficiaries.size() > 0) {
                            for (int i = 0; i < AppData.beneficiaries.size(); i++) {
                                if (AppData.beneficiaries.get(i).getNickname().equals(selectedBeneficiary)) {
                                    beneficiaryId = AppData.beneficiaries.get(i).getBeneficiaryCode();
                                    payeeName = AppData.beneficiaries.get(i).getNickname();
                                    accountNumber = AppData.beneficiaries.get(i).getAccountNumber();
                                    ifscCode = AppData.beneficiaries.get(i).getIfscCode();
                                }
                            }
                        }
                    }

                    // The placeholder normally matches no nickname, so its fields are reset to
                    // empty here rather than keeping the previous beneficiary's details.
                    if (selectedBeneficiary.equals(defaultBeneficiaryLabel)) {
                        beneficiaryId = "";
                        payeeName = "";
                        accountNumber = "";
                        ifscCode = "";
                    }

                    // Refreshes the labels from the fields just set, so they always show the
                    // current selection.
                    payeeText.setText("Paying to \n" + payeeName);
                    accountNameText.setText("A/C Name : " + payeeName);
                    accountNumberText.setText("A/C Number : " + accountNumber);
                    ifscText.setText("IFSC Code : " + ifscCode);
                } catch (Exception e) {
                    Logger.log(logTag);
                    Logger.logException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        findViewById(R.id.btn_retransfer).setOnClickListener(this);

    }
}
