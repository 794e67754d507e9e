/*
 * Shows the DMR transaction history for a date range, with an optional number and status filter.
 * onCreate wires the views, fills both date fields with today's date and requests the first page
 * at once. requestHistory sends the query through TransactionHistoryLoader with this activity as
 * the ResultCallback. onResult then hides the progress dialog and either builds the list from
 * AppData.historyList or shows a warning. Pull-to-refresh and the search icon send a new query
 * only after both date fields pass validation. The search bar filters the already-loaded list
 * locally through the adapter.
 */
package com.alvinix.activity;

import android.app.Activity;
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
import unnamed.HistoryListAdapter;
import unnamed.HistoryItem;
import android.support.v7.widget.DefaultItemAnimator;
import unnamed.ItemCallback;
import unnamed.Logger;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.BaseActivity;
import unnamed.RecyclerTouchListener;
import unnamed.ResultCallback;
import unnamed.SessionStore;
import unnamed.TransactionHistoryLoader;

public class DMRHistoryActivity extends BaseActivity implements View.OnClickListener, ItemCallback, ResultCallback {
    public static final String TAG = "DMRHistoryActivity";
    private SwipeRefreshLayout swipeRefresh;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private Calendar calendar;
    private DatePickerDialog startDatePicker;
    private DatePickerDialog endDatePicker;
    /**
     * These starting values are replaced in onCreate by today's date. Months are zero-based, as
     * with Calendar.MONTH, because DatePickerDialog takes and returns months in that form.
     */
    private int startDay = 1, startMonth = 1, startYear = 2018, endDay = 1, endMonth = 1, endYear = 2018;
    private EditText startDateInput;
    private EditText endDateInput;
    private EditText numberInput;
    private Spinner statusSpinner;
    private LinearLayout searchBar;
    private EditText searchField;
    private HistoryListAdapter historyAdapter;
    /**
     * "ALL" is the spinner entry meaning no status filter; requestHistory turns it into an empty
     * status parameter.
     */
    private String statusFilter = "ALL";
    private ProgressDialog progressDialog;
    private SessionStore session;
    /**
     * context, responseCallback and listener are all set to this activity in onCreate, so the
     * anonymous listeners and the adapter can reach it.
     */
    Context context;
    ResultCallback responseCallback;
    ItemCallback listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, even though the date fields can
        // take focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_history);
        context = this;
        responseCallback = this;
        listener = this;
        session = new SessionStore(getApplicationContext());
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        swipeRefresh.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.dmr_history));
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

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        startDateInput = (EditText) findViewById(R.id.inputDate1);
        endDateInput = (EditText) findViewById(R.id.inputDate2);
        numberInput = (EditText) findViewById(R.id.inputnumber);
        statusSpinner = (Spinner) findViewById(R.id.status);

        // Stores only the selected text. It is sent only by the search icon; refresh and item
        // updates send an empty status instead.
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                try {
                    statusFilter = statusSpinner.getSelectedItem().toString();
                } catch (Exception e) {
                    Logger.log(TAG);
                    Logger.logException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Seeds both pickers with today's date. For March, Calendar.MONTH gives 2, which the
        // picker expects.
        calendar = Calendar.getInstance();
        startDay = calendar.get(Calendar.DAY_OF_MONTH);
        startMonth = calendar.get(Calendar.MONTH);
        startYear = calendar.get(Calendar.YEAR);

        endDay = calendar.get(Calendar.DAY_OF_MONTH);
        endMonth = calendar.get(Calendar.MONTH);
        endYear = calendar.get(Calendar.YEAR);

        // Both fields show today's date in DATE_FORMAT_DMY, formatted with the default locale.
        startDateInput.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT_DMY).format(new Date(System.currentTimeMillis())));
        endDateInput.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT_DMY).format(new Date(System.currentTimeMillis())));

        // The watchers are attached after the prefill, so setting today's date does not trigger
        // validation. Later edits and picker selections do trigger it.
        startDateInput.addTextChangedListener(new FieldValidationWatcher(startDateInput));
        endDateInput.addTextChangedListener(new FieldValidationWatcher(endDateInput));
        findViewById(R.id.date_icon1).setOnClickListener(this);
        findViewById(R.id.date_icon2).setOnClickListener(this);
        findViewById(R.id.icon_search).setOnClickListener(this);
        // hasMorePages is a shared static flag, and here it also serves as requestHistory's isShow
        // argument. Setting it true makes the first load show the progress dialog.
        AppConstants.hasMorePages = true;
        // First load: offset ZERO_STRING, PAGE_SIZE_FIFTY rows, today as both dates, no number and
        // an empty status (no filter).
        requestHistory(AppConstants.ZERO_STRING, AppConstants.PAGE_SIZE_FIFTY, startDateInput.getText().toString().trim(), endDateInput.getText().toString().trim(), "", "", AppConstants.hasMorePages);
        try {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The && stops at the first invalid field, so only that field is turned red
                    // and focused. If no request is sent, onResult will never run, so the spinner
                    // is stopped here.
                    if (isStartDateValid() && isEndDateValid()) {
                        requestHistory(AppConstants.ZERO_STRING, AppConstants.PAGE_SIZE_FIFTY, startDateInput.getText().toString().trim(), endDateInput.getText().toString().trim(), "", "", AppConstants.hasMorePages);
                    } else {
                        swipeRefresh.setRefreshing(false);
                    }
                }
            });
        } catch (final Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * The keyboard mode is switched to always visible only when the view actually took focus.
     */
    private void requestFocusWithKeyboard(View view) {
        if (view.requestFocus()) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Builds the query parameters and hands them to the loader; the reply arrives later in
     * onResult. isShow only decides whether the progress dialog appears. When offline, no request
     * is made. Any exception is only logged, which can leave the dialog or spinner running.
     */
    private void requestHistory(String offset, String rows, String fromDate, String toDate, String mn, String status, boolean isShow) {
        String status2;
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                if (isShow) {
                    progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                    showProgress();
                }
                // Maps the "ALL" filter to an empty status. Any other value, including "", is sent
                // unchanged.
                if (status.equals("ALL")) {
                    status2 = "";
                } else {
                    status2 = status;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put(AppConstants.KEY_OFFSET, offset);
                params.put(AppConstants.KEY_ROWS, rows);
                params.put(AppConstants.KEY_FROM_DATE, fromDate);
                params.put(AppConstants.KEY_TO_DATE, toDate);
                params.put(AppConstants.KEY_MN, mn);
                params.put(AppConstants.KEY_STATUS, status2);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                // The loader is taken as a singleton for this activity, and responseCallback (this
                // activity) receives the outcome.
                TransactionHistoryLoader.getInstance(this).send(responseCallback, AppConstants.TRANSACTIONS_DMR_URL, params);
            } else {
                // In the offline case onResult will not be called, so the refresh spinner is
                // stopped here before the warning is shown.
                swipeRefresh.setRefreshing(false);
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (final Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Opens on the last stored start date. When a date is picked, it builds a "M/D/YYYY" string
     * for the Date(String) constructor, adding 1 because the picker's month is zero-based. For 5
     * March 2018 the picker gives month 2, so the string is "3/5/2018". That date is then
     * reformatted as DATE_FORMAT_DMY. Setting the text fires the field's validation watcher, and
     * the stored values make the next opening start on the same date.
     */
    private void showStartDatePicker() {
        try {
            startDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    Date date = new Date(month + 1 + "/" + day + "/" + year);
                    startDateInput.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT_DMY).format(date));
                    // Moves the cursor to the end of the new text.
                    startDateInput.setSelection(startDateInput.getText().length());
                    startYear = year;
                    startMonth = month;
                    startDay = day;
                }
            }, startYear, startMonth, startDay);
            startDatePicker.show();
        } catch (final Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Same flow as showStartDatePicker, but for the end field and its own stored date, so the two
     * pickers remember their dates separately.
     */
    private void showEndDatePicker() {
        try {
            endDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    Date date = new Date(month + 1 + "/" + day + "/" + year);
                    endDateInput.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT_DMY).format(date));
                    endDateInput.setSelection(endDateInput.getText().length());
                    endYear = year;
                    endMonth = month;
                    endDay = day;
                }
            }, endYear, endMonth, endDay);
            endDatePicker.show();
        } catch (final Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * The field is invalid when it is empty after trimming or when NetworkUtils.isValidDate
     * rejects it. In that case it turns red, takes focus with the keyboard and returns false;
     * otherwise it turns black and returns true. It runs on every edit through
     * FieldValidationWatcher as well as before each query.
     */
    private boolean isStartDateValid() {
        if ((startDateInput.getText().toString().trim().length() < 1)
                || !NetworkUtils.isValidDate(startDateInput.getText().toString().trim())) {
            startDateInput.setTextColor(Color.RED);
            requestFocusWithKeyboard(startDateInput);
            return false;
        } else {
            startDateInput.setTextColor(Color.BLACK);
            return true;
        }
    }

    /**
     * Same rule as isStartDateValid, applied to the end date field.
     */
    private boolean isEndDateValid() {
        if ((endDateInput.getText().toString().trim().length() < 1)
                || !NetworkUtils.isValidDate(endDateInput.getText().toString().trim())) {
            endDateInput.setTextColor(Color.RED);
            requestFocusWithKeyboard(endDateInput);
            return false;
        } else {
            endDateInput.setTextColor(Color.BLACK);
            return true;
        }
    }

    /**
     * Checks isShowing so that repeated loads do not call show twice on the same dialog.
     */
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Dismisses only a showing dialog, because onResult calls this even when the load ran without
     * the progress dialog.
     */
    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Called through the listener that is passed into HistoryListAdapter. It reloads the first
     * page for the current dates with no number and an empty status, without re-checking the
     * dates.
     */
    @Override
    public void onItemUpdated(HistoryItem item) {
        requestHistory(AppConstants.ZERO_STRING, AppConstants.PAGE_SIZE_FIFTY, startDateInput.getText().toString().trim(), endDateInput.getText().toString().trim(), "", "", AppConstants.hasMorePages);
    }

    /**
     * Always stops the progress dialog and the spinner first, whatever the result. "HISTORY"
     * rebuilds the list. "ERROR" and "ELSE" show the message they carry. Any other type shows the
     * generic server warning string.
     */
    @Override
    public void onResult(String type, String message) {
        try {
            hideProgress();
            swipeRefresh.setRefreshing(false);

            if (type.equals("HISTORY")) {
                showHistoryList();
            } else if (type.equals("ERROR") || type.equals("ELSE")) {
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            } else {
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.server))
                        .show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh adapter over AppData.historyList and passes it the current dates, number and
     * status filter. The search watcher reads the historyAdapter field at each edit, so it always
     * filters the most recently built adapter.
     */
    public void showHistoryList() {
        try {
            AppConstants.hasMorePages = true;
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_listview);
            historyAdapter = new HistoryListAdapter(this, AppData.historyList, listener,
                    startDateInput.getText().toString().trim(), endDateInput.getText().toString().trim(), numberInput.getText().toString().trim(), statusFilter);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(historyAdapter);
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.ItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));

            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The query is lowercased with the default locale before
                    // HistoryListAdapter.filter receives it.
                    historyAdapter.filter(searchField.getText().toString().toLowerCase(Locale.getDefault()));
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
                case R.id.date_icon1:
                    showStartDatePicker();
                    break;
                case R.id.date_icon2:
                    showEndDatePicker();
                    break;
                case R.id.icon_search:
                    try {
                        // Unlike refresh, a search sends the typed number and the spinner's
                        // status. The keyboard is hidden whether or not the dates pass validation.
                        if (isStartDateValid() && isEndDateValid()) {
                            requestHistory(AppConstants.ZERO_STRING, AppConstants.PAGE_SIZE_FIFTY, startDateInput.getText().toString().trim(), endDateInput.getText().toString().trim(), numberInput.getText().toString().trim(), statusFilter, AppConstants.hasMorePages);
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) { }
                    // Resetting to always hidden here undoes the always-visible mode that a failed
                    // validation sets through requestFocusWithKeyboard.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    break;
                case R.id.search_btn:
                    // Only reveals the search bar; filtering starts when text is typed into
                    // searchField.
                    searchBar.setVisibility(View.VISIBLE);
                    break;
                case R.id.search_x:
                    searchBar.setVisibility(View.GONE);
                    try {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) { }
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // Clearing the field fires the search watcher with an empty query, once a list
                    // has been shown. This passes "" to the adapter's filter.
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
     * Re-runs the validator that matches the watched view's id after each edit, so the field's
     * colour follows its content. Views with other ids are ignored.
     */
    class FieldValidationWatcher implements TextWatcher {
        private View inputView;

        private FieldValidationWatcher(View inputView) {
            this.inputView = inputView;
        }

        public void afterTextChanged(Editable editable) {
            try {
                switch (inputView.getId()) {
                    case R.id.inputDate1:
                        isStartDateValid();
                        break;
                    case R.id.inputDate2:
                        isEndDateValid();
                        break;
                }
            } catch (final Exception e) {
                Logger.log(TAG);
                Logger.logException(e);
                e.printStackTrace();
            }
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    }
}
