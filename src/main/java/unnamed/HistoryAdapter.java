/*
 * Shows a searchable list of past transfers in a RecyclerView, with a share button on each row.
 * The constructor keeps the caller's list as the displayed list and copies it into
 * allTransactions, which filterTransactions reads from when it refills the displayed list. Binding
 * colors each row's status and reformats its timestamp. The share handler builds a plain-text
 * summary of the row, converting the timestamp with formatDate, and hands it to the system share
 * chooser. The adapter registers itself as its own ResultCallback, which only closes the progress
 * dialog.
 */
package unnamed;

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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> implements ResultCallback {

    private final Context context;
    /**
     * This is the same list object the caller passed in, so filtering rewrites the caller's list
     * in place.
     */
    private List<TransactionItem> transactions;
    private List<TransactionItem> snapshot;
    // unfiltered copy used as the source for search filtering
    private List<TransactionItem> allTransactions;
    private LayoutInflater inflater;
    ResultCallback responseListener;
    private ProgressDialog progressDialog;
    private SessionStore session;
    ActionHandler primaryListener;
    ActionHandler secondaryListener;
    private String lastFilter = "";
    private String lastSearch = "";

    public static final String TAG = "bau";

    public HistoryAdapter(Context context, List<TransactionItem> transactionList, ActionHandler primary, ActionHandler secondary) {
        this.context = context;
        this.transactions = transactionList;
        this.responseListener = this;
        this.session = new SessionStore(this.context);
        this.primaryListener = primary;
        this.secondaryListener = secondary;
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setCancelable(false);
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allTransactions = new ArrayList<>();
        allTransactions.addAll(transactions);
        snapshot = new ArrayList<>();
        snapshot.addAll(transactions);
    }

    /**
     * Parses the pattern yyyy-MM-dd'T'HH:mm:ss and reformats it as day-month-year with 12-hour
     * time and an AM/PM marker. Any failure, such as the text "null" or a null input, returns the
     * input unchanged, so the share text always has some timestamp value.
     */
    private String formatDate(String inString) {
        String OutString = "";
        try {
            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = inputFormat.parse(inString);

            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
            OutString = outputFormat.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(TAG);
            Logger.log(ex);
            OutString = inString;
        }
        return OutString;
    }

    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        bindTransaction(holder, position);
    }

    /**
     * Fills one row. SUCCESS, PENDING and FAILED each get their own status text color, and any
     * other status gets a fallback color. The status text is always the raw value. The
     * transfer-type view is filled with the bank value as well.
     */
    public void bindTransaction(HistoryViewHolder transaction, int position) {
        try {
            if (transactions.size() > 0 && transactions != null) {
                transaction.bankName.setText(transactions.get(position).getBank());
                transaction.accountNumber.setText(transactions.get(position).getAccountNo());
                transaction.ifscCode.setText(transactions.get(position).getIfsc());
                transaction.transferType.setText(transactions.get(position).getBank());
                transaction.amount.setText(AppConstants.RUPEE_PREFIX + transactions.get(position).getAmount());
                transaction.transactionId.setText(transactions.get(position).getTranId());
                // This inner try keeps a bad status or timestamp from undoing the fields already
                // set above. Its catch still shows the raw timestamp.
                try {
                    if (transactions.get(position).getStatus().equals("SUCCESS")) {
                        transaction.status.setTextColor(Color.parseColor("#8BC34A"));
                        transaction.status.setText(transactions.get(position).getStatus());
                    } else if (transactions.get(position).getStatus().equals("PENDING")) {
                        transaction.status.setTextColor(Color.parseColor("#03A9F4"));
                        transaction.status.setText(transactions.get(position).getStatus());
                    } else if (transactions.get(position).getStatus().equals("FAILED")) {
                        transaction.status.setTextColor(Color.parseColor("#F44336"));
                        transaction.status.setText(transactions.get(position).getStatus());
                    } else {
                        transaction.status.setTextColor(Color.parseColor("#000000"));
                        transaction.status.setText(transactions.get(position).getStatus());
                    }
                    // The literal text "null" is shown as is rather than parsed. Other values use
                    // the same pattern pair as formatDate, and a parse failure falls to the inner
                    // catch, which shows the raw text.
                    if (!transactions.get(position).getTimestamp().equals("null")) {
                        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Date date = inputFormat.parse(transactions.get(position).getTimestamp());

                        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
                        transaction.timestamp.setText(outputFormat.format(date));
                    } else {
                        transaction.timestamp.setText(transactions.get(position).getTimestamp());
                    }
                    transaction.shareButton.setTag(position);
                } catch (Exception ex) {
                    transaction.timestamp.setText(transactions.get(position).getTimestamp());
                    ex.printStackTrace();
                    Logger.log(TAG);
                    Logger.log(ex);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(TAG);
            Logger.log(ex);
        }
    }

    /**
     * Rebuilds the displayed list from allTransactions. An empty search restores every row.
     * Otherwise a row stays when its status, bank, IFSC, account number, transaction id or amount
     * contains the search text, and the else-if chain adds each row once. For example, searching
     * "fail" keeps every FAILED row, because both sides are lowercased with the default locale.
     */
    public void filterTransactions(String search) {
        try {
            search = search.toLowerCase(Locale.getDefault());
            transactions.clear();
            if (search.length() == 0) {
                transactions.addAll(allTransactions);
            } else {
                for (TransactionItem trans : allTransactions) {
                    if (trans.getStatus().toLowerCase(Locale.getDefault()).contains(search)) {
                        transactions.add(trans);
                    } else if (trans.getBank().toLowerCase(Locale.getDefault()).contains(search)) {
                        transactions.add(trans);
                    } else if (trans.getIfsc().toLowerCase(Locale.getDefault()).contains(search)) {
                        transactions.add(trans);
                    } else if (trans.getAccountNo().toLowerCase(Locale.getDefault()).contains(search)) {
                        transactions.add(trans);
                    } else if (trans.getTranId().toLowerCase(Locale.getDefault()).contains(search)) {
                        transactions.add(trans);
                    } else if (trans.getAmount().toLowerCase(Locale.getDefault()).contains(search)) {
                        transactions.add(trans);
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
     * Only closes the progress dialog; it shows nothing for any code or message.
     */
    @Override
    public void onResult(String code, String message) {
        try {
            hideProgress();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(TAG);
            Logger.log(ex);
        }
    }

    /**
     * The second parameter is the view type, which is ignored, so every row uses the same layout.
     */
    public HistoryViewHolder inflateViewHolder(ViewGroup parent, int position) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_ipayhistory, parent, false);

        HistoryViewHolder vh = new HistoryViewHolder(view);
        return vh;
    }

    /**
     * Holds the row's views. Only the share image gets a click listener.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView bankName, accountNumber, ifscCode, amount, status, transactionId, transferType, timestamp;
        public ImageView shareButton;

        public HistoryViewHolder(View view) {
            super(view);
            bankName = (TextView) view.findViewById(R.id.bank);
            accountNumber = (TextView) view.findViewById(R.id.accountnumber);
            ifscCode = (TextView) view.findViewById(R.id.ifsc);
            amount = (TextView) view.findViewById(R.id.amt);
            status = (TextView) view.findViewById(R.id.status);
            transactionId = (TextView) view.findViewById(R.id.tranid);
            transferType = (TextView) view.findViewById(R.id.transfertype);
            timestamp = (TextView) view.findViewById(R.id.timestamp);
            shareButton = (ImageView) view.findViewById(R.id.share);
            view.findViewById(R.id.share).setOnClickListener(this);
        }

        /**
         * Only the share case does any work. The row is read through getAdapterPosition when
         * tapped, so the filtered position is used. Each line of the text pairs a label constant
         * with a field, and the amount gets the same rupee prefix as in the list. Any failure
         * while building or launching the share shows a short toast in the middle of the screen.
         */
        @Override
        public void onClick(View view) {
            try {
                switch (view.getId()) {
                    case R.id.share:
                        try {
                            String shareBody = AppConstants.LABEL_BANK_NAME
                                    + transactions.get(getAdapterPosition()).getBank() + "\n"
                                    + AppConstants.LABEL_BANK_ACCOUNT_NUMBER
                                    + transactions.get(getAdapterPosition()).getAccountNo() + "\n"
                                    + AppConstants.LABEL_BANK_IFSC
                                    + transactions.get(getAdapterPosition()).getIfsc() + "\n"
                                    + AppConstants.LABEL_STATUS
                                    + transactions.get(getAdapterPosition()).getStatus() + "\n"
                                    + AppConstants.LABEL_AMOUNT
                                    + AppConstants.RUPEE_PREFIX
                                    + transactions.get(getAdapterPosition()).getAmount() + "\n"
                                    + AppConstants.LABEL_TRANS_ID
                                    + transactions.get(getAdapterPosition()).getTranId() + "\n"
                                    + AppConstants.LABEL_TIMESTAMP
                                    + formatDate(transactions.get(getAdapterPosition()).getTimestamp()) + "\n";

                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                            // createChooser lets the user pick the receiving app on each share.
                            context.startActivity(Intent.createChooser(sendIntent, "Share via"));
                        } catch (Exception ex) {
                            Toast toast = Toast.makeText(context, context.getResources().getString(R.string.something_try), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            ex.printStackTrace();
                            Logger.log(TAG);
                            Logger.log(ex);
                        }
                        break;
                    default:
                        return;
                }
            } catch (Exception ex) {
                Logger.log(TAG);
                Logger.log(ex);
                ex.printStackTrace();
            }
        }
    }

}
