/*
 * Collects a customer number, prefilled from SessionStore, plus first and last names, and sends a
 * customer registration request. A click on the register button validates the three fields in
 * order and stops at the first failure, which shows an error on that field and moves focus to it.
 * Only when all pass does registerCustomer send the trimmed values through StatusCheckRequest,
 * with this activity as callback. onResult then either opens SPOTCActivity for code "23" and
 * closes this form, or shows the server's message in a warning dialog.
 */
package com.alvinix.spdmr.sptransfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.alvinix.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.LookupHelper;
import unnamed.Logger;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.ResultCallback;
import unnamed.SessionStore;
import unnamed.StatusCheckRequest;

public class SPCustomerRegisterActivity extends BaseActivity implements View.OnClickListener,
        ResultCallback {

    public static final String TAG = SPCustomerRegisterActivity.class.getSimpleName();
    Context context;
    private ProgressDialog progressDialog;
    private SessionStore session;
    private LookupHelper customerHelper;
    private ResultCallback responseCallback;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private TextInputLayout customerNoLayout, firstNameLayout, lastNameLayout;
    private EditText customerNoInput, firstNameInput, lastNameInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hidden mode set here is overridden a few lines later when focusAndShowKeyboard
        // succeeds on the toolbar.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_customerregister);

        context = this;
        responseCallback = this;
        session = new SessionStore(getApplicationContext());
        customerHelper = new LookupHelper(context);
        progressDialog = new ProgressDialog(context);
        // Non-cancelable, so the user cannot dismiss it while the request runs; in this class only
        // onResult hides it.
        progressDialog.setCancelable(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.customer_reg));
        focusAndShowKeyboard(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SPCustomerRegisterActivity.this.onBackPressed();
            }
        });

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorabout);
        customerNoLayout = (TextInputLayout) findViewById(R.id.input_layout_customer_no);
        firstNameLayout = (TextInputLayout) findViewById(R.id.input_layout_first);
        lastNameLayout = (TextInputLayout) findViewById(R.id.input_layout_last);
        customerNoInput = (EditText) findViewById(R.id.input_customer_no);
        firstNameInput = (EditText) findViewById(R.id.input_first);
        lastNameInput = (EditText) findViewById(R.id.input_last);
        // Prefills the number from the session; the user can still edit it before validation.
        customerNoInput.setText(session.getCustomerNumber());

        findViewById(R.id.btn_reg_cust).setOnClickListener(this);
    }

    /**
     * The mode changes only if requestFocus returns true, and it then stays ALWAYS_VISIBLE, since
     * nothing here resets it.
     */
    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Called only from onClick after all three checks pass; when offline it shows a warning and
     * sends nothing.
     */
    private void registerCustomer(String number, String first, String last) {
        try {
            if (NetworkUtils.isConnected(context)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                // The number is stored before the request goes out, so it stays saved even if the
                // registration fails.
                session.setCustomer(number);

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getToken());
                // Each request carries a fresh session value, "d" plus the current epoch
                // milliseconds.
                params.put(AppConstants.KEY_SESSION, "d" + System.currentTimeMillis());
                params.put(AppConstants.KEY_NUMBER, number);
                params.put(AppConstants.KEY_FIRSTNAME, first);
                params.put(AppConstants.KEY_LASTNAME, last);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                StatusCheckRequest.getInstance(context)
                        .sendRequest(responseCallback, AppConstants.DMR_REGISTER_CUSTOMER_URL, params);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Checks only the trimmed length. Empty gets the first message, 1 to 9 characters get the
     * second, and 10 or more pass; for example "98765" fails with the second message. Digits are
     * not checked here.
     */
    private boolean validateCustomerNumber() {
        try {
            if (customerNoInput.getText().toString().trim().length() < 1) {
                customerNoLayout.setError(getString(R.string.err_msg_cust_number));
                focusAndShowKeyboard(customerNoInput);
                return false;
            } else if (customerNoInput.getText().toString().trim().length() <= 9) {
                customerNoLayout.setError(getString(R.string.err_msg_cust_numberp));
                focusAndShowKeyboard(customerNoInput);
                return false;
            } else {
                // Disabling the error clears a message left by an earlier failed attempt.
                customerNoLayout.setErrorEnabled(false);
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean validateFirstName() {
        try {
            if (firstNameInput.getText().toString().trim().length() < 1) {
                firstNameLayout.setError(getString(R.string.err_msg_cust_first));
                focusAndShowKeyboard(firstNameInput);
                return false;
            } else {
                firstNameLayout.setErrorEnabled(false);
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean validateLastName() {
        try {
            if (lastNameInput.getText().toString().trim().length() < 1) {
                lastNameLayout.setError(getString(R.string.err_msg_cust_last));
                focusAndShowKeyboard(lastNameInput);
                return false;
            } else {
                lastNameLayout.setErrorEnabled(false);
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void showProgress() {
        // The isShowing guard keeps repeated calls from showing the dialog twice.
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void onResult(String code, String message) {
        try {
            // Every result closes the progress dialog before deciding what to show.
            hideProgress();

            // Code "23" hands off to SPOTCActivity with the server message as the OTC_TYPE extra,
            // an empty IFSC_TYPE and the customer number from the session.
            if (code.equals("23")) {
                startActivity(new Intent(this, SPOTCActivity.class)
                        .putExtra(AppConstants.OTC_TYPE, message)
                        .putExtra(AppConstants.IFSC_TYPE, "")
                        .putExtra(AppConstants.CUSTOMER_TYPE, session.getCustomerNumber()));
                // finish() removes this form from the back stack, so going back from SPOTCActivity
                // skips it; the transition override right after sets the animation for this
                // switch.
                finish();
                overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            } else if (code.equals("ERROR")) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message).show();
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // Only the register button is handled; clicks from any other view fall through the
                // switch unchanged.
                case R.id.btn_reg_cust:
                    try {
                        // The && chain short-circuits, so only the first invalid field gets an
                        // error and focus; later fields keep whatever error state they had.
                        if (validateCustomerNumber() && validateFirstName() && validateLastName()) {
                            registerCustomer(customerNoInput.getText().toString().trim(),
                                    firstNameInput.getText().toString().trim(),
                                    lastNameInput.getText().toString().trim());
                        }
                    } catch (Exception e) {
                        Logger.log(TAG);
                        Logger.log(e);
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }
}
