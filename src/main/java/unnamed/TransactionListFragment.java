package unnamed;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvinix.R;

import java.util.HashMap;
import java.util.Map;
import cn.pedant.SweetAlert.SweetAlertDialog;

// The SPaisa tab host's "Transactions" tab: the customer's transfers (TransactionHistoryRequest) in SpTransactionAdapter.
public class TransactionListFragment extends BaseFragment implements ResultCallback {

    private static final String TAG = "TransactionListFragment";
    ResultCallback callback;
    private SessionStore session;
    private View rootView;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionStore(getActivity());
        callback = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses fragment_splist, which holds both the swipe layout and the RecyclerView looked up
        // later.
        rootView = inflater.inflate(R.layout.fragment_splist, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swirefersh);
        refreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchTransactions();
            }
        });
        // A fetch runs on every view creation as well as on every swipe.
        fetchTransactions();
        return rootView;
    }

    /**
     * The spinner is not started here; only a swipe shows it. When offline no result will arrive,
     * so the spinner is stopped here instead of in onResult.
     */
    public void fetchTransactions() {
        try {
            if (NetworkUtils.isConnected(getActivity())) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put(AppConstants.KEY_SESSION, "d" + System.currentTimeMillis());
                params.put(AppConstants.KEY_NUMBER, session.getCustomerNumber());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                TransactionHistoryRequest.getInstance(getActivity())
                        .sendRequest(callback, AppConstants.DMR_TRANSACTION_HISTORY_URL, params);
            } else {
                refreshLayout.setRefreshing(false);
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String code, String message) {
        try {
            // The spinner is stopped first, whatever the outcome.
            refreshLayout.setRefreshing(false);
            // "TD" means AppData.transactionList is loaded. A new adapter and layout manager are
            // set on every result, so a refresh replaces the list rather than updating it.
            // rootView must already exist, so results arriving before onCreateView throw and are
            // caught.
            if (code.equals("TD")) {
                RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.activity_listview);
                listView.setHasFixedSize(true);
                listView.setLayoutManager(new LinearLayoutManager(getActivity()));
                listView.setItemAnimator(new DefaultItemAnimator());
                listView.setAdapter(new SpTransactionAdapter(getActivity(), AppData.transactionList));
            } else {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }
}
