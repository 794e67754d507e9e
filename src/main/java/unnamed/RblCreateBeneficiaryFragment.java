/*
 * Form for adding a beneficiary: remitter username (pre-filled with the session mobile), name,
 * mobile, account number and IFSC, each with its own error label, checked on every edit and again
 * when a button is pressed. The add button sends a registration request through
 * FundTransferManager, whose "BR0" reply opens RBLOTPActivity; the validate button, after a
 * confirmation dialog, sends a request through RevalidationClient with the fields packed into two
 * strings, answered on the RechargeResponse overload of onResult. A search button opens a bank
 * picker filled from AppData.bankList that copies the chosen bank's IFSC into the form. onCreate
 * must run before onCreateView, since it creates the session, listeners, callbacks and progress
 * dialog that the view code uses.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvinix.R;
import com.alvinix.rbldmr.activity.RBLOTPActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class RblCreateBeneficiaryFragment extends BaseFragment implements View.OnClickListener,
                                                                          BillCallback, ResultCallback {
    private static final String TAG = "bdu";

    private CoordinatorLayout coordinatorLayout;
    /**
     * Non-cancelable; shown by registerBeneficiary and submitBeneficiary and hidden at the start
     * of both onResult overloads.
     */
    private ProgressDialog progressDialog;
    private SessionStore session;
    private LookupHelper helper;
    /**
     * Both listeners are this fragment: requestListener receives the two-argument replies,
     * transferListener the replies carrying a RechargeResponse.
     */
    ResultCallback requestListener;
    BillCallback transferListener;

    /**
     * Copied from AppConstants tasks in onCreate and invoked by onResult on "SUCCESS" (first
     * three) or "QR0" (qrCallback).
     */
    ActionHandler primaryCallback, secondaryCallback, tertiaryCallback, qrCallback;

    /**
     * Sent unchanged by submitBeneficiary as the KEY_OP and KEY_AMT_SHORT values.
     */
    private String partnerCode = "166";
    private String partnerType = "1";
    private View rootView;
    private EditText usernameInput, nameInput, mobileInput,
            accountNumberInput, ifscInput;
    private TextView usernameError, nameError, mobileError, accountNumberError,
            ifscError;
    /**
     * Label inside the bank picker dialog that echoes the IFSC of the bank last tapped.
     */
    private TextView ifscSelect;
    private AlertDialog.Builder bankDialogBuilder;
    private ListView bankList;
    /**
     * Backing list of the picker; replaced by a filtered list while the search text is non-empty,
     * and item clicks index into it, so it must match the adapter currently on screen.
     */
    private ArrayList<String> bankNames;
    private ArrayAdapter<String> bankAdapter;
    /**
     * Search box of the bank picker dialog, distinct from the form's input fields.
     */
    private EditText searchField;


    /**
     * Builds a new list on each call, so a filtered list from an earlier search is dropped; a null
     * or empty AppData.bankList leaves the picker empty. Adding at index i appends in order
     * because the list starts empty.
     */
    private void loadBankNames() {
        bankNames = new ArrayList<String>();
        if (AppData.bankList != null) {
            if (AppData.bankList.size() > 0) {
                for (int i = 0; i < AppData.bankList.size(); i++) {
                    bankNames.add(i, AppData.bankList.get(i).getName());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reapplied on each view creation because focusView may have switched the mode to
        // always-visible.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(R.layout.fragment_rbl_createbene, container,
                false);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator);
        usernameInput = (EditText) rootView.findViewById(R.id.input_username);
        // Needs the SessionStore created in onCreate.
        usernameInput.setText(session.getMobile());
        usernameError = (TextView) rootView.findViewById(R.id.errorinputUserName);
        nameInput = (EditText) rootView.findViewById(R.id.input_name);
        nameError = (TextView) rootView.findViewById(R.id.errorinputName);
        mobileInput = (EditText) rootView.findViewById(R.id.input_mobile);
        mobileError = (TextView) rootView.findViewById(R.id.errorinputMobile);
        ifscInput = (EditText) rootView.findViewById(R.id.input_ifsc);
        ifscError = (TextView) rootView.findViewById(R.id.errorinputIfsc);
        accountNumberInput = (EditText) rootView.findViewById(R.id.input_number);
        accountNumberError = (TextView) rootView.findViewById(R.id.errorinputNumber);

        // Each watcher remembers its own field so afterTextChanged can pick the matching
        // validator.
        usernameInput.addTextChangedListener(new FieldWatcher(usernameInput));
        nameInput.addTextChangedListener(new FieldWatcher(nameInput));
        mobileInput.addTextChangedListener(new FieldWatcher(mobileInput));
        accountNumberInput.addTextChangedListener(new FieldWatcher(
                accountNumberInput));
        ifscInput.addTextChangedListener(new FieldWatcher(ifscInput));

        // Sent as soon as the form is built; the reply goes to the two-argument onResult.
        requestBankList();

        rootView.findViewById(R.id.search).setOnClickListener(this);
        rootView.findViewById(R.id.btn_validate).setOnClickListener(this);
        rootView.findViewById(R.id.btn_add).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);

        requestListener = this;
        transferListener = this;
        primaryCallback = AppConstants.balanceTask;
        secondaryCallback = AppConstants.reportTask;
        tertiaryCallback = AppConstants.pendingTaskA;
        qrCallback = AppConstants.pendingTaskB;
        // Reset to "IFSC" on every create; registerBeneficiary later replaces it with the entered
        // code.
        AppConstants.IFSC_TYPE = "IFSC";

        session = new SessionStore(getActivity());
        helper = new LookupHelper(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
    }

    /**
     * Validates a field live: non-blank text runs its validator, which may show an error and take
     * focus, while blank text only hides the error, so clearing a field shows nothing until a
     * button is pressed.
     */
    class FieldWatcher implements TextWatcher {
        private View watchedView;

        private FieldWatcher(View view) {
            watchedView = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        public void afterTextChanged(Editable s) {
            try {
                // Any view id other than the five form fields falls to the default branch and is
                // ignored.
                switch (watchedView.getId()) {
                    case R.id.input_username:
                        if (!usernameInput.getText().toString().trim().isEmpty()) {
                            validateUsername();
                        } else {
                            usernameError.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_name:
                        if (!nameInput.getText().toString().trim().isEmpty()) {
                            validateName();
                        } else {
                            nameError.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_mobile:
                        if (!mobileInput.getText().toString().trim().isEmpty()) {
                            validateMobile();
                        } else {
                            mobileError.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_number:
                        if (!accountNumberInput.getText().toString().trim()
                                .isEmpty()) {
                            validateAccountNumber();
                        } else {
                            accountNumberError.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.input_ifsc:
                        if (!ifscInput.getText().toString().trim().isEmpty()) {
                            validateIfsc();
                        } else {
                            ifscError.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logError(e);
            }
        }
    }

    /**
     * Only checks that the trimmed text is non-empty, so "  " fails and any other text passes; on
     * an exception it also returns false.
     */
    private boolean validateAccountNumber() {
        try {
            if (accountNumberInput.getText().toString().trim().length() < 1) {
                accountNumberError.setText(getString(R.string.err_msg_rbl_acount_number));
                accountNumberError.setVisibility(View.VISIBLE);
                focusView(accountNumberInput);
                return false;
            } else {
                accountNumberError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logError(e);
        }
        return false;
    }

    /**
     * Same rule as the account check: trimmed text must be non-empty, with no format check on the
     * code.
     */
    private boolean validateIfsc() {
        try {
            if (ifscInput.getText().toString().trim().length() < 1) {
                ifscError.setText(getString(R.string.err_msg_rbl_ifsc_code));
                ifscError.setVisibility(View.VISIBLE);
                focusView(ifscInput);
                return false;
            } else {
                ifscError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logError(e);
        }
        return false;
    }

    /**
     * The isShowing guards make hideProgress and showProgress safe to call twice in a row without
     * a second show or dismiss.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Forces the keyboard visible only when focus actually moved to the field.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Posts the session's API token and session id to the keep-alive URL through
     * SessionKeepAliveManager; the two-argument onResult ends by calling this method again, so
     * each such reply triggers another request.
     */
    private void requestBankList() {
        try {
            if (NetworkUtils.isConnected(getActivity())) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put("SessionID", session.getSessionId());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                SessionKeepAliveManager.getInstance(getActivity()).sendRequest(requestListener, AppConstants.RBL_KEEP_ALIVE_URL, params);

            } else {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(
                                getString(
                                        R.string.oops))
                        .setContentText(getString(
                                R.string.network_conn))
                        .show();

            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logError(e);
            e.printStackTrace();
        }

    }

    /**
     * Posts the API token, session id and session mobile as "Mobile" to the registration query URL
     * through AccountQueryClient; called only after a successful validation.
     */
    private void requestRemitterDetails() {
        try {
            if (NetworkUtils.isConnected(getActivity())) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put("SessionID", session.getSessionId());
                params.put("Mobile", session.getMobile());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                AccountQueryClient.getInstance(getActivity()).sendRequest(
                        requestListener, AppConstants.RBL_QUERY_REGISTRATION_URL, params);

            } else {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(
                                getString(
                                        R.string.oops))
                        .setContentText(getString(
                                R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logError(e);
        }
    }

    /**
     * Sends a login request with the stored user id, password, IP and registration id through
     * LoginService, passing true and the same credentials in the parameter map; called after a
     * "SUCCESS" or "PENDING" validation.
     */
    private void requestBeneficiaryStatus() {
        try {
            if (NetworkUtils.isConnected(getActivity())) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_USER_ID, session.getUserId());
                params.put(AppConstants.KEY_PASSWORD, session.getPassword());
                params.put(AppConstants.KEY_IP, session.getIp());
                params.put(AppConstants.KEY_REG_ID, session.getRegId());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                LoginService.getInstance(getActivity()).login(requestListener,
                        session.getUserId(), session.getPassword(), true,
                        AppConstants.LOGIN_URL, params);

            } else {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(
                                getString(
                                        R.string.oops))
                        .setContentText(getString(
                                R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logError(e);
        }
    }

    /**
     * All five values arrive already trimmed from onClick; the progress dialog is shown only on
     * the online path, and onResult hides it.
     */
    private void registerBeneficiary(String remitterCode, String name, String mobile,
                                     String account, String ifsc) {
        try {

            if (NetworkUtils.isConnected(getActivity())) {

                // The entered IFSC is kept in the global AppConstants.IFSC_TYPE, replacing the
                // "IFSC" value set in onCreate.
                AppConstants.IFSC_TYPE = ifsc;

                progressDialog
                        .setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put("SessionID", session.getSessionId());
                params.put("RemitterCode", remitterCode);
                params.put("Name", name);
                params.put("Mobile", mobile);
                params.put("BankAccountNumber", account);
                params.put("BankIfscode", ifsc);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                FundTransferManager.getInstance(getActivity()).sendRequest(
                        requestListener, AppConstants.RBL_BENEFICIARY_REGISTRATION_URL, params);

            } else {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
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
     * Sent through transferListener, so the reply comes to the RechargeResponse overload of
     * onResult rather than the two-argument one.
     */
    private void submitBeneficiary(String userId, String partnerCode, String partnerType, String field1, String field2) {

        try {

            if (NetworkUtils.isConnected(getActivity())) {
                progressDialog
                        .setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                // The remitter username goes under KEY_MN and the partner code and type under
                // KEY_OP and KEY_AMT_SHORT.
                params.put(AppConstants.KEY_MN, userId);
                params.put(AppConstants.KEY_OP, partnerCode);
                params.put(AppConstants.KEY_AMT_SHORT, partnerType);
                params.put(AppConstants.KEY_FIELD1, field1);
                params.put(AppConstants.KEY_FIELD2, field2);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                RevalidationClient.getInstance(getActivity()).sendRequest(transferListener, AppConstants.RBL_RECHARGE_RBL_URL, params);


            } else {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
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
     * Handles every two-argument reply: "BR0" clears all fields but the username and moves to the
     * OTP screen, "SUCCESS" runs the tertiary, primary and secondary callbacks in that order,
     * "QR0" runs qrCallback, and anything else shows the message as a warning.
     */
    @Override
    public void onResult(String status, String message) {
        try {
            hideProgress();
            if (status.equals("BR0")) {
                nameInput.setText("");
                mobileInput.setText("");
                accountNumberInput.setText("");
                ifscInput.setText("");

                Intent intent = new Intent(getActivity(), RBLOTPActivity.class);
                // The reference number and beneficiary code are read from
                // AppGlobals.transactionAck, not from the message string.
                intent.putExtra("TransactionRefNo", AppGlobals.transactionAck.getTransactionRefNo());
                intent.putExtra("BeneficiaryCode", AppGlobals.transactionAck.getBeneficiaryCode());
                getActivity().startActivity(intent);
                // Finishing closes the host activity, so the user cannot go back to the filled
                // form; the transition override is applied right after.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

            } else if (status.equals("SUCCESS")) {

                if (tertiaryCallback != null) {
                    tertiaryCallback.handle(session, null, "1", "2");
                }
                if (primaryCallback != null) {
                    primaryCallback.handle(session, null, "1", "2");
                }
                if (secondaryCallback != null) {
                    secondaryCallback.handle(session, null, "1", "2");
                }
            } else if (status.equals("QR0")) {
                if (qrCallback != null) {
                    qrCallback.handle(session, null, "1", "2");
                }
            } else {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(message).show();
            }

            // Runs after every branch that does not throw, including after the activity has been
            // finished on "BR0".
            requestBankList();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logError(e);
        }
    }

    /**
     * A "RVB0" status with a response object is judged by the object's own status; any other
     * status, or a null object, shows the plain message as a warning.
     */
    @Override
    public void onResult(String status, String message, RechargeResponse obj) {
        try {
            hideProgress();
            SweetAlertDialog dialog;
            if (status.equals("RVB0") && obj != null) {
                // For example, an object status of "PENDING" runs only requestBeneficiaryStatus
                // and shows a success-style dialog titled "PENDING", while "SUCCESS" also queries
                // the remitter details and fills in the name.
                if (obj.getStatus().equals("SUCCESS")) {
                    requestBeneficiaryStatus();
                    requestRemitterDetails();
                    // The name returned by the validation replaces whatever the user typed.
                    nameInput.setText(obj.getName());
                    dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE).setTitleText(obj.getStatus()).setContentText(obj.getMessage());
                } else if (obj.getStatus().equals("PENDING")) {
                    requestBeneficiaryStatus();
                    dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE).setTitleText(obj.getStatus()).setContentText(obj.getMessage());
                } else if (obj.getStatus().equals("FAILED")) {
                    // "FAILED" and any unknown status both get an error-style dialog titled with
                    // that status.
                    dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText(obj.getStatus()).setContentText(obj.getMessage());
                } else {
                    dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText(obj.getStatus()).setContentText(obj.getMessage());
                }
            } else {
                if (status.equals("ERROR")) {
                    dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(message);
                } else {
                    dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(message);
                }
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logError(e);
        }

    }

    /**
     * Builds a new dialog view and adapter on every call, so each opening starts unfiltered from
     * the current AppData.bankList.
     */
    public void showBankPicker(Context context) {
        try {
            View view = View.inflate(context, R.layout.abc_dialog, null);
            loadBankNames();
            ifscSelect = (TextView) view.findViewById(R.id.ifsc_select);
            bankList = (ListView) view.findViewById(R.id.banklist);
            bankAdapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_list_item_1, bankNames);
            searchField = (EditText) view.findViewById(R.id.search_field);
            searchField.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int i, int j, int k) {
                    // Clearing the search restores the full list by reloading it.
                    if (s.length() == 0) {
                        loadBankNames();
                        bankList.setAdapter(new ArrayAdapter<String>(
                                getActivity(),
                                android.R.layout.simple_list_item_1, bankNames));
                    } else {
                        // Reloads the full list, then keeps names containing the lowercased query
                        // anywhere: typing "Nat" keeps "First National" and drops "Alpha Bank".
                        loadBankNames();
                        ArrayList<String> filterList = new ArrayList<String>(
                                bankNames.size());
                        String query = s.toString().toLowerCase();
                        for (int l = 0; l < bankNames.size(); l++) {

                            String bankName = bankNames.get(l);
                            if (bankName.toLowerCase().contains(query)) {
                                filterList.add(bankName);
                            }
                        }
                        bankNames.clear();
                        // bankNames now points at the filtered list, so item positions in the
                        // click handler match what is shown.
                        bankNames = filterList;
                        bankList.setAdapter(new ArrayAdapter<String>(
                                getActivity(),
                                android.R.layout.simple_list_item_1, bankNames));
                    }
                    bankAdapter.notifyDataSetChanged();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            bankList.setAdapter(bankAdapter);

            bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Looks the tapped name up in AppData.bankList by exact name match; with
                    // duplicate names the first entry's IFSC is used.
                    if (AppData.bankList != null) {
                        if (AppData.bankList.size() > 0) {
                            for (int i = 0; i < AppData.bankList.size(); i++) {

                                if (AppData.bankList.get(i).getName().equals(bankNames.get(position))) {

                                    // The IFSC is written into the form at tap time, so the dialog
                                    // buttons need no handler to keep it.
                                    ifscInput.setText(AppData.bankList.get(i)
                                            .getIfsc());
                                    ifscSelect.setText(AppData.bankList.get(i)
                                            .getIfsc());
                                    break;
                                }
                            }
                        }
                    }
                }
            });
            bankDialogBuilder = new AlertDialog.Builder(context)
                    .setView(view)
                    .setPositiveButton("Done", new DialogInterface.OnClickListener() {

                        // Both buttons only close the dialog; the standard AlertDialog dismisses
                        // itself on a button press.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            AlertDialog dialog = bankDialogBuilder.create();

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logError(e);
        }
    }

    /**
     * Dispatches the three buttons wired in onCreateView: search opens the bank picker, validate
     * confirms and submits, add registers.
     */
    @Override
    public void onClick(View view) {

        try {
            switch (view.getId()) {

                case R.id.search:
                    try {
                        showBankPicker(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btn_validate:
                    try {
                        // The && chain short-circuits, so only the first failing validator shows
                        // its error and takes focus; an empty name with a short mobile shows just
                        // the name error.
                        if (validateUsername() && validateName()
                                && validateMobile() && validateAccountNumber() && validateIfsc()) {

                            SweetAlertDialog dialog = new SweetAlertDialog(
                                    getActivity(), SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(getActivity().getResources().getString(
                                            R.string.title))
                                    .setContentText(AppConstants.VALIDATE_BENEFICIARY_WARNING_COPY)
                                    .setCancelText(getActivity().getResources().getString(
                                            R.string.no))
                                    .setConfirmText(getActivity().getResources().getString(
                                            R.string.yes)).showCancelButton(true);

                            dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog dialog) {
                                    // For example, a name "Test User" with mobile "0123456789"
                                    // gives field1 "Test User_0123456789".
                                    dialog.dismiss();
                                    // Fields are sent as "name_mobile" and "ifsc_account"
                                    String field1 = nameInput.getText()
                                            .toString().trim()
                                            + "_"
                                            + mobileInput.getText().toString().trim();
                                    String field2 = ifscInput.getText().toString().trim()
                                            + "_"
                                            + accountNumberInput.getText().toString()
                                            .trim();
                                    // The username is sent as the user id, along with the fixed
                                    // partner code and type fields.
                                    submitBeneficiary(usernameInput.getText()
                                                    .toString().trim(), partnerCode, partnerType, field1,
                                            field2);
                                }
                            });
                            dialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btn_add:
                    try {
                        if (validateUsername() && validateName()
                                && validateMobile() && validateAccountNumber() && validateIfsc()) {
                            // Registration runs straight after validation, with no confirmation
                            // dialog.
                            registerBeneficiary(
                                    usernameInput.getText().toString().trim(), nameInput
                                            .getText().toString().trim(), mobileInput
                                            .getText().toString().trim(), accountNumberInput
                                            .getText().toString().trim(), ifscInput.getText()
                                            .toString().trim());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logError(e);
        }

    }

    /**
     * Trimmed name must be non-empty; any characters are accepted.
     */
    private boolean validateName() {
        try {
            if (nameInput.getText().toString().trim().length() < 1) {
                nameError.setText(getString(R.string.err_msg_rbl_acount_name));
                nameError.setVisibility(View.VISIBLE);
                focusView(nameInput);
                return false;
            } else {
                nameError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logError(e);
        }
        return false;
    }

    /**
     * Needs at least ten characters after trimming: "012345678" (nine) shows the second error,
     * "0123456789" passes; digits are not enforced.
     */
    private boolean validateUsername() {
        try {
            if (usernameInput.getText().toString().trim().length() < 1) {
                usernameError.setText(getString(R.string.err_msg_usernamep));
                usernameError.setVisibility(View.VISIBLE);
                focusView(usernameInput);
                return false;
            } else if (usernameInput.getText().toString().trim().length() <= 9) {
                usernameError.setText(getString(R.string.err_v_msg_usernamep));
                usernameError.setVisibility(View.VISIBLE);
                focusView(usernameInput);
                return false;
            } else {
                usernameError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(e);
        }
        return false;
    }

    /**
     * Same length rule as the username: blank gives one message, one to nine characters another,
     * ten or more passes.
     */
    private boolean validateMobile() {
        try {
            if (mobileInput.getText().toString().trim().length() < 1) {
                mobileError.setText(getString(R.string.err_msg_rbl_mobile));
                mobileError.setVisibility(View.VISIBLE);
                focusView(mobileInput);
                return false;
            } else {

                if (mobileInput.getText().toString().trim().length() <= 9) {
                    mobileError.setText(getString(R.string.err_msg_rbl_valid_mobile));
                    mobileError.setVisibility(View.VISIBLE);
                    focusView(mobileInput);
                    return false;
                } else {
                    mobileError.setVisibility(View.GONE);
                    return true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(e);
        }
        return false;
    }
}
