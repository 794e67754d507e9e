package unnamed;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.alvinix.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import cn.pedant.SweetAlert.SweetAlertDialog;

// IPay "Transactions" tab of IPayTabsActivity: the remitter's transfers (IpaySettingsHolder.transactions)
public class TransactionsFragment extends BaseFragment implements ResultCallback {

    private static final String TAG = "bdx";
    ResultCallback callback;

    HistoryAdapter adapter;
    private SessionStore session;
    View rootView;
    private EditText searchField;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is chosen once: the list only when IpaySettingsHolder.transactions has
        // entries, otherwise the tab3_fragment empty state. In the empty state searchField and
        // refreshLayout stay null, which is why onResult checks refreshLayout.
        if (IpaySettingsHolder.transactions.size() > 0) {
            rootView = inflater.inflate(R.layout.fragment_ipaybeneficiarieslist, container, false);
            searchField = (EditText) rootView.findViewById(R.id.searchtext);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swirefersh);
            refreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
            RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.activity_listview);
            adapter = new HistoryAdapter(getActivity(), IpaySettingsHolder.transactions, AppConstants.balanceTask, AppConstants.pendingTaskD);
            listView.setHasFixedSize(true);
            listView.setLayoutManager(new LinearLayoutManager(getActivity()));
            listView.setItemAnimator(new DefaultItemAnimator());
            listView.setAdapter(adapter);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                }

                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The query is lowercased with the default locale on every edit. How it
                    // matches is up to HistoryAdapter.filterTransactions.
                    adapter.filterTransactions(searchField.getText().toString().toLowerCase(Locale.getDefault()));
                }
            });
            try {
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        fetchTransactions();
                    }
                });
            } catch (Exception e) {
                refreshLayout.setRefreshing(false);
                e.printStackTrace();
            }
        } else {
            rootView = inflater.inflate(R.layout.tab3_fragment, container, false);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the tab opens, so the search field does not pop it
        // up. This is set on the host activity's window, so it applies to the whole activity, not
        // just this tab.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        session = new SessionStore(getActivity());
        callback = this;
    }

    @Override
    public void onResult(String type, String msg) {
        try {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            // "IPAYH0" means IpaySettingsHolder.transactions was refreshed. A new HistoryAdapter
            // is built over it and replaces the old one.
            if (type.equals("IPAYH0")) {
                RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.activity_listview);
                adapter = new HistoryAdapter(getActivity(), IpaySettingsHolder.transactions, AppConstants.balanceTask, AppConstants.pendingTaskD);
                listView.setAdapter(adapter);
            } else if (type.equals("IPAYH1")) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            } else {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(msg).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * The remitter is identified by the session's remitter mobile under "remitter_id". Unlike the
     * SPaisa requests, no session or customer number is sent.
     */
    public void fetchTransactions() {
        try {
            if (NetworkUtils.isConnected(getActivity())) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put("remitter_id", session.getRemitterMobile());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                TransactionHistoryHandler.getInstance(getActivity()).request(callback, AppConstants.IPAY_HISTORY_URL, params);
            } else {
                // Reached only from the swipe listener, which exists only with the list layout, so
                // refreshLayout is set here. When offline no result comes, so the spinner is
                // stopped here.
                refreshLayout.setRefreshing(false);
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }
}
