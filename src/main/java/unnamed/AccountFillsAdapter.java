package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvinix.R;
import com.alvinix.activity.DMRAccountFillsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import cn.pedant.SweetAlert.SweetAlertDialog;

// Statement rows of DMRAccountFillsActivity / AccountFillsActivity; binding the last row of a full page loads the next one
public class AccountFillsAdapter extends RecyclerView.Adapter implements ResultCallback {
    public static final String TAG = "AccountFillsAdapter";

    private final Activity activity;
    private List<AccountFill> items, allItems;
    private ProgressDialog progressDialog;
    private SessionStore session;
    private String fromDate = "";
    private String toDate = "";

    /**
     * items is the caller's list and is changed in place by filter and onResult. allItems is a
     * private copy holding every loaded row, filtered or not.
     */
    public AccountFillsAdapter(Activity activity, List<AccountFill> items, String fromDate, String toDate) {
        this.activity = activity;
        this.items = items;
        this.fromDate = fromDate;
        this.toDate = toDate;
        session = new SessionStore(activity);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        this.allItems = new ArrayList<>();
        this.allItems.addAll(this.items);
    }

    private void fetchFills(String offset) {
        try {
            if (NetworkUtils.isConnected(activity)) {
                progressDialog.setMessage("Please wait loading...");
                // Shown at the bottom of the window so the rows stay visible during a page load.
                progressDialog.getWindow().setGravity(Gravity.BOTTOM);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put(AppConstants.KEY_FROM_DATE, fromDate);
                params.put(AppConstants.KEY_TO_DATE, toDate);
                params.put(AppConstants.KEY_OFFSET, offset);
                params.put(AppConstants.KEY_ROWS, AppConstants.PAGE_SIZE_FIFTY);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                // The activity must be a DMRAccountFillsActivity, since it supplies the statement
                // url. Any other type throws a ClassCastException here, which is logged, and no
                // page loads.
                AccountFillsFetcher.getInstance(activity).fetch(this, ((DMRAccountFillsActivity) activity).statementUrl(), params);
            } else {
                new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE).setTitleText(activity.getString(R.string.oops)).setContentText(activity.getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FillViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FillViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_accountfill, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            FillViewHolder viewHolder = (FillViewHolder) holder;
            AccountFill fill = items.get(position);
            viewHolder.summary.setText(fill.getSummary());
            viewHolder.credit.setText(AppConstants.RUPEE_PREFIX + fill.getCredit() + AppConstants.SUFFIX_CR);
            viewHolder.debit.setText(AppConstants.RUPEE_PREFIX + fill.getDebit() + AppConstants.SUFFIX_DR);
            viewHolder.balance.setText(AppConstants.RUPEE_PREFIX + fill.getBalance());
            try {
                // Parsed with the device's default time zone and shown as day-month-year, then a
                // 12-hour time with an AM/PM marker on a second line. Text that does not match the
                // pattern is shown unchanged.
                Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(fill.getTimestamp());
                viewHolder.time.setText(new SimpleDateFormat("dd-MM-yyyy\nhh:mm aa").format(date));
            } catch (Exception e) {
                viewHolder.time.setText(fill.getTimestamp());
            }

            // Binding the last row loads the next page
            if (position == getItemCount() - 1 && AppConstants.hasMorePages && getItemCount() >= 50
                    && items.size() == allItems.size()) {
                // The offset counts every loaded row, so after two pages of 50 the next request
                // starts at 100.
                fetchFills(Integer.toString(allItems.size()));
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Summary matching ignores case. Credit, debit, balance and id are matched as plain substrings
     * of the lowercased text. Empty text restores every row.
     */
    public void filter(String charText) {
        try {
            charText = charText.toLowerCase(Locale.getDefault());
            // This also clears the caller's list, since items is the same object.
            items.clear();
            for (AccountFill row : allItems) {
                if (charText.length() == 0 || row.getSummary().toLowerCase(Locale.getDefault()).contains(charText)
                        || row.getCredit().contains(charText) || row.getDebit().contains(charText)
                        || row.getBalance().contains(charText) || row.getId().contains(charText)) {
                    items.add(row);
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String callType, String msg) {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (callType.equals("PAYMENT")) {
                // A page goes into both lists, so the next offset and later filters include it.
                items.addAll(AppData.accountFills);
                allItems.addAll(AppData.accountFills);
                notifyDataSetChanged();
            } else if (callType.equals("ELSE")) {
                // hasMorePages is static and shared across screens, and nothing in this class sets
                // it back to true.
                AppConstants.hasMorePages = false;
            } else {
                new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE).setTitleText(activity.getString(R.string.oops)).setContentText(msg).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    public class FillViewHolder extends RecyclerView.ViewHolder {
        public TextView summary, credit, debit, balance, time;

        public FillViewHolder(View v) {
            super(v);
            summary = (TextView) v.findViewById(R.id.summary);
            credit = (TextView) v.findViewById(R.id.credit);
            debit = (TextView) v.findViewById(R.id.debit);
            balance = (TextView) v.findViewById(R.id.balance);
            time = (TextView) v.findViewById(R.id.time);
        }
    }
}
