/*
 * Shows downline transaction rows in a RecyclerView, with sharing, text filtering on the device
 * and paged loading from the server. The adapter keeps the shown list items and a growing master
 * list allItems, and filter rebuilds the first from the second. Binding the last row calls
 * fetchList, which posts a request with this adapter as the listener. onResult then appends the
 * page held in AppData.downlineTransactions to allItems and reapplies the saved filter text. The
 * static AppConstants.hasMorePages flag, set in onResult, decides whether further pages are
 * requested.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.alvinix.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class DownListAdapter extends RecyclerView.Adapter implements ResultCallback
{
	public static final String TAG = "ayn";

	private final Context context;
	/**
	 * items is the caller's own list and is the one displayed, so filter changes the caller's list
	 * in place when it clears and refills it. allItems starts as a copy and collects every row
	 * loaded so far; it is the source that filter reads from.
	 */
	private List<DownItem> items, allItems, snapshotItems;
    private SessionStore session;
	private ProgressDialog progressDialog;
	private LayoutInflater inflater;
	/**
	 * Set to this adapter in the constructor, so replies to requests sent from here arrive in
	 * onResult.
	 */
	ResultCallback responseListener;
	ItemCallback itemCallback;
    private int count = 0;

	/**
	 * fromDate, toDate and userKey are sent unchanged with every page request. filterText holds
	 * the last lowercased query so that onResult can reapply it after a page arrives.
	 */
	private String fromDate = "";
	private String toDate = "";
	private String userKey = "";
	private String filterText = "";

	public DownListAdapter(Context context, List<DownItem> items, ItemCallback itemCallback, String sDate, String eDate, String userKey)
	{
		this.context = context;
		this.items = items;
		this.itemCallback = itemCallback;
		this.responseListener = this;
		this.fromDate = sDate;
		this.toDate = eDate;
		this.userKey = userKey;
        session = new SessionStore(this.context);
		progressDialog = new ProgressDialog(this.context);
		progressDialog.setCancelable(false);
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.allItems = new ArrayList<>();
		this.allItems.addAll(this.items);
		this.snapshotItems = new ArrayList<>();
		this.snapshotItems.addAll(this.items);
	}

	/**
	 * Sends one page request only when the device is connected. Otherwise it shows a warning
	 * dialog, sends nothing and shows no progress dialog. On success the progress dialog stays up
	 * until onResult hides it. Any exception is reported to crash logging and is not rethrown.
	 */
	private void fetchList(String offset, String pageSize, String startDate, String endDate, String userKey)
	{
        try
        {
            if(NetworkUtils.isConnected(context))
            {
                progressDialog.setMessage("Please wait loading...");
                progressDialog.getWindow().setGravity(Gravity.BOTTOM);
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put(AppConstants.KEY_OFFSET, offset);
                params.put(AppConstants.KEY_ROWS, pageSize);
                params.put(AppConstants.KEY_FROM_DATE, startDate);
                params.put(AppConstants.KEY_TO_DATE, endDate);
                params.put(AppConstants.KEY_USERNAME, userKey);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                TransactionListHandler.getInstance(context).sendRequest(responseListener, AppConstants.DOWNLINE_TRANSACTIONS_URL, params);
            }
            else
            {
                SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText(context.getString(R.string.oops)).setContentText(context.getString(R.string.network_conn)).show();
            }
        }
        catch(Exception e)
        {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
	}

	/**
	 * Turns a server timestamp such as 14:05:00 in the T-separated pattern into the day-first
	 * 12-hour form, showing it as 02:05 PM. If parsing fails, the input string is returned
	 * unchanged, so values such as "null" pass straight through.
	 */
	private String formatDate(String str)
	{
		try
        {
			SimpleDateFormat srcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date d = srcFormat.parse(str);

			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
			str = dateFormat.format(d);
		}
        catch (Exception e)
        {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * showProgress and hideProgress both check isShowing first, so repeated calls never show the
	 * dialog twice or dismiss one that is hidden.
	 */
	private void showProgress()
	{
		if(!progressDialog.isShowing())
			progressDialog.show();
	}

	private void hideProgress()
	{
		if(progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Counts the filtered list rather than allItems, so every position RecyclerView passes in
	 * indexes into items.
	 */
	@Override
	public int getItemCount()
	{
		return items.size();
	}

	@Override
	public DownViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
	{
		return inflateHolder(viewGroup, i);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int i)
	{
		bindItem((DownViewHolder) holder, i);
	}

	/**
	 * Holds the views of one row; only the share view gets a click listener.
	 */
	public class DownViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public ImageView icon;
		public TextView userName, amount, charged, provider, mobileNumber, status, reqId, txnId, opTxnId, time, shareButton;

		public DownViewHolder(View v)
		{
			super(v);

			userName = (TextView) v.findViewById(R.id.list_username);
			provider = (TextView) v.findViewById(R.id.list_provider);
			icon = (ImageView) v.findViewById(R.id.icon);
			mobileNumber = (TextView) v.findViewById(R.id.list_mn);
			charged = (TextView) v.findViewById(R.id.list_charged);
			opTxnId = (TextView) v.findViewById(R.id.list_optrans);
			txnId = (TextView) v.findViewById(R.id.list_transid);
			reqId = (TextView) v.findViewById(R.id.list_reqid);
			time = (TextView) v.findViewById(R.id.list_time);
			status = (TextView) v.findViewById(R.id.list_status);
			amount = (TextView) v.findViewById(R.id.list_amt);
			shareButton = (TextView) v.findViewById(R.id.share);

			v.findViewById(R.id.share).setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
            try
            {
                if(v.getId() == R.id.share)
                {
                    try
                    {
                        // The row is read at the holder's current adapter position when the click
                        // happens, so the text matches whatever row now sits there after filtering
                        // or paging. Amounts get the rupee prefix and the timestamp goes through
                        // formatDate.
                        String shareBody = "Name ( ID ) : " + items.get(getAdapterPosition()).getName() + "\nProvider ( Type ) : " + items.get(getAdapterPosition()).getProvider() + " ( " + items.get(getAdapterPosition()).getType() + " ) " +
                                "\nNumber : " + items.get(getAdapterPosition()).getNumber() + "\nStatus : " + items.get(getAdapterPosition()).getStatus() + "\nAmount : " + AppConstants.RUPEE_PREFIX + items.get(getAdapterPosition()).getAmount() +
                                "\nAmount Charged : " + AppConstants.RUPEE_PREFIX + items.get(getAdapterPosition()).getChargedAmount() + "\nOP Txn ID : " + items.get(getAdapterPosition()).getOpTxnId() + "\nTxn ID : " + items.get(getAdapterPosition()).getTxnId() +
                                "\nReq ID : " + items.get(getAdapterPosition()).getReqId() + "\nTimestamp : " + formatDate(items.get(getAdapterPosition()).getTimestamp()) + "\n";

                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                    }
                    catch(Exception e)
                    {
                        // If building the text or starting the chooser fails, a centred toast is
                        // shown instead of the error propagating.
                        e.printStackTrace();

                        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.something_try), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
            catch(Exception e)
            {
                Logger.log(TAG);
                Logger.logException(e);
                e.printStackTrace();
            }
		}
	}

	public DownViewHolder inflateHolder(ViewGroup viewGroup, int viewType)
	{
		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_down, viewGroup, false);
		return new DownViewHolder(itemView);
	}

	/**
	 * Fills one row from items and then, if this is the last row, may request the next page. Any
	 * exception is logged and swallowed, so one bad row does not stop the list from drawing.
	 */
	public void bindItem(DownViewHolder viewHolder, int position)
	{
		try
        {
			if(items.size() > 0 && items != null)
			{
				viewHolder.userName.setText(items.get(position).getName());
				viewHolder.provider.setText(items.get(position).getProvider() + " ( " + items.get(position).getType() + " ) ");
				viewHolder.mobileNumber.setText(items.get(position).getNumber());
				// Double.valueOf parses the string amount and prints it back as a double, so "100"
				// shows as "100.0". A non-numeric amount throws into the outer catch, which leaves
				// the rest of this row unset and skips the paging check below.
				viewHolder.charged.setText(AppConstants.RUPEE_PREFIX + Double.valueOf(items.get(position).getChargedAmount()).toString());
				viewHolder.status.setText(items.get(position).getStatus());

				// An empty ID hides its line with GONE, so the line takes no space in the row.
				if(items.get(position).getOpTxnId().length() > 0)
				{
					viewHolder.opTxnId.setVisibility(View.VISIBLE);
					viewHolder.opTxnId.setText(items.get(position).getOpTxnId() + " ( OP Txn. ID )");
				}else
					viewHolder.opTxnId.setVisibility(View.GONE);

				if(items.get(position).getTxnId().length() > 0)
				{
					viewHolder.txnId.setVisibility(View.VISIBLE);
					viewHolder.txnId.setText(items.get(position).getTxnId() + " ( Txn. ID )");
				}else
					viewHolder.txnId.setVisibility(View.GONE);

				if(items.get(position).getReqId().length() > 0)
				{
					viewHolder.reqId.setVisibility(View.VISIBLE);
					viewHolder.reqId.setText(items.get(position).getReqId() + " ( Req. ID )");
				}else
					viewHolder.reqId.setVisibility(View.GONE);

				viewHolder.amount.setText(AppConstants.RUPEE_PREFIX + Double.valueOf(items.get(position).getAmount()).toString());

				try
                {
                    // The icon URL is built from the site URL, the session's image path, the
                    // provider name and the PNG extension.
                    ImageLoader.load(viewHolder.icon, AppConstants.SITE_URL + session.getImagePath() + items.get(position).getProvider() + AppConstants.PNG_EXTENSION, null);

					// A literal "null" or an empty timestamp is shown as it is; anything else is
					// parsed and shown with the date and time on two lines, including seconds.
					if(items.get(position).getTimestamp().equals("null") || items.get(position).getTimestamp().equals(""))
						viewHolder.time.setText(items.get(position).getTimestamp());
					else
					{
						Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(items.get(position).getTimestamp());
						SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy\nhh:mm:ss aa");
						viewHolder.time.setText(formatter.format(date));
					}
				}
                catch(Exception e)
                {
					// If parsing fails, the raw timestamp is shown instead.
					viewHolder.time.setText(items.get(position).getTimestamp());
                    FirebaseCrash.log(TAG);
                    FirebaseCrash.report(e);
					e.printStackTrace();
				}
			}

			// Binding the last row loads the next page
			if(position == (getItemCount() - 1))
			{
                // The offset is the count of all loaded rows, not the filtered count, so the next
                // page continues after the last fetched row even while a filter is active. For
                // example, with 50 rows loaded, binding position 49 requests offset "50" with
                // PAGE_SIZE_FIFTY rows.
                String pageSize = Integer.toString(allItems.size());

                if(AppConstants.hasMorePages)
                {
                    // If fewer than 50 rows are shown, no further page is requested.
                    if(getItemCount() >= 50)
                        fetchList(pageSize, AppConstants.PAGE_SIZE_FIFTY, fromDate, toDate, userKey);
                }
			}
		}
        catch(Exception e)
        {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
		}
	}

	/**
	 * Keeps the rows of allItems in which any of seven fields contains the query as a substring,
	 * ignoring case. The else-if chain adds each row at most once and keeps the order of allItems.
	 * An empty query restores every row.
	 */
	public void filter(String charText)
	{
        try
        {
            charText = charText.toLowerCase(Locale.getDefault());
            filterText = charText;
            items.clear();

            if(charText.length() == 0)
            {
                items.addAll(allItems);
            }
            else
            {
                for(DownItem row : allItems)
                {
                    if(row.getName().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        items.add(row);
                    }
                    else if(row.getStatus().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        items.add(row);
                    }
                    else if(row.getChargedAmount().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        items.add(row);
                    }
                    else if(row.getTxnId().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        items.add(row);
                    }
                    else if(row.getOpTxnId().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        items.add(row);
                    }
                    else if(row.getReqId().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        items.add(row);
                    }
                    else if(row.getNumber().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        items.add(row);
                    }
                }
            }
            notifyDataSetChanged();
        }
        catch(Exception e)
        {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
	}

	/**
	 * The progress dialog is hidden before the call type is checked, so it closes whatever the
	 * reply is.
	 */
	@Override
	public void onResult(String callType, String msg)
	{
        try
		{
            hideProgress();
            String str = callType;

            if(str.equals("DOWN"))
            {
                // A "DOWN" reply is used only when the page has at least AppConstants.pageIndex
                // rows. A smaller page is dropped and hasMorePages stays as it was.
                if(AppData.downlineTransactions.size() >= AppConstants.pageIndex)
                {
                    allItems.addAll(AppData.downlineTransactions);
                    // Re-filtering rebuilds items from the grown allItems with the saved query, so
                    // new rows appear only if they match it.
                    filter(filterText);
                    AppConstants.hasMorePages = true;
                    notifyDataSetChanged();
                }
            }
            else if(str.equals("ELSE"))
            {
                // "ELSE" clears the shared static flag, which stops further page requests from
                // bindItem.
                AppConstants.hasMorePages = false;
            }
            else if(str.equals("ERROR"))
            {
                SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText(context.getString(R.string.oops)).setContentText(msg).show();
            }
            else
            {
                SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText(context.getString(R.string.oops)).setContentText(context.getString(R.string.server)).show();
            }
		}
        catch(Exception e)
        {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
	}
}
