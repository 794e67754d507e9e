/*
 * Runs a form that registers a remitter's sender details: username, first and last name, gender,
 * birth date, and a field sent as a pincode. onCreate wires the views, fills the username from the
 * session's remitter mobile and sends a keep-alive request with the API token and session ID. The
 * add button runs the five validators in a fixed order, and only if all pass does submitSender
 * post the registration. Both requests pass this activity as the callback, so replies arrive in
 * onResult. That method hides the progress dialog and shows either a success dialog, which closes
 * the screen, or a warning.
 */
package com.alvinix.rbldmr.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alvinix.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.Logger;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.ResultCallback;
import unnamed.SessionKeepAliveManager;
import unnamed.SessionStore;
import unnamed.StatusQueryClient;

public class RBLCreateSenderActivity extends BaseActivity implements View.OnClickListener, ResultCallback {
    public static final String TAG = RBLCreateSenderActivity.class.getSimpleName();

    private CoordinatorLayout coordinatorLayout;
    Toolbar toolbar;

    Context context;
    ResultCallback responseCallback;

    private EditText firstNameInput,lastNameInput, addressInput, usernameInput;
    private TextView errusername,firstNameErrorView, lastNameErrorView, addressErrorView;

    private RadioGroup genderRadioGroup;
    /**
     * Holds the gender value that is submitted. The radio listener only rewrites it for the male
     * and female ids, so any other checked id keeps the previous value.
     */
    private String gender = "MALE";

    private EditText birthInput;
    private TextView birthErrorView;

    /**
     * These seed the date picker and are overwritten with each picked date. The month is
     * zero-based as DatePickerDialog uses it, so the initial 1 opens February 1, 1980.
     */
    private int  birthDay = 1;
    private int  birthMonth = 1;
    private int  birthYear = 1980;

    private DatePickerDialog birthDatePickerDialog;
    private SessionStore sessionManager;

    private ProgressDialog progressDialog;


    static {
        // Runs once when the class loads, before any instance exists, so vector drawables can be
        // inflated from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden, but focusView(toolbar) further down switches the window to
        // always-visible if the toolbar accepts focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_rbl_createsender);

        context = this;
        // Kept as a field so the network clients can call back into onResult with each reply.
        responseCallback = this;

        progressDialog = new ProgressDialog(context);
        // The dialog cannot be cancelled by the user, so it stays up until hideProgress runs from
        // onResult.
        progressDialog.setCancelable(false);


        toolbar = (Toolbar) findViewById(R.id.toolbar);

        sessionManager = new SessionStore(getApplicationContext());

        toolbar.setTitle(getResources().getString(R.string.add_sender));
        focusView(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RBLCreateSenderActivity.this.onBackPressed();
            }
        });



        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        usernameInput = (EditText) findViewById(R.id.input_username);
        // The field is only prefilled here. submitSender reads the mobile number from the session
        // again, so edits to this field affect validation only, not the request.
        usernameInput.setText(sessionManager.getRemitterMobile());
        errusername = (TextView) findViewById(R.id.errorinputUserName);
        firstNameInput = (EditText) findViewById(R.id.input_first);
        firstNameErrorView = (TextView) findViewById(R.id.errorinputFirst);
        lastNameInput = (EditText) findViewById(R.id.input_last);
        lastNameErrorView = (TextView) findViewById(R.id.errorinputLast);

        genderRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        // Keeps the gender field in step with the checked radio button; the value is read only
        // when the form is submitted.
        genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.male:
                        gender = "MALE";
                        break;

                    case R.id.female:
                        gender = "FEMALE";
                        break;

                }
            }
        });


        birthInput = (EditText) findViewById(R.id.input_birth);
        birthErrorView = (TextView) findViewById(R.id.errorinputBirth);

        addressInput = (EditText) findViewById(R.id.input_address);
        addressErrorView = (TextView) findViewById(R.id.errorinputAddress);



        findViewById(R.id.calendar).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);


        // Each watcher keeps a reference to its own field so that a single class can pick the
        // right validator by view id.
        usernameInput.addTextChangedListener(new FieldTextWatcher(usernameInput));
        firstNameInput.addTextChangedListener(new FieldTextWatcher(firstNameInput));
        lastNameInput.addTextChangedListener(new FieldTextWatcher(lastNameInput));
        birthInput.addTextChangedListener(new FieldTextWatcher(birthInput));
        addressInput.addTextChangedListener(new FieldTextWatcher(addressInput));


        // Sent on every creation of the activity, with no progress dialog shown.
        loadSenderDetails();
    }

    /**
     * Moves focus to the view. If focus is granted, the window's soft input mode is forced to
     * always-visible so the keyboard appears for the field that failed validation.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Builds the registration parameters from the trimmed inputs and sends them to the
     * sender-registration URL. The progress dialog is shown first and closed in onResult. When
     * there is no connection, only a warning dialog is shown and nothing is sent.
     */
    private void submitSender(String firstName, String lastName, String gender,
                              String birth, String address) {
        try {
            if (NetworkUtils.isConnected(context)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, sessionManager.getApiToken());
                params.put("SessionID", sessionManager.getSessionId());
                params.put("FirstName", firstName);
                params.put("LastName",lastName);
                params.put("Gender", gender);
                params.put("DateOfBirth",birth);
                // The mobile value comes from the session, not from usernameInput.
                params.put("Mobile",sessionManager.getRemitterMobile());
                // The address field's text is sent under the "Pincode" key.
                params.put("Pincode", address);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                StatusQueryClient.getInstance(context).sendRequest(responseCallback, AppConstants.RBL_SENDER_REGISTRATION_URL, params);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Checks the trimmed length in two steps. A length of 0 shows the empty-field message, and
     * lengths 1 to 9 show the second message. For example, "98765" (5 characters) fails the second
     * check and "9876543210" (10 characters) passes. A failure also focuses the field; an
     * exception returns false.
     */
    private boolean validateUsername() {
        try {
            if (usernameInput.getText().toString().trim().length() < 1) {
                errusername.setText(getString(R.string.err_msg_usernamep));
                errusername.setVisibility(View.VISIBLE);
                focusView(usernameInput);
                return false;
            } else {
                if (usernameInput.getText().toString().trim().length() <= 9) {
                    errusername.setText(getString(R.string.err_v_msg_usernamep));
                    errusername.setVisibility(View.VISIBLE);
                    focusView(usernameInput);
                    return false;
                } else {
                    errusername.setVisibility(View.GONE);
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
        return false;
    }


    /**
     * Passes on any non-blank text. On failure it shows the error and focuses the field; on
     * success it hides the error.
     */
    private boolean validateFirstName() {
        try {
            if (firstNameInput.getText().toString().trim().length() < 1) {
                firstNameErrorView.setText(getString(R.string.err_msg_first_name));
                firstNameErrorView.setVisibility(View.VISIBLE);
                focusView(firstNameInput);
                return false;
            } else {
                firstNameErrorView.setVisibility(View.GONE);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
        return false;
    }


    /**
     * Same rule as the first name: any non-blank text passes.
     */
    private boolean validateLastName() {
        try {
            if (lastNameInput.getText().toString().trim().length() < 1) {
                lastNameErrorView.setText(getString(R.string.err_msg_last_name));
                lastNameErrorView.setVisibility(View.VISIBLE);
                focusView(lastNameInput);
                return false;
            } else {
                lastNameErrorView.setVisibility(View.GONE);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Checks for emptiness first, then leaves the format check to NetworkUtils.isValidDate on the
     * trimmed text. Each failure shows its own message.
     */
    private boolean validateBirthDate() {
        try {
            if (birthInput.getText().toString().trim().length() < 1) {
                birthErrorView.setText(getString(R.string.err_msg_dateofbirth));
                birthErrorView.setVisibility(View.VISIBLE);
                focusView(birthInput);
                return false;
            } else if (!NetworkUtils.isValidDate(birthInput.getText().toString().trim())) {
                birthErrorView.setText(getString(R.string.err_msg_valid_dateofbirth));
                birthErrorView.setVisibility(View.VISIBLE);
                focusView(birthInput);
                return false;
            }else {
                birthErrorView.setVisibility(View.GONE);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Only non-blank text is required, and the text is later sent as the pincode.
     */
    private boolean validateAddress() {
        try {
            if (addressInput.getText().toString().trim().length() < 1) {
                addressErrorView.setText(getString(R.string.err_msg_address));
                addressErrorView.setVisibility(View.VISIBLE);
                focusView(addressInput);
                return false;
            } else {
                addressErrorView.setVisibility(View.GONE);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
        return false;
    }


    /**
     * Validates a field as the user types. Non-empty text re-runs that field's validator, so
     * errors and focus changes appear live, and empty text just hides the error. Because of this,
     * the fields cleared in onResult end up with no error shown.
     */
    class FieldTextWatcher implements TextWatcher {

        private View view;

        private FieldTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable editable) {
            try {
                switch (view.getId()) {
                    case R.id.input_username:
                        if (!usernameInput.getText().toString().trim().isEmpty()) {
                            validateUsername();
                        }  else {
                            errusername.setVisibility(View.GONE);
                        }
                        break;

                    case R.id.input_first:
                        if (!firstNameInput.getText().toString().trim().isEmpty()) {
                            validateFirstName();
                        }  else {
                            firstNameErrorView.setVisibility(View.GONE);
                        }
                        break;

                    case R.id.input_last:
                        if (!lastNameInput.getText().toString().trim().isEmpty()) {
                            validateLastName();
                        }  else {
                            lastNameErrorView.setVisibility(View.GONE);
                        }
                        break;

                    case R.id.input_birth:
                        if (!birthInput.getText().toString().trim().isEmpty()) {
                            validateBirthDate();
                        } else {
                            birthErrorView.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_address:
                        if (!addressInput.getText().toString().trim().isEmpty()) {
                            validateAddress();
                        } else {
                            addressErrorView.setVisibility(View.GONE);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logException(e);
            }
        }
    }


    /**
     * Opens a picker seeded with the last chosen date. The picked date is written into the birth
     * field, which fires its watcher and so validates the new text.
     */
    private void showBirthDatePicker() {
        try {

            birthDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    // Builds a "M/d/yyyy" string for the String-parsing Date constructor. The
                    // month is shifted from zero-based, so year 1990, monthOfYear 4 and day 7
                    // become "5/7/1990", which is then reformatted with DATE_FORMAT_YMD.
                    Date date = new Date((monthOfYear+1) + "/" + dayOfMonth+ "/"+ year);
                    birthInput.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT_YMD).format(date));
                    // Puts the cursor after the inserted date.
                    birthInput.setSelection(birthInput.getText().length());
                    birthYear = year;
                    // Stores the zero-based month so that reopening the picker shows the same
                    // date.
                    birthMonth = monthOfYear;
                    birthDay = dayOfMonth;

                }
            }, birthYear, birthMonth, birthDay);

            birthDatePickerDialog.show();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends only the token, session ID and format to the keep-alive URL. It shows no progress
     * dialog, and when offline it shows the same warning as submitSender.
     */
    private void loadSenderDetails() {
        try {
            if (NetworkUtils.isConnected(context)) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, sessionManager.getApiToken());
                params.put("SessionID", sessionManager.getSessionId());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                SessionKeepAliveManager.getInstance(context).sendRequest(responseCallback, AppConstants.RBL_KEEP_ALIVE_URL, params);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }



    /**
     * The isShowing guards let show and hide be called in any order without showing the dialog
     * twice or dismissing one that is not showing.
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
     * Hides the progress dialog first, whichever request produced the reply. The "SR0" code clears
     * the name, birth and address fields but leaves the username. Its confirm button finishes the
     * activity. Any other code shows the server message in a warning dialog.
     */
    @Override
    public void onResult(String errorCode, String message) {
        try {
            SweetAlertDialog msgDialog;
            hideProgress();

            if (errorCode.equals("SR0")) {
                firstNameInput.setText("");
                lastNameInput.setText("");
                birthInput.setText("");
                addressInput.setText("");
                msgDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE).setTitleText(context.getResources().getString(R.string.success))
                        .setContentText(message)
                        .setConfirmText(context.getResources().getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismissWithAnimation();
                                ((Activity) context).finish();
                            }
                        });


            }  else {
                msgDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(context.getResources().getString(R.string.oops)).setContentText(message);
            }

            msgDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
    }


    @Override
    public void onClick(View v) {

        try {
            int id = v.getId();

            switch (id) {
                case R.id.btn_add:
                    try {
                        // The && chain stops at the first validator that fails, so only that field
                        // shows its error and takes focus. The order is username, first name, last
                        // name, birth date, then address.
                        if (!(validateUsername() && validateFirstName() && validateLastName() && validateBirthDate() && validateAddress())) {
                            return;
                        }

                        // The values are trimmed again here, so the request carries the same text
                        // the validators checked.
                        submitSender(firstNameInput.getText().toString().trim(), lastNameInput.getText().toString().trim(), gender,
                                birthInput.getText().toString().trim(), addressInput.getText().toString().trim());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.calendar:
                    try {
                        showBirthDatePicker();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }

    }
}
