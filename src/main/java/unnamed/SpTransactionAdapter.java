/*
 * Shows a list of TransferDetail rows in a RecyclerView and lets the user restart a failed one.
 * Each row is inflated from one layout and filled from the adapter's list. Its getters are read
 * under the labels of the server fields that TransactionHistoryRequest stored in them. Tapping the
 * re-initiate view opens SPReTransferActivity, which takes the transfer's ids from
 * AppData.transactionList at the row's position rather than from the adapter's own list.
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
import android.widget.TextView;

import com.alvinix.R;
import com.alvinix.spdmr.sptransfer.SPReTransferActivity;

import java.util.List;

public class SpTransactionAdapter extends RecyclerView.Adapter {

    public static final String TAG = "bgg";

    /**
     * Cast to Activity when a row is clicked, so it must be an Activity for re-initiate to work.
     */
    private final Context context;
    private int lastPosition = 0;
    /**
     * Clicks read AppData.transactionList by position, so this list and that one must share the
     * same order.
     */
    private List<TransferDetail> transactions;
    private LayoutInflater inflater;
    private SessionStore session;
    private ProgressDialog progressDialog;

    public SpTransactionAdapter(Context context, List<TransferDetail> transactions) {
        this.context = context;
        this.transactions = transactions;
        this.session = new SessionStore(this.context);

        progressDialog = new ProgressDialog(this.context);
        progressDialog.setCancelable(false);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is ignored; every row uses list_sptranshistory.
        return createTransactionViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindViewHolder((TransactionViewHolder) holder, i);
    }

    public void bindViewHolder(final TransactionViewHolder viewHolder, int position) {
        try {
            if (transactions.size() > 0 && transactions != null) {
                // Getters do not match the labels: status holds MrTransId, amount holds
                // TopupTransId, remark holds TransDateTime and so on, just as
                // TransactionHistoryRequest stored them.
                viewHolder.mrTransId.setText("MrTransId : "+transactions.get(position).getStatus());
                viewHolder.topupTransId.setText("TopupTransId : "+transactions.get(position).getAmount());
                viewHolder.transDateTime.setText("TransDateTime : "+transactions.get(position).getRemark());
                // referenceNo holds the server Amount, shown after the rupee prefix.
                viewHolder.amount.setText("Amount : "+ AppConstants.RUPEE_PREFIX + transactions.get(position).getReferenceNo());
                viewHolder.status.setText("Status : "+transactions.get(position).getDate());
                viewHolder.reinitiate.setText("Reinitiate : "+transactions.get(position).getSenderName());
                viewHolder.benefAccNo.setText("BenefAccNo : "+transactions.get(position).getReceiverName());
                viewHolder.originalTransId.setText("OriginalTransId : "+transactions.get(position).getReceiverAccount());
                viewHolder.remark.setText("Remark : "+transactions.get(position).getReceiverIfsc());
                    // getDate holds the server Status, and only the exact text "FAILED" shows the
                    // button. Both branches are needed because a recycled holder keeps the
                    // visibility from its previous row.
                    if (transactions.get(position).getDate().equals("FAILED")){
                    viewHolder.reInitiateButton.setVisibility(View.VISIBLE);
                    }
                    else {
                        viewHolder.reInitiateButton.setVisibility(View.GONE);
                    }
                viewHolder.reInitiateButton.setTag(position);
            }
        } catch (Exception e) {
            // A null field or bad position is logged with TAG, and the row stays partly bound.
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    public TransactionViewHolder createTransactionViewHolder(final ViewGroup parent, int type) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sptranshistory, parent, false);
        return new TransactionViewHolder(v);
    }

    public class TransactionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Found once when the holder is built and reused for each row it binds.
         */
        public TextView mrTransId, topupTransId, transDateTime, amount, status, reinitiate, benefAccNo, originalTransId, remark;
        public TextView reInitiateButton;


        public TransactionViewHolder(View view) {
            super(view);
            this.mrTransId = (TextView) view.findViewById(R.id.MrTransId);
            this.topupTransId = (TextView) view.findViewById(R.id.TopupTransId);
            this.transDateTime = (TextView) view.findViewById(R.id.TransDateTime);
            this.amount = (TextView) view.findViewById(R.id.Amount);
            this.status = (TextView) view.findViewById(R.id.Status);
            this.reinitiate = (TextView) view.findViewById(R.id.Reinitiate);

            this.benefAccNo = (TextView) view.findViewById(R.id.BenefAccNo);
            this.originalTransId = (TextView) view.findViewById(R.id.OriginalTransId);
            this.remark = (TextView) view.findViewById(R.id.Remark);
            this.reInitiateButton = (TextView) view.findViewById(R.id.re_initi);
            // The holder itself listens for clicks on the re-initiate view.
            view.findViewById(R.id.re_initi).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {


                // Only the re_initi view is wired to this listener, so other ids fall through.
                switch (view.getId()) {
                    case R.id.re_initi:

                        Intent i = new Intent(context, SPReTransferActivity.class);
                        // KEY_AGENT carries the AgentTransId and KEY_AMOUNT the server Amount,
                        // both read from AppData.transactionList at getAdapterPosition.
                        i.putExtra(AppConstants.KEY_AGENT, AppData.transactionList.get(getAdapterPosition()).getTransactionId());
                        i.putExtra(AppConstants.KEY_AMOUNT, AppData.transactionList.get(getAdapterPosition()).getReferenceNo());
                        ((Activity) context).startActivity(i);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                        break;
                }
            } catch (Exception e) {
                // A ClassCastException from a non-Activity Context, or an out-of-range position,
                // is logged here instead of crashing.
                Logger.log(TAG);
                Logger.log(e);
                e.printStackTrace();
            }
        }
    }
}
