/*
 * Searches transactions on a server and lists the results, with an in-page text filter. One button
 * reveals a filter bar. The second search button validates the query field and calls search, which
 * sends the session token, the query and a JSON format flag through TransactionListLoader, with
 * this activity as the callback. onResult closes the progress dialog, then either builds the list
 * from the shared AppData.transactions or shows a warning for the reported failure kind. The list
 * and filter are only wired once a "TRANS" result arrives, so typing in search_field before that
 * has no effect.
 */
package com.alvinix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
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
import unnamed.TransactionAdapter;
import unnamed.TransactionListLoader;
import unnamed.Logger;

public class TransactionActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    public static final String TAG = TransactionActivity.class.getSimpleName();
    Context context;
    /**
     * Same object as this; handed to the loader so replies come back to onResult.
     */
    ResultCallback callback;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private TransactionAdapter adapter;
    private LinearLayout searchBar;
    private EditText searchField;
    /**
     * Not cancelable, so once shown only hideProgress, called from onResult, closes it.
     */
    private ProgressDialog progressDialog;
    /**
     * Supplies the API token sent with each search.
     */
    private SessionStore sessionStore;
    /**
     * Holds the server query; searchField, by contrast, filters the already-shown list locally.
     */
    private EditText searchTransField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden on entry even though the layout has text fields.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_transaction);

        context = this;
        callback = this;
        sessionStore = new SessionStore(context);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.TITLE_TRANSACTION_SEARCH);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Hides the keyboard again before leaving through the toolbar back arrow.
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                onBackPressed();
            }
        });

        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);
        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        searchField = (EditText) findViewById(R.id.search_field);
        searchTransField = (EditText) findViewById(R.id.search_trans);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // search_btn1 runs the server search; search_btn and search_x only show and hide the local
        // filter bar.
        findViewById(R.id.search_btn1).setOnClickListener(this);

    }

    private void search(String key) {
        try {
            // When offline, no request is sent and no progress is shown, only a warning dialog.
            if (NetworkUtils.isConnected(context)) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                // Shown before the request goes out, so it is already up when the callback's
                // hideProgress runs.
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, sessionStore.getToken());
                // The trimmed query goes under KEY_MN; the token and the format entries go with
                // every search.
                params.put(AppConstants.KEY_MN, key);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                TransactionListLoader.getInstance(context).sendRequest(callback, AppConstants.TRAN_SEARCH_URL, params);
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
            // A trimmed length below one rejects empty and blank input; for example "   " trims to
            // length 0 and shows the enter_trans_search warning.
            if (searchTransField.getText().toString().trim().length() < 1) {
                SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText(getString(R.string.oops)).setContentText(getString(R.string.enter_trans_search)).show();
                return false;
            }

        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
            // Any exception while reading the field counts as invalid, so no search is sent.
            return false;
        }
        return true;
    }

    private void showProgress() {

        // Guards against stacking a second show; hideProgress mirrors this for dismiss.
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
            // Runs first for every reply kind so the non-cancelable dialog does not stay up.
            hideProgress();

            // The result string is not read on success; the rows come from AppData.transactions.
            if (requestType.equals("TRANS")) {

                setupList();

            } else {
                SweetAlertDialog dialog;
                // "ELSE" and "ERROR" show the server-supplied text; any other kind falls back to
                // the generic server string.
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


            // Sets a shared static that UserListActivity.onCreate passes as its show-progress
            // flag.
            AppConstants.hasMorePages = true;
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_listview);
            // A new adapter over the shared list replaces the previous one on every successful
            // search.
            adapter = new TransactionAdapter(context, AppData.transactions);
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

            // Every call registers one more watcher on the same field. Each watcher reads the
            // adapter field when it fires, so all of them filter the newest adapter.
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
                    // Lowercased with the device locale before filtering; for example "ABC"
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
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.search_btn:
                    searchBar.setVisibility(View.VISIBLE);
                    break;
                case R.id.search_btn1:
                    try {
                        if (validateInput()) {
                            // The trimmed text is sent, then the field is cleared so the next
                            // search starts empty.
                            search(searchTransField.getText().toString().trim());
                            searchTransField.setText("");
                            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Uses the focused view's window token. If nothing has focus, the call
                            // throws, and the inner catch clears the field and logs the exception.
                            mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    } catch (Exception e) {
                        searchTransField.setText("");
                        Logger.log(TAG);
                        Logger.logException(e);
                        e.printStackTrace();
                    }
                    break;
                case R.id.search_x:
                    // Hides the bar before clearing the filter text below.
                    searchBar.setVisibility(View.GONE);
                    try {
                        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {

                    }
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // If setupList has run, clearing fires the watcher with empty text, so the
                    // adapter filters on "".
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
