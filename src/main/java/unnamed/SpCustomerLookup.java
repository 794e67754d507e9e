package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.alvinix.R;
import com.alvinix.spdmr.sptransfer.SPAddBeneAndBeneDataTabsActivity;
import com.alvinix.spdmr.sptransfer.SPCustomerRegisterActivity;

import java.util.HashMap;
import java.util.Map;

// The SPaisa entry: asks the customer's mobile, stores it (setCustomer) and looks it up (SP/validateCustomer). A known
// customer opens the tab host once SP/getBalance has stored its header values; an unknown (or unverified) one opens
// the registration.
public class SpCustomerLookup implements ResultCallback {

    private static final String TAG = "SpCustomerLookup";
    private final Activity activity;
    private final SessionStore session;
    private final ProgressDialog progressDialog;

    public SpCustomerLookup(Activity activity) {
        this.activity = activity;
        this.session = new SessionStore(activity);
        this.progressDialog = new ProgressDialog(activity);
        this.progressDialog.setCancelable(false);
    }

    public void show() {
        final EditText numberInput = new EditText(activity);
        numberInput.setHint(R.string.hint_mobile);
        numberInput.setInputType(InputType.TYPE_CLASS_PHONE);
        new PopupDialog.Builder(activity)
                .setView(numberInput)
                .setPositiveButton(activity.getString(R.string.lbl_continue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        session.setCustomer(numberInput.getText().toString().trim());
                        send(AppConstants.DMR_VALIDATE_CUSTOMER_URL);
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .setTitle(session.getSpName())
                .show();
    }

    private void send(String url) {
        try {
            if (NetworkUtils.isConnected(activity)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                if (!progressDialog.isShowing()) progressDialog.show();
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put(AppConstants.KEY_SESSION, "d" + System.currentTimeMillis());
                params.put(AppConstants.KEY_NUMBER, session.getCustomerNumber());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                if (url.equals(AppConstants.DMR_GET_BALANCE_URL)) {
                    BalanceRequester.getInstance(activity).sendRequest(balanceCallback, url, params);
                } else {
                    StatusCheckRequest.getInstance(activity).sendRequest(this, url, params);
                }
            } else {
                new MessageDialog(activity, 3)
                        .setTitle(activity.getString(R.string.oops))
                        .setMessage(activity.getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    private void open(Intent intent) {
        if (progressDialog.isShowing()) progressDialog.dismiss();
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
    }

    @Override
    public void onResult(String code, String message) {
        try {
            if (code.equals("0")) {
                send(AppConstants.DMR_GET_BALANCE_URL);
            } else if (code.equals("1") || code.equals("23")) {
                open(new Intent(activity, SPCustomerRegisterActivity.class));
            } else {
                if (progressDialog.isShowing()) progressDialog.dismiss();
                new MessageDialog(activity, 3)
                        .setTitle(activity.getString(R.string.oops))
                        .setMessage(message).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    private final ResultCallback balanceCallback = new ResultCallback() {
        @Override
        public void onResult(String code, String message) {
            if (code.equals("0")) {
                open(new Intent(activity, SPAddBeneAndBeneDataTabsActivity.class));
            } else {
                if (progressDialog.isShowing()) progressDialog.dismiss();
                new MessageDialog(activity, 3)
                        .setTitle(activity.getString(R.string.oops))
                        .setMessage(message).show();
            }
        }
    };
}
