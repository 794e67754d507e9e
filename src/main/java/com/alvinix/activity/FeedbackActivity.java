/*
 * Collects a feedback category from a spinner and a free-text message, then sends both to the
 * feedback URL with the session's API token. A click on the submit button runs validateText and
 * then validateCategory. Only when both pass does it call submitFeedback, which shows a progress
 * dialog and posts through AckStatusHandler with this activity as callback. onResult closes the
 * dialog and shows the server's message; on success it also clears the text box.
 */
package com.alvinix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.alvinix.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AckStatusHandler;
import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.Logger;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.ResultCallback;
import unnamed.SessionStore;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    /**
     * This activity, passed to AckStatusHandler so the reply arrives at onResult.
     */
    ResultCallback callback;
    Context context;
    public static final String TAG = FeedbackActivity.class.getSimpleName();
    private Toolbar toolbar;
    private TextInputLayout inputLayout;
    private EditText inputText;
    private Spinner feedbackSpinner;
    /**
     * Text of the spinner's current item, replaced on each selection and sent as the request
     * title; it stays null until a selection event arrives.
     */
    private String selectedCategory;
    private ProgressDialog progressDialog;
    private SessionStore session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden; focusView switches it to always visible when validation
        // moves focus to the text box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_feedback);
        context = FeedbackActivity.this;
        callback = this;
        session = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.TITLE_SHARE_FEEDBACK);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        inputLayout = (TextInputLayout) findViewById(R.id.input_layout_text);
        inputText = (EditText) findViewById(R.id.input_text);

        feedbackSpinner = (Spinner) findViewById(R.id.feedback);
        feedbackSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                try {
                    // Reads the spinner's selected item directly rather than using the callback's
                    // position arguments.
                    selectedCategory = feedbackSpinner.getSelectedItem().toString();
                } catch (Exception e) {
                    Logger.log(TAG);
                    Logger.logException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    /**
     * Only when the view takes focus does the keyboard mode switch to always visible.
     */
    private void focusView(View view) {
        if (view.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * The category goes in as KEY_TITLE and the trimmed text as KEY_MESSAGE. When offline, only a
     * warning is shown and nothing is sent.
     */
    private void submitFeedback(String title, String message) {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {

                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put(AppConstants.KEY_TITLE, title);
                params.put(AppConstants.KEY_MESSAGE, message);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                AckStatusHandler.getInstance(getApplicationContext()).sendRequest(callback, AppConstants.FEEDBACK_URL, params);
            } else
                new SweetAlertDialog(this.context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Empty or whitespace-only text sets the layout error and focuses the field; otherwise the
     * error is cleared. If an exception is thrown, it is logged and true is returned.
     */
    private boolean validateText() {

        try {
            if (inputText.getText().toString().trim().length() < 1) {
                inputLayout.setError(getString(R.string.err_msg_text));
                focusView(inputText);
                return false;
            } else
                inputLayout.setErrorEnabled(false);

            return true;
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
       return true;
    }

    /**
     * The placeholder item "Select Feedback Category" counts as no choice. If selectedCategory is
     * still null, equals throws, the catch logs it and false is returned, which blocks the submit.
     */
    private boolean validateCategory() {

        try {
            if(selectedCategory.equals("Select Feedback Category")) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(context.getResources().getString(R.string.oops)).setContentText(context.getResources().getString(R.string.select_feed)).show();
                return false;

            } else
                return true;
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
       }
       return  false;
    }

    private void showProgress() {
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * SUCCESS clears the input and shows msg in a success dialog; FAILED shows msg as an error,
     * and ERROR or any other flag shows it as a warning.
     */
    @Override
    public void onResult(String flag, String msg) {

        try {
            hideProgress();
            if (flag.equals("SUCCESS")) {
                inputText.setText("");
                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE).setTitleText(getString(R.string.success)).setContentText(msg).show();
            }
            else if (flag.equals("FAILED"))
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.oops)).setContentText(msg).show();
            else if (flag.equals("ERROR"))
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(msg).show();
            else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(msg).show();
            }
        } catch (Exception e) {
           Logger.log(TAG);
           Logger.logException(e);
           e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of running the default back handling.
        finish();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_submit:
                try {
                    // && short-circuits, so the category check and its dialog run only once the
                    // text is non-empty.
                    if(validateText() && validateCategory()) {
                        submitFeedback(selectedCategory, inputText.getText().toString().trim());
                    }
                } catch (Exception e) {
                    Logger.log(TAG);
                    Logger.logException(e);
                    e.printStackTrace();
                }
            break;
        }
    }
}
