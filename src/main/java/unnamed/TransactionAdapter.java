/*
 * Shows recharge transactions in a RecyclerView and narrows them by search text. Each
 * TransactionItem2 fills a list_transaction row with labelled provider name, mobile number,
 * amount, OP transaction id, status, request id, transaction id and time. filter rebuilds the
 * shown list from a list filled in the constructor. Whether the time is reformatted depends on the
 * session's time setting.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvinix.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TransactionAdapter extends RecyclerView.Adapter  {

    private static final String TAG = "ayt";
    private final Context context;
    /**
     * items is the caller's list, kept by reference, so filter edits it in place; allItems is a
     * separate list built from the same elements.
     */
    private List<TransactionItem2> items;
    private LayoutInflater inflater;
    private List<TransactionItem2> allItems;
    private ProgressDialog progressDialog;

    private SessionStore session;

    public TransactionAdapter(Context context, List<TransactionItem2> items) {
        this.context = context;
        this.items = items;
        session=new SessionStore(this.context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.allItems=new ArrayList<TransactionItem2>();
        this.allItems.addAll(items);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((TransactionViewHolder) holder, position);
    }

    public void bindItem(TransactionAdapter.TransactionViewHolder holder, final int position) {
        try {
            // Seven fields are labelled and filled from the item at position before the time. The
            // time has its own try, so a parse failure leaves these fields set.
            if(items.size()>0&&items!=null) {
                holder.providerName.setText("Provider Name : "+items.get(position).getProviderName());
                holder.mobileNumber.setText("Mobile Number : " + items.get(position).getMobileNumber());
                holder.amount.setText("Recharge Amount : "+items.get(position).getRechargeAmount());
                holder.opTransId.setText("OP Trans. ID : " + items.get(position).getOpTransId());
                holder.status.setText("Transaction Status : "+items.get(position).getStatus());
                holder.requestId.setText("Req. ID : " + items.get(position).getRequestId());
                holder.transId.setText("Trans. ID : " + items.get(position).getTransId());

                try {

                    // The check reads SessionStore's time setting. Unless the setting is the
                    // string "null", the item's time is parsed as "yyyy-MM-dd'T'HH:mm:ss" and
                    // reprinted with weekday, day, full month name, year and clock time in the
                    // default locale. Otherwise, or when parsing throws, the raw time string is
                    // shown.
                    if (!session.getTimeSetting().equals("null")) {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Date date = formatter.parse(items.get(position).getTime());

                        SimpleDateFormat newFormat = new SimpleDateFormat("EE dd MMMM yyyy HH:mm:ss");
                        holder.time.setText("Time : " + newFormat.format(date));
                    } else {
                        holder.time.setText("Time : " + items.get(position).getTime());
                    }
                } catch (Exception e) {
                    holder.time.setText("Time : " + items.get(position).getTime());
                    Logger.log(TAG);
                    Logger.logException(e);
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            Logger.log(TAG);
            Logger.logException(ex);
            ex.printStackTrace();
        }
    }

    // Filter Class
    public void filter(String charText) {
        // Empty search text restores every transaction from allItems. Otherwise each transaction
        // is kept when its recharge amount, mobile number, provider name, status, request id or
        // transaction id contains the lowercased text, compared in the default locale. The else-if
        // chain adds each transaction once: "98" keeps an item whose mobile number and amount both
        // contain "98" without duplicating it.
        try {
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing comes first, so if a getter throws mid-loop, items is left partly rebuilt,
            // notifyDataSetChanged is not reached, and the exception is only logged.
            this.items.clear();
            if (charText.length() == 0) {
                items.addAll(allItems);
            } else {
                for (TransactionItem2 wp : allItems) {
                    if (wp.getRechargeAmount().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(wp);
                    } else if (wp.getMobileNumber().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(wp);
                    } else if (wp.getProviderName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(wp);
                    } else if (wp.getStatus().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(wp);
                    } else if (wp.getRequestId().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(wp);
                    } else if (wp.getTransId().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        } catch (Exception ex) {
            Logger.log(TAG);
            Logger.logException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Inflates list_transaction from the parent's context, unattached, and wraps it in a holder
     * that finds its eight text views once.
     */
    public TransactionAdapter.TransactionViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_transaction, parent, false);
        final TransactionAdapter.TransactionViewHolder holder = new TransactionAdapter.TransactionViewHolder(view);
        return holder;
    }

    public class TransactionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView providerName, mobileNumber, amount,
                opTransId,status,requestId,transId,time;

        public TransactionViewHolder(View view) {
            super(view);

            providerName = (TextView) view.findViewById(R.id.provider_name);
            mobileNumber = (TextView) view.findViewById(R.id.mobile_no);
            amount = (TextView) view.findViewById(R.id.amount);
            opTransId = (TextView) view.findViewById(R.id.op_transid);
            status = (TextView) view.findViewById(R.id.trans_status);
            requestId = (TextView) view.findViewById(R.id.reqid);
            transId = (TextView) view.findViewById(R.id.tranid);
            time = (TextView) view.findViewById(R.id.time);
        }

        @Override
        public void onClick(View v) {
        }

    }

}
