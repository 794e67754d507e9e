/*
 * Binds a list of money-transfer records to rows showing bank, account, IFSC, transfer type,
 * amount, transaction id, a status coloured by value and a reformatted timestamp. The adapter
 * displays the caller's list directly and keeps a copy taken at construction, from which
 * filterItems rebuilds the shown list on each query. A row's refund button either posts a refund
 * verification request or opens the refund screen, and its share button sends a text summary. The
 * adapter is its own ResultCallback, so replies from both network managers come back to onResult.
 * onResult hides the progress dialog, shows the reply and then calls loadHistory.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvinix.R;
import com.alvinix.rbldmr.activity.RBLRefundActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Raw RecyclerView.Adapter is used, so onBindViewHolder receives the base ViewHolder type and must
 * cast it.
 */
public class RblHistoryAdapter extends RecyclerView.Adapter implements ResultCallback {
    public static final String TAG = "bdn";
    private final Context context;
    ActionHandler clickHandler;
    ActionHandler refundHandler;
    /**
     * The same List object the caller passed in, not a copy; filterItems clears and refills it, so
     * the caller's list changes too.
     */
    private List<RblTransaction> items;
    /**
     * allItems is the snapshot copied in the constructor and the only source filterItems draws
     * from, so records later added to the caller's list do not survive a filter.
     */
    private List<RblTransaction> allItems, backupItems;
    /**
     * Set to this in the constructor and handed to the network managers so their replies arrive at
     * onResult.
     */
    ResultCallback callback;
    /**
     * Non-cancelable, so the user cannot dismiss it with back. Only hideProgress, called from
     * onResult, closes it once a refund request is sent.
     */
    private ProgressDialog progressDialog;
    private LayoutInflater inflater;
    private String searchText = "";
    private String selectedFilter = "";
    /**
     * Supplies the API token, session id and remitter code sent with each request.
     */
    private SessionStore session;


    /**
     * items must be assigned before the copies are taken, since both snapshots are filled from
     * this.items; a null list makes addAll throw here.
     */
    public RblHistoryAdapter(Context ctx, List<RblTransaction> items,
                                   ActionHandler handler, ActionHandler refundHandler) {
        this.context = ctx;
        this.items = items;
        callback = this;
        session = new SessionStore(context);
        this.clickHandler = handler;
        this.refundHandler=refundHandler;
        progressDialog = new ProgressDialog(context) ;
        progressDialog.setCancelable(false);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allItems = new ArrayList<>();
        allItems.addAll(this.items);
        backupItems = new ArrayList<>();
        backupItems.addAll(this.items);
    }
    @Override
    public int getItemCount() {
        // Counts the filtered list, so the row count follows the latest filterItems call.
        return items.size();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is passed on but ignored; every row uses the same layout.
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only returns HistoryViewHolder instances.
        fillRow((HistoryViewHolder) viewHolder, position);
    }

    /**
     * Checks connectivity first; offline, it shows a warning dialog and sends nothing, so the
     * progress dialog does not appear. Online, it shows the dialog and posts the token, session
     * id, remitter code and original transaction id to the refund verification URL. onResult then
     * closes the dialog and reports the outcome.
     */
    private void requestRefundStatus(String transId) {
        try {
            if (NetworkUtils.isConnected(context)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                Map<String, String> meta = new HashMap<>();
                meta.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                meta.put("SessionID", session.getSessionId());
                meta.put("RemitterCode", session.getRemitterCode());
                meta.put("OriginalTransactionRefNo", transId);
                meta.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                VrtavResponseHandler.getInstance(context).sendRequest(callback,
                        AppConstants.RBL_VALIDATE_REFUND_ACVERIFY_URL, meta);
            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText(context.getString(R.string.oops))
                        .setContentText(context.getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * Converts a timestamp in pattern yyyy-MM-dd'T'HH:mm:ss into dd-MM-yyyy hh:mm aa, so a time of
     * 14:05:00 becomes 02:05 PM under an English default locale. DateFormat.parse may stop before
     * the end of the text, so trailing fractional seconds are dropped rather than rejected. Any
     * failure, including unparseable text, returns the input unchanged.
     */
    private String formatDate(String timestamp) {
        String formattedDate;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date newDate = formatter.parse(timestamp);

            formatter = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
            formattedDate = formatter.format(newDate);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
            formattedDate = timestamp;
        }
        return formattedDate;
    }

    /**
     * Fills one row from items at the given position; an empty list leaves the row unchanged.
     */
    public void fillRow(HistoryViewHolder holder, final int position) {
        try {
            if (items.size() > 0 && items != null) {
                holder.bankText.setText(items.get(position).getBankName());
                holder.accountText.setText(items.get(position).getBankAccountNumber());
                holder.ifscText.setText(items.get(position).getBankIfscCode());
                holder.transferTypeText.setText(items.get(position).getTransferType());
                holder.amountText.setText(AppConstants.RUPEE_PREFIX+items.get(position).getAmount());
                holder.tranIdText.setText(items.get(position).getTranId());
                try {
                    // Status comparison is case-sensitive: SUCCESS is green, PENDING blue, FAILED
                    // red, and anything else, including lowercase variants, black.
                    if (items.get(position).getStatus().equals("SUCCESS")) {
                        holder.statusText.setTextColor(Color.parseColor("#8BC34A"));
                        holder.statusText.setText(items.get(position).getStatus());
                    } else if (items.get(position).getStatus().equals("PENDING")) {
                        holder.statusText.setTextColor(Color.parseColor("#03A9F4"));
                        holder.statusText.setText(items.get(position).getStatus());
                    } else if (items.get(position).getStatus().equals("FAILED")) {
                        holder.statusText.setTextColor(Color.parseColor("#F44336"));
                        holder.statusText.setText(items.get(position).getStatus());
                    } else {
                        holder.statusText.setTextColor(Color.BLACK);
                        holder.statusText.setText(items.get(position).getStatus());
                    }
                    // A timestamp equal to the four-letter text null is shown as is; otherwise it
                    // is reparsed with the same patterns as formatDate. A parse error or null
                    // field here jumps to the catch below, which shows the raw timestamp and skips
                    // the refund visibility and tag steps for this bind.
                    if (!items.get(position).getTimestamp().equals("null")) {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Date newDate = formatter.parse(items.get(position).getTimestamp());
                        formatter = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
                        holder.timestampText.setText(formatter.format(newDate));
                    } else {
                        holder.timestampText.setText(items.get(position).getTimestamp());
                    }

                    // INVISIBLE rather than GONE keeps the button's space, so the row layout does
                    // not shift between statuses. The setting is made on every bind because
                    // recycled holders keep the last row's state.
                    if (items.get(position).getStatus().equals("CLAIMREFUND")) {
                        holder.refundButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.refundButton.setVisibility(View.INVISIBLE);
                    }
                    holder.refundButton.setTag(position);
                    holder.shareButton.setTag(position);

                } catch (Exception e) {
                    holder.timestampText.setText(items.get(position).getTimestamp());
                    e.printStackTrace();
                    Logger.log(TAG);
                    Logger.logException(e);
                }
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }


    /**
     * Lowercases the query with the default locale, empties items and refills it from allItems. An
     * empty query restores every record. Otherwise a record is kept when its status, bank name,
     * IFSC, account number, transaction id or amount contains the query, so 50 keeps amounts 500
     * and 1500. The else-if chain adds each record at most once.
     */
    public void filterItems(String text) {
        try {
            text = text.toLowerCase(Locale.getDefault());
            // items is cleared before the loop. If a compared field is null, the exception skips
            // notifyDataSetChanged and leaves only the matches found so far.
            items.clear();
            if (text.length() == 0) {
                items.addAll(allItems);
            } else {
                for (RblTransaction item : allItems) {
                    if (item.getStatus().toLowerCase(Locale.getDefault())
                            .contains(text)) {
                        items.add(item);
                    } else if (item.getBankName().toLowerCase(Locale.getDefault())
                            .contains(text)) {
                        items.add(item);
                    } else if (item.getBankIfscCode().toLowerCase(Locale.getDefault())
                            .contains(text)) {
                        items.add(item);
                    } else if (item.getBankAccountNumber().toLowerCase(Locale.getDefault())
                            .contains(text)) {
                        items.add(item);
                    }else if(item.getTranId().toLowerCase(Locale.getDefault())
                            .contains(text)){
                        items.add(item);
                    }else if(item.getAmount().toLowerCase(Locale.getDefault())
                            .contains(text)){
                            items.add(item);
                    }
                }
            }
            // Called once after the rebuild because the whole list may have changed.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG + " FILTER");
            Logger.logException(e);

        }
    }

    @Override
    public void onResult(String responseCode, String response) {
        try {
            hideProgress();

            if (responseCode.equals("VRTAV0")) {
                SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                dialog.setTitleText(context.getString(R.string.success)).setContentText(response).show();

                if(AppConstants.sessionManagerA!=null){
                    AppConstants.sessionManagerA.onAction(1, "", "");
                }
            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText(context.getString(R.string.oops)).setContentText(response).show();
            }
            loadHistory();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }


    public HistoryViewHolder newViewHolder(ViewGroup v, int type) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still gives the inflated view its layout params.
        View view = LayoutInflater.from(v.getContext()).inflate(R.layout.list_rblhistory, v, false);
        HistoryViewHolder holder = new HistoryViewHolder(view);
        return holder;
    }

    /**
     * Posts the token and session id to the keep-alive URL through SessionKeepAliveManager with
     * this adapter as callback, so the reply also arrives at onResult. No progress dialog is
     * shown, and offline it only shows the network warning.
     */
    private void loadHistory() {
        try {
            if (NetworkUtils.isConnected(context)) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put("SessionID", session.getSessionId());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                SessionKeepAliveManager.getInstance(context).sendRequest(callback, AppConstants.RBL_KEEP_ALIVE_URL,
                        params);

            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText(context.getString(R.string.oops))
                        .setContentText(context.getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }



    /**
     * The isShowing checks make repeated show or dismiss calls have no effect, so showProgress and
     * hideProgress may run in any order.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Inner, not static, so click handling reads the adapter's current items and context. It
     * caches the row's views and registers itself as click listener for the refund and share
     * controls.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * refundButton is a TextView acting as a button.
         */
        public TextView bankText,ifscText,accountText,statusText,amountText,tranIdText,transferTypeText,
        timestampText,refundButton;
        public ImageView shareButton;

        public HistoryViewHolder(View view) {
            super(view);
            bankText = view.findViewById(R.id.bank);
            accountText=view.findViewById(R.id.accountnumber);
            ifscText=view.findViewById(R.id.ifsc);
            amountText=view.findViewById(R.id.amt);
            statusText=view.findViewById(R.id.status);
            tranIdText=view.findViewById(R.id.tranid);
            transferTypeText=view.findViewById(R.id.transfertype);
            timestampText=view.findViewById(R.id.timestamp);
            refundButton=view.findViewById(R.id.refund);
            shareButton=view.findViewById(R.id.share);
            view.findViewById(R.id.refund).setOnClickListener(this);
            view.findViewById(R.id.share).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
             try {
                 switch (id) {
                     case R.id.refund:
                         // Unclaimed refunds without a beneficiary are verified directly; others open the refund screen
                         if(items.get(getAdapterPosition()).getStatus().equals("CLAIMREFUND") &&
                           (items.get(getAdapterPosition()).getBeneficiaryCode().equals("") ||
                                items.get(getAdapterPosition()).getBeneficiaryCode().equals("null")
                                || items.get(getAdapterPosition()).getBeneficiaryCode().equals(null))){
                             requestRefundStatus(items.get(getAdapterPosition()).getTranId());
                         }else {
                             // Any other case opens the refund screen with the record's id,
                             // acknowledgement number, beneficiary code, amount, type, account,
                             // bank and IFSC, then finishes the current screen. context must be an
                             // Activity, or the cast throws into the outer catch.
                             Intent intent = new Intent(context, RBLRefundActivity.class);
                             intent.putExtra(AppConstants.KEY_TRAN_ID, items.get(getAdapterPosition()).getTranId());
                             intent.putExtra(AppConstants.KEY_ORG_ACK_NO, items.get(getAdapterPosition()).getAckNo());
                             intent.putExtra(AppConstants.KEY_DMR_BENE_CODE, items.get(getAdapterPosition()).getBeneficiaryCode());
                             intent.putExtra(AppConstants.KEY_DMR_AMOUNT, items.get(getAdapterPosition()).getAmount());
                             intent.putExtra(AppConstants.KEY_DMR_TYPE, items.get(getAdapterPosition()).getTransferType());
                             intent.putExtra(AppConstants.KEY_DMR_ACCOUNT_NO, items.get(getAdapterPosition()).getBankAccountNumber());
                             intent.putExtra(AppConstants.KEY_BANK,items.get(getAdapterPosition()).getBankName());
                             intent.putExtra(AppConstants.KEY_DMR_IFSC,items.get(getAdapterPosition()).getBankIfscCode());
                             ((Activity) context).startActivity(intent);
                             ((Activity) context).finish();
                             ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                         }
                         break;
                     case R.id.share:
                         try{
                             // Builds one labelled line per field, each ending in a newline, with
                             // the amount prefixed by RUPEE_PREFIX and the timestamp passed
                             // through formatDate.
                             String bodyText = "" + AppConstants.LABEL_BANK_NAME +items.get(getAdapterPosition()).getBankName()+"\n"+
                                     AppConstants.LABEL_BANK_ACCOUNT_NUMBER +
                                     items.get(getAdapterPosition()).getBankAccountNumber()+"\n"+AppConstants.LABEL_BANK_IFSC+items.get(getAdapterPosition()).getBankIfscCode()+"\n"+
                                     AppConstants.LABEL_TRANSFER_TYPE+items.get(getAdapterPosition()).getTransferType()+"\n"+ AppConstants.LABEL_STATUS+
                                     items.get(getAdapterPosition()).getStatus()+"\n"+AppConstants.LABEL_AMOUNT+AppConstants.RUPEE_PREFIX+ items.get(getAdapterPosition()).getAmount()+"\n"+
                                     AppConstants.LABEL_TRANS_ID +items.get(getAdapterPosition()).getTranId() +"\n"+AppConstants.LABEL_TIMESTAMP+
                                     formatDate(items.get(getAdapterPosition()).getTimestamp()) +"\n";

                             Intent sendIntent = new Intent();
                             sendIntent.setAction(Intent.ACTION_SEND);
                             sendIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
                             sendIntent.setType("text/plain");
                             // A chooser is shown so the user picks the app that receives the
                             // plain-text summary through ACTION_SEND.
                             context.startActivity(Intent.createChooser(sendIntent, "Share via"));
                         }catch (Exception e){
                             // Any failure in building or sending the share shows a centred toast
                             // instead of propagating.
                             Toast t =  Toast.makeText(context, context.getResources().getString(R.string.something_try), Toast.LENGTH_SHORT);
                             t.setGravity(Gravity.CENTER,0,0);
                             t.show();
                             e.printStackTrace();
                             Logger.log(TAG);
                             Logger.logException(e);
                         }
                         break;
                 }
             }catch (Exception er){
                 Logger.log(TAG);
                 Logger.logException(er);
                 er.printStackTrace();
             }
        }

    }


}
