/*
 * Shows a searchable list of money-transfer beneficiaries in a RecyclerView and turns the row
 * buttons into confirmation dialogs, screen changes or network requests. The constructor keeps the
 * caller's list as the displayed list and copies it into allBeneficiaries, which
 * filterBeneficiaries reads from when it refills the displayed list. Each row holder routes its
 * four buttons through one onClick. Transfer opens the transfer screen directly, and activate
 * opens the OTP screen after a yes. Delete and validate each send a request after a yes. The
 * adapter passes itself as the callback for both requests, so its two onResult overloads close the
 * shared progress dialog and report the outcome.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvinix.R;
import com.alvinix.ipaydmr.activity.IPayOTPActivity;
import com.alvinix.ipaydmr.activity.IPayTransferActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Implements both callback interfaces so that it can hand itself to the two request clients it
 * uses.
 */
public class BeneficiaryAdapter extends RecyclerView.Adapter<BeneficiaryAdapter.BeneficiaryViewHolder> implements BillCallback, ResultCallback {

    private final Context context;
    /**
     * This is the same list object the caller passed in, so filtering rewrites the caller's list
     * in place as well as what is shown.
     */
    private List<BeneficiaryInfo> beneficiaries;
    private List<BeneficiaryInfo> snapshot;
    // unfiltered copy used as the source for search filtering
    private List<BeneficiaryInfo> allBeneficiaries;
    private LayoutInflater inflater;
    private ResultCallback responseListener;
    private BillCallback transferListener;
    private Intent intent;
    private ProgressDialog progressDialog;
    private SessionStore session;
    ActionHandler selectListener;
    ActionHandler deleteListener;
    /**
     * Assigned only when a delete is confirmed. The code-and-message onResult then passes this id
     * to the OTP screen.
     */
    private String beneficiaryId = "";
    private String remitterId = "";
    /**
     * Fixed values that the validate flow passes to submitTransfer, which puts them in the
     * operator and amount parameters.
     */
    private String serviceCode = "504";
    private String serviceType = "1";

    public static final String TAG = "bat";

    /**
     * Both callback fields point at this adapter, so responses to the requests it sends come back
     * to its own onResult methods. The progress dialog is not cancelable, so it stays on screen
     * until hideProgress runs in a result handler.
     */
    public BeneficiaryAdapter(Context context, List<BeneficiaryInfo> beneficiaryList, ActionHandler select, ActionHandler delete) {
        this.context = context;
        this.beneficiaries = beneficiaryList;
        this.responseListener = this;
        this.transferListener = this;
        this.session = new SessionStore(this.context);
        this.selectListener = select;
        this.deleteListener = delete;
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setCancelable(false);
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allBeneficiaries = new ArrayList<>();
        allBeneficiaries.addAll(beneficiaries);
        snapshot = new ArrayList<>();
        snapshot.addAll(beneficiaries);
    }

    /**
     * Sends the validate request. It builds the form map from the session token and the values the
     * caller gives, including a request id the caller creates, and hands the map to
     * RevalidationClient with transferListener. Without a connection it shows only a warning, and
     * no progress dialog appears. Exceptions are logged and not rethrown.
     */
    private void submitTransfer(String mobileNumber, String service, String type, String tran_id, String beneficiary_id, String ifsc) {
        try {
            if (NetworkUtils.isConnected(context)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put(AppConstants.KEY_MN, mobileNumber);
                params.put(AppConstants.KEY_OP, service);
                params.put(AppConstants.KEY_AMT_SHORT, type);
                params.put(AppConstants.KEY_REQUEST_ID, tran_id);
                // The beneficiary_id argument goes in the first extra field and the IFSC in the
                // second. The validate caller passes the account number as beneficiary_id.
                params.put(AppConstants.KEY_FIELD1, beneficiary_id);
                params.put(AppConstants.KEY_FIELD2, ifsc);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                RevalidationClient.getInstance(context).sendRequest(transferListener, AppConstants.IPAY_RECHARGE_URL, params);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(context.getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(TAG);
            Logger.log(ex);
        }
    }

    /**
     * Takes the remitter id from the session rather than from the remitterId field. The id it
     * sends is the one the delete confirmation stored. The response goes to responseListener,
     * which is this adapter.
     */
    private void deleteBeneficiary(String beneficiary_id) {
        try {
            if (NetworkUtils.isConnected(context)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put("remitter_id", session.getRemitterId());
                params.put("beneficiary_id", beneficiary_id);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                BeneficiaryApi.getInstance(context).request(responseListener, AppConstants.IPAY_BENEFICIARY_REMOVE_URL, params);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(context.getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(TAG);
            Logger.log(ex);
        }
    }

    /**
     * The isShowing check means repeated calls do not stack or fail, for example when a second
     * request starts before the first result arrives.
     */
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Safe to call from every result handler even when no dialog is showing, because of the
     * isShowing check.
     */
    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public int getItemCount() {
        return beneficiaries.size();
    }

    @Override
    public BeneficiaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BeneficiaryViewHolder holder, int position) {
        bindBeneficiary(holder, position);
    }

    /**
     * Fills one row from the displayed list. Status "1" shows the validate button, the active icon
     * and the transfer button, and hides the activate button. Any other status does the reverse,
     * so a row offers either validate-and-transfer or activation, never both. Exceptions are
     * logged, so one bad row does not stop the others from binding.
     */
    public void bindBeneficiary(BeneficiaryViewHolder beneficiary, int position) {
        try {
            if (beneficiaries.size() > 0 && beneficiaries != null) {
                beneficiary.nickname.setText(beneficiaries.get(position).getName());

                if (beneficiaries.get(position).getStatus().equals("1")) {
                    beneficiary.validateButton.setVisibility(View.VISIBLE);
                    beneficiary.activeIcon.setVisibility(View.VISIBLE);
                    beneficiary.transferButton.setVisibility(View.VISIBLE);
                    beneficiary.validatesButton.setVisibility(View.GONE);
                } else {
                    beneficiary.validateButton.setVisibility(View.GONE);
                    beneficiary.activeIcon.setVisibility(View.GONE);
                    beneficiary.transferButton.setVisibility(View.GONE);
                    beneficiary.validatesButton.setVisibility(View.VISIBLE);
                }

                beneficiary.bankName.setText(beneficiaries.get(position).getBankName());
                beneficiary.ifscCode.setText(beneficiaries.get(position).getIfscCode());
                beneficiary.accountNumber.setText(beneficiaries.get(position).getAccountNumber());
                // The positions are stored as tags, but onClick reads getAdapterPosition instead
                // of these tags.
                beneficiary.validateButton.setTag(position);
                beneficiary.deleteButton.setTag(position);
                beneficiary.transferButton.setTag(position);
                beneficiary.validatesButton.setTag(position);
            }
        } catch (Exception ex) {
            Logger.log(TAG);
            Logger.log(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the displayed list from allBeneficiaries. An empty search restores every row.
     * Otherwise a row is kept when its name, bank name, IFSC or account number contains the search
     * text. The else-if chain adds each row at most once: with search "12", a row whose account
     * number is 00123 and whose IFSC also contains 12 is added only once. notifyDataSetChanged
     * redraws everything, since any position may have shifted.
     */
    public void filterBeneficiaries(String search) {
        try {
            // Both the search and each field are lowercased with the same default locale, so the
            // match ignores case.
            search = search.toLowerCase(Locale.getDefault());
            beneficiaries.clear();
            if (search.length() == 0) {
                beneficiaries.addAll(allBeneficiaries);
            } else {
                for (BeneficiaryInfo bb : allBeneficiaries) {
                    if (bb.getName().toLowerCase(Locale.getDefault()).contains(search)) {
                        beneficiaries.add(bb);
                    } else if (bb.getBankName().toLowerCase(Locale.getDefault()).contains(search)) {
                        beneficiaries.add(bb);
                    } else if (bb.getIfscCode().toLowerCase(Locale.getDefault()).contains(search)) {
                        beneficiaries.add(bb);
                    } else if (bb.getAccountNumber().toLowerCase(Locale.getDefault()).contains(search)) {
                        beneficiaries.add(bb);
                    }
                }
            }
            notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(TAG + " FILTER");
            Logger.log(ex);
        }
    }

    /**
     * Handles a code-and-message result, such as the response to deleteBeneficiary. Code "SEND"
     * opens the OTP screen with the stored beneficiaryId and the "false" extra set to "true", then
     * finishes the current activity. Any other code shows the message in a warning. The casts
     * require that the adapter was built with an Activity context.
     */
    @Override
    public void onResult(String code, String message) {
        try {
            hideProgress();
            if (code.equals("SEND")) {
                intent = new Intent(context, IPayOTPActivity.class);
                intent.putExtra("beneficiary_id", beneficiaryId);
                intent.putExtra("false", "true");
                ((Activity) context).startActivity(intent);
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(message)
                        .show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(TAG);
            Logger.log(ex);
        }
    }

    /**
     * Handles the validate response. Only code "RVB0" with a non-null response uses the response
     * status: SUCCESS and PENDING get a success dialog, while FAILED and any other status get an
     * error dialog. Those dialogs are titled from the status code, except PENDING, which uses a
     * fixed accepted title. Every other case, including "RVB0" with a null response, shows the
     * plain message as a warning.
     */
    @Override
    public void onResult(String requestCode, String message, RechargeResponse responseInfo) {
        try {
            hideProgress();
            SweetAlertDialog messageDialog;
            if (requestCode.equals("RVB0") && responseInfo != null) {
                if (responseInfo.getStatus().equals("SUCCESS")) {
                    messageDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(RechargeStatusActivity.getStatusMessage(context, responseInfo.getStatusCode()))
                            .setContentText(responseInfo.getMessage());
                } else if (responseInfo.getStatus().equals("PENDING")) {
                    messageDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(context.getString(R.string.Accepted))
                            .setContentText(responseInfo.getMessage());
                } else if (responseInfo.getStatus().equals("FAILED")) {
                    messageDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(RechargeStatusActivity.getStatusMessage(context, responseInfo.getStatusCode()))
                            .setContentText(responseInfo.getMessage());
                } else {
                    messageDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(RechargeStatusActivity.getStatusMessage(context, responseInfo.getStatusCode()))
                            .setContentText(responseInfo.getMessage());
                }
            } else if (requestCode.equals("ERROR")) {
                messageDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(message);
            } else {
                messageDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(message);
            }
            // Every branch above assigns messageDialog, so this single show call covers all
            // outcomes.
            messageDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(TAG);
            Logger.log(ex);
        }
    }

    /**
     * The second parameter receives the view type from onCreateViewHolder, not a position, and is
     * ignored, so every row uses the same layout. Inflating with attachToRoot false leaves
     * attaching the row to the RecyclerView.
     */
    public BeneficiaryViewHolder inflateViewHolder(ViewGroup parent, int position) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_ipaybenef, parent, false);

        BeneficiaryViewHolder vh = new BeneficiaryViewHolder(view);
        return vh;
    }

    /**
     * Holds the row's views and serves as the click listener for its four buttons. As an inner
     * class it reads the adapter's list, context, session and fields directly.
     */
    public class BeneficiaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nickname;
        public ImageView activeIcon;
        public TextView bankName, ifscCode, accountNumber;
        public TextView validateButton;
        public TextView validatesButton;
        public TextView deleteButton;
        public TextView transferButton;

        public BeneficiaryViewHolder(View view) {
            super(view);
            nickname = (TextView) view.findViewById(R.id.nickname);
            activeIcon = (ImageView) view.findViewById(R.id.active);
            bankName = (TextView) view.findViewById(R.id.bank);
            ifscCode = (TextView) view.findViewById(R.id.ifsc);
            accountNumber = (TextView) view.findViewById(R.id.accountnumber);
            validateButton = (TextView) view.findViewById(R.id.btn_validate);
            transferButton = (TextView) view.findViewById(R.id.trans);
            deleteButton = (TextView) view.findViewById(R.id.del);
            validatesButton = (TextView) view.findViewById(R.id.validates);
            // Listeners are set on the same views the fields hold, so onClick tells the buttons
            // apart by view id.
            view.findViewById(R.id.btn_validate).setOnClickListener(this);
            view.findViewById(R.id.del).setOnClickListener(this);
            view.findViewById(R.id.trans).setOnClickListener(this);
            view.findViewById(R.id.validates).setOnClickListener(this);
        }

        /**
         * Each case reads the row through getAdapterPosition, so it uses the row's current place
         * in the possibly filtered list. The activate, delete and validate cases only build a
         * dialog, and the shared show call after the switch displays it. The transfer and default
         * cases return early, which also keeps dialog definitely assigned where show is reached.
         */
        @Override
        public void onClick(View view) {
            try {
                SweetAlertDialog dialog;

                switch (view.getId()) {
                    // Activation: after a yes, opens the OTP screen with the beneficiary code and
                    // the "false" extra set to "false", where the delete result sends "true".
                    case R.id.validates:
                        dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(context.getResources().getString(R.string.title))
                                .setContentText("Are you sure to active this beneficiary account?")
                                .setCancelText(context.getResources().getString(R.string.no))
                                .setConfirmText(context.getResources().getString(R.string.yes))
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog dialog) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(context, IPayOTPActivity.class);
                                        // The position is read when yes is pressed, not when the
                                        // dialog was opened.
                                        intent.putExtra("beneficiary_id", beneficiaries.get(getAdapterPosition()).getBeneficiaryCode());
                                        intent.putExtra("false", "false");
                                        ((Activity) context).startActivity(intent);
                                        ((Activity) context).finish();
                                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                                    }
                                });
                        break;
                    case R.id.del:
                        dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(context.getResources().getString(R.string.are))
                                .setContentText(context.getResources().getString(R.string.del))
                                .setCancelText(context.getResources().getString(R.string.no))
                                .setConfirmText(context.getResources().getString(R.string.yes))
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog dialog) {
                                        dialog.dismiss();
                                        // Stored in the field so that the delete result handler
                                        // can pass the same id to the OTP screen.
                                        beneficiaryId = beneficiaries.get(getAdapterPosition()).getBeneficiaryCode();
                                        deleteBeneficiary(beneficiaryId);
                                    }
                                });
                        break;
                    // Transfer needs no confirmation. The row's code, name, account number, bank
                    // and IFSC go to the transfer screen as extras, and this screen finishes.
                    case R.id.trans:
                        Intent intent = new Intent(context, IPayTransferActivity.class);
                        intent.putExtra(AppConstants.KEY_IPAY_BENE_CODE, beneficiaries.get(getAdapterPosition()).getBeneficiaryCode());
                        intent.putExtra(AppConstants.KEY_IPAY_ACCOUNT_NAME, beneficiaries.get(getAdapterPosition()).getName());
                        intent.putExtra(AppConstants.KEY_IPAY_ACCOUNT_NO, beneficiaries.get(getAdapterPosition()).getAccountNumber());
                        intent.putExtra(AppConstants.KEY_IPAY_BANK, beneficiaries.get(getAdapterPosition()).getBankName());
                        intent.putExtra(AppConstants.KEY_IPAY_IFSC, beneficiaries.get(getAdapterPosition()).getIfscCode());
                        ((Activity) context).startActivity(intent);
                        ((Activity) context).finish();
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                        return;
                    case R.id.btn_validate:
                        // Validation continues only when the account number, IFSC and name are all
                        // non-empty. Otherwise an error dialog with no yes or no actions is shown
                        // instead.
                        if (beneficiaries.get(getAdapterPosition()).getAccountNumber().length() > 0 &&
                                beneficiaries.get(getAdapterPosition()).getIfscCode().length() > 0 &&
                                beneficiaries.get(getAdapterPosition()).getName().length() > 0)
                            dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(context.getResources().getString(R.string.title))
                                    .setContentText(AppConstants.VALIDATE_BENEFICIARY_WARNING_DUP)
                                    .setCancelText(context.getResources().getString(R.string.no))
                                    .setConfirmText(context.getResources().getString(R.string.yes))
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog dialog) {
                                            dialog.dismiss();
                                            // The remitter's mobile number comes from the session,
                                            // and the request id is the current time in
                                            // milliseconds as text.
                                            submitTransfer(session.getRemitterMobile(), serviceCode, serviceType, "" + System.currentTimeMillis(), beneficiaries.get(getAdapterPosition()).getAccountNumber(), beneficiaries.get(getAdapterPosition()).getIfscCode());
                                        }
                                    });
                        else
                            dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(context.getString(R.string.oops))
                                    .setContentText(context.getString(R.string.something_try));
                        break;
                    default:
                        return;
                }
                dialog.show();
            } catch (Exception ex) {
                Logger.log(TAG);
                Logger.log(ex);
                ex.printStackTrace();
            }
        }
    }

}
