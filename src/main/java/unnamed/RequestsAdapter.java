/*
 * Lists payment requests and runs their accept and reject flows over the network. Rows from
 * list_request show each RequestItem's user, amount, bank and account details, and filter narrows
 * the shown list by text. Accepting runs a confirm dialog, a remark dialog and submitTransfer.
 * Then, when onResult gets "CRDR", it runs sendStatusUpdate with status "1", and the later
 * "ACCEPT" reply notifies the ErrorHandler without an alert. Rejecting runs a confirm dialog, a
 * remark dialog and submitRequestAction with status "2"; a "REJECT" reply notifies the
 * ErrorHandler and shows a success alert. Every reply returns through onResult, which also hides
 * the shared progress dialog.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvinix.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class RequestsAdapter extends RecyclerView.Adapter implements ResultCallback {

    public static final String TAG = "ayr";
    /**
     * The adapter passes itself as the callback to all three request helpers, so every reply lands
     * in onResult whichever helper sent it.
     */
    ResultCallback callback;
    ErrorHandler onSuccess;
    private final Context context;
    private List<RequestItem> items;
    private SessionStore session;
    private ProgressDialog progressDialog;
    private LayoutInflater inflater;
    private int counter = 0;
    /**
     * Set when an accept is confirmed, and read only when a "CRDR" reply arrives, which ties the
     * first request's reply back to the request id. It is never cleared, so it keeps the last
     * accepted id.
     */
    private String selectedId = null;
    /**
     * The filter's source: a list of the constructor's elements that filter itself never changes.
     */
    private List<RequestItem> allItems;
    private List<RequestItem> backupItems;

    /**
     * items is kept by reference, so filter clears and refills the caller's own list; allItems and
     * backupItems are separate lists built from the same elements.
     */
    public RequestsAdapter(Context context, List<RequestItem> items, ErrorHandler onSuccess) {
        this.context = context;
        this.items = items;
        this.callback = this;
        this.onSuccess = onSuccess;
        session = new SessionStore(this.context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allItems = new ArrayList<RequestItem>();
        allItems.addAll(items);
        backupItems = new ArrayList<RequestItem>();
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
     * Holders come only from createHolder, so the cast to RequestViewHolder holds.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((RequestViewHolder) holder, position);
    }

    public void bindItem(RequestViewHolder holder, final int position) {
        try {
            // Seven text fields are labelled and filled from the item at position. The time has
            // its own try, so a bad timestamp still leaves these fields set.
            if (items.size() > 0 && items != null) {
                holder.username.setText("User Name : " + items.get(position).getUserName());
                holder.name.setText("Name : " + items.get(position).getName());
                holder.mode.setText("Payment Mode : " + items.get(position).getPaymentMode());
                holder.amount.setText("Amount : " + items.get(position).getAmount());
                holder.type.setText("Type : " + items.get(position).getType());
                holder.bank.setText("Bank : " + items.get(position).getBank());
                holder.accountNumber.setText("Account No. : " + items.get(position).getAccountNumber());

                try {
                    // A time stored as the string "null" is printed literally. Other values must
                    // match "yyyy-MM-dd'T'HH:mm:ss" and are reprinted as short weekday, day, full
                    // month name, year and clock time in the default locale. A value that fails to
                    // parse is shown raw from the catch.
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

            }
        } catch (Exception ex) {
            Logger.log(TAG);
            Logger.logException(ex);
            ex.printStackTrace();
        }
    }

    public RequestsAdapter.RequestViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_request, parent, false);
        RequestsAdapter.RequestViewHolder holder = new RequestsAdapter.RequestViewHolder(view);
        return holder;
    }

    // Filter Class
    public void filter(String charText) {
        // Rebuilds items from allItems by comparing lowercased text in the default locale. Empty
        // text restores every item; otherwise an item is kept when its amount, account number,
        // type, bank, user name or name contains the text. The else-if chain adds each item at
        // most once: searching "12" keeps an item with amount "120" once, even if its account
        // number also contains "12".
        try {
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing comes before matching, so if a getter returns null and toLowerCase throws,
            // the loop stops with items only partly rebuilt, notifyDataSetChanged is skipped, and
            // the exception is only logged.
            items.clear();
            if (charText.length() == 0) {
                items.addAll(allItems);
            } else {
                for (RequestItem wp : allItems) {
                    if (wp.getAmount().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(wp);
                    }else if (wp.getAccountNumber().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(wp);
                    } else if (wp.getType().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(wp);
                    } else if (wp.getBank().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(wp);
                    } else if (wp.getUserName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(wp);
                    } else if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(wp);
                    }
                }
            }
            // A full refresh is used because items may have changed at any position.
            notifyDataSetChanged();
        } catch (Exception ex) {
            Logger.log(TAG);
            Logger.logException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * The progress dialog is hidden first for every reply. "CRDR" starts the status update using
     * selectedId, or "0" if none was set, with status "1", and shows errorMsg as a success.
     * "ACCEPT" notifies onSuccess if it is present and returns without an alert. "REJECT" notifies
     * onSuccess and shows a success alert. Every other value, including "FAILED" and "ERROR",
     * shows a warning.
     */
    @Override
    public void onResult(String apiResponse, String errorMsg) {
        try {
            hideProgress();
            SweetAlertDialog message;
            if (apiResponse.equals("CRDR")) {
                // sendStatusUpdate shows the progress dialog again, so it stays up alongside this
                // success alert until the next reply hides it.
                sendStatusUpdate(selectedId != null ? selectedId : "0", "1");//one for accept
                message = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE).setTitleText(context.getString(R.string.success)).setContentText(errorMsg);
            } else if (apiResponse.equals("ACCEPT")) {
                if (onSuccess != null) {
                    onSuccess.onUpdate(null, null, null);
                }
                // The return is required: no alert is built on this path, so message.show below
                // must not run.
                return;
            } else if (apiResponse.equals("REJECT")) {
                if (onSuccess != null) {
                    onSuccess.onUpdate(null, null, null);
                }
                message = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE).setTitleText(context.getString(R.string.success)).setContentText(errorMsg);
            } else if (apiResponse.equals("FAILED")) {
                message = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(context.getString(R.string.oops)).setContentText(errorMsg);
            } else if (apiResponse.equals("ERROR")) {
                message = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(context.getString(R.string.oops)).setContentText(errorMsg);
            } else {
                message = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(context.getString(R.string.oops)).setContentText(errorMsg);
            }
            message.show();
        } catch (Exception ex) {
            Logger.log(TAG);
            Logger.logException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * First step of an accept. Sends the token, user id, amount, payment mode id, payment info,
     * type, admin remark and format to ADD_BALANCE_URL through StatusResponseHandler. The caller
     * passes the row's user name as userId and the literal "Accept" as payment info. When offline,
     * only a warning alert appears.
     */
    private void submitTransfer(String userId, String amount, String accept, String paymentId, String type, String remark) {

        try {
            if (NetworkUtils.isConnected(context)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();

                Map<String, String> jsonParams = new HashMap<String, String>();
                jsonParams.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                jsonParams.put(AppConstants.KEY_USER_ID, userId);
                jsonParams.put(AppConstants.KEY_AMT_SHORT, amount);
                jsonParams.put(AppConstants.KEY_PAYMENT_MODE_ID, paymentId);
                jsonParams.put(AppConstants.KEY_PAYMENT_INFO, accept);
                jsonParams.put(AppConstants.KEY_TYPE, type);
                jsonParams.put(AppConstants.KEY_ADMIN_REMARK, remark);
                jsonParams.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                StatusResponseHandler.getInstance(context).sendRequest(callback, AppConstants.ADD_BALANCE_URL, jsonParams);

            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(context.getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception ex) {
            Logger.log(TAG);
            Logger.logException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Second step of an accept, called only from onResult after a "CRDR" reply. Posts the token,
     * request id, status and format to UPDATE_PAYMENT_REQUEST_STATUS_URL through
     * AcceptStatusRequest; the reject path posts to the same URL through RejectStatusRequest.
     */
    private void sendStatusUpdate(String id, String status) {
        try {
            if (NetworkUtils.isConnected(this.context)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();

                Map<String, String> jsonParams = new HashMap<String, String>();
                jsonParams.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                jsonParams.put(AppConstants.KEY_PAYMENT_REQUEST_ID, id);
                jsonParams.put(AppConstants.KEY_STATUS, status);
                jsonParams.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                AcceptStatusRequest.getInstance(this.context).sendRequest(callback, AppConstants.UPDATE_PAYMENT_REQUEST_STATUS_URL, jsonParams);

            } else {
                new SweetAlertDialog(this.context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(this.context.getString(R.string.oops))
                        .setContentText(this.context.getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception ex) {
            Logger.log(TAG);
            Logger.logException(ex);
            ex.printStackTrace();
        }
    }


    /**
     * Show and hide are both guarded by isShowing, so an extra call in either direction has no
     * effect.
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
     * Opens the remark layout in an untitled, non-cancelable dialog with a transparent window
     * background, so only its Cancel or Submit button closes it. Submit trims the typed remark and
     * sends it for the given request id with status "2"; Cancel sends nothing.
     */
    private void showRejectRemarkDialog(String id,String status) {

        try {

            final Dialog dialog = new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.remark);
            final EditText remarkInput = (EditText) dialog.findViewById(R.id.input_remark);
            Button cancel = (Button) dialog.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            Button btnSubmit = (Button) dialog.findViewById(R.id.btn_submit);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    submitRequestAction(id,"2",remarkInput.getText().toString().trim());
                }
            });
            dialog.show();
        } catch (Exception ex) {

            Logger.log(TAG);
            Logger.logException(ex);
            ex.printStackTrace();
        }
    }
    /**
     * Posts the token, request id, status, admin remark and format to the status-update URL
     * through RejectStatusRequest, and the reply reaches onResult. When offline, a warning alert
     * is shown instead, and the progress dialog is not shown.
     */
    private void submitRequestAction(String id, String status, String remark) {
        try {
            if (NetworkUtils.isConnected(context)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();

                Map<String, String> jsonParams = new HashMap<String, String>();
                jsonParams.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                jsonParams.put(AppConstants.KEY_PAYMENT_REQUEST_ID, id);
                jsonParams.put(AppConstants.KEY_STATUS, status);
                jsonParams.put(AppConstants.KEY_ADMIN_REMARK, remark);
                jsonParams.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                RejectStatusRequest.getInstance(context).sendRequest(callback, AppConstants.UPDATE_PAYMENT_REQUEST_STATUS_URL, jsonParams);

            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getString(R.string.oops))
                        .setContentText(context.getString(R.string.network_conn))
                        .show();
            }
        }catch (Exception ex) {

            Logger.log(TAG);
            Logger.logException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Builds the same remark dialog as the reject path. On Submit, the trimmed remark goes to
     * submitTransfer with id, which the caller fills with the row's user name, plus amount,
     * payment mode id and type, and "Accept" is sent as the payment info.
     */
    private void showAcceptRemarkDialog(String id, String amt, String paymentInfo, String userModeId, String userModeType) {
        try {

            final Dialog dialog = new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.remark);
            final EditText remarkInput = (EditText) dialog.findViewById(R.id.input_remark);
            Button cancel = (Button) dialog.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            Button btnSubmit = (Button) dialog.findViewById(R.id.btn_submit);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    submitTransfer(id, amt, "Accept",userModeId,userModeType,remarkInput.getText().toString().trim());
                }
            });
            dialog.show();
        } catch (Exception ex) {

            Logger.log(TAG);
            Logger.logException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Looks up its ten text views once and sends clicks on the accept and reject views to onClick;
     * both paths first ask for confirmation in a warning dialog.
     */
    public class RequestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView username, name, mode, amount, type, time, bank, accountNumber,acceptButton,rejectButton;


        public RequestViewHolder(View view) {
            super(view);
            username = (TextView) view.findViewById(R.id.username);
            name = (TextView) view.findViewById(R.id.name);
            amount = (TextView) view.findViewById(R.id.amt);
            mode = (TextView) view.findViewById(R.id.mode);
            type = (TextView) view.findViewById(R.id.type);
            time = (TextView) view.findViewById(R.id.time);
            bank = (TextView) view.findViewById(R.id.bank);
            accountNumber = (TextView) view.findViewById(R.id.accountnumber);
            acceptButton = (TextView) view.findViewById(R.id.accept);
            rejectButton = (TextView) view.findViewById(R.id.reject);


            view.findViewById(R.id.accept).setOnClickListener(this);
            view.findViewById(R.id.reject).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                SweetAlertDialog message;
                // Each case only builds its confirmation dialog; the shared message.show after the
                // switch displays it, and any other id returns before reaching it.
                switch (v.getId()) {
                    case R.id.accept:
                        message = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(context.getResources().getString(R.string.are))
                                .setContentText(context.getResources().getString(R.string.accept_my))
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
                                        // The item is read by adapter position when confirm is
                                        // tapped. Its id is saved for the later status update,
                                        // while its user name, amount, payment mode id and type
                                        // feed the transfer.
                                        selectedId = items.get(getAdapterPosition()).getId();
                                        showAcceptRemarkDialog(items.get(getAdapterPosition()).getUserName(), items.get(getAdapterPosition()).getAmount(), "Accept",items.get(getAdapterPosition()).getPaymentModeId(), items.get(getAdapterPosition()).getType());
                                    }
                                });
                        break;
                    case R.id.reject:
                        message = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(context.getResources().getString(R.string.are))
                                .setContentText(context.getResources().getString(R.string.reject_my))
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
                                        // Only the request id is carried forward; the remark
                                        // dialog adds the admin remark.
                                        showRejectRemarkDialog(items.get(getAdapterPosition()).getId(), "2");
                                    }
                                });
                        break;
                    default:
                        return;
                }
                message.show();
            }catch (Exception ex) {

                Logger.log(TAG);
                Logger.logException(ex);
                ex.printStackTrace();
            }
        }
    }
}
