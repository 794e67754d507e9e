/*
 * Shows the user's transaction history in a RecyclerView, with a status-coloured amount, sharing,
 * complaint or refund requests, filtering on the device and paged loading. The adapter keeps the
 * shown list items and the loaded list allItems. Binding the last unfiltered row calls
 * fetchHistory, and the refund button can call requestRefund after the user confirms. Both
 * requests report back to onResult on this adapter, which appends pages, shows results or clears
 * the shared static AppConstants.hasMorePages flag that controls paging.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alvinix.R;
import com.alvinix.activity.DMRHistoryActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class HistoryListAdapter extends RecyclerView.Adapter implements ResultCallback
{
	public static final String TAG = "ayo";

	private final Context context;
	/**
	 * items is the caller's list and is displayed and changed in place by filter and onResult.
	 * allItems starts as a copy and gathers every loaded row.
	 */
	private List<HistoryItem> items, allItems, snapshotItems;
	private LayoutInflater inflater;
	ResultCallback responseListener;
	ItemCallback itemCallback;
	private ProgressDialog progressDialog;
	private SessionStore session;
    private int count = 0;

	private String startDate = "";
	private String endDate = "";
	private String userKey = "";
	/**
	 * The status filter is sent with every page request; fetchHistory turns "ALL" into an empty
	 * value.
	 */
	private String status = "";

	public HistoryListAdapter(Context context, List<HistoryItem> items, ItemCallback itemCallback, String sDate, String eDate, String userKey, String status)
	{
		this.context = context;
		this.items = items;
		this.itemCallback = itemCallback;
		this.responseListener = this;
		this.startDate = sDate;
		this.endDate = eDate;
		this.userKey = userKey;
		this.status = status;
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
	 * Requests one page of history only when the device is connected. Otherwise it shows a warning
	 * dialog and sends nothing. The progress dialog stays up until onResult hides it.
	 */
	private void fetchHistory(String offset, String pageSize, String startDate, String endDate, String userKey, String status)
	{
        try
        {
            if(NetworkUtils.isConnected(context))
            {
                progressDialog.setMessage("Please wait loading...");
                progressDialog.getWindow().setGravity(Gravity.BOTTOM);
                showProgress();

                // "ALL" is sent as an empty status
                if(status.equals("ALL"))
                    status = "";

                // Only the local status parameter was replaced above; the field keeps "ALL" for
                // later pages.
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put(AppConstants.KEY_OFFSET, offset);
                params.put(AppConstants.KEY_ROWS, pageSize);
                params.put(AppConstants.KEY_FROM_DATE, startDate);
                params.put(AppConstants.KEY_TO_DATE, endDate);
                params.put(AppConstants.KEY_MN, userKey);
                params.put(AppConstants.KEY_STATUS, status);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                // The URL depends on the hosting context: a DMRHistoryActivity gets the DMR
                // transactions URL and any other context gets the general one. userKey is sent
                // under the mobile-number key.
                HistoryListHandler.getInstance(context).sendRequest(responseListener, context instanceof DMRHistoryActivity ? AppConstants.TRANSACTIONS_DMR_URL : AppConstants.TRANSACTIONS_URL, params);
            }
            else
            {
                SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText(context.getString(R.string.oops)).setContentText(context.getString(R.string.network_conn)).show();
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
	 * Sends a complaint using the given transaction ID as the request ID. The reply reaches
	 * onResult as "COMP" on success, or as an error type.
	 */
	private void requestRefund(String txnId)
	{
        try
        {
            if(NetworkUtils.isConnected(context))
            {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put(AppConstants.KEY_REQUEST_ID, txnId);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                CompletionStatusLoader.getInstance(context).send(responseListener, AppConstants.COMPLAINT_URL, params);
            }
            else
            {
                SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText(context.getString(R.string.oops)).setContentText(context.getString(R.string.network_conn)).show();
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
	 * Turns a T-separated server timestamp into the day-first 12-hour form without seconds, for
	 * example 14:05:00 becomes 02:05 PM. If parsing fails, the input is returned unchanged.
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
            Logger.log(TAG);
            Logger.logException(e);
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * Checks isShowing so that repeated calls never show the dialog twice.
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

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	@Override
	public HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
	{
		return inflateHolder(viewGroup, i);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int i)
	{
		bindItem((HistoryViewHolder) holder, i);
	}

	/**
	 * Holds the views of one history row; both the share and refund views send clicks to onClick.
	 */
	public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public TextView deduction, transStatus, amount, time, summary, shareButton, refundButton;

		public HistoryViewHolder(View v)
		{
			super(v);

			deduction = (TextView) v.findViewById(R.id.deduction);
			transStatus = (TextView) v.findViewById(R.id.trans_status);
			amount = (TextView) v.findViewById(R.id.amount);
			summary = (TextView) v.findViewById(R.id.summary);
			time = (TextView) v.findViewById(R.id.time);
			shareButton = (TextView) v.findViewById(R.id.share);
			refundButton = (TextView) v.findViewById(R.id.request_refund);

			v.findViewById(R.id.share).setOnClickListener(this);
			v.findViewById(R.id.request_refund).setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
            try
            {
                switch(v.getId())
                {
                    case R.id.request_refund:
                        // The transaction ID is read at click time from the holder's current
                        // adapter position.
                        String txnId = items.get(getAdapterPosition()).getTransactionId();

                        SweetAlertDialog dialog = null;

                        // A complaint is offered only when the refund action is exactly "Complain"
                        // and the transaction ID is non-empty. A missing ID shows the req_not
                        // warning, and any other action shows the sorry warning.
                        if(items.get(getAdapterPosition()).getRefundAction().equals("Complain"))
                        {
                            if((txnId != null) && (txnId.length() > 0))
                            {
                                dialog = new SweetAlertDialog(context,  SweetAlertDialog.WARNING_TYPE);
                                dialog.setTitleText(context.getResources().getString(R.string.are));
                                dialog.setContentText(context.getResources().getString(R.string.refund));
                                dialog.setCancelText(context.getResources().getString(R.string.no));
                                dialog.setConfirmText(context.getResources().getString(R.string.yes));
                                dialog.showCancelButton(true);

                                dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                                {
                                    @Override
                                    public void onClick(SweetAlertDialog dialog)
                                    {
                                        dialog.dismiss();
                                    }
                                });

                                // Confirming dismisses the dialog before sending the request, so
                                // the progress dialog from requestRefund is not hidden behind it.
                                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                                {
                                    @Override
                                    public void onClick(SweetAlertDialog dialog)
                                    {
                                        dialog.dismiss();
                                        requestRefund(txnId);
                                    }
                                });
                            }
                            else
                            {
                                dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                                dialog.setTitleText(context.getResources().getString(R.string.oops)).setContentText(context.getResources().getString(R.string.req_not));
                            }
                        }
                        else
                        {
                            dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                            dialog.setTitleText(context.getResources().getString(R.string.oops)).setContentText(context.getResources().getString(R.string.sorry));
                        }

                        // Every branch above assigns dialog, so exactly one dialog is shown per
                        // refund click.
                        dialog.show();
                        break;
                    case R.id.share:
                        try
                        {
                            // The shared text combines the signed-in user's name and ID from the
                            // session with the row's date, summary, amounts, status and
                            // transaction ID.
                            String shareBody = "Name : " + session.getFirstName() + " " + session.getLastName() + "\nUser ID : " + session.getUserId() +
                                    "\nDate Time : " + formatDate(items.get(getAdapterPosition()).getDateTime()) + "\nSummary : " + items.get(getAdapterPosition()).getSummary() +
                                    "\nDeduction Amount : " + AppConstants.RUPEE_PREFIX + items.get(getAdapterPosition()).getDeduction() + "\nBalance : " + AppConstants.RUPEE_PREFIX + items.get(getAdapterPosition()).getBalance() +
                                    "\nTransaction Status : " + items.get(getAdapterPosition()).getStatus() + "\nTransaction ID : " + items.get(getAdapterPosition()).getTransactionId() + "\n";

                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                            context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                        }
                        catch(Exception e)
                        {
                            // If building the text or starting the chooser fails, a centred toast
                            // is shown instead.
                            e.printStackTrace();

                            Toast toast = Toast.makeText(context, context.getResources().getString(R.string.something_try), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                        break;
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

	public HistoryViewHolder inflateHolder(ViewGroup viewGroup, int viewType)
	{
		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_history, viewGroup, false);
		return new HistoryViewHolder(itemView);
	}

	/**
	 * Fills one row and, if it is the last row, may request the next page. All exceptions are
	 * logged and swallowed.
	 */
	public void bindItem(HistoryViewHolder viewHolder, int position)
	{
		try
        {
			if(items.size() > 0 && items != null)
			{
				// The sign of the deduction chooses the style: "-25.00" shows in red with the
				// debit suffix, while "0" or "25.00" shows in green with the credit suffix. A
				// non-numeric value throws into the outer catch and leaves the row unfilled.
				if(Double.parseDouble(items.get(position).getDeduction()) < 0.00)
				{
					viewHolder.deduction.setText(AppConstants.RUPEE_PREFIX + items.get(position).getDeduction() + AppConstants.SUFFIX_DR);
					viewHolder.deduction.setTextColor(Color.parseColor("#FFFF0000"));
				}
				else
				{
					viewHolder.deduction.setText(AppConstants.RUPEE_PREFIX + items.get(position).getDeduction() + AppConstants.SUFFIX_CR);
					viewHolder.deduction.setTextColor(Color.parseColor("#32C24D"));
				}

				viewHolder.amount.setText(AppConstants.RUPEE_PREFIX + items.get(position).getBalance());
				viewHolder.transStatus.setText(items.get(position).getStatus());
				viewHolder.summary.setText(items.get(position).getSummary());

				try
                {
					// Only a literal "null" is shown as it is. An empty string fails to parse and
					// falls back to raw text in the catch below. Unlike the downline list, the
					// time here omits seconds.
					if(items.get(position).getDateTime().equals("null"))
						viewHolder.time.setText(items.get(position).getDateTime());
					else
					{
						Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(items.get(position).getDateTime());
						SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy\nhh:mm aa");
						viewHolder.time.setText(formatter.format(date));
					}
				}
                catch(Exception e)
                {
					viewHolder.time.setText(items.get(position).getDateTime());
                    Logger.log(TAG);
                    Logger.logException(e);
					e.printStackTrace();
				}

				// SUCCESS and PENDING rows show the refund action as button text. Other statuses
				// make the button INVISIBLE, which still keeps its space in the layout.
				if(items.get(position).getStatus().equals("SUCCESS"))
				{
					viewHolder.refundButton.setText(items.get(position).getRefundAction());
					viewHolder.refundButton.setVisibility(View.VISIBLE);
				}
                else if(items.get(position).getStatus().equals("PENDING"))
				{
					viewHolder.refundButton.setText(items.get(position).getRefundAction());
					viewHolder.refundButton.setVisibility(View.VISIBLE);
				}
                else
                {
                    viewHolder.refundButton.setText(items.get(position).getRefundAction());
                    viewHolder.refundButton.setVisibility(View.INVISIBLE);
                }
				// The tags record the bound position, while click handling in the holder reads
				// getAdapterPosition instead.
				viewHolder.shareButton.setTag(Integer.valueOf(position));
				viewHolder.refundButton.setTag(Integer.valueOf(position));
			}

			// Binding the last row loads the next page
			if(position == (getItemCount() - 1))
			{
                // The offset is the shown count. The request below runs only when no filter
                // narrows the list, which makes it equal to the loaded count. For example, with 50
                // unfiltered rows, binding position 49 requests offset "50".
                String pageSize = Integer.toString(getItemCount());

                if(AppConstants.hasMorePages)
                {
                    if(getItemCount() >= 50 && items.size() == allItems.size())
                        fetchHistory(pageSize, AppConstants.PAGE_SIZE_FIFTY, startDate, endDate, userKey, status);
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
	 * Keeps the rows of allItems in which balance, status, deduction or transaction ID contains
	 * the query, ignoring case, and adds each row at most once. The query is not stored, so later
	 * pages are appended without being filtered.
	 */
	public void filter(String charText)
	{
        try
        {
            charText = charText.toLowerCase(Locale.getDefault());
            items.clear();

            if(charText.length() == 0)
            {
                items.addAll(allItems);
            }
            else
            {
                for(HistoryItem row : allItems)
                {
                    if(row.getBalance().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        items.add(row);
                    }
                    else if(row.getStatus().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        items.add(row);
                    }
                    else if(row.getDeduction().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        items.add(row);
                    }
                    else if(row.getTransactionId().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        items.add(row);
                    }
                }
            }
            notifyDataSetChanged();
        }
        catch(Exception e)
        {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
	}

	@Override
	public void onResult(String callType, String msg)
	{
        try
		{
            hideProgress();
            SweetAlertDialog dialog = null;
            String str = callType;

            // A "HISTORY" page is appended to both lists directly, but only when it has at least
            // AppConstants.pageIndex rows. A smaller page is ignored and the paging flag stays as
            // it was.
            if(str.equals("HISTORY"))
            {
                if(AppData.historyList.size() >= AppConstants.pageIndex)
                {
                    items.addAll(AppData.historyList);
                    allItems.addAll(AppData.historyList);
                    AppConstants.hasMorePages = true;
                    notifyDataSetChanged();
                }
            }
            else if(str.equals("ELSE"))
            {
                // "ELSE" clears the shared flag, so binding the last row no longer requests pages.
                AppConstants.hasMorePages = false;
            }
            else if(str.equals("COMP"))
            {
                // "COMP" shows the server message as a success and notifies itemCallback, if one
                // is set, with a new empty HistoryItem.
                dialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
                dialog.setTitleText(context.getString(R.string.success)).setContentText(msg).show();
                if(itemCallback != null)
                {
                    itemCallback.onItemUpdated(new HistoryItem());
                }
            }
            else if(str.equals("ERROR"))
            {
                dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText(context.getString(R.string.oops)).setContentText(msg).show();
            }
            else
            {
                dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText(context.getString(R.string.oops)).setContentText(context.getString(R.string.server)).show();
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
