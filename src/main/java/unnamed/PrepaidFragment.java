/*
 * Lets the user enter a prepaid number, either typed or picked from contacts, choose an operator
 * and amount, confirm, and send a recharge request. Typing exactly four characters starts an
 * operator lookup; its "OPCODE" answer moves the matching operator to the top of the spinner. A
 * number of at least ten characters, with the plans setting non-empty and a service code for the
 * selected operator, starts a plan lookup; its "OFF" answer is rendered as HTML in a card.
 * onCreate registers the fragment as both callbacks, so lookups arrive at onResult(String,String)
 * and the recharge at onResult(String,String,RechargeResponse). selectedOperator and
 * selectedOperatorCode are shared between the spinner listener, the lookup result and the recharge
 * button.
 */
package unnamed;

import android.support.v4.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alvinix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class PrepaidFragment extends BaseFragment implements View.OnClickListener, BillCallback, ResultCallback {

    /**
     * Tag written to the logger before each caught exception in this class.
     */
    private static final String TAG = "bar";
    private View rootView;
    private CoordinatorLayout coordinatorLayout;
    private TextInputLayout numberLayout;
    private EditText numberInput;
    private EditText amountInput;
    /**
     * Spinner rows. loadOperators puts the placeholder at index 0, and an OPCODE result replaces
     * that head row with the detected operator.
     */
    private ArrayList<OperatorItem> operatorList;
    private TextInputLayout amountLayout;
    private SessionStore settings;
    private LookupHelper operatorHelper;
    private ProgressDialog progressDialog;
    /**
     * Both callback fields are set to this fragment in onCreate, so every lookup and recharge
     * reply comes back to one of the two onResult overloads below.
     */
    private ResultCallback lookupCallback;
    private BillCallback rechargeCallback;
    private Spinner operatorSpinner;
    /**
     * Operator code sent with the recharge; set either by the spinner listener or by an OPCODE
     * lookup result.
     */
    private String selectedOperatorCode;
    /**
     * Name of the chosen row; validateOperator compares it with the placeholder text to block a
     * recharge with no operator.
     */
    private String selectedOperator;
    private String placeholderOperator = "--Select Operator--";
    /**
     * Filters AppData.operators in loadOperators and onResult, is passed to translateCodeForType,
     * and picks the plan lookup kind in fetchPlans.
     */
    String operatorType = "Prepaid";
    /**
     * Plan card; it is hidden whenever the number, plans-setting or service-code check fails, and
     * shown only by an OFF result.
     */
    private CardView cardView;
    private TextView titleText;
    private WebView contentWebView;
    private TextView marqueeText;


    /**
     * Reacts to edits of the number field; the watched view's id selects the branch, and only
     * input_prepaidnumber is handled.
     */
    class PrepaidNumberWatcher implements TextWatcher {

        private View view;

        private PrepaidNumberWatcher(View view) {
            this.view = view;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()) {
                case R.id.input_prepaidnumber:
                    try {
                        // The whole field text is read again on each change, so the length tests
                        // below see the full current number, not just the inserted characters.
                        String mn = numberInput.getText().toString().toLowerCase(Locale.getDefault());
                        // The first four digits identify the operator
                        if (mn.length() == 4) {

                            // Only the exact length 4 sends a lookup; for example typing "9876"
                            // sends "9876" as the number parameter, while setting ten characters
                            // at once skips this branch.
                            fetchOperatorDetails(mn);
                        } else if (mn.length() < 4) {
                            // Shorter input rebuilds the spinner from the full enabled list,
                            // undoing any earlier OPCODE reordering.
                            loadOperators();
                        }

                        // validateNumber shows an error and focuses the field for any number under
                        // ten characters, so on each keystroke before that this falls to the else
                        // branch and hides the card.
                        if (validateNumber()) {
                            if (settings.getPlansSetting().length() > 0) {
                                if (LookupHelper.getRechargeServiceCode(selectedOperatorCode).length() > 0) {
                                    // The service code, not the operator name, is passed as the
                                    // operator for the plan lookup, together with the trimmed
                                    // number.
                                    fetchPlans(LookupHelper.getRechargeServiceCode(selectedOperatorCode), numberInput.getText().toString().trim());
                                    // The keyboard is hidden once the plan request starts so the
                                    // card that the OFF result shows is not covered.
                                    InputMethodManager imm = (InputMethodManager)
                                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(numberInput.getWindowToken(), 0);
                                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                } else {

                                    cardView.setVisibility(View.GONE);
                                }
                            } else {

                                cardView.setVisibility(View.GONE);
                            }
                        } else {
                            cardView.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        // Exceptions are logged and swallowed so a failing keystroke handler does
                        // not crash the screen.
                        Logger.log(TAG);
                        Logger.logException(e);
                        e.printStackTrace();
                    }
                    break;

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Builds the request with the API token, number, operator code, amount, the two extra fields
     * and the JSON format key; the reply goes to onResult(String,String,RechargeResponse), which
     * hides the progress dialog. Without a connection only a warning dialog appears and nothing is
     * sent.
     */
    private void doRecharge(String mn, String amt, String op, String Field1, String Field2) {
        try {
            if (NetworkUtils.isConnected(getActivity())) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                // The dialog was made non-cancelable in onCreate, so it stays up until a result
                // callback calls hideProgress.
                showProgress();
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, settings.getApiToken());
                params.put(AppConstants.KEY_MN, mn);
                params.put(AppConstants.KEY_OP, op);
                params.put(AppConstants.KEY_AMT_SHORT, amt);
                params.put(AppConstants.KEY_FIELD1, Field1);
                params.put(AppConstants.KEY_FIELD2, Field2);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                RechargeRequest.getInstance(getActivity()).sendRequest(rechargeCallback, AppConstants.RECHARGE_URL, params);

            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn));
                dialog.show();
            }

        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }


    /**
     * Uses the trimmed length: empty gives one error, 1 to 9 characters another, 10 or more clears
     * the error. For example "98765" is rejected and "9876543210" passes. Each failure also
     * focuses the field and forces the keyboard visible.
     */
    private boolean validateNumber() {
        try {
            if (numberInput.getText().toString().trim().length() < 1) {
                numberLayout.setError(getString(R.string.err_msg_numberp));
                focusAndShowKeyboard(numberInput);
                return false;
            } else if (numberInput.getText().toString().trim().length() <= 9) {
                numberLayout.setError(getString(R.string.err_v_msg_numberp));
                focusAndShowKeyboard(numberInput);
                return false;
            } else {
                numberLayout.setErrorEnabled(false);
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Only checks that the trimmed amount is non-empty; the amount is not parsed or range-checked
     * here.
     */
    private boolean validateAmount() {
        try {
            if (amountInput.getText().toString().trim().length() < 1) {
                amountLayout.setError(getString(R.string.err_msg_amountp));
                focusAndShowKeyboard(amountInput);
                return false;
            } else {
                amountLayout.setErrorEnabled(false);
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Fails with a warning dialog while the placeholder row is selected, and also returns false if
     * the check itself throws, such as before any row has set selectedOperator.
     */
    private boolean validateOperator() {
        try {
            if (selectedOperator.equals("--Select Operator--")) {
                SweetAlertDialog dialog4 = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getActivity().getResources().getString(R.string.oops))
                        .setContentText(getActivity().getResources().getString(R.string.select_op));
                dialog4.show();
                return false;
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Both progress helpers test isShowing first, so repeated calls from overlapping requests do
     * nothing extra.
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
     * Rebuilds operatorList as the placeholder followed by each operator in AppData.operators
     * whose type equals operatorType and whose enabled flag is the string "true", in source order,
     * then sets a new spinner adapter. With no loaded operators the list holds only the
     * placeholder and the spinner keeps its current adapter.
     */
    private void loadOperators() {
        try {
            if (AppData.operators != null && AppData.operators.size() > 0) {
                operatorList = new ArrayList<>();
                operatorList.add(0, new OperatorItem(placeholderOperator, ""));
                // k is the next free slot, so matching operators stay contiguous right after the
                // placeholder.
                int k = 1;
                for (int i = 0; i < AppData.operators.size(); i++) {
                    if (AppData.operators.get(i).getType().equals(operatorType) && AppData.operators.get(i).getIsEnabled().equals
                            ("true")) {
                        operatorList.add(k, new OperatorItem(AppData.operators.get(i).getName(),
                                AppData.operators.get(i).getIcon()));
                        k++;
                    }

                }
                BankSpinnerAdapter adapter = new BankSpinnerAdapter(getActivity(), R.id
                        .txt, operatorList);
                operatorSpinner.setAdapter(adapter);
            } else {
                operatorList = new ArrayList<>();
                operatorList.add(0, new OperatorItem(placeholderOperator, ""));
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * On API 23 and above the contacts permission must already be granted; otherwise a toast is
     * shown and false returned. The permission is not requested here.
     */
    private boolean checkContactsPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), getString(R.string.contact),
                        Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Forces the soft keyboard visible only when the view actually took focus.
     */
    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        }
    }

    /**
     * Sends the given number with the API token to the operator lookup URL; the answer arrives as
     * an "OPCODE" result. No progress dialog is shown for this request, though onResult calls
     * hideProgress anyway.
     */
    private void fetchOperatorDetails(String mn) {
        try {
            if (NetworkUtils.isConnected(getActivity())) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, settings.getApiToken());
                params.put(AppConstants.KEY_MN, mn);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                OpidResponseHandler.getInstance(getActivity()).sendRequest(lookupCallback,
                        AppConstants.GET_OPERATOR_URL, params);

            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn));
                dialog.show();
            }

        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress dialog and asks for plans; "D" is sent when operatorType is "DTH" and "M"
     * otherwise, so with "Prepaid" this sends "M". The answer arrives as an "OFF" result.
     */
    private void fetchPlans(String operator, String mn) {
        try {
            if (NetworkUtils.isConnected(getActivity())) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                OfflineRequester.getInstance(getActivity()).request(lookupCallback, operatorType.equals("DTH") ? "D" : "M", operator, mn);
            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn));
                dialog.show();
            }

        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Keeps the keyboard closed when the screen opens; focusAndShowKeyboard later switches it
        // to always visible on a validation failure.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        rootView = inflater.inflate(R.layout.fragment_prepaid, container, false);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorprepaid);
        numberLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_prepaidnumber);
        amountLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_amount);
        numberInput = (EditText) rootView.findViewById(R.id.input_prepaidnumber);
        amountInput = (EditText) rootView.findViewById(R.id.input_amount);
        operatorSpinner = (Spinner) rootView.findViewById(R.id.operator);
        // Fills operatorList before the selection listener is attached, since the listener indexes
        // into it.
        loadOperators();
        // Selecting a row resolves its operator code and then runs the same number, plans-setting
        // and service-code checks as the number watcher.
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    selectedOperator = operatorList.get(position).getName();

                    if (null != operatorList) {
                        // The code is looked up by name together with operatorType, so the same
                        // name can map to a different code per service type.
                        selectedOperatorCode = LookupHelper.translateCodeForType(getActivity(),
                                selectedOperator, operatorType);
                    } else {
                        selectedOperatorCode = LookupHelper.getOperatorCode(getActivity(),
                                selectedOperator);
                    }
                    if (validateNumber()) {
                        if (settings.getPlansSetting().length() > 0) {
                            if (LookupHelper.getRechargeServiceCode(selectedOperatorCode).length() > 0) {
                                fetchPlans(LookupHelper.getRechargeServiceCode(selectedOperatorCode), numberInput.getText().toString().trim());
                                InputMethodManager imm = (InputMethodManager)
                                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(numberInput.getWindowToken(), 0);
                                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            } else {
                                cardView.setVisibility(View.GONE);
                            }
                        } else {
                            cardView.setVisibility(View.GONE);
                        }
                    } else {
                        cardView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Logger.log(TAG);
                    Logger.logException(e);
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        try {
            // The contacts icon is placed as the right compound drawable, index 2, which the touch
            // listener measures below.
            numberInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_contacts, 0);
            numberInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A tap on the right-hand contacts icon opens the contact picker
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // A release counts as an icon tap when its X lies within the icon's width
                        // of the field's right edge; returning true consumes it so the touch does
                        // not move the cursor.
                        if (event.getRawX() >= (numberInput.getRight() - numberInput.getCompoundDrawables()[2].getBounds().width())) {

                            if (checkContactsPermission()) {
                                Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                                // Request code 1 is the value onActivityResult checks for.
                                startActivityForResult(i, 1);
                                // Clearing the number drops its length under 4, so the watcher
                                // also resets the spinner before the contact returns.
                                numberInput.setText("");
                                amountInput.setText("");
                            }
                            return true;
                        }
                    }
                return false;
                }

            });
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }

        marqueeText = (TextView) rootView.findViewById(R.id.marqueetext);
        marqueeText.setText(Html.fromHtml(settings.getNewsText()));
        // A marquee TextView only scrolls while selected.
        marqueeText.setSelected(true);

        cardView = (CardView) rootView.findViewById(R.id.card_view);
        titleText = (TextView) rootView.findViewById(R.id.title);
        contentWebView = (WebView) rootView.findViewById(R.id.content);
        rootView.findViewById(R.id.recharge).setOnClickListener(this);
        rootView.findViewById(R.id.cancel).setOnClickListener(this);
        // The watcher is attached last, after every view it reads has been bound.
        numberInput.addTextChangedListener(new PrepaidNumberWatcher(numberInput));

        return rootView;
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        try {
            // Handles the contact pick: reads the number from the first row, removes spaces and
            // dashes, strips a prefix, writes the rest to the field and looks up its operator.
            // Numbers of 8 characters or fewer only produce a toast. For example "+91 98765-43210"
            // becomes "+919876543210", then "9876543210".
            super.onActivityResult(reqCode, resultCode, data);
            if (reqCode == 1) {
                if (resultCode == Activity.RESULT_OK) {
                    // The literal "null" marks that the cursor had no row.
                    String number = "null";
                    Uri contactData = data.getData();
                    Cursor c = getActivity().getContentResolver().query(contactData, null, null, null, null);

                    if (c.moveToFirst()) {
                        number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }

                    c.close();
                    if (!number.equals("null") && number != null) {
                        number = number.replace(" ", "");
                        number = number.replace("-", "");
                        if (number.length() > 8) {
                            // Strip a leading "0", "+910" or "+91" before filling in the number
                            String firstLetter = number.substring(0, 1);
                            // The substrings cannot overflow because the number has at least nine
                            // characters here.
                            String firstLetterto3 = number.substring(0, 3);
                            String firstLetterto4 = number.substring(0, 4);
                            if (firstLetter.equals("0")) {
                                String change = number.substring(1);
                                // setText also fires the number watcher; with ten characters it
                                // skips its own lookup but runs the plan checks.
                                numberInput.setText(change);
                                number = numberInput.getText().toString().trim();
                                // The full stripped number, not only four digits, is sent for the
                                // operator lookup.
                                fetchOperatorDetails(number);

                            } else if (firstLetterto4.equals("+910")) {
                                String change = number.substring(4);
                                numberInput.setText(change);
                                number = numberInput.getText().toString().trim();
                                fetchOperatorDetails(number);
                            } else if (firstLetterto3.equals("+91")) {
                                String change = number.substring(3);
                                numberInput.setText(change);
                                number = numberInput.getText().toString().trim();
                                fetchOperatorDetails(number);
                            } else {
                                numberInput.setText(number);
                                number = numberInput.getText().toString().trim();
                                fetchOperatorDetails(number);
                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.err_msg_number_contact) + number, Toast
                                    .LENGTH_LONG).show();
                        }

                    }
                }
            }

        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        // Callbacks, settings, helper and progress dialog are created here, before onCreateView
        // reads settings for the news text.
        lookupCallback = this;
        rechargeCallback = this;
        settings = new SessionStore(getActivity());
        operatorHelper = new LookupHelper(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        // Non-cancelable, so only hideProgress closes it.
        progressDialog.setCancelable(false);
    }

    @Override
    public void onResult(String requestType, String result) {
        try {
            hideProgress();
            if (requestType.equals("OPCODE")) {
                // getActivity can be null when the reply arrives after the fragment was detached,
                // so the list update is skipped then.
                if (getActivity() != null && AppData.operators != null && AppData.operators.size() > 0) {
                    if (operatorList != null && operatorList.size() > 0) {
                        // Move the detected operator to the top of the list
                        for (int i = 0; i < AppData.operators.size(); i++) {
                            if (AppData.operators.get(i).getCode().equals(result) &&
                                    AppData.operators.get(i).getType().equals(operatorType) && AppData.operators.get(i).getIsEnabled
                                    ().equals("true")) {
                                // The current head row, the placeholder or a previously detected
                                // operator, is dropped before the new one is inserted.
                                operatorList.remove(0);
                                // Removes the detected operator's existing row so it is not listed
                                // twice.
                                for (int j = 0; j < operatorList.size(); j++) {
                                    if (operatorList.get(j).getName().equals(AppData.operators.get(i).getName())) {
                                        operatorList.remove(j);
                                    }
                                }

                                operatorList.add(0, new OperatorItem(AppData.operators.get(i).getName(), AppData.operators.get(i).getIcon()));
                                selectedOperatorCode = AppData.operators.get(i).getCode();
                                selectedOperator = AppData.operators.get(i).getName();
                                break;
                            }
                        }
                        // A new adapter shows position 0, which is now the detected operator.
                        BankSpinnerAdapter adapter = new BankSpinnerAdapter(getActivity(), R.id
                                .txt, operatorList);
                        operatorSpinner.setAdapter(adapter);
                    }
                }
            } else if (requestType.equals("OFF")) {
                // The card is shown only while the plans setting is still non-empty.
                if (!settings.getPlansSetting().equals("")) {
                    cardView.setVisibility(View.VISIBLE);
                    titleText = (TextView) rootView.findViewById(R.id.title);
                    titleText.setText(numberInput.getText().toString().trim() + " ( " + selectedOperator + " )");
                    contentWebView = (WebView) rootView.findViewById(R.id.content);
                    // A null base URL is used, and result is treated as UTF-8 HTML.
                    contentWebView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
                } else {
                    cardView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String requestType, String errorText, final RechargeResponse
            rechargeResponse) {
        try {
            hideProgress();
            SweetAlertDialog dialog = null;
            if (requestType.equals("RECHARGE") && rechargeResponse != null) {
                numberInput.setText("");
                amountInput.setText("");
                loadOperators();
                if (rechargeResponse.getStatus().equals("SUCCESS")) {
                    settings.setBalance(rechargeResponse.getBalance());
                    dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(rechargeResponse.getStatus())
                            .setContentText(rechargeResponse.getMessage());
                } else if (rechargeResponse.getStatus().equals("PENDING")) {
                    settings.setBalance(rechargeResponse.getBalance());
                    dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(rechargeResponse.getStatus())
                            .setContentText(rechargeResponse.getMessage());
                } else if (rechargeResponse.getStatus().equals("FAILED")) {
                    settings.setBalance(rechargeResponse.getBalance());
                    dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(rechargeResponse.getStatus())
                            .setContentText(rechargeResponse.getMessage());
                } else {
                    dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(rechargeResponse.getStatus())
                            .setContentText(rechargeResponse.getMessage());
                }
            } else if (requestType.equals("ERROR")) {
                dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(errorText);
            } else {
                dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.server));
            }
            dialog.show();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.cancel:
                    numberInput.setText("");
                    amountInput.setText("");
                    loadOperators();
                    break;
                case R.id.recharge:
                    try {
                        if (validateOperator()) {
                            if (validateNumber()) {
                                if (validateAmount()) {
                                    SweetAlertDialog alertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                                            .setTitleText(selectedOperator)
                                            .setContentText(numberInput.getText().toString().trim() + " = " + amountInput.getText().toString().trim())
                                            .setCancelText(getActivity().getString(R.string.cancel))
                                            .setConfirmText(getActivity().getString(R.string.confirm))
                                            .showCancelButton(true)
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog md) {
                                                    md.dismiss();
                                                }
                                            })
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog md) {
                                                    md.dismiss();
                                                    // The fields are read again on confirm and sent with
                                                    // selectedOperatorCode and empty extra fields.
                                                    doRecharge(numberInput.getText().toString().trim(),
                                                            amountInput.getText().toString().trim(),
                                                            selectedOperatorCode, "", "");

                                                }
                                            });
                                    alertDialog.show();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.log(TAG);
                        Logger.logException(e);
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
}
