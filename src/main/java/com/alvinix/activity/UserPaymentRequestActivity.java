/*
 * Shows the payment requests for the session's API token in a list that can be searched. On
 * creation it sets up the views and sends a list request. The request reports back through
 * onResult on this activity, which stops both progress indicators and, for the "REQ" and "ELSE"
 * flags, builds the list from AppData.paymentRequests. Pull-to-refresh and onUpdate send the same
 * request again. Typing in the search field filters the adapter with the lowercased text, and the
 * two search buttons show or hide the search bar.
 */
package com.alvinix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alvinix.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.AppData;
import unnamed.BaseActivity;
import unnamed.ErrorHandler;
import android.support.v7.widget.DefaultItemAnimator;
import unnamed.Logger;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.PaymentRequestListRequest;
import unnamed.RecyclerTouchListener;
import unnamed.RequestsAdapter;
import unnamed.ResultCallback;
import unnamed.SessionStore;

public class UserPaymentRequestActivity extends BaseActivity implements View.OnClickListener, ErrorHandler, ResultCallback {
    private static final String TAG = UserPaymentRequestActivity.class.getSimpleName();
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private SessionStore sessionHelper;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CoordinatorLayout coordinatorLayout;
    private RequestsAdapter requestAdapter;
    private LinearLayout searchBar;
    private EditText searchField;
    Context context;
    /**
     * Both callback fields are set to this activity in onCreate: refreshCallback receives list
     * results, and requestCallback is handed to every new adapter that setupList builds.
     */
    ResultCallback refreshCallback;
    ErrorHandler requestCallback;

    /**
     * The isShowing guards make repeated show or hide calls do nothing, so overlapping requests
     * cannot stack dialogs or dismiss one that is not showing.
     */
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onResult(String flag, String message) {
        try {
            // Both indicators are cleared before the flag is checked, so every outcome, errors
            // included, ends the wait.
            hideProgress();
            swipeRefreshLayout.setRefreshing(false);
            // "REQ" and "ELSE" take the same path: the adapter is rebuilt from
            // AppData.paymentRequests.
            if (flag.equals("REQ")) {
                setupList();
            } else if (flag.equals("ERROR")) {
                SweetAlertDialog md = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(message);
                md.show();
            } else if (flag.equals("ELSE")) {
                setupList();
            } else {
                SweetAlertDialog md = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops)).setContentText(getString(R.string.server));
                md.show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdate(String requestType, String queryData, String message) {
        // Fetches again, using AppConstants.hasMorePages as the progress flag; setupList sets it
        // to true, so once a list has been built this shows the blocking dialog.
        fetchRequests(AppConstants.hasMorePages);
    }

    /**
     * Sends the list request only when the device is online, and the result arrives later through
     * onResult via refreshCallback. The argument only decides whether the blocking dialog appears.
     * When offline it stops the swipe spinner and shows a warning, and no request is made.
     */
    public void fetchRequests(boolean showProgress) {
        try {
            boolean isConnected = NetworkUtils.isConnected(context);
            if (isConnected) {
                if (showProgress) {
                    progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                    showProgress();
                }
                // Only the API token and the response format are sent.
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, sessionHelper.getApiToken());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                PaymentRequestListRequest.getInstance(context).sendRequest(refreshCallback,
                        AppConstants.PAYMENT_REQUESTS_URL, params);
            } else {
                swipeRefreshLayout.setRefreshing(false);
                SweetAlertDialog md = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn));
                md.show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Each call creates a new RequestsAdapter over AppData.paymentRequests and binds it with a
     * vertical linear layout. The item click and long-click handlers are empty, so tapping a row
     * does nothing.
     */
    public void setupList() {
        try {
            // Setting this to true means every later onUpdate fetch shows the progress dialog.
            AppConstants.hasMorePages = true;
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_listview);
            requestAdapter = new RequestsAdapter(this, AppData.paymentRequests, requestCallback);
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(requestAdapter);
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView,
                    new RecyclerTouchListener.ItemClickListener() {
                        @Override
                        public void onClick(View view, int position) {
                        }

                        @Override
                        public void onLongClick(View view, int position) {
                        }
                    }));
            // The watcher reads the field itself rather than the Editable and lowercases it with
            // the default locale before filtering, so "ABC" and "abc" give the same result.
            searchField = (EditText) findViewById(R.id.search_field);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = searchField.getText().toString().toLowerCase(Locale.getDefault());
                    requestAdapter.filter(text);
                }
            });
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // Only makes the bar visible; focus and the keyboard are left alone.
                case R.id.search_btn:
                    searchBar.setVisibility(View.VISIBLE);
                    break;
                // Closing the search hides the keyboard, keeps the window's keyboard hidden, and
                // empties the field, which through the watcher added in setupList filters with ""
                // and resets the list.
                case R.id.search_x:
                    searchBar.setVisibility(View.GONE);
                    try {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                                INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {
                        // hiding the keyboard is best effort
                    }
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.
                            SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    searchField.setText("");
                    break;
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Order matters here: context, both callbacks, the session store and the progress dialog must
     * exist before fetchRequests, which uses all of them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_requestlist);
        context = this;
        requestCallback = this;
        refreshCallback = this;
        sessionHelper = new SessionStore(getApplicationContext());
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green,
                R.color.swipe_blue);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.user_payment_req));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }
        );
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);
        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        searchField = (EditText) findViewById(R.id.search_field);
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot close it while a request runs; only hideProgress
        // closes it.
        progressDialog.setCancelable(false);
        // Initial load, with the progress flag set to whatever AppConstants.hasMorePages holds at
        // this point.
        fetchRequests(AppConstants.hasMorePages);
        try {
            // Pull-to-refresh passes AppConstants.defaultFalse as the flag. When that is false,
            // the swipe spinner is the only indicator, and onResult or the offline branch stops
            // it.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    fetchRequests(AppConstants.defaultFalse);
                }
            });
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }
}
