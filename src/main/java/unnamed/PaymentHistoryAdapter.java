/*
 * Shows payment records in a RecyclerView and lets each one be deleted after a confirmation
 * prompt. Each PaymentItem is bound into a list_myreq row as labelled text, with its time
 * reformatted for reading. Tapping delete opens a yes/no dialog. Confirming calls deleteRequest,
 * which shows a blocking progress dialog and posts the record id through StatusHandler, with this
 * adapter as the ResultCallback. The reply arrives in onResult, which hides the progress dialog,
 * calls the ErrorHandler's onUpdate on "SUCCESS", and shows the message as a success or warning
 * alert.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class PaymentHistoryAdapter extends RecyclerView.Adapter implements ResultCallback {
    public static final String TAG = "ayq";
    private final Context context;
    private List<PaymentItem> items;
    private ProgressDialog progressDialog;
    private LayoutInflater inflater;
    private int counter = 0;
    private List<PaymentItem> allItems;
    private List<PaymentItem> backupItems;
    /**
     * Points at this adapter itself, so request handlers deliver their replies to onResult.
     */
    ResultCallback callback;

    SessionStore session;

    ErrorHandler onSuccess;

    /**
     * allItems and backupItems are filled as separate lists holding the same elements, but items
     * is kept by reference, so getItemCount and binding read the caller's live list. The progress
     * dialog is non-cancelable, so it stays up until onResult hides it.
     */
    public PaymentHistoryAdapter(Context context, List<PaymentItem> items, ErrorHandler onSuccess) {
        this.context = context;
        this.items = items;
        this.callback=this;
        this.onSuccess=onSuccess;
        session=new SessionStore(this.context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allItems = new ArrayList<PaymentItem>();
        allItems.addAll(items);
        backupItems=new ArrayList<PaymentItem>();
        backupItems.addAll(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The cast holds because createHolder is where every holder of this adapter is made.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((PaymentViewHolder) holder, position);
    }

    public void bindItem(PaymentViewHolder holder, final int position) {
        try {
            // Every field is read from the item at position and prefixed with a fixed label. If an
            // exception is thrown partway, it is logged, and the remaining views keep the text
            // from the row's earlier binding, since holders are recycled.
            if(items.size()>0&&items!=null) {
                holder.amount.setText("Amount : " + items.get(position).getAmount());
                holder.mode.setText("Payment Mode : " + items.get(position).getPaymentMode());
                holder.type.setText("Type : " + items.get(position).getType());
                holder.status.setText("Status : " + items.get(position).getStatus());

                try {

                    // A time stored as the string "null" is printed as is. Any other value is
                    // parsed with the pattern "yyyy-MM-dd'T'HH:mm:ss" and reprinted as short
                    // weekday, day, full month name, year and clock time, with names in the
                    // default locale. A parse failure falls to the catch, which prints the raw
                    // value.
                    if (!items.get(position).getTime().equals("null")) {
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

                holder.info.setText("Payment Info : " + items.get(position).getPaymentInfo());

                // The tag records the position this row was last bound to.
                holder.deleteButton.setTag(position);
            }
        } catch (Exception ex) {
            Logger.log(TAG);
            Logger.logException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * The progress dialog is hidden first. "SUCCESS" calls onUpdate with three nulls and then
     * shows a success alert. "FAILED", "ERROR" and any other value show the same warning alert.
     * errorMsg is the alert text in every case. A null apiResponse throws and is logged, and no
     * alert appears.
     */
    @Override
    public void onResult(String apiResponse,String errorMsg)
    {
        try {
            hideProgress();
            SweetAlertDialog message;
            if (apiResponse.equals("SUCCESS")) {
                onSuccess.onUpdate(null,null,null);
                message=new SweetAlertDialog(context,SweetAlertDialog.SUCCESS_TYPE).setTitleText(context.getString(R.string.success)).setContentText(errorMsg);
            } else if(apiResponse.equals("FAILED")){
                message=new SweetAlertDialog(context,SweetAlertDialog.WARNING_TYPE).setTitleText(context.getString(R.string.oops)).setContentText(errorMsg);
            }else if(apiResponse.equals("ERROR")) {
                message = new SweetAlertDialog(context,SweetAlertDialog.WARNING_TYPE).setTitleText(context.getString(R.string.oops)).setContentText(errorMsg);
            }else{
                message=new SweetAlertDialog(context,SweetAlertDialog.WARNING_TYPE).setTitleText(context.getString(R.string.oops)).setContentText(errorMsg);
            }
            message.show();
        } catch (Exception ex) {
            Logger.log(TAG);
            Logger.logException(ex);
            ex.printStackTrace();
        }


    }

    /**
     * Inflates list_myreq using the parent's context rather than the stored inflater, and wraps it
     * in a PaymentViewHolder that looks up its views once.
     */
    public PaymentHistoryAdapter.PaymentViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_myreq, parent, false);
        PaymentHistoryAdapter.PaymentViewHolder holder = new PaymentHistoryAdapter.PaymentViewHolder(view);
        return holder;
    }

    public class PaymentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView amount, mode, type, status, time, info, deleteButton;

        public PaymentViewHolder(View view) {
            super(view);

            amount = (TextView) view.findViewById(R.id.amt);
            mode = (TextView) view.findViewById(R.id.mode);
            type = (TextView) view.findViewById(R.id.type);
            status = (TextView) view.findViewById(R.id.status);
            time = (TextView) view.findViewById(R.id.time);
            info=(TextView) view.findViewById(R.id.info);
            deleteButton=(TextView) view.findViewById(R.id.delete);

            // Only the delete view gets this listener, so onClick below acts only on that id.
            view.findViewById(R.id.delete).setOnClickListener( this);
        }

        @Override
        public void onClick(View v) {
            try {
                if (v.getId() == R.id.delete) {
                    // Deletion takes two steps: this warning dialog, then its confirm listener.
                    // The listener reads the holder's adapter position when confirm is tapped, not
                    // when the row was bound, and deletes the id at that position.
                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(context.getResources().getString(R.string.are))
                            .setContentText(context.getResources().getString(R.string.delete_my))
                            .setCancelText(context.getResources().getString(R.string.no))
                            .setConfirmText(context.getResources().getString(R.string.yes))
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog message) {
                                    message.dismiss();
                                }
                            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog message) {
                            message.dismiss();
                            deleteRequest(items.get(getAdapterPosition()).getId());
                        }
                    }).show();
                }
            }catch (Exception ex) {
                Logger.log(TAG);
                Logger.logException(ex);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Without a connection, only a warning alert is shown and nothing is sent. When connected, the
     * progress dialog is shown before sending, and only onResult hides it again, so each sent
     * request needs a callback to clear it.
     */
    private void deleteRequest(String id) {
        try {
            if (NetworkUtils.isConnected(this.context)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();

                // The request body carries the session's API token, the payment record id and the
                // format flag.
                Map<String, String> jsonParams = new HashMap<String, String>();
                jsonParams.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                jsonParams.put(AppConstants.KEY_PAYMENT_REQUEST_ID, id);
                jsonParams.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                StatusHandler.getInstance(this.context).sendRequest(callback, AppConstants.PAYMENT_REQUEST_DELETE_URL, jsonParams);

            } else {
                new SweetAlertDialog(this.context,SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(this.context.getString(R.string.oops))
                        .setContentText(this.context.getString(R.string.network_conn))
                        .show();
            }
        }catch (Exception ex) {
            Logger.log(TAG);
            Logger.logException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Both helpers check isShowing, so an extra show or hide call has no further effect.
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
}
