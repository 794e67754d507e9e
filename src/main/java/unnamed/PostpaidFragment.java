/*
 * Runs the screen for paying a postpaid bill: the user picks an operator from a spinner, types a
 * number, an account number and an amount, and confirms a recharge request. The spinner list is
 * built from the shared AppData.operators table, keeping only active "Postpaid" entries behind a
 * placeholder label. Once exactly four characters of the number are typed, an operator lookup is
 * sent and its reply moves the matching operator to the top of the list. Confirming sends the
 * recharge through RechargeRequest, and its reply shows a dialog, may update the stored balance
 * and resets the form.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvinix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Acts as its own callback for both network calls: the lookup request is handed this fragment as a
 * ResultCallback, and the recharge request as a BillCallback, through the two handler fields set
 * in onCreate.
 */
public class PostpaidFragment extends BaseFragment implements View.OnClickListener, BillCallback, ResultCallback {

    /**
     * Type passed with the chosen operator name to LookupHelper.translateCodeForType when an item
     * is picked in the spinner.
     */
    private String paymentType = "Postpaid";
    /**
     * Backs the spinner. Index 0 holds the placeholder label until an operator lookup reply
     * replaces it. It is rebuilt by loadOperators and reordered in place by onResult.
     */
    private ArrayList<OperatorItem> operatorOptions;
    private Spinner operatorSpinner;
    /**
     * Name shown on the confirm dialog and compared with the placeholder label in
     * validateOperator.
     */
    private String selectedOperator;
    private SessionStore session;
    private LookupHelper rechargeHelper;

    private View rootView;
    private CoordinatorLayout coordinatorLayout;
    private TextInputLayout numberLayout, acNumberLayout;
    private TextInputLayout amountLayout;

    /**
     * Operator code sent with the recharge; it is set either from a spinner pick or from an
     * operator lookup reply.
     */
    private String selectedOperatorCode;
    private EditText numberInput, acNumberInput;
    private EditText amountInput;

    private ResultCallback responseHandler;
    private BillCallback operatorHandler;
    private ProgressDialog progressDialog;

    private TextView marqueeText;
    /**
     * Placeholder kept at index 0 of the list; while it is the selection, validateOperator blocks
     * the recharge.
     */
    private String defaultOperatorLabel = "--Select Operator--";
    private static final String logTag = "baq";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Keeps the keyboard hidden when the screen opens; focusView switches the mode to visible
        // only after a validation error.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        rootView = inflater.inflate(R.layout.fragment_postpaid, container, false);

        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorpost);
        numberLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_postpaidnumber);
        acNumberLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_ac_number);
        amountLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_amountpost);

        numberInput = (EditText)rootView.findViewById(R.id.input_postpaidnumber);
        acNumberInput = (EditText)rootView.findViewById(R.id.input_ac_number);
        amountInput = (EditText)rootView.findViewById(R.id.input_amountpost);
        operatorSpinner = (Spinner)rootView.findViewById(R.id.operator);

        // Fills the spinner before its listener is attached, so a selection can index into a list
        // that already exists.
        loadOperators();

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Maps the picked row to its operator name and, through the helper, to the
                    // code used in the recharge request.
                    selectedOperator = operatorOptions.get(position).getName();
                    if (operatorOptions != null) {
                        selectedOperatorCode = rechargeHelper.translateCodeForType(getActivity(), selectedOperator, paymentType);
                    } else {
                        selectedOperatorCode = rechargeHelper.getOperatorCode(getActivity(), selectedOperator);
                    }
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

        marqueeText = (TextView) rootView.findViewById(R.id.marqueetext);
        // session is created in onCreate, which the fragment lifecycle runs before onCreateView.
        // The stored text is rendered as HTML.
        marqueeText.setText(Html.fromHtml(session.getMarqueeText()));
        // A TextView only scrolls a marquee while it is selected.
        marqueeText.setSelected(true);

        rootView.findViewById(R.id.recharge).setOnClickListener(this);
        rootView.findViewById(R.id.cancel).setOnClickListener(this);

        // The watcher is given the view it watches so it can check the id before starting a
        // lookup.
        numberInput.addTextChangedListener(new NumberTextWatcher(numberInput));

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);

        // Both handler fields point at this fragment. Each request method passes the field typed
        // for the callback interface it needs.
        responseHandler = this;
        operatorHandler = this;
        session = new SessionStore(getActivity());
        rechargeHelper = new LookupHelper(getActivity());

        // Not cancelable, so the user cannot dismiss it while a recharge is in flight;
        // hideProgress in the result handler closes it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
    }

    /**
     * Watches the number field. It starts an operator lookup when the text reaches exactly four
     * characters, and restores the full list when the text drops below four.
     */
    class NumberTextWatcher implements TextWatcher {

        private View watchedView;

        private NumberTextWatcher(View watchedView) {
            this.watchedView = watchedView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Guards against the watcher being attached to another field. Only the postpaid number
            // field triggers a lookup.
            if (watchedView.getId() == R.id.input_postpaidnumber) {
                try {
                    String mn = numberInput.getText().toString().toLowerCase(Locale.getDefault());
                    // Four digits are enough to look up the operator of the number
                    if (mn.length() == 4) {
                        // Fires once per change that lands on length four. Typing "9876" sends the
                        // lookup on the fourth digit; a fifth digit sends nothing.
                        lookupOperator(mn);
                    } else if (mn.length() < 4) {
                        // Going back below four characters rebuilds the list with the placeholder
                        // first, undoing any reordering done by a lookup reply.
                        loadOperators();
                    }
                } catch (Exception e) {
                    Logger.log(logTag);
                    Logger.logException(e);
                    e.printStackTrace();
                }
            }
        }
        @Override
        public void afterTextChanged(Editable s) { }
    }

    @Override
    public void onResult(String TAG, String opcode) {
        try {
            if (TAG.equals("OPCODE")){
                // Works only when the fragment is still attached and both the shared operator
                // table and the current list are non-empty. Otherwise the reply is ignored.
                if (getActivity() != null && AppData.operators != null && AppData.operators.size() > 0 && operatorOptions != null && operatorOptions.size() > 0) {
                    for (int i = 0; i < AppData.operators.size(); i++) {
                        String operator = AppData.operators.get(i).getCode();
                        // Only a code that matches an entry which is also "Postpaid" with status
                        // "true" reorders the list. The first such entry wins because of the
                        // break.
                        if (operator.equals(opcode) && AppData.operators.get(i).getType().equals("Postpaid") && AppData.operators.get(i).getStatus().equals("true")) {
                            // Drops the placeholder. For example, [label, A, B] with B matched
                            // becomes [A, B], then [A] after removing B, then [B, A] after the
                            // insert below. After that, validateOperator no longer sees the
                            // placeholder.
                            operatorOptions.remove(0);
                            for (int j = 0; j < operatorOptions.size(); j++) {
                                if (operatorOptions.get(j).getName().equals(AppData.operators.get(i).getName())) {
                                    operatorOptions.remove(j);
                                }
                            }
                            operatorOptions.add(0, new OperatorItem(AppData.operators.get(i).getName(), AppData.operators.get(i).getImage()));
                            // Sets the code and name straight from the table entry, so a recharge
                            // can go through without the user touching the spinner.
                            selectedOperatorCode = AppData.operators.get(i).getCode();
                            selectedOperator = AppData.operators.get(i).getName();
                            break;
                        }
                    }
                    // The adapter is rebuilt even when no entry matched; the list is then
                    // unchanged.
                    BankSpinnerAdapter bankSpinnerAdapter = new BankSpinnerAdapter(getActivity(), R.id.txt, operatorOptions);
                    operatorSpinner.setAdapter(bankSpinnerAdapter);
                }
            }
        } catch (Exception s) {
            Logger.log(logTag);
            Logger.logException(s);
            s.printStackTrace();
        }
    }

    @Override
    public void onResult(String TAG, String error, RechargeResponse response) {
        try {
            // Runs first so the blocking progress dialog closes whatever the outcome.
            hideProgress();
            if (TAG.equals("RECHARGE") && response != null) {
                SweetAlertDialog messageDialog;
                // "SUCCESS" and "PENDING" both store the returned balance and use the success
                // style. "FAILED" stores the balance with the error style. Any other status shows
                // the error style without touching the balance.
                if (response.getStatus().equals("SUCCESS")) {
                    session.setBalance(response.getBalance());
                    messageDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE).setTitleText(response.getStatus()).setContentText(response.getMessage());
                } else if (response.getStatus().equals("PENDING")) {
                    session.setBalance(response.getBalance());
                    messageDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE).setTitleText(response.getStatus()).setContentText(response.getMessage());
                } else if (response.getStatus().equals("FAILED")) {
                    session.setBalance(response.getBalance());
                    messageDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText(response.getStatus()).setContentText(response.getMessage());
                } else {
                    messageDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText(response.getStatus()).setContentText(response.getMessage());
                }
                messageDialog.show();
                // Clears all three inputs and rebuilds the operator list, so the next payment
                // starts from the placeholder.
                numberInput.setText("");
                acNumberInput.setText("");
                amountInput.setText("");
                loadOperators();
            } else {
                SweetAlertDialog messageDialog;
                // "ERROR" shows the error text passed in. Any other tag falls back to the generic
                // server message.
                if (TAG.equals("ERROR")) {
                    messageDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(error);
                } else {
                    messageDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.server));
                }
                messageDialog.show();
            }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.cancel:
                    // Cancel clears the number and amount fields and resets the operator list. The
                    // account number field is left as typed.
                    numberInput.setText("");
                    amountInput.setText("");
                    loadOperators();
                    break;
                case R.id.recharge:
                    try {
                        // Short-circuit order: number, then amount, then operator. Only the first
                        // failing check shows its error or dialog.
                        if (validateNumber() && validateAmount() && validateOperator()) {
                            // Asks the user to confirm with the operator name as the title and
                            // "number = amount" as the text. The request is sent only from the
                            // confirm button.
                            new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE).setTitleText(selectedOperator)
                                    .setContentText(numberInput.getText().toString().trim() + " = " + amountInput.getText().toString().trim())
                                    .setCancelText(getActivity().getString(R.string.cancel)).setConfirmText(getActivity().getString(R.string.confirm))
                                    .showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog messageDialog) {
                                    messageDialog.dismiss();
                                }
                            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog messageDialog) {
                                    messageDialog.dismiss();
                                    // A number written as "prefix-number" is sent as two fields
                                    if (numberInput.getText().toString().trim().contains("-")) {
                                        // The limit of -1 keeps empty parts. For example,
                                        // "044-1234567" sends number "1234567" with prefix "044"
                                        // as the extra field. Text after a second dash is dropped.
                                        String[] split = numberInput.getText().toString().trim().split("-", -1);
                                        String prefix = split[0];
                                        String number = split[1];
                                        submitRecharge(number, amountInput.getText().toString().trim(), selectedOperatorCode, prefix, acNumberInput.getText().toString().trim());
                                    } else {
                                        // Without a dash, the whole trimmed text is the number and
                                        // the prefix field is sent empty.
                                        submitRecharge(numberInput.getText().toString().trim(), amountInput.getText().toString().trim(), selectedOperatorCode, "", acNumberInput.getText().toString().trim());
                                    }
                                }
                            }).show();
                        }
                    } catch (Exception e) {
                        Logger.log(logTag);
                        Logger.logException(e);
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends the recharge with mo as the number, opid as the prefix field and opf1 as the account
     * number. The reply comes back through the three-argument onResult, which also closes the
     * progress dialog opened here.
     */
    private void submitRecharge(String mo, String amt, String opcode, String opid, String opf1) {

        try {

            // With no connection, only a warning is shown and no progress dialog opens, so nothing
            // is left waiting for a reply.
            if (NetworkUtils.isConnected(getActivity())) {

                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);

                showProgress();

                Map<String, String> rechargeMap = new HashMap<>();

                rechargeMap.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                rechargeMap.put(AppConstants.KEY_MN, mo);
                rechargeMap.put(AppConstants.KEY_OP, opcode);
                rechargeMap.put(AppConstants.KEY_AMT_SHORT, amt);
                rechargeMap.put(AppConstants.KEY_FIELD1, opid);
                rechargeMap.put(AppConstants.KEY_FIELD2, opf1);
                // Asks the server to reply in JSON.
                rechargeMap.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                RechargeRequest.getInstance(getActivity()).sendRequest(operatorHandler, AppConstants.RECHARGE_URL, rechargeMap);
            } else {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    private boolean validateNumber() {
        try {
            // Only emptiness after trimming is checked. On failure it shows the layout error and
            // moves focus, which also raises the keyboard.
            if (numberInput.getText().toString().trim().length() < 1) {
                numberLayout.setError(getString(R.string.err_msg_number));
                focusView(numberInput);
                return false;
            } else {
                // Disabling the error clears any message left by an earlier failed attempt.
                numberLayout.setErrorEnabled(false);
                return true;
            }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.logException(e);
            e.printStackTrace();
            return false;
        }
    }

    private boolean validateAmount() {
        try {
            // Same rule as the number check: any non-blank text passes, with no numeric or range
            // check here.
            if (amountInput.getText().toString().trim().length() < 1) {
                amountLayout.setError(getString(R.string.err_msg_amount));
                focusView(amountInput);
                return false;
            } else {
                amountLayout.setErrorEnabled(false);
                return true;
            }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.logException(e);
            e.printStackTrace();
            return false;
        }
    }

    private boolean validateOperator() {
        try {
            // If selectedOperator is still null, equals throws, the catch logs it, and false is
            // returned without a dialog.
            if (selectedOperator.equals(defaultOperatorLabel)) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(getActivity().getResources().getString(R.string.oops))
                        .setContentText(getActivity().getResources().getString(R.string.select_op)).show();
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

    private void showProgress() {
        // Both toggles check isShowing first, so repeated calls are harmless.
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
     * Rebuilds the list from scratch: the placeholder first, then each active "Postpaid" operator
     * in table order. For example, a table of [A postpaid true, B prepaid true, C postpaid true]
     * gives [label, A, C].
     */
    private void loadOperators() {
        try {
            if (AppData.operators != null && AppData.operators.size() > 0) {
                operatorOptions = new ArrayList<>();
                operatorOptions.add(0, new OperatorItem(defaultOperatorLabel, ""));
                // j tracks the next insert position so entries follow the placeholder in order.
                for (int i = 0, j=1; i < AppData.operators.size(); i++) {
                    if (AppData.operators.get(i).getType().equals("Postpaid") && AppData.operators.get(i).getStatus().equals("true")) {
                        operatorOptions.add(j, new OperatorItem(AppData.operators.get(i).getName(), AppData.operators.get(i).getImage()));
                        j++;
                    }
                }
                BankSpinnerAdapter bankSpinnerAdapter = new BankSpinnerAdapter(getActivity(), R.id.txt, operatorOptions);
                operatorSpinner.setAdapter(bankSpinnerAdapter);
            } else {
                operatorOptions = new ArrayList<>();
                operatorOptions.add(0, new OperatorItem(defaultOperatorLabel, ""));
            }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * The keyboard is forced visible only if the view actually took focus.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Sends the typed prefix to the operator lookup service. The reply is delivered to the
     * two-argument onResult through responseHandler.
     */
    private void lookupOperator(String mo) {
        try {
            if (NetworkUtils.isConnected(getActivity())) {
                Map<String, String> rechargeMap = new HashMap<>();
                rechargeMap.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                rechargeMap.put(AppConstants.KEY_MN, mo);
                rechargeMap.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                OpidResponseHandler.getInstance(getActivity()).sendRequest(responseHandler, AppConstants.GET_OPERATOR_URL, rechargeMap);
            } else {
                // With no connection, a warning appears. Because the watcher fires on every change
                // that lands on length four, this can show more than once as the user edits.
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.logException(e);
            e.printStackTrace();
        }
    }
}
