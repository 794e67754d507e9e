/*
 * Binds UserRecord rows to the list_user layout and filters them in place. The adapter keeps the
 * caller's list as items and a copy of its starting contents as allItems. Each filter call
 * rebuilds items from allItems. A row click sends the username at that position to
 * CreditandDebitActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvinix.R;
import com.alvinix.activity.CreditandDebitActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// The downline users of a role; a row opens the credit/debit screen for that user
public class UserListAdapter extends RecyclerView.Adapter {

    private static final String TAG = "ula";
    private final Activity activity;
    private List<UserRecord> items;
    private List<UserRecord> allItems;

    public UserListAdapter(Activity activity, List<UserRecord> items, Object unused) {
        this.activity = activity;
        // items is the caller's own list, so filter clears and refills that list too.
        this.items = items;
        // The copy is taken once here, so users added to the caller's list later are not searched
        // by filter.
        this.allItems = new ArrayList<UserRecord>();
        this.allItems.addAll(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_user, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            UserViewHolder row = (UserViewHolder) holder;
            row.name.setText(items.get(position).getName());
            row.username.setText(items.get(position).getUsername());
            // The balance is shown as RUPEE_PREFIX followed by the stored string, with no number
            // formatting.
            row.balance.setText(AppConstants.RUPEE_PREFIX + items.get(position).getBalance());
        } catch (Exception ex) {
            Logger.log(TAG);
            Logger.logException(ex);
            ex.printStackTrace();
        }
    }

    public void filter(String charText) {
        try {
            // Matching is a case-insensitive substring test on name or username in the default
            // locale. For example, "ra" matches "Ravi" and "Tara". Empty text matches every user
            // and so restores the full list.
            charText = charText.toLowerCase(Locale.getDefault());
            this.items.clear();
            for (UserRecord user : allItems) {
                // A null name or username throws out of the loop. The exception is logged, items
                // keeps only the matches found so far, and notifyDataSetChanged is skipped.
                if (user.getName().toLowerCase(Locale.getDefault()).contains(charText)
                        || user.getUsername().toLowerCase(Locale.getDefault()).contains(charText)) {
                    items.add(user);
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
     * The holder is an inner, non-static class so that onClick can read the adapter's activity and
     * items.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView name, username, balance;

        public UserViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.list_name);
            username = (TextView) view.findViewById(R.id.list_username);
            balance = (TextView) view.findViewById(R.id.list_balance);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, CreditandDebitActivity.class);
            // The position is read at click time, so the username comes from the row's current
            // place in the filtered items.
            intent.putExtra(AppConstants.KEY_USERNAME, items.get(getAdapterPosition()).getUsername());
            activity.startActivity(intent);
        }
    }
}
