package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvinix.R;
import com.alvinix.spdmr.sptransfer.SPOTCActivity;
import com.alvinix.spdmr.sptransfer.SPTransferActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import cn.pedant.SweetAlert.SweetAlertDialog;

// The SPaisa beneficiary rows: transfer (SPTransferActivity), validate (RemittanceStatusRequester) and delete (DeleteRequest, then the OTC screen).
public class SpBeneficiaryAdapter extends RecyclerView.Adapter<SpBeneficiaryAdapter.BeneficiaryViewHolder> implements ResultCallback {

    public static final String TAG = "SpBeneficiaryAdapter";
    private final Context context;
    private List<SpBeneficiaryItem> beneficiaries;
    private ResultCallback callback;
    private ProgressDialog progressDialog;
    private SessionStore session;

    public SpBeneficiaryAdapter(Context context, List<SpBeneficiaryItem> beneficiaries) {
        this.context = context;
        this.beneficiaries = beneficiaries;
        // Both requesters report to this adapter, so onResult has to tell their outcomes apart by
        // code.
        this.callback = this;
        this.session = new SessionStore(this.context);
        this.progressDialog = new ProgressDialog(this.context);
        // Not cancellable: the dialog stays until onResult hides it, which blocks repeat taps
        // while a request runs.
        this.progressDialog.setCancelable(false);
    }

    /**
     * Sends one action for the beneficiary identified by beneCode. The URL selects the requester:
     * the delete URL goes through DeleteRequest and every other URL through
     * RemittanceStatusRequester. The URL is matched by string equality with the constant.
     */
    private void sendRequest(String url, String beneCode) {
        try {
            if (NetworkUtils.isConnected(context)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put(AppConstants.KEY_SESSION, "d" + System.currentTimeMillis());
                params.put(AppConstants.KEY_NUMBER, session.getCustomerNumber());
                params.put(AppConstants.KEY_BENE_CODE, beneCode);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                if (url.equals(AppConstants.DMR_DELETE_BENEFICIARY_URL)) {
                    DeleteRequest.getInstance(context).sendRequest(callback, url, params);
                } else {
                    RemittanceStatusRequester.getInstance(context).sendRequest(callback, url, params);
                }
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(context.getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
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
    public int getItemCount() {
        return beneficiaries.size();
    }

    @Override
    public BeneficiaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BeneficiaryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_spbenef, parent, false));
    }

    @Override
    public void onBindViewHolder(BeneficiaryViewHolder holder, int position) {
        SpBeneficiaryItem item = beneficiaries.get(position);
        holder.nickname.setText(item.getNickname());
        holder.bankName.setText(item.getBankName());
        holder.ifscCode.setText(item.getIfscCode());
        holder.accountNumber.setText(item.getAccountNumber());
    }

    /**
     * context is cast to Activity here and in the click handler, so the adapter must be built with
     * an Activity. Any other Context throws, and the exception is caught and logged.
     */
    @Override
    public void onResult(String code, String message) {
        try {
            hideProgress();
            // "DEL" means the delete was accepted. message goes to the OTC screen as OTC_TYPE,
            // IFSC_TYPE is empty because a delete has no IFSC, and the host activity is finished.
            if (code.equals("DEL")) {
                ((Activity) context).startActivity(new Intent(context, SPOTCActivity.class)
                        .putExtra(AppConstants.OTC_TYPE, message)
                        .putExtra(AppConstants.IFSC_TYPE, "")
                        .putExtra(AppConstants.CUSTOMER_TYPE, session.getCustomerNumber()));
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            } else if (code.equals("101")) {
                // "101" is the validation result. The text comes from AppData.remittanceDetail,
                // not from message, so this branch relies on that detail being set when the code
                // arrives. It is shown as four lines: message; beneficiary name; account and IFSC;
                // bank and branch.
                RemittanceDetail detail = AppData.remittanceDetail;
                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(context.getString(R.string.success))
                        .setContentText(detail.getMessage() + "\n" + detail.getBeneficiaryName()
                                + "\n" + detail.getAccountNo() + " " + detail.getIfsc()
                                + "\n" + detail.getBankName() + ", " + detail.getBranchName()).show();
            } else {
                // Any other code shows the server message as a warning.
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(message).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    public class BeneficiaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nickname, bankName, ifscCode, accountNumber;

        public BeneficiaryViewHolder(View view) {
            super(view);
            nickname = (TextView) view.findViewById(R.id.nickname);
            bankName = (TextView) view.findViewById(R.id.bank);
            ifscCode = (TextView) view.findViewById(R.id.ifsc);
            accountNumber = (TextView) view.findViewById(R.id.accountnumber);
            view.findViewById(R.id.trans).setOnClickListener(this);
            view.findViewById(R.id.btn_validate).setOnClickListener(this);
            view.findViewById(R.id.del).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // The position is read at tap time, and item is captured as final. Both confirm
                // dialogs therefore act on the row that was tapped, even if the list shifts before
                // Yes is pressed. A tap while the holder has no adapter position makes get throw,
                // which is caught and logged.
                final SpBeneficiaryItem item = beneficiaries.get(getAdapterPosition());
                switch (view.getId()) {
                    // Transfer opens at once with no confirmation and leaves the host activity
                    // running.
                    case R.id.trans:
                        ((Activity) context).startActivity(new Intent(context, SPTransferActivity.class)
                                .putExtra(AppConstants.KEY_BENEFICIARY_CODE, item.getBeneficiaryCode())
                                .putExtra(AppConstants.KEY_ACCOUNT_NAME, item.getNickname())
                                .putExtra(AppConstants.KEY_ACCOUNT_NUMBER, item.getAccountNumber())
                                .putExtra(AppConstants.KEY_IFSC, item.getIfscCode()));
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                        break;
                    // Validate and delete both ask yes/no first. Only Yes sends a request, and the
                    // dialog is dismissed before sending.
                    case R.id.btn_validate:
                        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(context.getString(R.string.title))
                                .setContentText(AppConstants.VALIDATE_BENEFICIARY_WARNING)
                                .setCancelText(context.getString(R.string.no))
                                .setConfirmText(context.getString(R.string.yes))
                                .showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog dialog) {
                                        dialog.dismiss();
                                        sendRequest(AppConstants.DMR_VALIDATE_BENEFICIARY_URL, item.getBeneficiaryCode());
                                    }
                                }).show();
                        break;
                    case R.id.del:
                        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(context.getString(R.string.are))
                                .setContentText(context.getString(R.string.del))
                                .setCancelText(context.getString(R.string.no))
                                .setConfirmText(context.getString(R.string.yes))
                                .showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog dialog) {
                                        dialog.dismiss();
                                        sendRequest(AppConstants.DMR_DELETE_BENEFICIARY_URL, item.getBeneficiaryCode());
                                    }
                                }).show();
                        break;
                }
            } catch (Exception e) {
                Logger.log(TAG);
                Logger.log(e);
                e.printStackTrace();
            }
        }
    }
}
