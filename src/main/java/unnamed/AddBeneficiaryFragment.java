/*
 * Collects a beneficiary's name, account number and IFSC code in a form, checks them locally and
 * sends them to remote endpoints through request helpers that are handed this fragment as their
 * callback. Three buttons drive the flow. The search icon either opens a bank picker built from
 * the cached bank list or first asks the server for bank details. The validate button asks for
 * confirmation and then sends a verification request, and the add button registers the
 * beneficiary. Replies come back through the two onResult overloads, keyed by a type string, which
 * clear the form, open the OTP step, show dialogs or ask shared handlers to refresh. onCreate must
 * run before any request, because it builds the session, the progress dialog and the callback
 * references that every request uses.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvinix.R;
import com.alvinix.ipaydmr.activity.IPayOTPActivity;
import com.alvinix.ipaydmr.activity.IPayTabsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Implements both callback interfaces itself. onCreate stores this in both callback and
 * otpCallback, so the request helpers called from this class are all handed this same instance.
 */
public class AddBeneficiaryFragment
        extends BaseFragment
        implements View.OnClickListener, BillCallback, ResultCallback {
    /**
     * Used only as the label passed to Logger.log in the catch blocks.
     */
    private static final String TAG = "bav";
    /**
     * fetchTask, verifyTask, createTask and refreshTask are copied from static AppConstants slots
     * in onCreate. Any of them may be null, which is why the "TXN" branch of onResult checks each
     * one before calling handle.
     */
    ActionHandler fetchTask;
    private EditText accountNumberField;
    private TextView nameError;
    private TextView ifscError;
    private TextView accountError;
    private ImageView searchIcon;
    /**
     * Built as non-cancelable in onCreate, so once it is shown only hideProgress, reached from an
     * onResult path, closes it.
     */
    private ProgressDialog progressDialog;
    private SessionStore session;
    private LookupHelper dataStore;
    private ResultCallback callback;
    private BillCallback otpCallback;
    /**
     * Rebuilt from IpaySettingsHolder.bankList by every loadBankNames call and replaced by the
     * filtered list while searching. The item click listener indexes whichever list is current,
     * which keeps positions aligned with the rows on screen.
     */
    private ArrayList<String> bankNames;
    private ListView bankListView;
    private ArrayAdapter<String> bankAdapter;
    private AlertDialog.Builder dialogBuilder;
    private EditText searchField;
    private TextView ifscSelectView;
    ActionHandler verifyTask;
    ActionHandler createTask;
    ActionHandler refreshTask;
    private View rootView;
    private CoordinatorLayout coordinatorLayout;
    private EditText nameInput;
    private EditText ifscInput;
    /**
     * transactionCode and transactionMode are fixed values sent by validateAccount under KEY_OP
     * and KEY_AMT_SHORT.
     */
    private String transactionCode = "504";
    private String transactionMode = "1";

    /**
     * Sends the session's API token and remitter id together with the four given fields to the
     * beneficiary register URL, passing callback so the reply reaches the two-argument onResult.
     * Before sending, it writes the entered IFSC into the app-wide static AppConstants.IFSC_TYPE,
     * which onCreate resets to "IFSC". When offline, only a warning dialog appears and nothing is
     * sent. Exceptions are logged and swallowed, so the caller cannot tell whether a request went
     * out.
     */
    private void addBeneficiary(String name, String number, String account, String ifsc) {
        try {
            if (NetworkUtils.isConnected(getActivity())) {
                AppConstants.IFSC_TYPE = ifsc;
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                // The progress dialog stays up until hideProgress runs at the top of onResult.
                showProgress();
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put("remitter_id", session.getRemitterId());
                params.put("benificiary_name", name);
                params.put("benificiary_mobile", number);
                params.put("benificiary_account_no", account);
                params.put("benificiary_ifsc", ifsc);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                BeneficiaryAddHandler.getInstance(getActivity())
                        .request(callback, AppConstants.IPAY_BENEFICIARY_REGISTER_URL, params);
            } else {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * Follows the same pattern as addBeneficiary, but its six values go out under generic keys to
     * the recharge URL through RevalidationClient. The reply is sent to otpCallback, which is the
     * three-argument onResult. onClick supplies System.currentTimeMillis() as code, so each
     * request carries a new value under KEY_REQUEST_ID.
     */
    private void validateAccount(String account, String transId, String transMode, String code, String name, String ifsc) {
        try {
            if (NetworkUtils.isConnected(getActivity())) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put(AppConstants.KEY_MN, account);
                params.put(AppConstants.KEY_OP, transId);
                params.put(AppConstants.KEY_AMT_SHORT, transMode);
                params.put(AppConstants.KEY_REQUEST_ID, code);
                params.put(AppConstants.KEY_FIELD1, name);
                params.put(AppConstants.KEY_FIELD2, ifsc);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                RevalidationClient.getInstance(getActivity())
                        .sendRequest(otpCallback, AppConstants.IPAY_RECHARGE_URL, params);
            } else {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * Trims the text and requires at least 5 characters. For example, "1234" fails and " 12345 "
     * passes, because it trims to length 5. On failure it shows the error text, focuses the field
     * and forces the keyboard open. Otherwise it hides the error. Any exception counts as invalid.
     * FieldWatcher also calls this after each edit, so the error updates while the user types.
     */
    private boolean isAccountNumberValid() {
        try {
            String number = accountNumberField.getText().toString().trim();
            if (number.length() < 5) {
                accountError.setText(getString(R.string.err_msg_rbl_acount_number));
                accountError.setVisibility(View.VISIBLE);
                focusField(accountNumberField);
                return false;
            } else {
                accountError.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Only checks that the trimmed text is non-empty, with no format or length check. Input such
     * as "   " fails, while any single character passes.
     */
    private boolean isIfscValid() {
        try {
            String ifsc = ifscInput.getText().toString().trim();
            if (ifsc.length() < 1) {
                ifscError.setText(getString(R.string.err_msg_ifsc));
                ifscError.setVisibility(View.VISIBLE);
                focusField(ifscInput);
                return false;
            } else {
                ifscError.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Re-fetches remitter details by the session's mobile number and uses the same callback.
     * Unlike the other requests it shows no progress dialog. It is called after a successful
     * verification.
     */
    private void requestRemitterStatus() {
        try {
            if (NetworkUtils.isConnected(getActivity())) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put("mobile", session.getRemitterMobile());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                RemitterDetailsRequest.getInstance(getActivity()).send(callback, AppConstants.IPAY_REMITTER_DETAILS_URL, params);
            } else {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * Creates a new list on every call instead of clearing the old one. Index i matches
     * IpaySettingsHolder.bankList index i until a search filters it. A null or empty cache yields
     * an empty list.
     */
    private void loadBankNames() {
        bankNames = new ArrayList<>();
        if (IpaySettingsHolder.bankList != null && IpaySettingsHolder.bankList.size() > 0) {
            for (int i = 0; i < IpaySettingsHolder.bankList.size(); i++) {
                bankNames.add(i, IpaySettingsHolder.bankList.get(i).getBankName());
            }
        }
    }

    /**
     * The isShowing guards let show and hide be called repeatedly without stacking or
     * double-dismissing the dialog.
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

    /**
     * Forces the soft keyboard visible only when focus was actually granted. This overrides the
     * ALWAYS_HIDDEN mode set in onCreate and onCreateView.
     */
    private void focusField(View field) {
        if (field.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Used by the search button when no cached bank list exists. It sends the trimmed account
     * number under KEY_IPAY_ACCOUNT to the bank details URL. The "LOAD" branch of onResult is the
     * path that opens the bank picker after a reply, and it re-checks the account number first.
     */
    private void lookupIfsc(String number) {
        try {
            if (NetworkUtils.isConnected(getActivity())) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put(AppConstants.KEY_IPAY_ACCOUNT, number);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                BankDetailsRequest.getInstance(getActivity())
                        .send(callback, AppConstants.IPAY_BANK_DETAILS_URL, params);
            } else {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * Requires a non-empty trimmed name. It shows and focuses on failure and hides the error on
     * success, like the other validators.
     */
    private boolean isNameValid() {
        try {
            String name = nameInput.getText().toString().trim();
            if (name.length() < 1) {
                nameError.setText(getString(R.string.err_msg_rbl_acount_name));
                nameError.setVisibility(View.VISIBLE);
                focusField(nameInput);
                return false;
            } else {
                nameError.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
            return false;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Keeps the keyboard closed when the form opens, until focusField opens it for an invalid
        // field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(R.layout.fragment_ipay_createbene, container, false);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator);
        nameInput = (EditText) rootView.findViewById(R.id.input_name);
        nameError = (TextView) rootView.findViewById(R.id.errorinputName);
        ifscInput = (EditText) rootView.findViewById(R.id.input_ifsc);
        searchIcon = (ImageView) rootView.findViewById(R.id.search);
        searchIcon.setVisibility(View.VISIBLE);
        ifscError = (TextView) rootView.findViewById(R.id.errorinputIfsc);
        accountNumberField = (EditText) rootView.findViewById(R.id.input_number);
        accountError = (TextView) rootView.findViewById(R.id.errorinputNumber);
        // Each watcher keeps its own field so that afterTextChanged can choose the matching
        // validator by view id.
        nameInput.addTextChangedListener(new FieldWatcher(nameInput));
        accountNumberField.addTextChangedListener(new FieldWatcher(accountNumberField));
        ifscInput.addTextChangedListener(new FieldWatcher(ifscInput));
        // All three buttons route to onClick(View), which dispatches on the view id.
        rootView.findViewById(R.id.search).setOnClickListener(this);
        rootView.findViewById(R.id.btn_validate).setOnClickListener(this);
        rootView.findViewById(R.id.btn_add).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        // Both references point to this fragment, and the request methods pass them on. Those
        // methods rely on onCreate having run first.
        callback = this;
        otpCallback = this;
        // These are snapshots of the static fields at creation time. Reassigning the AppConstants
        // slots later does not affect this instance.
        fetchTask = AppConstants.balanceTask;
        verifyTask = AppConstants.reportTask;
        createTask = AppConstants.pendingTaskC;
        refreshTask = AppConstants.pendingTaskD;
        // Resets the shared static to "IFSC" each time the fragment is created. addBeneficiary
        // later overwrites it with the entered code.
        AppConstants.IFSC_TYPE = "IFSC";
        session = new SessionStore(getActivity());
        dataStore = new LookupHelper(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
    }

    /**
     * Handles string replies by type. "ADD" clears the form and either opens the OTP activity or
     * shows a success dialog. "TXN" asks the shared handlers to refresh, and "LOAD" opens the bank
     * picker. Any other type shows the response text as a warning. A null type or response throws,
     * and the exception is logged with no dialog shown.
     */
    @Override
    public void onResult(String type, String response) {
        try {
            SweetAlertDialog dialog;
            // Runs first so the spinner closes for every type, including the branches that return
            // early.
            hideProgress();
            if (type.equals("ADD")) {
                nameInput.setText("");
                accountNumberField.setText("");
                ifscInput.setText("");
                // A response of "1" leads to the success dialog. Any other value, such as "57", is
                // passed as the beneficiary_id extra to the OTP activity, and the host activity is
                // finished.
                if (!response.equals("1")) {
                    Intent intent = new Intent(getActivity(), IPayOTPActivity.class);
                    intent.putExtra("beneficiary_id", response);
                    intent.putExtra("false", "false");
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    // Called after finish so that the slide animation applies to this switch of
                    // screens.
                    getActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                    return;
                } else {
                    dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(getActivity().getResources().getString(R.string.success))
                            .setContentText("Transaction Successful")
                            .setConfirmText(getActivity().getResources().getString(R.string.ok))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog dialog) {
                                    dialog.dismiss();
                                    // Confirming the success dialog opens the tabs activity and
                                    // closes the current host.
                                    startActivity(new Intent(getActivity(), IPayTabsActivity.class));
                                    getActivity().finish();
                                }
                            });
                }
            } else if (type.equals("TXN")) {
                // Ask the registered handlers to reload their data
                if (refreshTask != null) {
                    refreshTask.handle(session, null, "1", "2");
                }
                if (createTask != null) {
                    createTask.handle(session, null, "1", "2");
                }
                if (fetchTask != null) {
                    fetchTask.handle(session, null, "1", "2");
                }
                if (verifyTask != null) {
                    verifyTask.handle(session, null, "1", "2");
                }
                // Returns before dialog.show, because this branch never assigns dialog.
                return;
            } else if (type.equals("LOAD")) {
                // The account number is re-validated because it may have been edited while the
                // lookup was in flight. If it is now shorter than 5 characters, the error shows
                // instead of the picker.
                if (isAccountNumberValid()) {
                    showBankSelectDialog(getActivity());
                }
                return;
            } else {
                dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(response);
            }
            // Reached only from the "ADD" success branch and the fallback branch, both of which
            // assign dialog.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * Handles verification replies. "RVB0" with a non-null response chooses the dialog by status.
     * "SUCCESS" also re-fetches remitter details and fills the name field with the returned
     * beneficiary name. "PENDING" shows an Accepted dialog. "FAILED" and any unknown status show
     * an error dialog titled from the status code. "RVB0" with a null response falls through to
     * the last branch and shows the message.
     */
    @Override
    public void onResult(String type, String message, RechargeResponse response) {
        try {
            hideProgress();
            SweetAlertDialog dialog;
            // A null getStatus() throws here. The catch logs it and no dialog appears, while the
            // spinner has already been hidden.
            if (type.equals("RVB0") && response != null) {
                if (response.getStatus().equals("SUCCESS")) {
                    requestRemitterStatus();
                    nameInput.setText(response.getBeneficiaryName());
                    dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(RechargeStatusActivity.getStatusMessage(getActivity(), response.getStatusCode()))
                            .setContentText(response.getRemark());
                } else if (response.getStatus().equals("PENDING")) {
                    dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(getString(R.string.Accepted))
                            .setContentText(response.getRemark());
                } else if (response.getStatus().equals("FAILED")) {
                    dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(RechargeStatusActivity.getStatusMessage(getActivity(), response.getStatusCode()))
                            .setContentText(response.getRemark());
                } else {
                    dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(RechargeStatusActivity.getStatusMessage(getActivity(), response.getStatusCode()))
                            .setContentText(response.getRemark());
                }
            } else if (type.equals("ERROR")) {
                dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message);
            } else {
                dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message);
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * Inflates the picker layout, reloads the bank names and lists them. A search field narrows
     * the list, and tapping a name copies that bank's IFSC into the form. The context argument is
     * used for inflation and the builder, while the filter's adapters use getActivity().
     */
    public void showBankSelectDialog(Context context) {
        try {
            View view = View.inflate(context, R.layout.abc_dialog, null);
            loadBankNames();
            ifscSelectView = (TextView) view.findViewById(R.id.ifsc_select);
            bankListView = (ListView) view.findViewById(R.id.banklist);
            bankAdapter = new ArrayAdapter<>(context,
                    android.R.layout.simple_list_item_1, bankNames);
            searchField = (EditText) view.findViewById(R.id.search_field);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // An empty query restores the full list.
                    if (charSequence.length() == 0) {
                        loadBankNames();
                        bankListView.setAdapter(new ArrayAdapter<>(getActivity(),
                                android.R.layout.simple_list_item_1, bankNames));
                    } else {
                        // The list is reloaded in full before each filter, so deleting characters
                        // widens the results again. Both sides are lowercased, so the query "sta"
                        // matches "State Bank".
                        loadBankNames();
                        ArrayList<String> tempList = new ArrayList<>(bankNames.size());
                        for (int i = 0; i < bankNames.size(); i++) {
                            String name = bankNames.get(i);
                            if (name.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                tempList.add(name);
                            }
                        }
                        bankNames.clear();
                        // bankNames now points to the filtered list, so item click positions index
                        // the rows that are actually visible.
                        bankNames = tempList;
                        bankListView.setAdapter(new ArrayAdapter<>(getActivity(),
                                android.R.layout.simple_list_item_1, bankNames));
                    }
                    bankAdapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            bankListView.setAdapter(bankAdapter);
            bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Looks up the bank by exact name with a linear scan, and the first match wins
                    // if names repeat. If nothing matches, the IFSC is left unchanged. Setting
                    // ifscInput also triggers its FieldWatcher, which re-validates the IFSC field.
                    if (IpaySettingsHolder.bankList != null && IpaySettingsHolder.bankList.size() > 0) {
                        for (int i = 0; i < IpaySettingsHolder.bankList.size(); i++) {
                            if (IpaySettingsHolder.bankList.get(i).getBankName().equals(bankNames.get(position))) {
                                ifscInput.setText(IpaySettingsHolder.bankList.get(i).getIfsc());
                                ifscSelectView.setText(IpaySettingsHolder.bankList.get(i).getIfsc());
                                break;
                            }
                        }
                    }
                }
            });
            // Both buttons have empty listeners, and AlertDialog closes on either button by
            // default. The IFSC is applied as soon as a row is tapped, so Cancel does not undo a
            // selection.
            dialogBuilder = new AlertDialog.Builder(context)
                    .setView(view)
                    .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            dialogBuilder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * For add and validate, the three validators are chained with &&, so they run in the order
     * account, IFSC, name. Only the first failing field shows its error and gets focus. Validate
     * sends nothing until the user taps Yes in the confirmation dialog. Search requires a valid
     * account number and uses the cached bank list when it is non-empty, otherwise it asks the
     * server for bank details.
     */
    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            // Exceptions thrown inside the switch are only printed here. The outer catch, which
            // also logs, sees only failures from getId.
            try {
                switch (id) {
                    case R.id.btn_add: {
                        if (isAccountNumberValid() && isIfscValid() &&
                                isNameValid()) {
                            addBeneficiary(nameInput.getText().toString().trim(),
                                    session.getRemitterMobile(), accountNumberField.getText().toString().trim(), ifscInput.getText().toString().trim());
                        }
                    }
                    break;
                    case R.id.btn_validate: {
                        if (isAccountNumberValid() && isIfscValid() &&
                                isNameValid()) {
                            new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(getActivity().getResources().getString(R.string.title))
                                    .setContentText(AppConstants.VALIDATE_BENEFICIARY_WARNING_DUP)
                                    .setCancelText(getActivity().getResources().getString(R.string.no))
                                    .setConfirmText(getActivity().getResources().getString(R.string.yes))
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                        @Override
                                        public void onClick(SweetAlertDialog dialog) {
                                            dialog.dismissWithAnimation();
                                        }
                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog dialog) {
                                            dialog.dismissWithAnimation();
                                            // The field values are read when Yes is tapped, so
                                            // edits made while the dialog is open are included.
                                            validateAccount(session.getRemitterMobile(),
                                                    transactionCode, transactionMode,
                                                    System.currentTimeMillis() + "", accountNumberField.getText().toString().trim(), ifscInput.getText().toString().trim());
                                        }
                                    })
                                    .show();
                        }
                    }
                    break;
                    case R.id.search: {
                        if (isAccountNumberValid()) {
                            if (IpaySettingsHolder.bankList != null && IpaySettingsHolder.bankList.size() > 0) {
                                showBankSelectDialog(getActivity());
                            } else {
                                lookupIfsc(accountNumberField.getText().toString().trim());
                            }
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * Re-runs the matching validator after every edit when the trimmed text is non-blank. Blank
     * text only hides the error, so clearing a field does not flag it until a button is pressed.
     */
    class FieldWatcher implements TextWatcher {
        private View view;

        private FieldWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                switch (view.getId()) {
                    case R.id.input_name: {
                        if (!nameInput.getText().toString().trim().isEmpty())
                            isNameValid();
                        else
                            nameError.setVisibility(View.GONE);
                        break;
                    }
                    case R.id.input_number: {
                        if (!accountNumberField.getText().toString().trim().isEmpty())
                            isAccountNumberValid();
                        else
                            accountError.setVisibility(View.GONE);
                        break;
                    }
                    case R.id.input_ifsc: {
                        if (!ifscInput.getText().toString().trim().isEmpty())
                            isIfscValid();
                        else
                            ifscError.setVisibility(View.GONE);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logException(e);
            }
        }
    }
}
