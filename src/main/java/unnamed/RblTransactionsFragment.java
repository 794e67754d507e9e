/*
 * Shows the remitter's transaction history from AppGlobals.recordList in a filterable,
 * swipe-to-refresh list. onCreate prepares the SessionStore and sets this fragment as the callback
 * before onCreateView uses them. When records exist, the view is built, a keep-alive request goes
 * out through SessionKeepAliveManager, and a swipe calls fetchTransactions, whose
 * TransactionHistoryManager request ends in onResult; RGH0 rebuilds the list from the refreshed
 * global records. With no records a placeholder layout is shown and no search, refresh or
 * keep-alive is wired.
 */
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

public class RblTransactionsFragment extends BaseFragment implements ResultCallback {


    private static final String TAG = "bdw";
    /**
     * Set to this fragment in onCreate and passed to the request managers so replies come back to
     * onResult.
     */
    ResultCallback callback;

    RblHistoryAdapter adapter;
    private SessionStore session;
    View rootView;
    private EditText searchField;
    private SwipeRefreshLayout refreshLayout;


    /**
     * Sends the API token and session ID to the keep-alive endpoint; SessionKeepAliveManager never
     * calls the callback back, so nothing reaches onResult from this request.
     */
    private void refreshSession() {

        try {
            if (NetworkUtils.isConnected(getActivity())) {

                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put("SessionID", session.getSessionId());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                SessionKeepAliveManager.getInstance(getActivity()).sendRequest(callback, AppConstants.RBL_KEEP_ALIVE_URL, params);

            } else {
                // Without a connection the request is skipped and only a warning is shown.
                SweetAlertDialog d = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                d.setTitleText(getActivity().getString(R.string.oops)).setContentText(getActivity().getString(R.string.network_conn)).show();
            }

        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // An empty record list selects the placeholder layout and leaves searchField and
        // refreshLayout null, which is why onResult and fetchTransactions null-check
        // refreshLayout.
        if (AppGlobals.recordList.size() > 0) {
            rootView = inflater.inflate(R.layout.fragment_rblbeneficiarieslist, container, false);


            searchField = (EditText) rootView.findViewById(R.id.searchtext);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swirefersh);
            refreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);


            final RecyclerView in_dlv = (RecyclerView) rootView.findViewById(R.id.activity_listview);

            // The adapter gets the global list plus two task values from AppConstants; onResult
            // builds an identical one after a refresh.
            adapter = new RblHistoryAdapter(getActivity(), AppGlobals.recordList, AppConstants.balanceTask, AppConstants.pendingTaskB);
            in_dlv.setHasFixedSize(true);
            in_dlv.setLayoutManager(new LinearLayoutManager(getActivity()));
            in_dlv.setItemAnimator(new DefaultItemAnimator());
            in_dlv.setAdapter(adapter);
            searchField.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                }

                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                }

                // Filters on each edit using the whole field text lowercased in the default
                // locale, e.g. typing "ABC" filters by "abc".
                @Override
                public void afterTextChanged(Editable editable) {
                    String text = searchField.getText().toString().toLowerCase(Locale.getDefault());
                    adapter.filterItems(text);
                }
            });
            try {

                // The keep-alive is sent each time the view is created with records present.
                refreshSession();
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        fetchTransactions();
                    }
                });

            } catch (Exception ex) {
                // Clears the spinner if setting up the session call or the refresh listener fails.
                refreshLayout.setRefreshing(false);
                ex.printStackTrace();
            }
        } else {
            rootView = inflater.inflate(R.layout.tab3_fragment, container, false);
        }

        return rootView;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the screen opens, so the search field does not raise
        // it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);

        session = new SessionStore(getActivity());
        // Set here so it is ready before onCreateView calls refreshSession.
        callback = this;
    }

    @Override
    public void onResult(String rcode, String msg) {
        try {


            // Stops the spinner for every result code, since fetchTransactions leaves it running
            // until a reply arrives.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            if (rcode.equals("RGH0")) {

                // A new adapter is built over AppGlobals.recordList because
                // TransactionHistoryManager assigns a new list object to it on each successful
                // fetch.
                RecyclerView in_dlv = (RecyclerView) rootView.findViewById(R.id.activity_listview);

                adapter = new RblHistoryAdapter(getActivity(), AppGlobals.recordList, AppConstants.balanceTask, AppConstants.pendingTaskB);
                in_dlv.setHasFixedSize(true);
                in_dlv.setLayoutManager(new LinearLayoutManager(getActivity()));
                in_dlv.setItemAnimator(new DefaultItemAnimator());
                in_dlv.setAdapter(adapter);

            } else if (rcode.equals("RGH1")) {

                // RGH1 comes from an empty or "null" history body and is shown as a toast rather
                // than a dialog.
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();

            } else if (rcode.equals("ERROR")) {

                SweetAlertDialog d = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                d.setTitleText(getString(R.string.oops)).setContentText(msg).show();

            } else {
                // Any other code gets the same warning dialog as ERROR.
                SweetAlertDialog d = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                d.setTitleText(getString(R.string.oops)).setContentText(msg).show();

            }


        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }

    }


    /**
     * Requests the history for the stored remitter code; the reply arrives later in onResult,
     * which stops the refresh spinner.
     */
    public void fetchTransactions() {

        try {
            if (NetworkUtils.isConnected(getActivity())) {

                String remitCode = session.getRemitterCode();

                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put("SessionID", session.getSessionId());
                params.put("RemitterCode", remitCode);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                TransactionHistoryManager.getInstance(getActivity()).sendRequest(callback, AppConstants.RBL_HISTORY_URL, params);

            } else {

                SweetAlertDialog d = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                d.setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
                // No request is sent on this path, so the spinner has to be stopped here.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }


}
