/*
 * Collects a payment request (payment mode, optional bank, amount and info text), posts it to the
 * server and reports the result in a dialog. The mode and bank lists come from AppData:
 * onCreateView fetches a list when its pending flag in AppConstants is set, and otherwise fills
 * the spinner at once. onResult fills each spinner when its MODE or BANK reply arrives. Spinner
 * listeners turn the chosen labels into selectedPaymentId and selectedBankCode through
 * LookupHelper, and onClick validates the form in order before calling sendPaymentRequest. Each
 * network call shows the one shared, non-cancelable progress dialog, and onResult hides it before
 * it handles any code.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.alvinix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class PaymentRequestFragment extends BaseFragment implements View.OnClickListener, ResultCallback{

	public static final String TAG = "bap";

	private SessionStore session;
	/**
	 * Set to this in onCreate and passed to every loader, so all replies come back to onResult.
	 */
	private ResultCallback responseCallback;
	/**
	 * Created in onCreate; showProgress and hideProgress expect it to exist by the time they run.
	 */
	private ProgressDialog progressDialog;

	private CoordinatorLayout coordinatorLayout;
	private Button submitButton;
	private EditText amountInput, infoInput;
	private TextInputLayout amountLayout, infoLayout;
	private Spinner paymentModeSpinner,bankSpinner;
    /**
     * Spinner contents: the hint at index 0, then the labels from AppData in their order. Each
     * stays null until its populate method has built it.
     */
    private ArrayList<String> paymentModes, banks;
	/**
	 * selectedMode and selectedPaymentId stay null until the mode spinner reports a selection.
	 * selectedBankCode is empty while no bank or the bank hint is chosen, and that value is sent
	 * as the bank id.
	 */
	private String selectedMode=null, selectedBank=null,selectedPaymentId=null, selectedBankCode="";
	/**
	 * Placeholders shown at position 0; isPaymentModeSelected compares against the same text as
	 * modeHint.
	 */
	private String modeHint = "--Select PaymentMode--", bankHint="--Select Bank--";
	private LookupHelper paymentHelper;
	private RadioGroup radioGroup;
	private LinearLayout dmrLayout;
	private View rootView;
	Activity activity = null;
	/**
	 * Sent as the type parameter; it stays main unless the DMR radio group is shown and switched
	 * to dmr.
	 */
	private String requestType="main";

	/**
	 * Sends the session token, amount, mode id, bank code, type and info through PayStatusRequest;
	 * the reply reaches onResult. When offline, a warning dialog is shown and nothing is sent.
	 */
	private void sendPaymentRequest(String bank,String amount,String info,String paymentId){

		try {
			if (NetworkUtils.isConnected(activity)){
				progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
				showProgress();

				Map<String,String> params = new HashMap<String, String>();
				params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
				params.put(AppConstants.KEY_AMT_SHORT, amount);
				params.put(AppConstants.KEY_PAYMENT_MODE_ID, paymentId);
				params.put(AppConstants.KEY_BANK_ID,bank);
				params.put(AppConstants.KEY_TYPE, requestType);
				params.put(AppConstants.KEY_PAYMENT_INFO, info);
				params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

				PayStatusRequest.getInstance(activity).sendRequest(responseCallback, AppConstants.PAYMENT_REQUEST_URL, params);

			} else {

				new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
						.setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns false and warns while the mode spinner shows the hint. Before any selection
	 * selectedMode is null, so equals throws and the catch returns false with no dialog.
	 */
	private boolean isPaymentModeSelected(){
		try {
			if (selectedMode.equals("--Select PaymentMode--")){
				new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
						.setTitleText(activity.getResources().getString(R.string.oops))
						.setContentText(activity.getResources().getString(R.string.select_payment)).show();
				return false;
			} else
                return true;
		} catch (Exception e) {
			e.printStackTrace();
            return false;
		}
	}

    /**
     * Second check in onClick: a mode lookup must have run and produced a non-null id.
     */
    private boolean isPaymentIdSelected(){
		try {
			if (selectedPaymentId == null){
				new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
						.setTitleText(activity.getResources().getString(R.string.oops))
						.setContentText(activity.getResources().getString(R.string.select_payment_id)).show();
				return false;

			} else
                return true;
		} catch (Exception e) {
			e.printStackTrace();
            return false;
		}
	}

	/**
	 * Rejects an amount that is empty after trimming (for example three spaces), sets the layout
	 * error and focuses the field; a non-empty value clears the error. Only presence is checked,
	 * not the number format. An exception here yields true.
	 */
	private boolean isAmountValid(){
		try {
			if (amountInput.getText().toString().trim().length() < 1){

				amountLayout.setError(getString(R.string.err_msg_amountp));

				focusAndShowKeyboard(amountInput);

				return false;
			} else{
				amountLayout.setErrorEnabled(false);
			}
            return true;
		} catch (Exception e) {
			e.printStackTrace();
            return true;
		}
    }

	/**
	 * Same rule as isAmountValid, applied to the info text with its own error message.
	 */
	private boolean isInfoValid(){
		try {
			if (infoInput.getText().toString().trim().length() < 1){

				infoLayout.setError(getString(R.string.err_v_msg_info));

				focusAndShowKeyboard(infoInput);

				return false;
			} else{
				infoLayout.setErrorEnabled(false);
			}
            return true;
		} catch (Exception e) {
			e.printStackTrace();
            return true;
		}
	}

    /**
     * Requests the bank list; onResult handles the BANK reply by clearing
     * AppConstants.banksPending and filling the bank spinner.
     */
    private void fetchBanks(){

        try {
            if (NetworkUtils.isConnected(activity)){
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();

                Map<String,String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                BankListLoader.getInstance(activity).send(responseCallback, AppConstants.BANK_LIST_URL, params);

            } else {
                new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the dialog from being shown twice when two requests start together, such as the mode
     * and bank fetches started from onCreateView.
     */
    private void showProgress(){
		if (! progressDialog.isShowing()){
			progressDialog.show();
		}
	}

	private void hideProgress(){
		if (progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

    /**
     * Rebuilds the mode spinner from AppData.paymentModes. With three modes the list has four
     * entries, the hint plus three labels, and label k lands at index k+1. Does nothing when
     * activity is null or the source list is null or empty, so any earlier adapter stays in place.
     */
    private void populatePaymentModes(){

		try {
			if (activity != null && AppData.paymentModes != null && AppData.paymentModes.size() > 0){
				paymentModes = new ArrayList<>();
                paymentModes.add(0, modeHint);
                // j runs one ahead of k so that index 0 keeps the hint.
                int k=0, j=1;
				for (k=0; k<AppData.paymentModes.size(); k++){

                    paymentModes.add(j, AppData.paymentModes.get(k).getLabel());
                    j++;

                }

				ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, paymentModes);

				// Drop down layout style - list view with radio button
				dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

				// attaching data adapter to spinner
				paymentModeSpinner.setAdapter(dataAdapter);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Same construction as populatePaymentModes, using AppData.banks and the bank spinner.
     */
    private void populateBanks(){

		try {
			if (activity != null && AppData.banks != null && AppData.banks.size() > 0){
				banks = new ArrayList<String>();
                banks.add(0, bankHint);
                int k=0, j=1;
				for (k=0; k<AppData.banks.size(); k++){

                    banks.add(j, AppData.banks.get(k).getLabel());
                    j++;

                }

				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, banks);

				// Drop down layout style - list view with radio button
				dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

				// attaching data adapter to spinner
				bankSpinner.setAdapter(dataAdapter);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * Shows the keyboard only when the view actually took focus, overriding the always-hidden mode
     * set in onCreate and onCreateView.
     */
    private void focusAndShowKeyboard(View view){
		if (view.requestFocus()) {
			activity.getWindow().
					setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		rootView = inflater.inflate(R.layout.fragment_payment_request, container, false);
		coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator);
		amountLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_amount);
		amountInput = (EditText) rootView.findViewById(R.id.input_amount);
		infoLayout = (TextInputLayout) rootView.findViewById(R.id.input_layout_info);
		infoInput = (EditText) rootView.findViewById(R.id.input_info);
		submitButton = (Button) rootView.findViewById(R.id.btn_payment_request);
		paymentModeSpinner = (Spinner) rootView.findViewById(R.id.select_paymentmode);
        bankSpinner = (Spinner) rootView.findViewById(R.id.select_bank);

		// fetch the lists from the server while the flags are set, otherwise reuse the loaded data
		if (AppConstants.paymentModesPending)
		    fetchPaymentModes();
		else
		    populatePaymentModes();

        // The bank list is handled apart from the modes: a pending bank list is fetched even when
        // the modes were already loaded, and the other way round.
        if (AppConstants.banksPending)
            fetchBanks();
        else
            populateBanks();

		// dmr radio button
		dmrLayout = (LinearLayout) rootView.findViewById(R.id.dmr_view);
		radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroupdmr);

		// The DMR choice is shown and wired only when the session flag is exactly the string true;
		// otherwise requestType keeps main.
		if(session.getDmrFlag().equals("true")) {

			dmrLayout.setVisibility(View.VISIBLE);

			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Any other checked id leaves requestType unchanged.
					switch (checkedId) {
						case R.id.main:
							requestType="main";
							break;

						case R.id.dmr:
							requestType="dmr";
							break;
					}
				}
			});

		}

		// Fires on each selection, including the hint at position 0 when an adapter is set. The id
		// lookup runs only once paymentModes has been built.
		paymentModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try{
					selectedMode = paymentModeSpinner.getSelectedItem().toString();
					if (paymentModes != null)
                        selectedPaymentId = paymentHelper.lookupProviderCode(activity, selectedMode);

				} catch (Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
        // Maps the chosen bank label to selectedBankCode through lookupNameByCode; choosing the
        // hint resets it to empty so that no bank is sent.
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try{
                    selectedBank = bankSpinner.getSelectedItem().toString();
                    if (banks != null && ! selectedBank.equals(bankHint))
                        selectedBankCode = paymentHelper.lookupNameByCode(activity, selectedBank);
                    else
                        selectedBankCode = "";

                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
		// The fragment itself handles the submit click through onClick.
		rootView.findViewById(R.id.btn_payment_request).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		if (context instanceof Activity){
			// activity is also set here, so it is available before onCreate and onCreateView use
			// it.
			this.activity =(Activity) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		// Replies from all three loaders come back to this fragment's onResult.
		responseCallback = this;
		activity = getActivity();
		session = new SessionStore(getActivity());
		paymentHelper = new LookupHelper(getActivity());
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
	}
    /**
     * Dispatches replies by code. PAY clears the form, asks the registered
     * AppConstants.errorHandler to refresh and shows success. MODE and BANK clear their pending
     * flags and fill the spinners with no dialog. ELSE is silent. FAILED and ERROR show the server
     * text, and any other code shows a generic server message.
     */
    @Override
    public void onResult(String requestCode, String responseData) {

		SweetAlertDialog messageDialog;
        try {

			// Hidden first so that the dialog closes for every code, including the early returns.
			hideProgress();

			if (requestCode.equals("PAY")) {
				amountInput.setText("");
				infoInput.setText("");
				// The list fragment registers itself here and reloads on onUpdate; when no handler
				// is set, no refresh happens.
				if (AppConstants.errorHandler != null)
					AppConstants.errorHandler.onUpdate(null, null, null);

				messageDialog = new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
						.setTitleText(getString(R.string.success)).setContentText(responseData);

            } else if (requestCode.equals("MODE")) {
                AppConstants.paymentModesPending = false;
                populatePaymentModes();
                return;
            } else if (requestCode.equals("BANK")) {
                AppConstants.banksPending = false;
                populateBanks();
                return;
            } else if (requestCode.equals("FAILED")) {
                messageDialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops)).setContentText(responseData);
            } else if (requestCode.equals("ELSE")) {
                return;
            } else if (requestCode.equals("ERROR")) {
                messageDialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops)).setContentText(responseData);
            } else {
                messageDialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops)).setContentText(getString(R.string.server));
            }
			messageDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	/**
	 * Requests the payment modes. The MODE reply in onResult clears
	 * AppConstants.paymentModesPending, so later views fill the spinner from AppData.paymentModes
	 * instead of fetching again.
	 */
	public void fetchPaymentModes(){

		try {
			if (NetworkUtils.isConnected(activity)){
				progressDialog.setMessage("Please wait Loading.....");
				showProgress();

				Map<String,String> params = new HashMap<>();
				params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
				params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

				PaymentModeRequest.getInstance(activity).sendRequest(responseCallback, AppConstants.PAYMENT_MODES_URL, params);

			} else {

				new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
						.setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();

			}

		} catch ( Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.btn_payment_request) {

				try {
					// The checks run in this order and stop at the first failure, so only one
					// warning or field error appears at a time.
					if (isPaymentModeSelected()  && isPaymentIdSelected() && isAmountValid() && isInfoValid()) {

						sendPaymentRequest(selectedBankCode, amountInput.getText().toString().trim(), infoInput.getText().toString().trim(), selectedPaymentId);
						// Rebuilding both adapters right after sending puts the spinners back on
						// their hints, so the next request must choose again.
						populatePaymentModes();
                        populateBanks();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
