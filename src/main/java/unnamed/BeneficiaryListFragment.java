/*
 * Shows the remitter's beneficiaries from the shared IpaySettingsHolder.beneficiaryList in a
 * RecyclerView, with a search box and pull-to-refresh. onCreateView chooses the layout once. A
 * non-empty list gets the list layout, and an empty one gets a plain layout where refreshLayout
 * and adapter stay null. Pulling to refresh re-requests remitter details with this fragment as the
 * callback. onResult stops the spinner, redraws the list on "TXN" and otherwise shows the response
 * in a warning dialog.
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

import com.alvinix.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class BeneficiaryListFragment
        extends BaseFragment
        implements ResultCallback {

    private static final String TAG = "baw";
    BeneficiaryAdapter adapter;
    ResultCallback callback;
    private EditText searchField;
    private SessionStore session;
    private SwipeRefreshLayout refreshLayout;

    /**
     * When offline, it stops the spinner right away because no reply will come. When online, the
     * spinner keeps turning until onResult clears it.
     */
    private void reloadBeneficiaries() {
        try {
            if (NetworkUtils.isConnected(getActivity())) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put("mobile", session.getRemitterMobile());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                RemitterDetailsRequest.getInstance(getActivity()).send(callback, AppConstants.IPAY_REMITTER_DETAILS_URL, params);
            } else {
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

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The list size is checked only when the view is created. A list that gains items later
        // keeps the empty layout until the view is rebuilt.
        if (IpaySettingsHolder.beneficiaryList.size() > 0) {
            view = inflater.inflate(R.layout.fragment_ipaybeneficiarieslist, container, false);
            searchField = (EditText) view.findViewById(R.id.searchtext);
            refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swirefersh);
            refreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
            RecyclerView listView = (RecyclerView) view.findViewById(R.id.activity_listview);
            // The adapter receives the shared list together with two handlers taken from
            // AppConstants.
            adapter = new BeneficiaryAdapter(getActivity(), IpaySettingsHolder.beneficiaryList, AppConstants.balanceTask, AppConstants.pendingTaskC);
            listView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            listView.setLayoutManager(mLayoutManager);
            listView.setItemAnimator(new DefaultItemAnimator());
            listView.setAdapter(adapter);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Lowercases the query with the default locale before passing it to the
                    // adapter's filter, on every change including an empty query.
                    adapter.filterBeneficiaries(searchField.getText().toString().toLowerCase(Locale.getDefault()));
                }
            });
            try {
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        reloadBeneficiaries();
                    }
                });
            } catch (Exception e) {
                refreshLayout.setRefreshing(false);
                e.printStackTrace();
            }
        } else {
            view = inflater.inflate(R.layout.tab2_fragment, container, false);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        session = new SessionStore(getActivity());
        // Set in onCreate, which runs before onCreateView, so refresh requests report back to this
        // instance.
        callback = this;
    }

    @Override
    public void onResult(String type, String response) {
        try {
            // The null check is needed because the empty-list layout never assigns refreshLayout.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            SweetAlertDialog dialog;
            if (type.equals("TXN")) {
                // Redraws from the shared list the adapter already holds, with no new list passed
                // in.
                adapter.notifyDataSetChanged();
                return;
            } else if (type.equals("ERROR")) {
                dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(response);
            } else {
                dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(response);
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }
}
