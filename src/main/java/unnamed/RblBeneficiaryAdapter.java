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
import com.alvinix.rbldmr.activity.RBLOTPActivity;
import com.alvinix.rbldmr.activity.RBLTransferActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import cn.pedant.SweetAlert.SweetAlertDialog;

// The RBL beneficiary list of RblBeneficiariesFragment: transfer (RBLTransferActivity) and deactivate (OTP on RBLOTPActivity)
public class RblBeneficiaryAdapter extends RecyclerView.Adapter<RblBeneficiaryAdapter.BeneficiaryViewHolder> implements ResultCallback {

    public static final String TAG = "rba";

    private final Context context;
    private List<BeneficiaryInfo> beneficiaries;
    private List<BeneficiaryInfo> allBeneficiaries;
    private ProgressDialog progressDialog;
    private SessionStore session;
    private String beneficiaryCode = "";

    /**
     * The select and delete handlers are not stored. Both lists are copies, so filtering never
     * changes the caller's list.
     */
    public RblBeneficiaryAdapter(Context context, List<BeneficiaryInfo> beneficiaryList, ActionHandler select, ActionHandler delete) {
        this.context = context;
        this.session = new SessionStore(this.context);
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setCancelable(false);
        // beneficiaries is what the rows show and what filtering clears. allBeneficiaries is the
        // full set filtering reads from. They must stay separate lists, or clear() would empty the
        // source as well.
        beneficiaries = new ArrayList<>(beneficiaryList);
        allBeneficiaries = new ArrayList<>(beneficiaryList);
    }

    /**
     * Replaces both lists from AppGlobals.pendingList, which drops any active filter.
     */
    public void reload() {
        beneficiaries = new ArrayList<>(AppGlobals.pendingList);
        allBeneficiaries = new ArrayList<>(AppGlobals.pendingList);
        notifyDataSetChanged();
    }

    /**
     * Case-insensitive substring match in the default locale on name, bank, IFSC or account
     * number. An empty search matches every entry.
     */
    public void filterBeneficiaries(String search) {
        try {
            search = search.toLowerCase(Locale.getDefault());
            beneficiaries.clear();
            for (BeneficiaryInfo bb : allBeneficiaries) {
                if (bb.getName().toLowerCase(Locale.getDefault()).contains(search)
                        || bb.getBankName().toLowerCase(Locale.getDefault()).contains(search)
                        || bb.getIfscCode().toLowerCase(Locale.getDefault()).contains(search)
                        || bb.getAccountNumber().toLowerCase(Locale.getDefault()).contains(search)) {
                    beneficiaries.add(bb);
                }
            }
            notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(TAG + " FILTER");
            Logger.log(ex);
        }
    }

    private void deactivateBeneficiary(String code) {
        try {
            if (NetworkUtils.isConnected(context)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                progressDialog.show();
                // Saved for onResult, which receives only a code and a message, so the OTP screen
                // can be told which beneficiary is meant.
                beneficiaryCode = code;
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put("SessionID", session.getSessionId());
                params.put("BeneficiaryCode", code);
                params.put("RemitterCode", session.getRemitterCode());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                // The adapter is the callback, so the reply arrives in onResult below.
                SessionUpdateManager.getInstance(context).sendRequest(this, AppConstants.RBL_DEACTIVATE_BENEFICIARY_URL, params);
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

    @Override
    public void onResult(String code, String message) {
        try {
            // Dismissed whatever the reply code.
            progressDialog.dismiss();
            // "DB0" opens the OTP screen with reference "0" and the saved code, then finishes the
            // host. context must be an Activity, or the cast throws and is only logged.
            if (code.equals("DB0")) {
                Intent intent = new Intent(context, RBLOTPActivity.class);
                intent.putExtra("TransactionRefNo", "0");
                intent.putExtra("BeneficiaryCode", beneficiaryCode);
                ((Activity) context).startActivity(intent);
                ((Activity) context).finish();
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

    @Override
    public int getItemCount() {
        return beneficiaries.size();
    }

    @Override
    public BeneficiaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BeneficiaryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_rblbenef, parent, false));
    }

    @Override
    public void onBindViewHolder(BeneficiaryViewHolder holder, int position) {
        // Positions index the filtered list, not allBeneficiaries.
        holder.nickname.setText(beneficiaries.get(position).getName());
        holder.bankName.setText(beneficiaries.get(position).getBankName());
        holder.ifscCode.setText(beneficiaries.get(position).getIfscCode());
        holder.accountNumber.setText(beneficiaries.get(position).getAccountNumber());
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
            view.findViewById(R.id.del).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // The delete button starts deactivation at once, with no confirmation. Any other
                // click opens the transfer screen and finishes the host activity.
                BeneficiaryInfo beneficiary = beneficiaries.get(getAdapterPosition());
                if (view.getId() == R.id.del) {
                    deactivateBeneficiary(beneficiary.getBeneficiaryCode());
                    return;
                }
                Intent intent = new Intent(context, RBLTransferActivity.class);
                intent.putExtra(AppConstants.KEY_DMR_BENE_CODE, beneficiary.getBeneficiaryCode());
                intent.putExtra(AppConstants.KEY_ORG_ACK_NO, beneficiary.getOrgAckNo());
                intent.putExtra(AppConstants.KEY_BANK, beneficiary.getBankName());
                intent.putExtra(AppConstants.KEY_DMR_ACCOUNT_NAME, beneficiary.getName());
                intent.putExtra(AppConstants.KEY_DMR_ACCOUNT_NO, beneficiary.getAccountNumber());
                intent.putExtra(AppConstants.KEY_DMR_IFSC, beneficiary.getIfscCode());
                ((Activity) context).startActivity(intent);
                ((Activity) context).finish();
            } catch (Exception ex) {
                Logger.log(TAG);
                Logger.log(ex);
                ex.printStackTrace();
            }
        }
    }
}
