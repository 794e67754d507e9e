package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alvinix.R;
import com.alvinix.spdmr.sptransfer.SPOTCActivity;

import java.util.HashMap;
import java.util.Map;
import cn.pedant.SweetAlert.SweetAlertDialog;

// The SPaisa tab host's "Add" tab: SP/addBeneficiary (OtcRequest), then the OTC screen; the IFSC can be picked from AppData.bankList.
public class SpAddBeneficiaryFragment extends BaseFragment implements View.OnClickListener, ResultCallback {

    private static final String TAG = "SpAddBeneficiaryFragment";
    private ResultCallback callback;
    private ProgressDialog progressDialog;
    private SessionStore session;
    private EditText nameInput, accountInput, ifscInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The add request is given this fragment as its ResultCallback, so the outcome arrives in
        // onResult below.
        callback = this;
        session = new SessionStore(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        // The dialog cannot be cancelled, so it stays up until onResult hides it. This blocks a
        // second tap on Add while the request is running.
        progressDialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sp_createbene, container, false);
        nameInput = (EditText) rootView.findViewById(R.id.input_name);
        accountInput = (EditText) rootView.findViewById(R.id.input_number);
        ifscInput = (EditText) rootView.findViewById(R.id.input_ifsc);
        // The search button lets the user pick the IFSC from the bank list instead of typing it.
        rootView.findViewById(R.id.search).setOnClickListener(this);
        rootView.findViewById(R.id.btn_add).setOnClickListener(this);
        return rootView;
    }

    /**
     * Sends the add request for the customer in the session. The name goes out as both name and
     * nickname. The customer's own number goes out as both sender number and beneficiary mobile.
     * When offline, only a warning is shown: nothing is sent and the progress dialog stays hidden.
     */
    private void addBeneficiary(String name, String account, String ifsc) {
        try {
            if (NetworkUtils.isConnected(getActivity())) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                // The session value is a fresh one per call: "d" followed by the current time in
                // milliseconds.
                params.put(AppConstants.KEY_SESSION, "d" + System.currentTimeMillis());
                params.put(AppConstants.KEY_NUMBER, session.getCustomerNumber());
                params.put(AppConstants.KEY_BEN_NAME, name);
                params.put(AppConstants.KEY_BEN_NICK, name);
                params.put(AppConstants.KEY_BEN_MOBILE, session.getCustomerNumber());
                params.put(AppConstants.KEY_BEN_ACCOUNT_NUMBER, account);
                params.put(AppConstants.KEY_BEN_IFSC, ifsc);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                OtcRequest.getInstance(getActivity()).sendRequest(callback, AppConstants.DMR_ADD_BENEFICIARY_URL, params);
            } else {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns false for an empty or whitespace-only field, so "   " fails. It also sets the error
     * text on that field and moves focus to it.
     */
    private boolean isFilled(EditText input, int errorRes) {
        if (input.getText().toString().trim().length() < 1) {
            input.setError(getString(errorRes));
            input.requestFocus();
            return false;
        }
        return true;
    }

    private void showBankSelectDialog() {
        // The names are built in AppData.bankList order, so the tapped index `which` points back
        // to the same entry. An empty list shows a dialog with no items.
        final String[] names = new String[AppData.bankList.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = AppData.bankList.get(i).getBankName();
        }
        new AlertDialog.Builder(getActivity())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Replaces whatever IFSC the user had typed.
                        ifscInput.setText(AppData.bankList.get(which).getIfsc());
                    }
                }).show();
    }

    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.search:
                    showBankSelectDialog();
                    break;
                case R.id.btn_add:
                    // && stops at the first empty field, so only that field gets the error and the
                    // focus.
                    if (isFilled(nameInput, R.string.err_msg_rbl_acount_name) && isFilled(accountInput, R.string.err_msg_rbl_acount_number)
                            && isFilled(ifscInput, R.string.err_msg_ifsc)) {
                        addBeneficiary(nameInput.getText().toString().trim(), accountInput.getText().toString().trim(),
                                ifscInput.getText().toString().trim());
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String code, String message) {
        try {
            hideProgress();
            // "0" means the beneficiary was added. message is passed to the OTC screen as
            // OTC_TYPE. The IFSC is read again from the field at result time.
            if (code.equals("0")) {
                startActivity(new Intent(getActivity(), SPOTCActivity.class)
                        .putExtra(AppConstants.OTC_TYPE, message)
                        .putExtra(AppConstants.IFSC_TYPE, ifscInput.getText().toString().trim())
                        .putExtra(AppConstants.CUSTOMER_TYPE, session.getCustomerNumber()));
                // The host activity is finished, so going back from the OTC screen does not return
                // here.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            } else {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }
}
