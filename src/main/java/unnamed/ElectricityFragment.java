/*
 * Lets the user pick an electricity operator, enter an account number and up to two
 * operator-specific extra inputs, look up the bill, and then pay it. Choosing an operator resets
 * the form. loadFields then reads the shared AppData operator list to show the account box and
 * each extra input as a dropdown or a text box, and records the choice in boolean flags. The
 * view-bill and pay clicks use those flags to pick validators and collect values, and fetchBill or
 * submitPayment posts a parameter map behind a progress dialog. Replies come back through the two
 * onResult methods, which either fill the bill details or report the payment status and reset the
 * form.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvinix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Serves as its own click listener and as both request callbacks. The bill lookup reply reaches
 * the two-argument onResult, and the payment reply reaches the three-argument onResult.
 */
public class ElectricityFragment extends BaseFragment implements View.OnClickListener, BillCallback, ResultCallback {

    /**
     * Tag written to Logger just before each caught exception, so log lines from this screen can
     * be grouped.
     */
    private static final String LOG_TAG = "baf";
    private View rootView;
    private CoordinatorLayout coordinatorLayout;

    private LinearLayout accountLayout;
    private EditText accountEditText;
    private TextInputLayout accountInputLayout;
    private LinearLayout buttonLayout;

    private Spinner operatorSpinner;
    private TextView marqueeText;
    private LinearLayout mobileLayout;
    private EditText mobileText;
    private TextInputLayout mobileInputLayout;

    /**
     * The bill layouts stay hidden until a bill lookup replies, and the operator listener hides
     * them again on every new selection.
     */
    private LinearLayout billInfoLayout;
    private LinearLayout payLayout;
    private LinearLayout summaryLayout;
    private TextView customerAccountText;
    private TextView billAmountText;
    private TextView billStatusText;
    private TextView dueDateText;
    private TextView maxAmountText;
    private TextView acceptPaymentText;
    private TextView partPaymentText;

    private ProgressDialog progressDialog;
    /**
     * Both callback fields point to this fragment once onCreate has run, and they are the objects
     * handed to the request helpers.
     */
    private ResultCallback requestCallback;

    /**
     * Created in onCreate and read in onCreateView for the marquee text. This works because a
     * fragment's onCreate runs before its onCreateView.
     */
    private SessionStore appSettings;
    private LookupHelper billHelper;

    /**
     * Rows behind the operator spinner: the prompt sits at index 0 and the filtered operators
     * follow. Spinner positions index straight into this list.
     */
    private ArrayList<OperatorItem> operators;

    private BillCallback billCallback;

//    Fields

    private LinearLayout dropFieldOneLayout;
    private Spinner fieldOneSpinner;
    private LinearLayout textFieldOneLayout;
    private EditText fieldOneText;
    private TextInputLayout fieldOneInputLayout;

    private LinearLayout dropFieldTwoLayout;
    private Spinner fieldTwoSpinner;
    private LinearLayout textFieldTwoLayout;
    private EditText fieldTwoText;
    private TextInputLayout fieldTwoInputLayout;

//    Amount

    private EditText amountEditText;
    private TextInputLayout amountInputLayout;
    /**
     * validateOperator compares against the same literal, so changing this text alone would let
     * the prompt row pass validation.
     */
    private String selectOperatorPrompt = "--Select Operator--";
    private String defaultFieldOne = "no";
    private String defaultFieldTwo = "no";
    /**
     * The six flags describe the current operator's extra inputs. loadFields sets them, the
     * operator listener clears them, and onClick reads them to choose a validation branch. If a
     * field is enabled with a type other than dropdown or textbox, its has-flag is true but both
     * type flags stay false, and onClick then returns without sending anything.
     */
    private boolean hasFieldOne = false;
    private boolean fieldOneIsDropdown = false;
    private boolean fieldOneIsTextbox = false;
    private boolean hasFieldTwo = false;
    private boolean fieldTwoIsDropdown = false;
    private boolean fieldTwoIsTextbox = false;

    /**
     * Code resolved from the selected operator name. It is sent as the operator parameter and used
     * by loadFields to match AppData entries.
     */
    private String operatorCode;
    private ArrayList<String> fieldOneOptions;
    private ArrayList<String> fieldTwoOptions;
    private String selectedOperator;
    private String selectedFieldOne;
    private String selectedFieldTwo;
    /**
     * Values translated from the chosen dropdown rows. They are sent in place of the visible text
     * when a field is a dropdown; text-box fields send their trimmed text instead.
     */
    private String fieldOneValue;
    private String fieldTwoValue;
    /**
     * Copied from the matched operator in loadFields, together with the account hint.
     */
    private String accountLabel = "";
    /**
     * Filters AppData.operatorList in loadOperators and is passed to translateCodeForType, so only
     * this service type's operators appear.
     */
    String category = "Electricity";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Hides the keyboard while the view is built. focusAndShowKeyboard switches it to visible
        // only when a validation error needs input.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(R.layout.fragment_electricity, container, false);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorelect);
        accountLayout = (LinearLayout) rootView.findViewById(R.id.accountnumber);
        accountInputLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_accountnumber);
        accountEditText = (EditText) rootView.findViewById(R.id.input_accountnumber);
        buttonLayout = (LinearLayout) rootView.findViewById(R.id.button);
//        Field 1

        dropFieldOneLayout = (LinearLayout) rootView.findViewById(R.id.show_drop_field_one);
        fieldOneSpinner = (Spinner) rootView.findViewById(R.id.drop_field_one);
        textFieldOneLayout = (LinearLayout) rootView.findViewById(R.id.show_text_field_one);
        fieldOneInputLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_field_one);
        fieldOneText = (EditText) rootView.findViewById(R.id.text_field_one);

//        Field 2

        dropFieldTwoLayout = (LinearLayout) rootView.findViewById(R.id.show_drop_field_two);
        fieldTwoSpinner = (Spinner) rootView.findViewById(R.id.drop_field_two);
        textFieldTwoLayout = (LinearLayout) rootView.findViewById(R.id.show_text_field_two);
        fieldTwoInputLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_field_two);
        fieldTwoText = (EditText) rootView.findViewById(R.id.text_field_two);

//        Amount

        amountInputLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_amount);
        amountEditText = (EditText) rootView.findViewById(R.id.input_amount);
        operatorSpinner = (Spinner) rootView.findViewById(R.id.operator);

        marqueeText = (TextView) rootView.findViewById(R.id.marqueetext);
        // The marquee text from settings is parsed as HTML. Marking the view selected lets a
        // marquee-styled TextView start scrolling.
        marqueeText.setText(Html.fromHtml(appSettings.getMarqueeText()));
        marqueeText.setSelected(true);

        mobileLayout = (LinearLayout) rootView.findViewById(R.id.show_text_field_mobile);
        mobileInputLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_field_mobile);
        mobileText = (EditText) rootView.findViewById(R.id.text_field_mobile);

        billInfoLayout = (LinearLayout) rootView.findViewById(R.id.ec);
        payLayout = (LinearLayout) rootView.findViewById(R.id.pay);
        summaryLayout = (LinearLayout) rootView.findViewById(R.id.txt);
        customerAccountText = (TextView) rootView.findViewById(R.id.ca_text);
        billAmountText = (TextView) rootView.findViewById(R.id.b_amt);
        billStatusText = (TextView) rootView.findViewById(R.id.b_status);
        dueDateText = (TextView) rootView.findViewById(R.id.b_due);
        maxAmountText = (TextView) rootView.findViewById(R.id.b_max);
        acceptPaymentText = (TextView) rootView.findViewById(R.id.ac_pay);
        partPaymentText = (TextView) rootView.findViewById(R.id.ac_part_ment);

        // Fills the operator spinner before the listeners are attached. The selection listener
        // below then drives the rest of the form.
        loadOperators();

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                try {
                    // The position maps directly into operators because the adapter was built from
                    // that list. Position 0 is the prompt row.
                    selectedOperator = operators.get(position).getName();
                    if (operators != null) {
                        // Resolves the chosen name to an operator code within the Electricity
                        // category.
                        operatorCode = billHelper.translateCodeForType(getActivity(), selectedOperator, category);
                    } else {
                        operatorCode = billHelper.getOperatorCode(getActivity(), selectedOperator);
                    }
                    // Clears every input, hides every dependent section and resets all six flags
                    // before loadFields runs. This keeps values, bill details and field types from
                    // the previous operator out of the new form. Without the reset, flags left
                    // true by an earlier operator would send onClick down the wrong validation
                    // branch.
                    accountEditText.setText("");
                    fieldOneText.setText("");
                    fieldTwoText.setText("");
                    mobileText.setText("");
                    accountLayout.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.GONE);
                    mobileLayout.setVisibility(View.GONE);
                    billInfoLayout.setVisibility(View.GONE);
                    payLayout.setVisibility(View.GONE);
                    summaryLayout.setVisibility(View.GONE);

                    dropFieldOneLayout.setVisibility(View.GONE);
                    textFieldOneLayout.setVisibility(View.GONE);
                    dropFieldTwoLayout.setVisibility(View.GONE);
                    textFieldTwoLayout.setVisibility(View.GONE);
                    hasFieldOne = false;
                    fieldOneIsDropdown = false;
                    fieldOneIsTextbox = false;
                    hasFieldTwo = false;
                    fieldTwoIsDropdown = false;
                    fieldTwoIsTextbox = false;
                    // Shows again only the parts the newly chosen operator needs.
                    loadFields(operatorCode);
                } catch (Exception e) {
                    // A failure here is only logged, and the form stays in its reset, hidden
                    // state.
                    Logger.log(LOG_TAG);
                    Logger.log(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        fieldOneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                try {
                    // Visible text of the chosen row. Row 0 holds the operator's label, which
                    // validateFieldOne rejects.
                    selectedFieldOne = fieldOneSpinner.getSelectedItem().toString();
                    if (selectedFieldOne != null) {
                        // Turns the visible option name into the value later sent as field one.
                        fieldOneValue = billHelper.translateCode(getActivity(), selectedFieldOne);
                    }
                } catch (Exception e) {
                    Logger.log(LOG_TAG);
                    Logger.log(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        fieldTwoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                try {
                    selectedFieldTwo = fieldTwoSpinner.getSelectedItem().toString();
                    if (selectedFieldTwo != null) {
                        // Field two uses translateCodeAlt rather than translateCode to turn the
                        // option name into the value sent as field two.
                        fieldTwoValue = billHelper.translateCodeAlt(getActivity(), selectedFieldTwo);
                    }
                } catch (Exception e) {
                    Logger.log(LOG_TAG);
                    Logger.log(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // All three buttons route into onClick, which dispatches on the view id.
        rootView.findViewById(R.id.view_bill).setOnClickListener(this);
        rootView.findViewById(R.id.cancel).setOnClickListener(this);
        rootView.findViewById(R.id.pay_btn).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Hides the keyboard, then creates the settings store, lookup helper and progress dialog
        // that onCreateView and the request methods depend on. It also points both callbacks at
        // this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(bundle);
        requestCallback = this;
        billCallback = this;
        appSettings = new SessionStore(getActivity());
        billHelper = new LookupHelper(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        // A non-cancelable dialog stays up for the whole request, and only hideProgress in an
        // onResult closes it.
        progressDialog.setCancelable(false);
    }

    /**
     * view_bill and pay_btn pick their validators from the six field flags and then collect
     * values. cancel clears inputs and rebuilds the operator spinner. Failures are logged and
     * never escape the click.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.view_bill:
                    try {
                        String accountNumberText, operatorSelect, field1Value, field2Value;
                        // The branches cover each combination of extra-field presence and type.
                        // Validators are chained with ||, so the first failing check shows its own
                        // error and the rest are skipped, with nothing sent. Dropdown fields
                        // contribute their translated codes, text fields their trimmed text, and
                        // absent fields an empty string.
                        if (hasFieldOne && hasFieldTwo) {
                            if (fieldOneIsDropdown && fieldTwoIsDropdown) {
                                if (!validateOperator() || !validateFieldOne() || !validateFieldTwo() || !validateAccount()) {
                                    return;
                                }
                                accountNumberText = accountEditText.getText().toString().trim();
                                operatorSelect = operatorCode;
                                field1Value = fieldOneValue;
                                field2Value = fieldTwoValue;
                            } else if (fieldOneIsDropdown && fieldTwoIsTextbox) {
                                if (!validateOperator() || !validateFieldOne() || !validateFieldTwoText() || !validateAccount()) {
                                    return;
                                }
                                accountNumberText = accountEditText.getText().toString().trim();
                                operatorSelect = operatorCode;
                                field1Value = fieldOneValue;
                                field2Value = fieldTwoText.getText().toString().trim();
                            } else if (fieldOneIsTextbox && fieldTwoIsDropdown) {
                                if (!validateOperator() || !validateFieldOneText() || !validateFieldTwo() || !validateAccount()) {
                                    return;
                                }
                                accountNumberText = accountEditText.getText().toString().trim();
                                operatorSelect = operatorCode;
                                field1Value = fieldOneText.getText().toString().trim();
                                field2Value = fieldTwoValue;
                            } else if (fieldOneIsTextbox && fieldTwoIsTextbox) {
                                if (!validateOperator() || !validateFieldOneText() || !validateFieldTwoText() || !validateAccount()) {
                                    return;
                                }
                                accountNumberText = accountEditText.getText().toString().trim();
                                operatorSelect = operatorCode;
                                field1Value = fieldOneText.getText().toString().trim();
                                field2Value = fieldTwoText.getText().toString().trim();
                            } else {
                                return;
                            }
                        } else if (hasFieldOne) {
                            if (fieldOneIsDropdown) {
                                if (!validateOperator() || !validateFieldOne() || !validateAccount()) {
                                    return;
                                }
                                accountNumberText = accountEditText.getText().toString().trim();
                                operatorSelect = operatorCode;
                                field1Value = fieldOneValue;
                                field2Value = "";
                            } else if (fieldOneIsTextbox) {
                                if (!validateOperator() || !validateFieldOneText() || !validateAccount()) {
                                    return;
                                }
                                accountNumberText = accountEditText.getText().toString().trim();
                                operatorSelect = operatorCode;
                                field1Value = fieldOneText.getText().toString().trim();
                                field2Value = "";
                            } else {
                                return;
                            }
                        } else if (hasFieldTwo) {
                            if (fieldTwoIsDropdown) {
                                if (!validateOperator() || !validateFieldTwo() || !validateAccount()) {
                                    return;
                                }
                                accountNumberText = accountEditText.getText().toString().trim();
                                operatorSelect = operatorCode;
                                field1Value = "";
                                field2Value = fieldTwoValue;
                            } else if (fieldTwoIsTextbox) {
                                if (!validateOperator() || !validateFieldTwoText() || !validateAccount()) {
                                    return;
                                }
                                accountNumberText = accountEditText.getText().toString().trim();
                                operatorSelect = operatorCode;
                                field1Value = "";
                                field2Value = fieldTwoText.getText().toString().trim();
                            } else {
                                return;
                            }
                        } else {
                            // With no extra fields, the account is checked before the operator,
                            // unlike the other branches, so an empty account box is reported
                            // first.
                            if (!validateAccount() || !validateOperator()) {
                                return;
                            }
                            accountNumberText = accountEditText.getText().toString().trim();
                            operatorSelect = operatorCode;
                            field1Value = "";
                            field2Value = "";
                        }
                        // The account number is passed as the first argument, which fetchBill
                        // sends under KEY_MN.
                        fetchBill(accountNumberText, operatorSelect, field1Value, field2Value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Repeats the same branch structure as view_bill, adding mobile and amount checks
                // after the account check.
                case R.id.pay_btn:
                    try {
                        String accountNumberText, accountNumberValue, amount, operatorSelect, field1Value, field2Value;
                        if (hasFieldOne && hasFieldTwo) {
                            if (fieldOneIsDropdown && fieldTwoIsDropdown) {
                                if (!validateOperator() || !validateFieldOne() || !validateFieldTwo() || !validateAccount() || !validateMobile() || !validateAmount()) {
                                    return;
                                }
                                accountNumberText = accountEditText.getText().toString().trim();
                                // Joins account and mobile with a pipe into one value. For
                                // example, account 12345 and mobile 9876543210 give
                                // "12345|9876543210". When the mobile setting is off,
                                // validateMobile has already cleared the box, so the value becomes
                                // "12345|".
                                accountNumberValue = accountNumberText + "|" + mobileText.getText().toString().trim();
                                amount = amountEditText.getText().toString().trim();
                                operatorSelect = operatorCode;
                                field1Value = fieldOneValue;
                                field2Value = fieldTwoValue;
                            } else if (fieldOneIsDropdown && fieldTwoIsTextbox) {
                                if (!validateOperator() || !validateFieldOne() || !validateFieldTwoText() || !validateAccount() || !validateMobile() || !validateAmount()) {
                                    return;
                                }
                                accountNumberText = accountEditText.getText().toString().trim();
                                accountNumberValue = accountNumberText + "|" + mobileText.getText().toString().trim();
                                amount = amountEditText.getText().toString().trim();
                                operatorSelect = operatorCode;
                                field1Value = fieldOneValue;
                                field2Value = fieldTwoText.getText().toString().trim();
                            } else if (fieldOneIsTextbox && fieldTwoIsDropdown) {
                                if (!validateOperator() || !validateFieldOneText() || !validateFieldTwo() || !validateAccount() || !validateMobile() || !validateAmount()) {
                                    return;
                                }
                                accountNumberText = accountEditText.getText().toString().trim();
                                accountNumberValue = accountNumberText + "|" + mobileText.getText().toString().trim();
                                amount = amountEditText.getText().toString().trim();
                                operatorSelect = operatorCode;
                                field1Value = fieldOneText.getText().toString().trim();
                                field2Value = fieldTwoValue;
                            } else if (fieldOneIsTextbox && fieldTwoIsTextbox) {
                                if (!validateOperator() || !validateFieldOneText() || !validateFieldTwoText() || !validateAccount() || !validateMobile() || !validateAmount()) {
                                    return;
                                }
                                accountNumberText = accountEditText.getText().toString().trim();
                                accountNumberValue = accountNumberText + "|" + mobileText.getText().toString().trim();
                                amount = amountEditText.getText().toString().trim();
                                operatorSelect = operatorCode;
                                field1Value = fieldOneText.getText().toString().trim();
                                field2Value = fieldTwoText.getText().toString().trim();
                            } else {
                                return;
                            }
                        } else if (hasFieldOne) {
                            if (fieldOneIsDropdown) {
                                if (!validateOperator() || !validateFieldOne() || !validateAccount() || !validateMobile() || !validateAmount()) {
                                    return;
                                }
                                accountNumberText = accountEditText.getText().toString().trim();
                                accountNumberValue = accountNumberText + "|" + mobileText.getText().toString().trim();
                                amount = amountEditText.getText().toString().trim();
                                operatorSelect = operatorCode;
                                field1Value = fieldOneValue;
                                field2Value = "";
                            } else if (fieldOneIsTextbox) {
                                if (!validateOperator() || !validateFieldOneText() || !validateAccount() || !validateMobile() || !validateAmount()) {
                                    return;
                                }
                                accountNumberText = accountEditText.getText().toString().trim();
                                accountNumberValue = accountNumberText + "|" + mobileText.getText().toString().trim();
                                amount = amountEditText.getText().toString().trim();
                                operatorSelect = operatorCode;
                                field1Value = fieldOneText.getText().toString().trim();
                                field2Value = "";
                            } else {
                                return;
                            }
                        } else if (hasFieldTwo) {
                            if (fieldTwoIsDropdown) {
                                if (!validateOperator() || !validateFieldTwo() || !validateAccount() || !validateMobile() || !validateAmount()) {
                                    return;
                                }
                                accountNumberText = accountEditText.getText().toString().trim();
                                accountNumberValue = accountNumberText + "|" + mobileText.getText().toString().trim();
                                amount = amountEditText.getText().toString().trim();
                                operatorSelect = operatorCode;
                                field1Value = "";
                                field2Value = fieldTwoValue;
                            } else if (fieldTwoIsTextbox) {
                                if (!validateOperator() || !validateFieldTwoText() || !validateAccount() || !validateMobile() || !validateAmount()) {
                                    return;
                                }
                                accountNumberText = accountEditText.getText().toString().trim();
                                accountNumberValue = accountNumberText + "|" + mobileText.getText().toString().trim();
                                amount = amountEditText.getText().toString().trim();
                                operatorSelect = operatorCode;
                                field1Value = "";
                                field2Value = fieldTwoText.getText().toString().trim();
                            } else {
                                return;
                            }
                        } else {
                            if (!validateAccount() || !validateMobile() || !validateAmount() || !validateOperator()) {
                                return;
                            }
                            accountNumberText = accountEditText.getText().toString().trim();
                            accountNumberValue = accountNumberText + "|" + mobileText.getText().toString().trim();
                            amount = amountEditText.getText().toString().trim();
                            operatorSelect = operatorCode;
                            field1Value = "";
                            field2Value = "";
                        }
                        // The pipe-joined value takes the place of the bare account number here.
                        submitPayment(accountNumberValue, amount, operatorSelect, field1Value, field2Value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Clears account, amount and mobile, then rebuilds the operator list and spinner
                // adapter through loadOperators.
                case R.id.cancel:
                    try {
                        accountEditText.setText("");
                        amountEditText.setText("");
                        mobileText.setText("");
                        loadOperators();
                    } catch (Exception e) {
                        Logger.log(LOG_TAG);
                        Logger.log(e);
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.log(LOG_TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Stops with a warning dialog when offline. Otherwise it shows progress and posts token,
     * account, operator code, both field values and the format key to VIEW_BILL_URL. The reply
     * arrives in the two-argument onResult. limitValue and priceValue carry the field one and
     * field two values.
     */
    private void fetchBill(String mobileNumber, String operatorCode, String limitValue, String priceValue) {
        try {
            if (!NetworkUtils.isConnected(getActivity())) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
                return;
            }
            // The dialog is shown before sending, and each onResult calls hideProgress before
            // doing anything else.
            progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
            showProgress();
            Map<String, String> parameters = new HashMap<>();
            parameters.put(AppConstants.KEY_API_TOKEN, appSettings.getApiToken());
            parameters.put(AppConstants.KEY_MN, mobileNumber);
            parameters.put(AppConstants.KEY_OP, operatorCode);
            parameters.put(AppConstants.KEY_FIELD1, limitValue);
            parameters.put(AppConstants.KEY_FIELD2, priceValue);
            parameters.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

            BillRequestHelper.getInstance(getActivity()).sendRequest(requestCallback, AppConstants.VIEW_BILL_URL, parameters);
        } catch (Exception e) {
            Logger.log(LOG_TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Works like fetchBill but adds the amount under KEY_AMT_SHORT and posts to RECHARGE_URL
     * through RechargeRequest. The reply arrives in the three-argument onResult. mobileNumber
     * carries the pipe-joined account and mobile value built in onClick.
     */
    private void submitPayment(String mobileNumber, String price, String operatorCode, String limitValue, String priceValue) {
        try {
            if (!NetworkUtils.isConnected(getActivity())) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
                return;
            }
            progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
            showProgress();
            Map<String, String> parameters = new HashMap<>();
            parameters.put(AppConstants.KEY_API_TOKEN, appSettings.getApiToken());
            parameters.put(AppConstants.KEY_MN, mobileNumber);
            parameters.put(AppConstants.KEY_OP, operatorCode);
            parameters.put(AppConstants.KEY_AMT_SHORT, price);
            parameters.put(AppConstants.KEY_FIELD1, limitValue);
            parameters.put(AppConstants.KEY_FIELD2, priceValue);
            parameters.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
            RechargeRequest.getInstance(getActivity()).sendRequest(billCallback, AppConstants.RECHARGE_URL, parameters);

        } catch (Exception e) {
            Logger.log(LOG_TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * responseFor selects the handling. For "BILL" with message "true", the details come from the
     * first entry of AppData.billDetailList. "BILL" with any other message shows only the info and
     * pay layouts, so an amount can be typed by hand. "ERROR" shows the given message, and any
     * other key shows the generic server text.
     */
    @Override
    public void onResult(String responseFor, String message) {
        try {
            hideProgress();
            if (responseFor.equals("BILL")) {
                try {
                    if (message.equals("true")) {
                        // Only the first entry is used. A null or empty list leaves all three
                        // layouts as they were, even though the message was "true".
                        if (AppData.billDetailList != null && AppData.billDetailList.size() > 0) {
                            billInfoLayout.setVisibility(View.VISIBLE);
                            payLayout.setVisibility(View.VISIBLE);
                            summaryLayout.setVisibility(View.VISIBLE);
                            // The bill number shows the account number typed by the user, not a
                            // value taken from the reply.
                            customerAccountText.setText("Bill # : " + accountEditText.getText().toString().trim() + "\n");
                            if (AppData.billDetailList.get(0).getBillAmount() != null && AppData.billDetailList.get(0).getBillAmount().length() > 0) {
                                billAmountText.setText("Bill Amount : \u20b9 " + AppData.billDetailList.get(0).getBillAmount());
                                billAmountText.setVisibility(View.VISIBLE);
                                // Copies the bill amount into the amount box so pay can submit
                                // without typing. When the amount is missing the box is cleared,
                                // and validateAmount then requires the user to enter one.
                                amountEditText.setText(AppData.billDetailList.get(0).getBillAmount());
                            } else {
                                billAmountText.setText("");
                                billAmountText.setVisibility(View.GONE);
                                amountEditText.setText("");
                            }
                            if (AppData.billDetailList.get(0).getBillSummary() != null && AppData.billDetailList.get(0).getBillSummary().length() > 0) {
                                billStatusText.setText("Bill Summary : " + AppData.billDetailList.get(0).getBillSummary());
                                billStatusText.setVisibility(View.VISIBLE);
                            } else {
                                billStatusText.setText("");
                                billStatusText.setVisibility(View.GONE);
                            }
                            // A due date of "NA" is treated the same as a missing one, and its
                            // line is hidden.
                            if (AppData.billDetailList.get(0).getDueDate() != null && !AppData.billDetailList.get(0).getDueDate().equals("NA") && AppData.billDetailList.get(0).getDueDate().length() > 0) {
                                String dueDate = AppData.billDetailList.get(0).getDueDate();
                                // Expects an eight-character year-month-day string and rearranges
                                // it: characters 6-7, then 4-5, then 0-3, so "YYYYMMDD" becomes
                                // "DD/MM/YYYY". A shorter string throws
                                // StringIndexOutOfBoundsException, which the catch below handles
                                // by still showing the info and pay layouts.
                                String date = dueDate.substring(6, 8) + "/" + dueDate.substring(4, 6) + "/" + dueDate.substring(0, 4);
                                dueDateText.setText("Bill Due Date : " + date);
                                dueDateText.setVisibility(View.VISIBLE);
                            } else {
                                dueDateText.setText("");
                                dueDateText.setVisibility(View.GONE);
                            }
                            AppData.billDetailList.get(0).getMaxBillAmount();
                            if (AppData.billDetailList.get(0).getMaxBillAmount() != null && AppData.billDetailList.get(0).getMaxBillAmount().length() > 0) {
                                maxAmountText.setText("Max Bill Amt : " + AppData.billDetailList.get(0).getMaxBillAmount());
                                maxAmountText.setVisibility(View.VISIBLE);
                            } else {
                                maxAmountText.setText("");
                                maxAmountText.setVisibility(View.GONE);
                            }
                            // The flag is compared with "true" exactly, so any other non-empty
                            // value displays "No".
                            if (AppData.billDetailList.get(0).getAcceptPayment() != null && AppData.billDetailList.get(0).getAcceptPayment().length() > 0) {
                                acceptPaymentText.setVisibility(View.VISIBLE);
                                if (AppData.billDetailList.get(0).getAcceptPayment().equals("true")) {
                                    acceptPaymentText.setText("Accept Payment : Yes\n");
                                } else {
                                    acceptPaymentText.setText("Accept Payment : No\n");
                                }
                            } else {
                                acceptPaymentText.setText("");
                                acceptPaymentText.setVisibility(View.GONE);
                            }
                            if (AppData.billDetailList.get(0).getAcceptPartPayment() != null && AppData.billDetailList.get(0).getAcceptPartPayment().length() > 0) {
                                partPaymentText.setVisibility(View.VISIBLE);
                                if (AppData.billDetailList.get(0).getAcceptPartPayment().equals("true")) {
                                    partPaymentText.setText("Accept Part Payment : Yes\n");
                                } else {
                                    partPaymentText.setText("Accept Part Payment : No\n");
                                }
                            } else {
                                partPaymentText.setText("");
                                partPaymentText.setVisibility(View.GONE);
                            }
                        }
                    } else if (message.equals("false")) {
                        billInfoLayout.setVisibility(View.VISIBLE);
                        payLayout.setVisibility(View.VISIBLE);
                    } else {
                        billInfoLayout.setVisibility(View.VISIBLE);
                        payLayout.setVisibility(View.VISIBLE);
                    }
                    // The mobile input appears only after a bill lookup and only when the stored
                    // setting is "true". validateMobile reads the same setting.
                    if (appSettings.getShowMobileField().equals("true")) {
                        mobileLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // If anything fails while filling details, the info and pay layouts are still
                    // shown so a payment can go ahead.
                    billInfoLayout.setVisibility(View.VISIBLE);
                    payLayout.setVisibility(View.VISIBLE);
                    Logger.log(LOG_TAG);
                    Logger.log(e);
                    e.printStackTrace();
                }
            } else if (responseFor.equals("ERROR")) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(message).show();
            } else {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.server)).show();
            }
        } catch (Exception e) {
            Logger.log(LOG_TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * A "RECHARGE" key with a non-null response shows a status dialog. SUCCESS and PENDING map to
     * dialog type 2, while FAILED and unknown statuses map to 1. The stored balance is updated
     * only for the three named statuses. A "RECHARGE" key with a null response falls through to
     * the generic server message.
     */
    @Override
    public void onResult(String key, String errorMessage, RechargeResponse response) {
        try {
            hideProgress();
            int status;
            if (key.equals("RECHARGE") && response != null) {
                if (response.getStatus().equals("SUCCESS")) {
                    appSettings.setBalance(response.getBalance());
                    status = 2;
                } else if (response.getStatus().equals("PENDING")) {
                    appSettings.setBalance(response.getBalance());
                    status = 2;
                } else if (response.getStatus().equals("FAILED")) {
                    appSettings.setBalance(response.getBalance());
                    status = 1;
                } else {
                    status = 1;
                }
                // The status number is passed as the dialog type. The title is the raw status
                // string and the content is the server's message.
                SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), status).setTitleText(response.getStatus()).setContentText(response.getMessage());
                dialog.show();
                // After any "RECHARGE" reply, whatever the status, the inputs are cleared and the
                // operator list is rebuilt for the next payment.
                accountEditText.setText("");
                mobileText.setText("");
                amountEditText.setText("");

                loadOperators();
            } else if (key.equals("ERROR")) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(errorMessage).show();
            } else {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.server)).show();
            }
        } catch (Exception e) {
            Logger.log(LOG_TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Trims first, so a box holding only spaces counts as empty. On failure it sets the error,
     * focuses the box and raises the keyboard. On success it disables the error so an earlier
     * message disappears. An exception also returns false, which stops the submission.
     */
    private boolean validateAccount() {
        try {
            if (accountEditText.getText().toString().trim().length() < 1) {
                accountInputLayout.setError(getString(R.string.please));
                focusAndShowKeyboard(accountEditText);
                return false;
            } else {
                accountInputLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {
            Logger.log(LOG_TAG);
            Logger.log(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Checks only that the trimmed amount is non-empty. Any text, including a prefilled bill
     * amount, passes.
     */
    private boolean validateAmount() {
        try {
            if (amountEditText.getText().toString().trim().length() < 1) {
                amountInputLayout.setError(getString(R.string.err_msg_amount));
                focusAndShowKeyboard(amountEditText);
                return false;
            } else {
                amountInputLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {
            Logger.log(LOG_TAG);
            Logger.log(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rejects the prompt row by comparing names. If the spinner never reported a selection,
     * selectedOperator is null and equals throws; the catch then returns false without a dialog,
     * so nothing is sent.
     */
    private boolean validateOperator() {
        try {
            if (selectedOperator.equals("--Select Operator--")) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(getActivity().getResources().getString(R.string.oops)).setContentText(getActivity().getResources().getString(R.string.select_op)).show();
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger.log(LOG_TAG);
            Logger.log(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rejects the dropdown when its chosen text equals the operator's label at row 0, and shows
     * that label as the warning text. A null selection throws, and the catch returns false.
     */
    private boolean validateFieldOne() {
        try {
            if (selectedFieldOne.equals(defaultFieldOne)) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(getActivity().getResources().getString(R.string.oops)).setContentText(defaultFieldOne).show();
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger.log(LOG_TAG);
            Logger.log(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same empty-after-trim rule as validateAccount, applied to the field one text box and its
     * input layout.
     */
    private boolean validateFieldOneText() {
        try {
            if (fieldOneText.getText().toString().trim().length() < 1) {
                fieldOneInputLayout.setError(getString(R.string.please));
                focusAndShowKeyboard(fieldOneText);
                return false;
            } else {
                fieldOneInputLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {
            Logger.log(LOG_TAG);
            Logger.log(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Mirrors validateFieldOne for field two, comparing against defaultFieldTwo.
     */
    private boolean validateFieldTwo() {
        try {
            if (selectedFieldTwo.equals(defaultFieldTwo)) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(getActivity().getResources().getString(R.string.oops)).setContentText(defaultFieldTwo).show();
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger.log(LOG_TAG);
            Logger.log(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same empty-after-trim rule, applied to the field two text box and its input layout.
     */
    private boolean validateFieldTwoText() {
        try {
            if (fieldTwoText.getText().toString().trim().length() < 1) {
                fieldTwoInputLayout.setError(getString(R.string.please));
                focusAndShowKeyboard(fieldTwoText);
                return false;
            } else {
                fieldTwoInputLayout.setErrorEnabled(false);
            }
            return true;
        } catch (Exception e) {
            Logger.log(LOG_TAG);
            Logger.log(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Checks the mobile only when the setting is "true". Empty input gets one message, and 1 to 9
     * characters get another; for example, "98765" fails the second check and a 10-character
     * number passes. When the setting is off, it clears the box and returns true, so the pay value
     * ends with an empty part after the pipe.
     */
    private boolean validateMobile() {
        try {
            if (appSettings.getShowMobileField().equals("true")) {
                if (mobileText.getText().toString().trim().length() < 1) {
                    mobileInputLayout.setError(getString(R.string.err_msg_cust_number));
                    focusAndShowKeyboard(mobileText);
                    return false;
                } else if (mobileText.getText().toString().trim().length() <= 9) {
                    mobileInputLayout.setError(getString(R.string.err_msg_cust_numberp));
                    focusAndShowKeyboard(mobileText);
                    return false;
                } else {
                    mobileInputLayout.setErrorEnabled(false);
                }
            } else {
                mobileText.setText("");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(LOG_TAG + " VN");
            Logger.log(e);
            return false;
        }
    }

    /**
     * The isShowing guard prevents a second show while a request is still running.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * The isShowing guard makes a reply that arrives with no dialog up a harmless no-op.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds operators as the prompt plus each AppData operator whose service type equals category
     * and whose enabled flag is "true". For example, four stored operators with two matching give
     * [prompt, A, B]. x is the next insertion index, so matches keep their stored order. When
     * AppData.operatorList is null or empty, operators holds only the prompt and the spinner
     * adapter is left unchanged.
     */
    private void loadOperators() {
        try {
            if (AppData.operatorList != null && AppData.operatorList.size() > 0) {
                operators = new ArrayList<>();
                int x = 1;
                operators.add(0, new OperatorItem(selectOperatorPrompt, ""));
                for (int i = 0; i < AppData.operatorList.size(); i++) {
                    if (AppData.operatorList.get(i).getServiceType().equals(category) && AppData.operatorList.get(i).getIsEnabled().equals("true")) {
                        operators.add(x, new OperatorItem(AppData.operatorList.get(i).getOperatorName(), AppData.operatorList.get(i).getOperatorImage()));
                        x++;
                    }
                }

                // The spinner rows are backed by operators, which keeps spinner positions aligned
                // with list indexes for the selection listener.
                BankSpinnerAdapter adapter = new BankSpinnerAdapter(getActivity(), R.id.txt, operators);
                operatorSpinner.setAdapter(adapter);
            } else {
                operators = new ArrayList<>();
                operators.add(0, new OperatorItem(selectOperatorPrompt, ""));
            }
        } catch (Exception e) {
            Logger.log(LOG_TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Switches the window to an always-visible keyboard only when the view actually takes focus.
     * The mode stays visible until onCreate or onCreateView sets it back to hidden.
     */
    private void focusAndShowKeyboard(View v) {
        if (v.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Scans AppData.operatorList for entries whose code equals the given code. Each match sets the
     * field flags, fills hints and options, and shows the account box and buttons. If several
     * entries share a code, each applies in turn and the later ones overwrite hints and options. A
     * null or empty code returns at once, leaving the form as the listener reset it.
     */
    private void loadFields(String operatorCode) {
        try {
            if (operatorCode == null || operatorCode.equals("")) {
                return;
            }
            if (AppData.operatorList != null && AppData.operatorList.size() > 0) {
                for (int d = 0; d < AppData.operatorList.size(); d++) {
                    if (AppData.operatorList.get(d).getOperatorCode().equals(operatorCode)) {
                        if (AppData.operatorList.get(d).getFieldOneEnabled().equals("true")) {
                            hasFieldOne = true;
                            if (AppData.operatorList.get(d).getFieldOneType().equals("dropdown")) {
                                fieldOneIsDropdown = true;
                                dropFieldOneLayout.setVisibility(View.VISIBLE);
                                fieldOneOptions = new ArrayList<String>();
                                // Row 0 is the operator's label, followed by the
                                // fieldOneOptionList entries whose code matches. For example,
                                // label L with matching options A and B gives [L, A, B]. The label
                                // is also stored as defaultFieldOne so validateFieldOne can spot
                                // an unchanged selection.
                                fieldOneOptions.add(0, AppData.operatorList.get(d).getFieldOneLabel());
                                defaultFieldOne = AppData.operatorList.get(d).getFieldOneLabel();
                                // When the option list is null or empty, no adapter is set, and
                                // the spinner keeps whatever adapter it had before.
                                if (AppData.fieldOneOptionList != null && AppData.fieldOneOptionList.size() > 0) {
                                    int x = 1;
                                    for (int i = 0; i < AppData.fieldOneOptionList.size(); i++) {
                                        if (AppData.fieldOneOptionList.get(i).getOperatorCode().equals(operatorCode)) {
                                            fieldOneOptions.add(x, AppData.fieldOneOptionList.get(i).getOptionName());
                                            x++;
                                        }
                                    }
                                    // Uses the single-choice list layout for both the closed
                                    // spinner and its dropdown.
                                    ArrayAdapter<String> field_one = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, fieldOneOptions);
                                    field_one.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                                    fieldOneSpinner.setAdapter(field_one);
                                }
                            } else if (AppData.operatorList.get(d).getFieldOneType().equals("textbox")) {
                                fieldOneIsTextbox = true;
                                textFieldOneLayout.setVisibility(View.VISIBLE);
                                // For a text-box field, the operator's label becomes the input
                                // hint instead of a spinner row.
                                fieldOneInputLayout.setHint(AppData.operatorList.get(d).getFieldOneLabel());
                            }
                        }
                        if (AppData.operatorList.get(d).getFieldTwoEnabled().equals("true")) {
                            hasFieldTwo = true;
                            // Field two follows the same dropdown or text-box rules as field one,
                            // using its own flags, options list and defaultFieldTwo.
                            if (AppData.operatorList.get(d).getFieldTwoType().equals("dropdown")) {
                                fieldTwoIsDropdown = true;
                                dropFieldTwoLayout.setVisibility(View.VISIBLE);
                                fieldTwoOptions = new ArrayList<String>();
                                fieldTwoOptions.add(0, AppData.operatorList.get(d).getFieldTwoLabel());
                                defaultFieldTwo = AppData.operatorList.get(d).getFieldTwoLabel();
                                if (AppData.fieldTwoOptionList != null && AppData.fieldTwoOptionList.size() > 0) {
                                    int y = 1;
                                    for (int i = 0; i < AppData.fieldTwoOptionList.size(); i++) {
                                        if (AppData.fieldTwoOptionList.get(i).getOperatorCode().equals(operatorCode)) {
                                            fieldTwoOptions.add(y, AppData.fieldTwoOptionList.get(i).getOptionName());
                                            y++;
                                        }
                                    }
                                    ArrayAdapter<String> field_two = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, fieldTwoOptions);
                                    field_two.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                                    fieldTwoSpinner.setAdapter(field_two);
                                }
                            } else if (AppData.operatorList.get(d).getFieldTwoType().equals("textbox")) {
                                fieldTwoIsTextbox = true;
                                textFieldTwoLayout.setVisibility(View.VISIBLE);
                                fieldTwoInputLayout.setHint(AppData.operatorList.get(d).getFieldTwoLabel());
                            }
                        }
                        // Every matched operator shows the account box and buttons, with the
                        // operator's account label as the hint.
                        accountLayout.setVisibility(View.VISIBLE);
                        accountInputLayout.setHint(AppData.operatorList.get(d).getAccountLabel());
                        accountLabel = AppData.operatorList.get(d).getAccountLabel();
                        buttonLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(LOG_TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }
}
