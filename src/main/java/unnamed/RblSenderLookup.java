package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.alvinix.R;
import com.alvinix.rbldmr.activity.RBLCreateSenderActivity;
import com.alvinix.rbldmr.activity.RBLTabsActivity;

import java.util.HashMap;
import java.util.Map;

// The RBL entry: asks the sender's mobile, stores it (setCustomerNumber) and looks it up (RBL/QueryRegistration, which
// also issues the SessionID). A known sender opens the sender's tabs, an unknown one the sender registration.
public class RblSenderLookup extends SenderLookup {

    private static final String TAG = "RblSenderLookup";

    public RblSenderLookup(Activity activity) {
        super(activity);
    }

    @Override
    protected String title() {
        return activity.getString(R.string.rbl_title);
    }

    @Override
    protected void lookup(String mobile) {
        // Stored before the connectivity check, so the number is kept even when offline.
        session.setCustomerNumber(mobile);
        try {
            if (NetworkUtils.isConnected(activity)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                progressDialog.show();
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                // Sends whatever SessionID is stored now. The reply to this call is what issues
                // the session.
                params.put("SessionID", session.getSessionId());
                params.put("Mobile", mobile);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                AccountQueryClient.getInstance(activity).sendRequest(this, AppConstants.RBL_QUERY_REGISTRATION_URL, params);
            } else {
                showError(activity.getString(R.string.network_conn));
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String code, String message) {
        try {
            progressDialog.dismiss();
            // "QR0" means a known sender and opens the tabs. "QR1" means an unknown sender and
            // opens registration. Any other code shows the message. The host activity is not
            // finished in either case.
            if (code.equals("QR0")) {
                activity.startActivity(new Intent(activity, RBLTabsActivity.class));
            } else if (code.equals("QR1")) {
                activity.startActivity(new Intent(activity, RBLCreateSenderActivity.class));
            } else {
                showError(message);
            }
            // Applied after every result, including errors where no activity was started.
            activity.overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }
}
