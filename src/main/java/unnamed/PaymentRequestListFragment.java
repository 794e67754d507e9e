/*
 * Lists the user's earlier payment requests in a RecyclerView backed by AppData.payments. The list
 * loads from the server when the view is created, on a swipe-to-refresh and whenever onUpdate is
 * called. onCreate registers this fragment as AppConstants.errorHandler, which lets the payment
 * request form start a reload after a PAY reply. onResult stops the refresh spinner and attaches a
 * fresh adapter for REQ or ELSE; ERROR and unknown codes show a warning dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alvinix.R;

import java.util.HashMap;
import java.util.Map;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class PaymentRequestListFragment extends BaseFragment implements ErrorHandler, ResultCallback{

	public static final String TAG = "bao";
	View rootView;
	private SessionStore session;
	ResultCallback responseCallback;
	/**
	 * Passed to every PaymentHistoryAdapter and published as AppConstants.errorHandler; both refer
	 * to this fragment.
	 */
	ErrorHandler refreshListener;

	RecyclerView recyclerView;
	Activity activity = null;
	private SwipeRefreshLayout refreshLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		rootView = inflater.inflate(R.layout.fragment_paymentrequest_my, container, false);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swirefersh);
		refreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.activity_listview);
		// An adapter is attached at once over whatever AppData.payments holds, so earlier data
		// shows while the reload runs.
		PaymentHistoryAdapter paymentAdapter = new PaymentHistoryAdapter(getActivity(), AppData.payments, refreshListener);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager paymentsLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(paymentsLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(paymentAdapter);
		try {
			// The refresh listener is set only if the first load does not throw; in that case the
			// catch stops the spinner instead.
			loadPaymentRequests();
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					loadPaymentRequests();
				}
			});
		} catch (Exception e) {
			refreshLayout.setRefreshing(false);
			Logger.log(TAG);
			Logger.logException(e);
			e.printStackTrace();
		}
		return rootView;
	}


	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		if (context instanceof Activity){
			this.activity =(Activity) context;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		activity = getActivity();
		session = new SessionStore(getActivity());
		responseCallback = this;
		refreshListener = this;
		// Replaces any earlier handler, so the most recently created list fragment receives the
		// refresh calls.
		AppConstants.errorHandler = refreshListener;
	}
    @Override
    public void onResult(String requestCode, String responseData) {

		SweetAlertDialog messageDialog;

        try {

			// refreshLayout is set only in onCreateView, while onUpdate can start a load at any
			// time after onCreate.
			if (refreshLayout != null)
				refreshLayout.setRefreshing(false);

            // A new adapter is built instead of notifying the old one, so the list shows whatever
            // AppData.payments refers to now.
            if (requestCode.equals("REQ")) {
				recyclerView = (RecyclerView) rootView.findViewById(R.id.activity_listview);
				PaymentHistoryAdapter paymentAdapter = new PaymentHistoryAdapter(getActivity(), AppData.payments, refreshListener);
				recyclerView.setHasFixedSize(true);
				LinearLayoutManager paymentsLayoutManager = new LinearLayoutManager(getActivity());
				recyclerView.setLayoutManager(paymentsLayoutManager);
				recyclerView.setItemAnimator(new DefaultItemAnimator());
				recyclerView.setAdapter(paymentAdapter);

            } else if (requestCode.equals("ERROR")) {
                messageDialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops)).setContentText(responseData);
                messageDialog.show();

            } else if (requestCode.equals("ELSE")) {
				recyclerView = (RecyclerView) rootView.findViewById(R.id.activity_listview);
				PaymentHistoryAdapter paymentAdapter = new PaymentHistoryAdapter(getActivity(), AppData.payments, refreshListener);
				recyclerView.setHasFixedSize(true);
				LinearLayoutManager paymentsLayoutManager = new LinearLayoutManager(getActivity());
				recyclerView.setLayoutManager(paymentsLayoutManager);
				recyclerView.setItemAnimator(new DefaultItemAnimator());
				recyclerView.setAdapter(paymentAdapter);

            } else {
                messageDialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops)).setContentText(getString(R.string.server));

                messageDialog.show();
            }
        } catch (Exception e) {
			Logger.log(TAG);
			Logger.logException(e);
            e.printStackTrace();
        }

    }

	/**
	 * The parameters are ignored; any call reloads the list, including the call with three nulls
	 * made from the payment form's PAY branch.
	 */
	@Override
	public void onUpdate(String responseCode, String message, String serverType) {

			loadPaymentRequests();
	}

	/**
	 * Sends the session token to the payment request list endpoint, and the reply arrives in
	 * onResult. When offline, the refresh spinner is stopped here, because no reply will come to
	 * stop it.
	 */
	public void loadPaymentRequests(){

		try {
			if (NetworkUtils.isConnected(activity)){

				Map<String,String> params = new HashMap<String,String>();
				params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
				params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

				PaymentRequestsFetcher.getInstance(activity).fetch(responseCallback, AppConstants.MY_PAYMENT_REQUESTS_URL, params);

			} else {
				refreshLayout.setRefreshing(false);
				new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
						.setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();

			}
        } catch (Exception e) {
			Logger.log(TAG);
			Logger.logException(e);
            e.printStackTrace();
        }
	}

	@Override
	public void onResume(){
		super.onResume();

	}

}
