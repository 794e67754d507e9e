package unnamed;

import android.app.AlertDialog;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.alvinix.R;
import cn.pedant.SweetAlert.SweetAlertDialog;

// The DMR entries' common part: asks the sender's mobile in a dialog and hands it to the provider's lookup.
public abstract class SenderLookup implements ResultCallback {

    protected final Activity activity;
    protected final SessionStore session;
    protected final ProgressDialog progressDialog;

    protected SenderLookup(Activity activity) {
        this.activity = activity;
        this.session = new SessionStore(activity);
        this.progressDialog = new ProgressDialog(activity);
        this.progressDialog.setCancelable(false);
    }

    protected abstract String title();

    protected abstract void lookup(String mobile);

    /**
     * Builds a new dialog and phone-type input on each call. Cancel just closes it without a
     * lookup.
     */
    public void show() {
        final EditText mobileInput = new EditText(activity);
        mobileInput.setHint(R.string.hint_mobile);
        mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);
        new AlertDialog.Builder(activity)
                .setView(mobileInput)
                .setPositiveButton(activity.getString(R.string.lbl_continue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String mobile = mobileInput.getText().toString().trim();
                        // The input is trimmed. Empty gives one message, 1 to 9 characters give
                        // another, and 10 or more are passed to lookup. Neither digits nor an
                        // upper length are checked.
                        if (mobile.length() < 1) showError(activity.getString(R.string.err_msg_cust_number));
                        else if (mobile.length() <= 9) showError(activity.getString(R.string.err_msg_cust_numberp));
                        else lookup(mobile);
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .setTitle(title())
                .show();
    }

    /**
     * Hides any progress first so the alert isn't left under a non-cancelable spinner. It is
     * harmless when no progress is showing.
     */
    protected void showError(String message) {
        if (progressDialog.isShowing()) progressDialog.dismiss();
        new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(activity.getString(R.string.oops))
                .setContentText(message).show();
    }
}
