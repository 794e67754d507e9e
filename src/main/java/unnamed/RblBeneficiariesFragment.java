/*
 * Shows the beneficiaries held in AppGlobals.pendingList in a RecyclerView, with a search box that
 * filters the adapter and a pull-to-refresh gesture; if the list is empty when the view is built,
 * a placeholder layout is inflated and none of the list widgets are set up. A pull calls
 * fetchBeneficiaries, which posts the session's API token, session id and mobile number to the
 * beneficiary-list URL through BeneficiaryListManager, with this fragment as the listener.
 * onResult then stops the refresh spinner and either reloads the adapter on status "BDL0" or shows
 * a warning dialog with the returned message. onCreate must run first, because it creates the
 * SessionStore and sets responseListener, both of which fetchBeneficiaries reads.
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

public class RblBeneficiariesFragment extends BaseFragment implements ResultCallback {
    private static final String TAG = "bdv";

    private SwipeRefreshLayout refreshLayout;
    private SessionStore session;

    /**
     * Set to this fragment in onCreate and handed to BeneficiaryListManager, so the list reply
     * comes back to onResult below.
     */
    ResultCallback responseListener;
    private EditText searchField;
    RblBeneficiaryAdapter beneficiaryAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {
        View rootView;
        // The layout is chosen once per view creation; on the empty branch refreshLayout and
        // beneficiaryAdapter are never assigned, which is why onResult and fetchBeneficiaries test
        // refreshLayout for null.
        if (AppGlobals.pendingList.size() > 0) {

            rootView = inflater.inflate(R.layout.fragment_rblbeneficiarieslist, container, false);
            searchField = (EditText) rootView.findViewById(R.id.searchtext);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swirefersh);
            refreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);

            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.activity_listview);
            // The adapter is given AppGlobals.pendingList itself, together with two tasks from
            // AppConstants.
            beneficiaryAdapter = new RblBeneficiaryAdapter(getActivity(), AppGlobals.pendingList, AppConstants.balanceTask, AppConstants.pendingTaskA);

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            recyclerView.setAdapter(beneficiaryAdapter);

            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    // Runs after every edit with the whole current text lowercased in the default
                    // locale, so typing "Ra" filters on "ra" and deleting all text filters on an
                    // empty string.
                    beneficiaryAdapter.filterBeneficiaries(searchField.getText().toString().toLowerCase(Locale.getDefault()));
                }
            });
            try {

                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        fetchBeneficiaries();
                    }
                });
            } catch (Exception e) {
                refreshLayout.setRefreshing(false);
                e.printStackTrace();
            }
        } else {
            rootView = inflater.inflate(R.layout.tab2_fragment, container, false);
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the screen opens, so the search box does not pop it
        // up on entry.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        session = new SessionStore(getActivity());
        responseListener = this;
    }

    @Override
    public void onResult(String status, String message) {
        try {
            // Null when the placeholder layout was inflated, since no refresh widget exists then.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            // "BDL0" is the only status treated as success; any other status, including "ERROR",
            // ends in a warning dialog showing the message.
            if ((status.equals("BDL0"))) {
                beneficiaryAdapter.reload();
            } else {
                SweetAlertDialog dialog;
                if (status.equals("ERROR")) {
                    dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(message);
                } else {
                    dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(message);
                }
                dialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logError(e);
        }
    }

    /**
     * Triggered by the pull-to-refresh listener; the answer arrives asynchronously in onResult,
     * which is where the spinner is stopped on the online path.
     */
    public void fetchBeneficiaries() {
        try {
            if (NetworkUtils.isConnected(getActivity())) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put("SessionID", session.getSessionId());
                // The remitter code sent is the mobile number stored in the session.
                params.put("RemitterCode", session.getMobile());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                BeneficiaryListManager.getInstance(getActivity()).sendRequest(responseListener, AppConstants.RBL_QUERY_BENEFICIARY_LIST_URL, params);
            } else {
                // When offline no request is sent, so the spinner is stopped here; otherwise it
                // would keep spinning, as onResult is never called.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(
                                getString(
                                        R.string.oops))
                        .setContentText(getString(
                                R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logError(e);
        }
    }
}
