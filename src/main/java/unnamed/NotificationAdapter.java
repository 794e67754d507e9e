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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Lists notifications and deletes one after confirmation. It is its own ResultCallback, so the
 * delete reply comes back to onResult here.
 */
public class NotificationAdapter extends RecyclerView.Adapter implements ResultCallback {
    public static final String TAG = NotificationAdapter.class.getSimpleName();
    private final Context context;
    private List<Message> items;
    private ProgressDialog progressDialog;
    ResultCallback callback;

    SessionStore session;

    ErrorHandler onSuccess;

    public NotificationAdapter(Context context, List<Message> items, ErrorHandler onSuccess) {
        this.context = context;
        this.items = items;
        this.callback = this;
        this.onSuccess = onSuccess;
        session = new SessionStore(this.context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_notification, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            NotificationViewHolder holder = (NotificationViewHolder) viewHolder;
            holder.message.setText(items.get(position).getMessage());
            try {
                // Timestamps are expected without a zone and are parsed in the device's default
                // time zone. A value that doesn't match is shown unchanged by the inner catch.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date date = formatter.parse(items.get(position).getTimestamp());
                // Day and month names follow the device's default locale.
                SimpleDateFormat newFormat = new SimpleDateFormat("EE dd MMMM yyyy HH:mm:ss");
                holder.time.setText(newFormat.format(date));
            } catch (Exception e) {
                holder.time.setText(items.get(position).getTimestamp());
            }
        } catch (Exception ex) {
            Logger.log(TAG);
            Logger.logException(ex);
            ex.printStackTrace();
        }
    }

    @Override
    public void onResult(String apiResponse, String errorMsg) {
        try {
            hideProgress();
            // Only "SUCCESS" calls onSuccess, and it passes all nulls. Any other code shows
            // errorMsg. A null apiResponse throws here and is only logged, so the dialog was
            // already hidden but no alert appears.
            if (apiResponse.equals("SUCCESS")) {
                onSuccess.onUpdate(null, null, null);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(context.getString(R.string.oops)).setContentText(errorMsg).show();
            }
        } catch (Exception ex) {
            Logger.log(TAG);
            Logger.logException(ex);
            ex.printStackTrace();
        }
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView message, time;

        public NotificationViewHolder(View view) {
            super(view);
            message = (TextView) view.findViewById(R.id.notification_message);
            time = (TextView) view.findViewById(R.id.notification_time);
            view.findViewById(R.id.notification_delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(context.getResources().getString(R.string.are))
                        .setContentText(context.getResources().getString(R.string.delete_notification))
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
                        // The position is read when the user confirms, not when the row was
                        // tapped. If the list changed in between, a different row's id may be
                        // used.
                        deleteNotification(items.get(getAdapterPosition()).getId());
                    }
                }).show();
            } catch (Exception ex) {
                Logger.log(TAG);
                Logger.logException(ex);
                ex.printStackTrace();
            }
        }
    }

    /**
     * items is not changed here. Removing the row is left to whatever onSuccess does after a
     * "SUCCESS" reply.
     */
    private void deleteNotification(String id) {
        try {
            if (NetworkUtils.isConnected(this.context)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                // The dialog can't be cancelled and stays up until onResult hides it. If no reply
                // arrives, it stays.
                showProgress();

                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put(AppConstants.KEY_ID, id);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                ResultStatusLoader.getInstance(this.context).send(callback, AppConstants.CLEAR_NOTIFICATIONS_URL, params);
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
     * The isShowing guards let showProgress and hideProgress be called repeatedly without
     * double-showing or dismissing a dialog that isn't shown.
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
