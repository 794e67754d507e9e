/*
 * Lets the signed-in account credit or debit the balance of another user named by username, with a
 * payment mode picked from a spinner and, when DMR is enabled, a choice between the main and DMR
 * wallet. onCreate wires the views, shows or hides options from session flags, and either requests
 * payment modes from the server or fills the spinner from AppData. The button click validates the
 * form and calls submitTransfer, which posts to the add or reverse balance URL. Every network
 * reply comes back to onResult through this activity as the ResultCallback, and the status code
 * decides the next step. The radio and spinner listeners set transactionType, transferMode and
 * paymentInfo, which are read only when the transfer is submitted.
 */
package com.alvinix.activity;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvinix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.ActionHandler;
import unnamed.LookupHelper;
import unnamed.NetworkUtils;
import unnamed.ResultCallback;
import unnamed.StatusResponseHandler;
import unnamed.LoginService;
import unnamed.PaymentModeRequest;
import unnamed.AppData;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.SessionStore;

public class CreditandDebitActivity extends BaseActivity implements View.OnClickListener,ResultCallback {

public static final String logTag = CreditandDebitActivity.class.getSimpleName();
private RadioGroup radioGroup, dmrRadioGroup;
private RadioButton debitRadio;
private SessionStore session;
/**
 * Overwritten in onCreate from the session role; onClick submits only when this is not "user".
 */
private String userType = "Vendor";
private String prefilledUsername;
private LookupHelper paymentHelper;
Context context;
private ProgressDialog progressDialog;
private Toolbar toolbar;
private CoordinatorLayout coordinatorLayout;
private TextInputLayout usernameLayout, amountLayout,infoLayout;
private EditText usernameInput, amountInput,infoInput;
private Button submitButton;
private TextView mainBalanceView, dmrBalanceView;
private LinearLayout dmrView;
private String selectedPaymentMode;
private Spinner paymentModeSpinner;
private ArrayList<String> paymentModes;
/**
 * Shared balance handler from AppConstants. It may be null, so onResult checks it before use.
 */
ActionHandler  updateHandler;
/**
 * 0 means credit and 1 means debit, set by the radio listener. submitTransfer rejects any other
 * value with a generic alert.
 */
private int transactionType = 0;
/**
 * Provider code for the chosen payment mode, sent as the payment mode id. It stays null until a
 * spinner selection or a click fills it.
 */
private String paymentInfo = null;
/**
 * Placeholder shown at spinner index 0. onClick compares the selection against it to detect that
 * no real mode was chosen.
 */
private String defaultPaymentModeText = "--Select PaymentMode--";
/**
 * Sent as the transfer type. It can only become "dmr" when the DMR section is enabled and its
 * radio is checked.
 */
private String transferMode = "main";
/**
 * Set to this activity and passed to every request, so all replies land in onResult.
 */
private ResultCallback responseListener;

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps the keyboard hidden on open; focusField switches it to visible when validation moves
    // focus to a field.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    setContentView(R.layout.activity_credit_debit);
    context = this;
    responseListener = this;
    updateHandler = AppConstants.balanceTask;
    session = new SessionStore(getApplicationContext());
    paymentHelper  = new LookupHelper(context);

    progressDialog = new ProgressDialog(context);
    progressDialog.setCancelable(false);
        // Maps the session role to a user type: "Vendor" gives USER_TYPE, "Dealer" or "API Member"
        // give VENDOR_ROLE, "MDealer" gives DEALER_ROLE and "SDealer" gives MDEALER_ROLE. Any
        // other role falls back to USER_TYPE.
        userType = (session.getUserRole().equals("Vendor") ? AppConstants.USER_TYPE:
                (session.getUserRole().equals("Dealer") || session.getUserRole().equals("API Member") ? AppConstants.VENDOR_ROLE:
                        (session.getUserRole().equals("MDealer") ? AppConstants.DEALER_ROLE :
                                (session.getUserRole().equals("SDealer") ? AppConstants.MDEALER_ROLE:
                                        AppConstants.USER_TYPE))));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.credit_debit));
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        usernameLayout = (TextInputLayout) findViewById(R.id.input_layout_username);
        usernameInput = (EditText) findViewById(R.id.input_username);
        amountLayout = (TextInputLayout) findViewById(R.id.input_layout_amount);
        amountInput = (EditText) findViewById(R.id.input_amount);
        infoLayout =  (TextInputLayout) findViewById(R.id.input_layout_info);
        infoInput = (EditText) findViewById(R.id.input_info);
        submitButton = (Button) findViewById(R.id.btn_credit_debit);
        // Get the Balance Text
        mainBalanceView = ((TextView) findViewById(R.id.bal_current));
        // Builds the label from the session balance as a double, so for example 250 shows as
        // "250.0" after the prefix.
        mainBalanceView.setText("Main " + AppConstants.RUPEE_PREFIX + new Double(session.getMainBalance()).toString());
    debitRadio = (RadioButton) findViewById(R.id.debit);
    // When the session flag is the string "false", the debit choice is hidden and the title
    // becomes credit only, so the radio listener can no longer set transactionType to 1.
    if(session.isCreditAllowed().equals("false")){
        debitRadio.setVisibility(View.GONE);
        toolbar.setTitle(getResources().getString(R.string.credit));

    }
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
    // Switches both the transaction type and the button label, so the label always names the
    // request that will be sent.
    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.credit:
                    transactionType = 0;
                    submitButton.setText(getResources().getString(R.string.hint_credit_bal));
                    break;
                case R.id.debit:
                    transactionType = 1;
                    submitButton.setText(getResources().getString(R.string.hint_debit_bal));
                    break;
            }
        }
    });

        // Get DMR Options
        dmrView = (LinearLayout) findViewById(R.id.dmr_view);
        dmrBalanceView = ((TextView) findViewById(R.id.dmr_current));
        dmrRadioGroup = (RadioGroup) findViewById(R.id.radiogroupdmr);
        // The DMR section is shown and its listener attached only when the flag is "true".
        // Otherwise transferMode keeps "main" for every request.
        if (session.isDmrEnabled().equals("true")) {
            dmrView.setVisibility(View.VISIBLE);
            dmrBalanceView.setVisibility(View.VISIBLE);
            dmrBalanceView.setText("DMR " + AppConstants.RUPEE_PREFIX + new Double(session.getDmrBalance()).toString());
            dmrRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.main:
                            transferMode = "main";
                            break;
                        case R.id.dmr:
                            transferMode = "dmr";
                            break;
                    }
                }
            });
        }

    //Get PaymentModes
    paymentModeSpinner = (Spinner)findViewById(R.id.select_paymentmode);
    // While payment modes are pending they are fetched first. The "MODE" reply clears the flag and
    // falls through to loadPaymentModes, so the spinner is filled after the server answers.
    if(AppConstants.paymentModesPending){
            fetchDmrDetails();
        }
        else {
            loadPaymentModes();
        }
        // Stores the selected name and looks up its provider code. The lookup is skipped when
        // paymentModes is null, which happens when the spinner shows only the fallback placeholder
        // array.
        paymentModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
                selectedPaymentMode = paymentModeSpinner.getSelectedItem().toString();
                if(paymentModes != null) {
                    paymentInfo = paymentHelper.lookupProviderCode(context, selectedPaymentMode);
                }
            }catch (Exception e){
                Logger.log(logTag);
                Logger.log(e);
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    });
    try {

        // Prefills the username from the launching intent and puts the cursor at the end of the
        // text.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            prefilledUsername = (String) extras.get(AppConstants.KEY_USERNAME);
            if(prefilledUsername != null) {
                usernameInput.setText(prefilledUsername);
                usernameInput.setSelection(prefilledUsername.length());
            }
        }
    }catch(Exception e){
        e.printStackTrace();
    }
        findViewById(R.id.btn_credit_debit).setOnClickListener(this);
}

/**
 * Sends the transfer with the api token, username, amount, provider code, info, the current
 * transferMode field and JSON format. The progress dialog shown here is hidden in onResult when
 * the reply arrives.
 */
private void submitTransfer(final int transactionType, final String username, final String amount, final String info,final String paymentMode){
    try{
        if(NetworkUtils.isConnected(context)){
            progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
            showProgress();
            Map<String, String> params = new HashMap<String, String>();
            params.put(AppConstants.KEY_API_TOKEN,session.getApiToken());
            params.put(AppConstants.KEY_USER_ID,username);
            params.put(AppConstants.KEY_AMT_SHORT,amount);
            params.put(AppConstants.KEY_PAYMENT_MODE_ID, paymentMode);
            params.put(AppConstants.KEY_PAYMENT_INFO,info);
            params.put(AppConstants.KEY_TYPE,transferMode);
            params.put(AppConstants.KEY_FORMAT,AppConstants.KEY_JSON);
            // Type 0 posts to the add balance URL and type 1 to the reverse balance URL; both
            // replies go to responseListener.
            if(transactionType == 0) {
                StatusResponseHandler.getInstance(context).sendRequest(responseListener, AppConstants.ADD_BALANCE_URL, params);
            }
            else if(transactionType == 1){
                StatusResponseHandler.getInstance(context).sendRequest(responseListener, AppConstants.REVERSE_BALANCE_URL, params);
            }
            else{
                // No request is sent in this branch, so the dialog is hidden here because onResult
                // will not run.
                hideProgress();
                new SweetAlertDialog(context,SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.something)).show();
            }
        }
        else{
            // When offline no progress dialog is shown, and only the alert appears.
            new SweetAlertDialog(context,SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
        }

    }catch(Exception e){
        Logger.log(logTag);
        Logger.log(e);
        e.printStackTrace();
    }
}

    /**
     * The keyboard is forced visible only if the field actually takes focus.
     */
    private void focusField(View field) {
        if (field.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * An empty trimmed username fails. When the session flag is "true", more than 9 characters are
     * required: "987654321" (9) is rejected and "9876543210" (10) passes. A flag of "false", null
     * or any other value accepts any non-empty name. An exception returns false.
     */
    private boolean validateUsername() {
        try {

            if (usernameInput.getText().toString().trim().length() < 1) {
                usernameLayout.setError(getString(R.string.err_msg_name));
                focusField(usernameInput);
                return false;
            } else {
                if (session.getValidateUsername() != null && session.getValidateUsername().equals("true")) {
                    if (usernameInput.getText().toString().trim().length() > 9) {
                        usernameLayout.setErrorEnabled(false);
                        return true;
                    } else {
                        usernameLayout.setError(getString(R.string.err_v_msg_name));
                        focusField(usernameInput);
                        return false;
                    }
                } else if (session.getValidateUsername() != null && session.getValidateUsername().equals("false")) {
                    if (usernameInput.getText().toString().trim().length() >= 1) {
                        usernameLayout.setErrorEnabled(false);
                        return true;
                    } else {
                        usernameLayout.setError(getString(R.string.err_v_msg_name));
                        focusField(usernameInput);
                        return false;
                    }
                } else {
                    usernameLayout.setErrorEnabled(false);
                    return true;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            Logger.log(logTag);
            Logger.log(e);
        }
        return false;
    }

    /**
     * Only presence is checked: the trimmed text must be non-empty, and it is sent as typed.
     */
    private boolean validateAmount() {
        try {
            if (amountInput.getText().toString().trim().length() < 1) {
                amountLayout.setError(getString(R.string.err_msg_amountp));
                focusField(amountInput);
                return false;
            } else {
                amountLayout.setErrorEnabled(false);
            }

        }catch(Exception e){
            Logger.log(logTag);
            Logger.log(e);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Signs in again with the stored credentials, ip and reg id so the session balances are
     * reloaded. The reply arrives in onResult like every other request.
     */
    private void refreshBalances() {
        try {
            if (NetworkUtils.isConnected(context)) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_USER_ID, session.getUserId());
                params.put(AppConstants.KEY_PASSWORD, session.getPassword());
                params.put(AppConstants.KEY_IP, session.getIp());
                params.put(AppConstants.KEY_REG_ID,session.getRegId());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                LoginService.getInstance(context).login(responseListener, session.getUserId(), session.getPassword(), true, AppConstants.LOGIN_URL, params);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        }catch(Exception e){
            Logger.log(logTag);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * The isShowing guards make repeated show and hide calls harmless across overlapping requests.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    //Load Payment Modes
    private void loadPaymentModes(){
        try {
            if (AppData.paymentModes!= null && AppData.paymentModes.size()>0) {
                paymentModes = new ArrayList<>();
                int counter = 1;
                paymentModes.add(0, defaultPaymentModeText);
                for (int i = 0; i < AppData.paymentModes.size(); i++) {
                    paymentModes.add(counter, AppData.paymentModes.get(i).getName());
                    counter++;
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, paymentModes);
                adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                paymentModeSpinner.setAdapter(adapter);
            } else{
                String[] paymentModeArray = { "--Select PaymentMode--" };
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, paymentModeArray);
                adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                paymentModeSpinner.setAdapter(adapter);
            }
        }
        catch (Exception e){
            Logger.log(logTag);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Hides progress first and then branches on the status. "SUCCESS" redraws both balances from
     * the session, notifies the shared handler, clears the inputs and reloads the spinner. "CRDR"
     * starts a balance refresh and shows the server message as success. "MODE" clears the pending
     * flag and reloads the spinner. "FAILED" and "ERROR" show the server message. Any other status
     * shows a generic server alert. Only "SUCCESS" and "MODE" reach loadPaymentModes.
     */
    @Override
    public void onResult(String statusCode, String message) {
        try {
            hideProgress();
            if (statusCode.equals("SUCCESS")) {
                mainBalanceView.setText("Main " + AppConstants.RUPEE_PREFIX + new Double(session.getMainBalance()).toString());
                // The DMR label is updated even when the DMR section is hidden; it simply stays
                // invisible.
                dmrBalanceView.setText("DMR " + AppConstants.RUPEE_PREFIX + new Double(session.getDmrBalance()).toString());
                if (updateHandler != null)
                    updateHandler.handle(session, null, "1", "2");
                usernameInput.setText("");
                amountInput.setText("");
                infoInput.setText("");
            } else if (statusCode.equals("CRDR")) {
                // The refresh reply comes back here as a new call, so the success alert and the
                // later balance update are separate steps.
                refreshBalances();
                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE).setTitleText(getString(R.string.success)).setContentText(message).show();
                return;
            }
            else if (statusCode.equals("MODE")) {
                // Clearing the flag stops a later onCreate from fetching the modes again.
                AppConstants.paymentModesPending = false;
            }
            else if (statusCode.equals("FAILED")) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(message).show();
                return;
            }else if (statusCode.equals("ERROR")) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(message).show();
                return;
            }else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.server)).show();
                return;
            }
            loadPaymentModes();
        }catch(Exception e){
            Logger.log(logTag);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    //Load Payment Modes
    public void fetchDmrDetails(){
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {
            progressDialog.setMessage("Please wait Loading.....");
            showProgress();
            Map<String, String> params = new HashMap<String, String>();
            params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
            params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
            PaymentModeRequest.getInstance(getApplicationContext()).sendRequest(responseListener,AppConstants.PAYMENT_MODES_URL,params);
        } else {
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
        }
        }
        catch (Exception e){
            Logger.log(logTag);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * When no real mode is selected, paymentInfo falls back to the provider code for "Cash". The
     * form is then validated and submitted only when userType is not "user".
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btn_credit_debit) {
                try {
                    if (selectedPaymentMode == null || selectedPaymentMode.equals(defaultPaymentModeText)) {
                        paymentInfo = paymentHelper.lookupProviderCode(context, "Cash");
                    }
                    if(userType != null) {
                        if (!userType.equals("user")) {
                            // Username is checked before amount, so an amount error appears only
                            // after the username passes. All three texts are trimmed before
                            // sending.
                            if (validateUsername()) {
                                if (validateAmount()) {
                                    submitTransfer(transactionType, usernameInput.getText().toString().trim(), amountInput.getText().toString().trim(), infoInput.getText().toString().trim(), paymentInfo);
                                }
                            }
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch(Exception e){
            Logger.log(logTag);
            Logger.log(e);
            e.printStackTrace();
        }
    }

}
