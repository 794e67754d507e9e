/*
 * Lets the user look up an electricity bill by account number and operator. loadOperators fills
 * the spinner with a placeholder, followed by the enabled operators in the Electricity category
 * from AppData.operators. Picking an entry records its name and the biller code translated for
 * that category. The View Bill button checks both inputs, sends the bill request with the
 * session's API token, and resets the form. The request answers through onResult, which shows
 * details from AppData.billDetails in a custom dialog or shows a warning.
 */
package com.alvinix.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvinix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.AppData;
import unnamed.BankSpinnerAdapter;
import unnamed.BaseActivity;
import unnamed.BillRequestHelper;
import unnamed.LookupHelper;
import unnamed.Logger;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.OperatorItem;
import unnamed.ResultCallback;
import unnamed.SessionStore;

public class ViewBillActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    public static final String TAG = ViewBillActivity.class.getSimpleName();

    private Toolbar toolbar;

    private Spinner operatorSpinner;
    private SessionStore sessionHelper;
    private LookupHelper billerHelper;
    private ProgressDialog progressDialog;
    private TextInputLayout accountInputLayout;
    private CoordinatorLayout coordinatorLayout;
    private EditText accountNumberField;
    /**
     * Index-aligned with the spinner: index 0 is always the placeholder, so a position from
     * onItemSelected indexes this list directly.
     */
    private ArrayList<OperatorItem> billOperators;
    Context context;

    /**
     * Holds the biller code that is sent as the operator parameter; only the spinner listener sets
     * it.
     */
    private String selectedBillerCode;
    /**
     * Holds the display name of the chosen entry, not a numeric id; validateOperator compares it
     * to the placeholder text.
     */
    private String selectedOperatorId;
    /**
     * This text must match the literal that validateOperator checks, otherwise the placeholder
     * would be accepted as a real operator.
     */
    private String defaultOperatorLabel = "--Select Operator--";
    /**
     * Passed to translateCodeForType so the name is turned into the code for the electricity
     * category.
     */
    private String billCategory = "Electricity";
    private ResultCallback requestCallback;

    /**
     * Switches the keyboard to always visible only if the view actually took focus.
     */
    private void focusInput(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Does nothing but warn when offline. Otherwise it shows the blocking dialog and sends the
     * token, account number, operator code and format fields; the answer comes back through
     * requestCallback, which is this activity's onResult.
     */
    private void fetchBill(String accountNumber, String operatorCode) {
        try {
            boolean isConnected = NetworkUtils.isConnected(context);
            if (isConnected) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, sessionHelper.getApiToken());
                params.put(AppConstants.KEY_MN, accountNumber);
                params.put(AppConstants.KEY_OP, operatorCode);
                params.put(AppConstants.KEY_FIELD1, AppConstants.KEY_JSON);
                params.put(AppConstants.KEY_FIELD2, AppConstants.KEY_JSON);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                BillRequestHelper.getInstance(context).sendRequest(requestCallback,
                        AppConstants.VIEW_BILL_URL, params);
            } else {
                SweetAlertDialog md = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn));
                md.show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Whitespace counts as empty: "   " trims to length 0, which sets the error, focuses the field
     * and returns false. A valid entry clears any earlier error.
     */
    private boolean validateAccountNumber() {
        try {
            if (accountNumberField.getText().toString().trim().length() < 1) {
                accountInputLayout.setError(getString(R.string.err_msg_account_number));
                focusInput(accountNumberField);
                return false;
            } else {
                accountInputLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rejects the placeholder by comparing names. If no selection has been recorded yet,
     * selectedOperatorId is null, equals throws, and the catch returns false.
     */
    private boolean validateOperator() {
        try {
            if (selectedOperatorId.equals("--Select Operator--")) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(context.getResources().getString(R.string.oops)).
                        setContentText(context.getResources().getString(R.string.select_op)).show();
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
            return false;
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
     * Rebuilds billOperators from scratch each call, so calling it also returns the spinner to a
     * fresh list with the placeholder first.
     */
    private void loadOperators() {
        try {
            if (AppData.operators != null && AppData.operators.size() > 0) {
                billOperators = new ArrayList<OperatorItem>();
                billOperators.add(0, new OperatorItem(defaultOperatorLabel, ""));
                // countOfElement always equals the list's current size, so each insert appends.
                // For example, with operators [Electricity/enabled A, Gas B, Electricity/enabled
                // C] the list becomes [placeholder, A, C].
                int countOfElement = 1;
                // only enabled electricity operators are offered
                for (int i = 0; i < AppData.operators.size(); i++) {
                    if (AppData.operators.get(i).getCategory().equals("Electricity")
                            && AppData.operators.get(i).getEnabled().equals("true")) {
                        billOperators.add(countOfElement, new OperatorItem(AppData.operators.get(i).getName(),
                                AppData.operators.get(i).getCode()));
                        countOfElement++;
                    }
                }
                // The adapter is built over the same list object that onItemSelected indexes.
                BankSpinnerAdapter spinner2 = new BankSpinnerAdapter(this, R.id.txt, billOperators);
                operatorSpinner.setAdapter(spinner2);
            } else {
                // With no operators loaded, only the placeholder list is rebuilt and the spinner's
                // adapter is not replaced.
                billOperators = new ArrayList<OperatorItem>();
                billOperators.add(0, new OperatorItem(defaultOperatorLabel, ""));
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String flag, String message) {
        try {
            // The dialog is hidden first so that every flag ends the wait.
            hideProgress();
            if (flag.equals("BILL")) {
                try {
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.abc_android_v13_dialog);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    dialog.setCancelable(true);
                    // Here message carries a success marker rather than text: only the exact
                    // string "true" leads to the bill dialog.
                    if (message.equals("true")) {
                        // Full details need the first entry's amount, status and both payment
                        // flags to all be non-null. If billDetails is empty, get(0) throws and the
                        // inner catch only logs it.
                        if (AppData.billDetails != null && AppData.billDetails.get(0).getAmount() != null
                                && AppData.billDetails.get(0).getStatus() != null
                                && AppData.billDetails.get(0).getAcceptPayment() != null
                                && AppData.billDetails.get(0).getAcceptPartPayment() != null) {
                            dialog.show();
                            dialog.setCanceledOnTouchOutside(false);
                            TextView output = (TextView) dialog.findViewById(R.id.bill_amt);
                            output.setText("Bill Amount : ₹ " + AppData.billDetails.get(0).getAmount() + "\n");

                            TextView billStatus = (TextView) dialog.findViewById(R.id.bill_status);
                            billStatus.setText(AppData.billDetails.get(0).getStatus() + "\n");
                            TextView acceptPay = (TextView) dialog.findViewById(R.id.accept_payment);
                            acceptPay.setText("Accept Payment\n" + AppData.billDetails.get(0).getAcceptPayment() + "\n");
                            TextView partPay = (TextView) dialog.findViewById(R.id.accept_part_payment);
                            partPay.setText("Accept Part Payment\n" + AppData.billDetails.get(0).getAcceptPartPayment() + "\n");
                            Button btnConfirm = (Button) dialog.findViewById(R.id.confirm_button);
                            btnConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        } else if (AppData.billDetails != null && AppData.billDetails.get(0).getStatus() != null) {
                            dialog.show();
                            dialog.setCanceledOnTouchOutside(false);
                            TextView output = (TextView) dialog.findViewById(R.id.bill_status);
                            output.setText(AppData.billDetails.get(0).getStatus());
                            Button btnConfirm = (Button) dialog.findViewById(R.id.confirm_button);
                            btnConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    } else {
                        // A BILL result whose message is not "true" is reported as failed with the
                        // no-data text.
                        SweetAlertDialog md = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(context.getResources().getString(R.string.failed)).
                                        setContentText(context.getResources().getString(R.string.no_data));
                        md.show();
                    }
                } catch (Exception e) {
                    Logger.log(TAG);
                    Logger.logException(e);
                    e.printStackTrace();
                }
            } else {
                SweetAlertDialog md;
                // "ERROR" shows the returned message; any other flag shows the generic server
                // string.
                if (flag.equals("ERROR")) {
                    md = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(message);
                } else {
                    md = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                            .setContentText(getString(R.string.server));
                }
                md.show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.cancel:
                    // Cancel clears the account number and rebuilds the operator list so the form
                    // starts over.
                    accountNumberField.setText("");
                    loadOperators();
                    break;
                case R.id.view_bill:
                    try {
                        // The && short-circuits, so the operator warning appears only after the
                        // account number passes.
                        if (validateAccountNumber() && validateOperator()) {
                            // The trimmed number is read before the field is cleared. The form is
                            // reset right after the request is sent, before any result arrives, so
                            // a failed lookup leaves the inputs empty.
                            fetchBill(accountNumberField.getText().toString().trim(), selectedBillerCode);
                            accountNumberField.setText("");
                            loadOperators();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Unlike the list screen, the keyboard mode is set after super.onCreate; the screen still
        // opens with the keyboard hidden.
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_viewbill);
        context = this;
        // requestCallback and the progress dialog are created before any button is wired, because
        // fetchBill needs both.
        requestCallback = this;
        sessionHelper = new SessionStore(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.TITLE_VIEW_BILL);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.
                                SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        onBackPressed();
                    }
                }
        );
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        accountInputLayout = (TextInputLayout) findViewById(R.id.input_layout_accountnumber);
        accountNumberField = (EditText) findViewById(R.id.input_accountnumber);
        operatorSpinner = (Spinner) findViewById(R.id.operator);
        // Operators are loaded before the selection listener is attached, so the adapter and
        // billOperators already exist when the first selection event arrives.
        loadOperators();
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position indexes billOperators directly because the spinner's adapter
                    // was built from that same list, so position 0 records the placeholder name.
                    selectedOperatorId = billOperators.get(position).getName();
                    // the lookup helpers are static; billerHelper only serves as the call site
                    selectedBillerCode = billOperators != null ?
                            billerHelper.translateCodeForType(context, selectedOperatorId, billCategory) :
                            billerHelper.getOperatorCode(context, selectedOperatorId);
                } catch (Exception e) {
                    Logger.log(TAG);
                    Logger.logException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        findViewById(R.id.view_bill).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }
}
