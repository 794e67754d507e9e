/*
 * Displays a filterable list of transaction history records and refreshes it on demand. onCreate
 * wires every view and sets both date fields to today, then fires the first loadHistory request.
 * loadHistory sends a parameter map through HistoryListHandler, which reports back to onResult
 * through responseListener. A "HISTORY" result rebuilds the RecyclerView from AppData.historyList
 * via showHistoryList, and any other result shows a warning dialog. The date pickers, the search
 * icon, the swipe gesture and onItemUpdated all funnel into loadHistory, and onCreate must run
 * first because every other method dereferences the views and listeners it assigns.
 */
package com.alvinix.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.alvinix.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.AppData;
import unnamed.BaseActivity;
import unnamed.HistoryItem;
import unnamed.HistoryListAdapter;
import unnamed.HistoryListHandler;
import android.support.v7.widget.DefaultItemAnimator;
import unnamed.ItemCallback;
import unnamed.Logger;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.RecyclerTouchListener;
import unnamed.ResultCallback;
import unnamed.SessionStore;

public class HistoryActivity extends BaseActivity implements View.OnClickListener, ItemCallback, ResultCallback {

    public static final String TAG = "HistoryActivity";
    /**
     * Same object as this, kept for view helpers created inside anonymous classes.
     */
    Context activityContext;
    /**
     * Assigned to this in onCreate before the first loadHistory call, because HistoryListHandler
     * delivers its result to this reference.
     */
    ResultCallback responseListener;
    ItemCallback itemListener;
    private Calendar calendar;
    private DatePickerDialog startDatePicker, endDatePicker;
    private Toolbar toolbar;
    private LinearLayout searchBar;
    private EditText startDateField, endDateField, numberField, searchField;
    private Spinner statusSpinner;
    /**
     * Spinner text sent as the status parameter; loadHistory turns "ALL" into an empty value.
     */
    private String statusFilter = "ALL";
    /**
     * Picker state with 0-based months, matching what DatePickerDialog reports and expects;
     * onCreate overwrites these initial values with today's date.
     */
    private int startDay = 1, startMonth = 1, startYear = 2018, endDay = 1, endMonth = 1, endYear = 2018;
    private CoordinatorLayout coordinatorLayout;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressDialog progressDialog;
    private HistoryListAdapter historyAdapter;
    private SessionStore sessionStore;

    /**
     * Called only when a date fails validation, so the user is placed straight in the bad field
     * with the keyboard shown; if the view refuses focus, the soft input mode is left unchanged.
     */
    private void focusWithSoftInput(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Builds the request only when a connection is present; offline, it stops the swipe spinner
     * and shows a warning without sending anything. Every caller here passes
     * AppConstants.hasMorePages as isSwipe, which this class sets to true in onCreate and
     * showHistoryList. When it is true, the non-cancelable progress dialog appears until onResult
     * hides it.
     */
    private void loadHistory(String offset, String size, String fromDate, String toDate, String phone, String status, boolean isSwipe) {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                if (isSwipe) {
                    progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                    showProgress();
                }
                // "ALL" means no status filter
                if (status.equals("ALL")) {
                    status = "";
                }
                // Every key is always sent, even with an empty value; the initial load, swipe
                // refresh and onItemUpdated pass empty phone and status, so only the search icon
                // applies the number field and spinner.
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, sessionStore.getToken());
                params.put(AppConstants.KEY_OFFSET, offset);
                params.put(AppConstants.KEY_ROWS, size);
                params.put(AppConstants.KEY_FROM_DATE, fromDate);
                params.put(AppConstants.KEY_TO_DATE, toDate);
                params.put(AppConstants.KEY_MN, phone);
                params.put(AppConstants.KEY_STATUS, status);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                // Asynchronous: the list is not updated here but in onResult once the handler
                // calls back.
                HistoryListHandler.getInstance(HistoryActivity.this).sendRequest(responseListener, AppConstants.TRANSACTIONS_URL, params);
            } else {
                swipeRefresh.setRefreshing(false);
                SweetAlertDialog dialog = new SweetAlertDialog(HistoryActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e) {
            // Exceptions are logged rather than rethrown, so a failed request leaves the screen as
            // it was.
            Logger.setTag(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * A new dialog is built on each tap, opening on the last picked start date held in
     * startYear/startMonth/startDay.
     */
    private void showStartDatePicker() {
        try {
            startDatePicker = new DatePickerDialog(HistoryActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The picker month is 0-based, so one is added to form the month/day/year text
                    // the Date(String) constructor parses. For example, monthOfYear 2 and day 5
                    // give "3/5/" followed by the year.
                    String newMonth = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
                    Date newDate = new Date(newMonth);
                    // setText fires DateFieldWatcher, which revalidates the field and resets its
                    // colour.
                    startDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT_DMY).format(newDate));
                    startDateField.setSelection(startDateField.getText().length());
                    startYear = year;
                    // Stored still 0-based so reopening the picker lands on the same month.
                    startMonth = monthOfYear;
                    startDay = dayOfMonth;
                }
            }, startYear, startMonth, startDay);
            startDatePicker.show();
        } catch (Exception e) {
            Logger.setTag(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Mirrors showStartDatePicker for the end field and the end* state.
     */
    private void showEndDatePicker() {
        try {
            endDatePicker = new DatePickerDialog(HistoryActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    String newMonth = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
                    Date newDate = new Date(newMonth);
                    endDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT_DMY).format(newDate));
                    endDateField.setSelection(endDateField.getText().length());
                    endYear = year;
                    endMonth = monthOfYear;
                    endDay = dayOfMonth;
                }
            }, endYear, endMonth, endDay);
            endDatePicker.show();
        } catch (Exception e) {
            Logger.setTag(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Fails on blank text or on text NetworkUtils.isValidDate rejects, turning the text red and
     * focusing the field. Callers chain it as validateStartDate() && validateEndDate(), so a bad
     * start date short-circuits and the end field is not checked or highlighted.
     */
    private boolean validateStartDate() {
        if (startDateField.getText().toString().trim().length() < 1
                || !NetworkUtils.isValidDate(startDateField.getText().toString().trim())) {
            startDateField.setTextColor(Color.RED);
            focusWithSoftInput(startDateField);
            return false;
        } else {
            startDateField.setTextColor(Color.BLACK);
            return true;
        }
    }

    /**
     * Same rule as validateStartDate, applied to the end field.
     */
    private boolean validateEndDate() {
        if (endDateField.getText().toString().trim().length() < 1
                || !NetworkUtils.isValidDate(endDateField.getText().toString().trim())) {
            endDateField.setTextColor(Color.RED);
            focusWithSoftInput(endDateField);
            return false;
        } else {
            endDateField.setTextColor(Color.BLACK);
            return true;
        }
    }

    /**
     * The guard avoids calling show on a dialog that is already visible when requests overlap.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Safe to call when nothing is showing; onResult calls it on every outcome, including loads
     * that never showed the dialog.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Callback from the list items: reloads the first page of fifty for the current dates,
     * ignoring the number and status filters.
     */
    @Override
    public void onItemUpdated(HistoryItem item) {
        loadHistory(AppConstants.ZERO_STRING, AppConstants.PAGE_SIZE_FIFTY, startDateField.getText().toString().trim(),
                endDateField.getText().toString().trim(), "", "", AppConstants.hasMorePages);
    }

    /**
     * Always clears the progress dialog and refresh spinner first, so neither stays on screen
     * whatever the outcome. "HISTORY" means AppData.historyList is ready. "ERROR" and "ELSE" show
     * the handler's own message, and any other code shows the generic server string.
     */
    @Override
    public void onResult(String resultCode, String message) {
        try {
            hideProgress();
            swipeRefresh.setRefreshing(false);
            if (resultCode.equals("HISTORY")) {
                showHistoryList();
            } else {
                if (resultCode.equals("ERROR") || resultCode.equals("ELSE")) {
                    SweetAlertDialog dialog = new SweetAlertDialog(HistoryActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                            .setContentText(message);
                    dialog.show();
                } else {
                    SweetAlertDialog dialog = new SweetAlertDialog(HistoryActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops))
                            .setContentText(getString(R.string.server));
                    dialog.show();
                }
            }
        } catch (Exception e) {
            Logger.setTag(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Creates a fresh adapter over AppData.historyList on each successful load, passing it the
     * current dates, number and status.
     */
    public void showHistoryList() {
        try {
            // Reset so the next loadHistory call receives true as its isSwipe argument.
            AppConstants.hasMorePages = true;
            RecyclerView todoList = (RecyclerView) findViewById(R.id.activity_listview);
            historyAdapter = new HistoryListAdapter(HistoryActivity.this, AppData.historyList, itemListener, startDateField.getText().toString().trim(),
                    endDateField.getText().toString().trim(), numberField.getText().toString().trim(), statusFilter);
            todoList.setHasFixedSize(true);
            todoList.setLayoutManager(new LinearLayoutManager(activityContext));
            todoList.setItemAnimator(new DefaultItemAnimator());
            todoList.setAdapter(historyAdapter);
            todoList.addOnItemTouchListener(new RecyclerTouchListener(activityContext, todoList, new RecyclerTouchListener.ItemClickListener() {
                @Override
                public void onClick(View view, int position) {

                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

            // The listener reads searchField when it fires rather than the editable passed in, and
            // sends the lowercased text to the adapter's filter.
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Lowercased with the device locale before it reaches the adapter.
                    String text = searchField.getText().toString().toLowerCase(Locale.getDefault());
                    historyAdapter.filter(text);
                }
            });

        } catch (Exception e) {
            Logger.setTag(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Shared click handler for the icons registered in onCreate; unknown ids fall to the default
     * branch and do nothing.
     */
    @Override
    public void onClick(View view) {
        InputMethodManager imm;
        try {
            switch (view.getId()) {
                case R.id.date_icon1:
                    showStartDatePicker();
                    break;
                case R.id.date_icon2:
                    showEndDatePicker();
                    break;
                case R.id.search_btn:
                    searchBar.setVisibility(View.VISIBLE);
                    break;
                // Closing the search bar hides the keyboard and clears the search text. If
                // showHistoryList has attached its watcher, clearing the text passes an empty
                // string to the adapter filter.
                case R.id.search_x:
                    searchBar.setVisibility(View.GONE);
                    try {
                        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    searchField.setText("");
                    break;
                // Validates both dates and then loads with the phone number and status filters.
                // The keyboard is hidden whether or not validation passed.
                case R.id.icon_search:
                    try {
                        if (validateStartDate() && validateEndDate()) {
                            loadHistory(AppConstants.ZERO_STRING, AppConstants.PAGE_SIZE_FIFTY, startDateField.getText().toString().trim(),
                                    endDateField.getText().toString().trim(), numberField.getText().toString().trim(), statusFilter,
                                    AppConstants.hasMorePages);
                        }
                        // If loadHistory or validation throws, this inner catch skips the keyboard
                        // hiding but still reaches the soft input reset below.
                        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.setTag(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed on entry even though the date fields are editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_history);
        activityContext = this;
        responseListener = this;
        itemListener = this;
        sessionStore = new SessionStore(getApplicationContext());
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        swipeRefresh.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.TITLE_RECHARGE_HISTORY);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);
        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        searchField = (EditText) findViewById(R.id.search_field);
        // Non-cancelable, so it stays until onResult dismisses it.
        progressDialog = new ProgressDialog(activityContext);
        progressDialog.setCancelable(false);
        startDateField = (EditText) findViewById(R.id.inputDate1);
        endDateField = (EditText) findViewById(R.id.inputDate2);
        numberField = (EditText) findViewById(R.id.inputnumber);
        statusSpinner = (Spinner) findViewById(R.id.status);
        // Only records the choice; nothing reloads until the search icon is pressed.
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The spinner's displayed text becomes the status parameter, so "ALL" must
                    // match an item's text to mean no filter.
                    statusFilter = statusSpinner.getSelectedItem().toString();
                } catch (Exception e) {
                    Logger.setTag(TAG);
                    Logger.log(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Today's date seeds both pickers, so they open on the same day shown in the fields.
        calendar = Calendar.getInstance();
        startDay = calendar.get(Calendar.DAY_OF_MONTH);
        startMonth = calendar.get(Calendar.MONTH);
        startYear = calendar.get(Calendar.YEAR);
        endDay = calendar.get(Calendar.DAY_OF_MONTH);
        endMonth = calendar.get(Calendar.MONTH);
        endYear = calendar.get(Calendar.YEAR);
        // Both fields are filled before the watchers are attached below, so this initial text is
        // not revalidated.
        startDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT_DMY).format(new Date(System.currentTimeMillis())));
        endDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT_DMY).format(new Date(System.currentTimeMillis())));
        startDateField.addTextChangedListener(new DateFieldWatcher(startDateField));
        endDateField.addTextChangedListener(new DateFieldWatcher(endDateField));
        findViewById(R.id.date_icon1).setOnClickListener(this);
        findViewById(R.id.date_icon2).setOnClickListener(this);
        findViewById(R.id.icon_search).setOnClickListener(this);
        // Set before the first load so loadHistory shows the progress dialog.
        AppConstants.hasMorePages = true;
        // Initial load of the first fifty records for today, with no phone or status filter.
        loadHistory(AppConstants.ZERO_STRING, AppConstants.PAGE_SIZE_FIFTY, startDateField.getText().toString().trim(),
                endDateField.getText().toString().trim(), "", "", AppConstants.hasMorePages);
        try {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Invalid dates cancel the refresh spinner directly, because no request is
                    // sent and onResult would never stop it.
                    if (validateStartDate() && validateEndDate()) {
                        loadHistory(AppConstants.ZERO_STRING, AppConstants.PAGE_SIZE_FIFTY, startDateField.getText().toString().trim(),
                                endDateField.getText().toString().trim(), "", "",
                                AppConstants.hasMorePages);
                    } else {
                        swipeRefresh.setRefreshing(false);
                    }
                }
            });
        } catch (Exception e) {
            Logger.setTag(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Revalidates a date field after each edit, so a field turns red as soon as its text stops
     * being a valid date and turns black again once it is valid.
     */
    class DateFieldWatcher implements TextWatcher {
        /**
         * The watched field; its id picks which validator runs.
         */
        private View view;

        private DateFieldWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Ids other than the two date fields are ignored.
                switch (view.getId()) {
                    case R.id.inputDate1:
                        validateStartDate();
                        break;
                    case R.id.inputDate2:
                        validateEndDate();
                        break;
                }
            } catch (Exception e) {
                Logger.setTag(TAG);
                Logger.log(e);
                e.printStackTrace();
            }
        }
    }
}
