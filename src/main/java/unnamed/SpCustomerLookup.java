/*
 * Runs the customer lookup as two requests that share one progress dialog. lookup stores the
 * mobile number and sends the validation request with this object as callback. When onResult gets
 * code 0, it sends the balance request, whose answer goes to balanceCallback. Codes 1 and 23 open
 * registration at once, and any other code is shown as an error. open dismisses the dialog before
 * it starts a screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.alvinix.R;
import com.alvinix.spdmr.sptransfer.SPAddBeneAndBeneDataTabsActivity;
import com.alvinix.spdmr.sptransfer.SPCustomerRegisterActivity;

import java.util.HashMap;
import java.util.Map;

// The SPaisa entry: asks the customer's mobile, stores it (setCustomer) and looks it up (SP/validateCustomer). A known
// customer opens the tab host once SP/getBalance has stored its header values; an unknown (or unverified) one opens
// the registration.
public class SpCustomerLookup extends SenderLookup {

    private static final String TAG = "SpCustomerLookup";

    public SpCustomerLookup(Activity activity) {
        super(activity);
    }

    @Override
    protected String title() {
        return session.getSpName();
    }

    @Override
    protected void lookup(String mobile) {
        session.setCustomer(mobile);
        // send reads the number back from session through getCustomerNumber, so the number is
        // stored before the request goes out.
        send(AppConstants.DMR_VALIDATE_CUSTOMER_URL);
    }

    private void send(String url) {
        try {
            if (NetworkUtils.isConnected(activity)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                if (!progressDialog.isShowing()) progressDialog.show();
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                // The session value is "d" followed by the current time in milliseconds, so each
                // request carries a new value.
                params.put(AppConstants.KEY_SESSION, "d" + System.currentTimeMillis());
                params.put(AppConstants.KEY_NUMBER, session.getCustomerNumber());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                // Only the balance URL goes to BalanceRequester with balanceCallback. Every other
                // URL, here the validation one, goes to StatusCheckRequest, and its answer arrives
                // in onResult.
                if (url.equals(AppConstants.DMR_GET_BALANCE_URL)) {
                    BalanceRequester.getInstance(activity).sendRequest(balanceCallback, url, params);
                } else {
                    StatusCheckRequest.getInstance(activity).sendRequest(this, url, params);
                }
            } else {
                showError(activity.getString(R.string.network_conn));
            }
        } catch (Exception e) {
            // Failures while building or sending are only logged, not shown to the user.
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    private void open(Intent intent) {
        // The dialog is dismissed only if it is showing; then the new screen slides in.
        if (progressDialog.isShowing()) progressDialog.dismiss();
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
    }

    @Override
    public void onResult(String code, String message) {
        try {
            // Trace: code "0" calls send with the balance URL, balanceCallback then gets "0", and
            // the tab host opens. Code "23" opens registration at once with no balance call.
            if (code.equals("0")) {
                send(AppConstants.DMR_GET_BALANCE_URL);
            } else if (code.equals("1") || code.equals("23")) {
                open(new Intent(activity, SPCustomerRegisterActivity.class));
            } else {
                showError(message);
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * A separate callback keeps the balance answer apart from the validation codes that onResult
     * handles. Here only "0" leads anywhere other than showError.
     */
    private final ResultCallback balanceCallback = new ResultCallback() {
        @Override
        public void onResult(String code, String message) {
            if (code.equals("0")) {
                open(new Intent(activity, SPAddBeneAndBeneDataTabsActivity.class));
            } else {
                showError(message);
            }
        }
    };
}
