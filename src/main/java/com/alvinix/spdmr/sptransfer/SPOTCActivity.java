/*
 * Collects a one-time code typed by the user and sends it, or a request to resend it, to the
 * server, then shows the server's answer in a dialog. onCreate reads the mobile number, a
 * reference code and a third value from the launching intent's extras into fields that both
 * request builders later read. It also registers the activity itself as click listener and as the
 * ResultCallback handed to both requesters. Each request shows a non-cancelable progress dialog
 * that onResult hides when the reply arrives. An OTC result ends the activity once the user
 * confirms it; every other result leaves the screen open.
 */
package com.alvinix.spdmr.sptransfer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.OtcRequester;
import unnamed.ResendRequester;
import unnamed.ResultCallback;
import unnamed.SessionStore;
import unnamed.Logger;

public class SPOTCActivity extends BaseActivity implements View.OnClickListener, ResultCallback {
    private EditText otcInput;

    private static final String logTag = "SPOTCActivity";

    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private TextInputLayout otcInputLayout;

    private ProgressDialog progressDialog;
    private SessionStore session;
    /**
     * Set to this in onCreate so both requesters report back to onResult; it is null until
     * onCreate has run.
     */
    ResultCallback callback;
    String mobileNumber, customerId;
    /**
     * Defaults to empty so verifyOtc sends an empty value when the activity starts without extras;
     * an intent that has extras but lacks this key replaces it with null.
     */
    String txnReference ="";
    Context context;

    /**
     * Called only when validation fails: switches the window to always show the soft keyboard,
     * reversing the hidden mode set in onCreate, but only if the view actually took focus.
     */
    private void requestFocusWithKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Posts the code with the stored API token, the mobile number, customerId under the
     * reference-code key and txnReference under the IFSC key. The reply arrives later through
     * onResult, which hides the progress dialog. Without a connection only a warning is shown and
     * no progress dialog is opened.
     */
    private void verifyOtc(String otc) {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {

                progressDialog.setMessage("Otc verification...");
                showProgress();

                Map<String, String> map = new HashMap<String, String>();
                map.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                // A "d" prefix followed by the current epoch milliseconds, built afresh for each
                // request.
                map.put(AppConstants.KEY_SESSION, "d" + System.currentTimeMillis());
                map.put(AppConstants.KEY_NUMBER, mobileNumber);
                map.put(AppConstants.KEY_OTC, otc);
                map.put(AppConstants.KEY_OTC_REF_CODE, customerId);
                map.put(AppConstants.KEY_BENE_IFSC, txnReference);
                map.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                OtcRequester.getInstance(getApplicationContext()).sendRequest(callback, AppConstants.DMR_ADD_BENEFICIARY_OTC_URL, map);

            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed here, so a failed request never propagates to
            // the click handler.
            Logger.log(logTag);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Rejects input that is empty after trimming, e.g. three spaces give length 0, by showing the
     * hint text as the field error and focusing the field; otherwise it clears any earlier error.
     */
    private boolean validateOtc() {

        try {
            if (otcInput.getText().toString().trim().length() < 1) {
                otcInputLayout.setError(getString(R.string.hint_otc));
                requestFocusWithKeyboard(otcInput);
                return false;
            } else {
                otcInputLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.logException(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Asks for a new code with the same token, number and reference code as verifyOtc, but without
     * the code or the IFSC-key value; the reply comes back to onResult.
     */
    private void resendOtc() {
        try {
        if (NetworkUtils.isConnected(getApplicationContext())) {

            progressDialog.setMessage("Please wait....");
            showProgress();
            Map<String, String> map = new HashMap<String, String>();
            map.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
            map.put(AppConstants.KEY_SESSION, "d" + System.currentTimeMillis());
            map.put(AppConstants.KEY_NUMBER, mobileNumber);
            map.put(AppConstants.KEY_OTC_REF_CODE, customerId);
            map.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

            ResendRequester.getInstance(getApplicationContext()).sendRequest(callback, AppConstants.DMR_ADD_BENEFICIARY_OTC_RESEND_URL, map);

        } else {
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.oops))
                    .setContentText(getString(R.string.network_conn))
                    .show();
        }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * The guard makes repeated calls harmless: showing while already visible does nothing, and
     * hideProgress likewise ignores a dialog that is not showing.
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
     * Dispatches on the procedure string from the requesters; every branch first hides the
     * progress dialog and uses result as the dialog text. Only OTC finishes the activity, after
     * the user confirms. RESEND shows success, FAILED an error, and ERROR or any other string a
     * warning. A null procedure throws inside the try and is only logged.
     */
    @Override
    public void onResult(String procedure, String result) {

        try {
            hideProgress();

        if (procedure.equals("OTC")) {

            new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText(context.getResources().getString(R.string.good))
                    .setContentText(result)
                    .setConfirmText(context.getResources().getString(R.string.ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog dialog) {
                            // Dismiss before finishing; context holds this activity, so the cast
                            // ends this screen.
                            dialog.dismiss();
                            ((Activity) SPOTCActivity.this.context).finish();
                        }
                    })
                    .show();

        } else if (procedure.equals("RESEND")) {

            new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText(getString(R.string.success))
                    .setContentText(result)
                    .show();

        } else if (procedure.equals("FAILED")) {

            new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.oops))
                    .setContentText(result)
                    .show();

        } else if (procedure.equals("ERROR")) {

            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.oops))
                    .setContentText(result)
                    .show();

        } else {
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.oops))
                    .setContentText(result)
                    .show();
        }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Defers to the default back handling; the toolbar's navigation icon routes here as well.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Only the submit and resend buttons are wired to this listener in onCreate; any other id
     * falls through the switch.
     */
    @Override
    public void onClick(View view) {
        try {
        switch (view.getId()) {

            case R.id.btn_otc:
                // The code is trimmed again here, so leading or trailing spaces are never sent.
                if (validateOtc())
                    verifyOtc(otcInput.getText().toString().trim());
                break;

            case R.id.re_otc:
                resendOtc();
                break;
        }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.logException(e);
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keyboard starts hidden; requestFocusWithKeyboard turns it on only after a failed
        // validation.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_otc);

        // context and callback must be set before any click, because the request and dialog code
        // read both.
        context = this;
        callback =this;

        session = new SessionStore(getApplicationContext());

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the dialog stays until onResult hides it.
        progressDialog.setCancelable(false);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.otc));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        otcInputLayout = (TextInputLayout) findViewById(R.id.input_layout_otc);
        otcInput = (EditText) findViewById(R.id.input_otc);
        // Extras fill the three fields used in the requests; a key missing from the intent leaves
        // its field null, and a non-String value throws a cast exception that is caught here.
        try {
           Bundle extras = getIntent().getExtras();
            if (extras != null) {
                customerId = (String) extras.get(AppConstants.OTC_TYPE);
                mobileNumber = (String) extras.get(AppConstants.CUSTOMER_TYPE);
                txnReference = (String) extras.get(AppConstants.IFSC_TYPE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.btn_otc).setOnClickListener(this);
        findViewById(R.id.re_otc).setOnClickListener(this);

    }



}
