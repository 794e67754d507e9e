package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.alvinix.R;
import com.alvinix.rbldmr.activity.RBLCreateSenderActivity;
import com.alvinix.rbldmr.activity.RBLTabsActivity;

import java.util.HashMap;
import java.util.Map;

// The RBL entry: asks the sender's mobile, stores it (setCustomerNumber) and looks it up (RBL/QueryRegistration, which
// also issues the SessionID). A known sender opens the sender's tabs, an unknown one the sender registration.
public class RblSenderLookup implements ResultCallback {

    private static final String TAG = "RblSenderLookup";
    private final Activity activity;
    private final SessionStore session;
    private final ProgressDialog progressDialog;

    public RblSenderLookup(Activity activity) {
        this.activity = activity;
        this.session = new SessionStore(activity);
        this.progressDialog = new ProgressDialog(activity);
        this.progressDialog.setCancelable(false);
    }

    public void show() {
        final EditText mobileInput = new EditText(activity);
        mobileInput.setHint(R.string.hint_mobile);
        mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);
        new PopupDialog.Builder(activity)
                .setView(mobileInput)
                .setPositiveButton(activity.getString(R.string.lbl_continue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        session.setCustomerNumber(mobileInput.getText().toString().trim());
                        lookup();
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .setTitle(activity.getString(R.string.rbl_title))
                .show();
    }

    private void lookup() {
        try {
            if (NetworkUtils.isConnected(activity)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                progressDialog.show();
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put("SessionID", session.getSessionId());
                params.put("Mobile", session.getMobile());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                AccountQueryClient.getInstance(activity).sendRequest(this, AppConstants.RBL_QUERY_REGISTRATION_URL, params);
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

    @Override
    public void onResult(String code, String message) {
        try {
            progressDialog.dismiss();
            if (code.equals("QR0")) {
                activity.startActivity(new Intent(activity, RBLTabsActivity.class));
            } else if (code.equals("QR1")) {
                activity.startActivity(new Intent(activity, RBLCreateSenderActivity.class));
            } else {
                new MessageDialog(activity, 3)
                        .setTitle(activity.getString(R.string.oops))
                        .setMessage(message).show();
            }
            activity.overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }
}
