/*
 * Lists users of one role fetched from the server, with pull-to-refresh, a server-side username
 * search and a local text filter. The role comes from the launching intent, defaulting to
 * "Vendor", and picks both the toolbar title and the KEY_ROLE request parameter. onCreate calls
 * loadUsers right away. A swipe reloads without the progress dialog, and the search button sends
 * the typed name through searchUsers. Both requests report to onResult, which stops both progress
 * indicators and, on a "USER" reply, rebuilds the list from the shared AppData.users.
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
import android.support.v7.widget.DefaultItemAnimator;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.RecyclerTouchListener;
import unnamed.ResultCallback;
import unnamed.SessionStore;
import unnamed.UserListAdapter;
import unnamed.UserListLoader;
import unnamed.UserNameListLoader;
import unnamed.Logger;

public class UserListActivity extends BaseActivity implements View.OnClickListener,ResultCallback {

    public static final String TAG = UserListActivity.class.getSimpleName();
    Context context;
    /**
     * Same object as this; both loaders deliver their replies through it to onResult.
     */
    ResultCallback callback;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private UserListAdapter adapter;
    private LinearLayout searchBar;
    private EditText searchField;
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    /**
     * Its spinner is stopped in onResult, and in loadUsers when there is no network.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private SessionStore sessionStore;
    /**
     * Holds the server-side username query; searchField only filters the loaded list.
     */
    private EditText userNameField;
    /**
     * Role used when the intent carries no extras; it is also sent as KEY_ROLE by loadUsers.
     */
    private String userType = "Vendor";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_user);
        context = this;
        callback = this;
        sessionStore = new SessionStore(getApplicationContext());
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        sessionStore = new SessionStore(getApplicationContext());
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // When extras exist, the value under KEY_ROLE replaces the default role.
                userType = (String) extras.get(AppConstants.KEY_ROLE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The role picks the title: "Vendor" gives user_list_D, "Dealer" gives user_list_S,
        // "MDealer" gives user_list_MD, and any other value gives user_list_V.
        if(userType.equals("Vendor")){
            toolbar.setTitle(getResources().getString(R.string.user_list_D));
        } else if(userType.equals("Dealer")){
            toolbar.setTitle(getResources().getString(R.string.user_list_S));
        } else if(userType.equals("MDealer")){
            toolbar.setTitle(getResources().getString(R.string.user_list_MD));
        } else {
            toolbar.setTitle(getResources().getString(R.string.user_list_V));
        }

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);
        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        searchField = (EditText) findViewById(R.id.search_field);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // The show-progress flag here is the shared AppConstants.hasMorePages, which setupList in
        // this class and in TransactionActivity sets to true.
        loadUsers(AppConstants.PAGE_SIZE_FIFTY, AppConstants.ZERO_STRING, AppConstants.hasMorePages);
        try {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A swipe reload passes defaultFalse as the flag, so only the swipe spinner
                    // shows, not the blocking dialog.
                    loadUsers(AppConstants.PAGE_SIZE_FIFTY, AppConstants.ZERO_STRING, AppConstants.defaultFalse);
                }
            });
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
        userNameField = (EditText) findViewById(R.id.user_name);
        findViewById(R.id.search).setOnClickListener(this);
    }

    /**
     * Sends a role-filtered users request with the session token; flag decides whether the
     * progress dialog appears. The reply arrives in onResult.
     */
    private void loadUsers(String pageSize, String offset, boolean flag) {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {

                if (flag) {
                    progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                    showProgress();
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, sessionStore.getToken());
                params.put(AppConstants.KEY_ROLE, userType);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                UserListLoader.getInstance(getApplicationContext()).sendRequest(callback, AppConstants.USERS_URL, params);
            } else {

                // When offline, the swipe spinner is stopped here because no reply will arrive to
                // stop it.
                swipeRefreshLayout.setRefreshing(false);
                SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Username search through a separate loader and URL, sending the query under KEY_INPUT. Unlike
     * loadUsers, it leaves the swipe spinner as it is when offline.
     */
    private void searchUsers(String key, String val, boolean flag) {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                if (flag) {
                    progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                    showProgress();
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, sessionStore.getToken());
                params.put(AppConstants.KEY_INPUT, key);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                // Replies come back to the same onResult as loadUsers and are told apart only by
                // requestType.
                UserNameListLoader.getInstance(getApplicationContext()).sendRequest(callback, AppConstants.SEARCH_USER_URL, params);
            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    private boolean validateInput() {
        try {
            // A trimmed length below one rejects blank names; for example "  " trims to "" and
            // shows the username_name warning.
            if (userNameField.getText().toString().trim().length() < 1) {
                SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText(context.getResources().getString(R.string.oops)).setContentText(context.getResources().getString(R.string.username_name)).show();
                return false;
            }

        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
            // An exception while reading the field counts as invalid, so nothing is sent.
            return false;
        }
        return true;
    }

    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResult(String requestType, String result) {
        try {
            // Both indicators are cleared for every reply, whichever request it answers.
            hideProgress();
            swipeRefreshLayout.setRefreshing(false);
            // Only "USER" rebuilds the list; the result string itself is not read on that path.
            if (requestType.equals("USER")) {
                setupList();
            } else {
                SweetAlertDialog dialog;
                // "ELSE" and "ERROR" show the server's text; other kinds show the generic server
                // message.
                if (requestType.equals("ELSE")) {
                    dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                    dialog.setTitleText(getString(R.string.oops))
                            .setContentText(result);
                } else if (requestType.equals("ERROR")) {
                    dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                    dialog.setTitleText(getString(R.string.oops))
                            .setContentText(result);
                } else {
                    dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                    dialog.setTitleText(getString(R.string.oops))
                            .setContentText(getString(R.string.server));
                }
                dialog.show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    public void setupList() {
        try {


            // Shared static that loadUsers receives as its show-progress flag the next time this
            // screen is created.
            AppConstants.hasMorePages = true;
            recyclerView = (RecyclerView) findViewById(R.id.activity_listview);
            recyclerView.setBackgroundResource(R.drawable.background_media);
            // A new adapter over the shared AppData.users replaces the previous one on each
            // rebuild; the third argument is passed as null.
            adapter = new UserListAdapter(this, AppData.users, null);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            }));

            searchField = (EditText) findViewById(R.id.search_field);

            // Each rebuild adds one more watcher to the same field. All of them read the adapter
            // field when they fire, so they filter the newest adapter.
            searchField.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Lowercased with the device locale before adapter.filter; for example "ABC"
                    // becomes "abc".
                    String text = searchField.getText().toString()
                            .toLowerCase(Locale.getDefault());
                    adapter.filter(text);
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
                case R.id.search_btn:
                    searchBar.setVisibility(View.VISIBLE);
                    break;
                case R.id.search:
                    try {
                        if (validateInput()) {
                            // The trimmed name is sent with the progress dialog on; the second
                            // argument is null.
                            searchUsers(userNameField.getText().toString().trim(), null, true);
                            // Cleared only after a valid search, so invalid input stays in the
                            // field.
                            userNameField.setText("");
                        }
                        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Runs for both valid and invalid input, using the search bar's window
                        // token to drop the keyboard.
                        mgr.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.search_x:
                    searchBar.setVisibility(View.GONE);
                    try {
                        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Clearing fires any installed watcher with empty text, so the adapter filters
                    // on "".
                    searchField.setText("");
                    break;
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }

    }


}
