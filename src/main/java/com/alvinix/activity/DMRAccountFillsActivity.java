/*
 * Shows a statement of account fills for a chosen date range, with a text search over the loaded
 * rows. onCreate puts today's date in both date fields and loads the first page at once. The
 * search icon and swipe-to-refresh reload only when both dates pass validation. Results arrive in
 * onResult, where type "PAYMENT" rebuilds the list from AppData.accountFills and other types raise
 * an alert. The request URL and toolbar title come from two overridable methods, so a subclass can
 * reuse this screen for another statement.
 */
package com.alvinix.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.crash.FirebaseCrash;
import com.alvinix.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.AccountFillsAdapter;
import unnamed.AccountFillsFetcher;
import unnamed.AppConstants;
import unnamed.AppData;
import unnamed.BaseActivity;
import android.support.v7.widget.DefaultItemAnimator;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.RecyclerTouchListener;
import unnamed.ResultCallback;
import unnamed.SessionStore;

public class DMRAccountFillsActivity extends BaseActivity implements View.OnClickListener, ResultCallback {
    public static final String TAG = "DMRAccountFillsActivity";
    Context context;
    ResultCallback callback;
    private SessionStore account;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private EditText fromDateField;
    private EditText toDateField;
    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;
    private Calendar calendar;
    /**
     * Picker state, with months zero-based as Calendar and DatePickerDialog use them. onCreate
     * replaces these defaults with today's date before any picker opens.
     */
    private int fromDay = 1, fromMonth = 1, fromYear = 2018, toDay = 1, toMonth = 1, toYear = 2018;
    private SwipeRefreshLayout refreshLayout;
    private AccountFillsAdapter resultsAdapter;
    private EditText searchField;
    private LinearLayout searchBar;
    
    static {
        // Runs once when the class loads and lets AppCompat inflate vector drawables referenced
        // from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    
    /**
     * Used by the validators to move focus to the failing field. The keyboard is forced open only
     * when the view actually takes focus.
     */
    private void requestFocusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    // The statement this screen shows; AccountFillsActivity shows the main wallet's
    public String statementUrl() {
        // Read on every loadFills call, so an override applies to the first load as well as later
        // ones.
        return AppConstants.MY_STATEMENT_NEW_DMR_URL;
    }

    /**
     * Read once in onCreate for the toolbar title.
     */
    protected String screenTitle() {
        return AppConstants.TITLE_DMR_ACCOUNT_FILLS;
    }

    /**
     * Sends one page request for the given range; offset and rows are strings because they go
     * straight into the parameter map. The spinner started here is stopped in onResult. When
     * offline, it is stopped at once, a warning is shown and no request is sent.
     */
    private void loadFills(String offset, String rows, String fromDate, String toDate) {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                refreshLayout.setRefreshing(true);
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, account.getApiToken());
                params.put(AppConstants.KEY_FROM_DATE, fromDate);
                params.put(AppConstants.KEY_TO_DATE, toDate);
                params.put(AppConstants.KEY_OFFSET, offset);
                params.put(AppConstants.KEY_ROWS, rows);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                AccountFillsFetcher.getInstance(getApplicationContext()).fetch(callback, statementUrl(), params);
            } else {
                refreshLayout.setRefreshing(false);
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Opens a picker on the last chosen from-date. On selection it writes the date into the field
     * and stores the picked values, so the next opening starts there.
     */
    private void showFromDatePicker() {
        try {
            fromDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                    // The picker's month is zero-based, so one is added before building a
                    // month/day/year string for the Date constructor. For example, 5 March 2018
                    // arrives as month 2, becomes "3/5/2018", and is then reformatted with
                    // DATE_FORMAT_DMY.
                    Date dateObject = new Date(selectedMonth + 1 + "/" + selectedDay + "/" + selectedYear);
                    fromDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT_DMY).format(dateObject));
                    // Moves the caret to the end of the new text. Setting the text also fires
                    // DateFieldWatcher, which revalidates the field.
                    fromDateField.setSelection(fromDateField.getText().length());
                    fromYear = selectedYear;
                    // The month is stored zero-based as received, which is the form the picker
                    // constructor expects next time.
                    fromMonth = selectedMonth;
                    fromDay = selectedDay;
                }
            }, fromYear, fromMonth, fromDay);
            fromDatePicker.show();
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Same flow as showFromDatePicker, applied to the to-date field and its stored values.
     */
    private void showToDatePicker() {
        try {
            toDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                    Date dateObject = new Date(selectedMonth + 1 + "/" + selectedDay + "/" + selectedYear);
                    toDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT_DMY).format(dateObject));
                    toDateField.setSelection(toDateField.getText().length());
                    toYear = selectedYear;
                    toMonth = selectedMonth;
                    toDay = selectedDay;
                }
            }, toYear, toMonth, toDay);
            toDatePicker.show();
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Fails when the trimmed date is empty or invalid: the text turns red, the field takes focus
     * and the keyboard opens. A valid date turns the text black again, so each call also clears an
     * earlier error mark.
     */
    private boolean validateFromDate() {
        if (fromDateField.getText().toString().trim().length() < 1 || !NetworkUtils.isValidDate(fromDateField.getText().toString().trim())) {
            fromDateField.setTextColor(Color.RED);
            requestFocusAndShowKeyboard(fromDateField);
            return false;
        }
        fromDateField.setTextColor(Color.BLACK);
        return true;
    }

    private boolean validateToDate() {
        if (toDateField.getText().toString().trim().length() < 1 || !NetworkUtils.isValidDate(toDateField.getText().toString().trim())) {
            toDateField.setTextColor(Color.RED);
            requestFocusAndShowKeyboard(toDateField);
            return false;
        }
        toDateField.setTextColor(Color.BLACK);
        return true;
    }

    /**
     * Runs when a request finishes, and the spinner is stopped first in every case. "PAYMENT"
     * rebuilds the list, "ERROR" and "ELSE" show the message passed with the result, and any other
     * type shows the generic server string instead.
     */
    @Override
    public void onResult(String type, String message) {
        try {
            refreshLayout.setRefreshing(false);
            if (type.equals("PAYMENT")) {
                setupList();
            } else if (type.equals("ERROR")) {
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(message).show();
            } else if (type.equals("ELSE")) {
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(message).show();
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.server)).show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list from the shared AppData.accountFills on each successful load and passes
     * the current trimmed date texts to the new adapter. It also sets AppConstants.hasMorePages
     * back to true on each rebuild.
     */
    public void setupList() {
        try {
            AppConstants.hasMorePages = true;
            RecyclerView resultEvents = (RecyclerView) findViewById(R.id.activity_listview);
            resultsAdapter = new AccountFillsAdapter(this, AppData.accountFills, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim());
            resultEvents.setHasFixedSize(true);
            resultEvents.setLayoutManager(new LinearLayoutManager(context));
            resultEvents.setItemAnimator(new DefaultItemAnimator());
            resultEvents.setAdapter(resultsAdapter);
            // Both item handlers are empty, so touching a row does nothing here.
            resultEvents.addOnItemTouchListener(new RecyclerTouchListener(context, resultEvents, new RecyclerTouchListener.ItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));

            searchField = (EditText) findViewById (R.id.search_field);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {

                }
                @Override
                public void onTextChanged(CharSequence cs, int i, int i1, int i2) {

                }
                @Override
                public void afterTextChanged(Editable editable) {
                    // The query is lowercased with the default locale before filtering, so typing
                    // "ABC" filters with "abc". The watcher reads the resultsAdapter field, so it
                    // reaches the adapter built by the latest setupList call.
                    String text = searchField.getText().toString().toLowerCase(Locale.getDefault());
                    resultsAdapter.filter(text);

                }
            });
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Back closes the screen at once, with no confirmation.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.date_icon1:
                    showFromDatePicker();
                    break;
                case R.id.date_icon2:
                    showToDatePicker();
                    break;
                case R.id.icon_search:
                    try {
                        // && stops at the first failure, so when both dates are bad only the
                        // from-date is marked and focused. A valid range reloads starting again
                        // from offset zero.
                        if (validateFromDate() && validateToDate()) {
                            loadFills(AppConstants.ZERO_STRING, AppConstants.PAGE_SIZE_FIFTY, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim());
                        }

                        // Failures while hiding the keyboard are ignored so the soft-input mode
                        // below is still applied.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    break;
                case R.id.search_btn:
                    searchBar.setVisibility(View.VISIBLE);
                    break;
                // Closing the search bar hides the keyboard and clears the query. Once a list has
                // been built, the cleared text fires the watcher added in setupList, which filters
                // the adapter with an empty string.
                case R.id.search_x:
                    searchBar.setVisibility(View.GONE);
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    searchField.setText("");
                    break;
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_dmraccountfills);
        context = this;
        callback = this;
        account = new SessionStore(getApplicationContext());
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        refreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(screenTitle());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);
        searchBar = (LinearLayout) findViewById (R.id.search_bar);
        searchField = (EditText) findViewById (R.id.search_field);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        fromDateField = (EditText) findViewById(R.id.inputDate1);
        toDateField = (EditText) findViewById(R.id.inputDate2);
        // Both ranges start at today's date, and the month from Calendar stays zero-based to match
        // the pickers.
        calendar = Calendar.getInstance();
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        fromMonth = calendar.get(Calendar.MONTH);
        fromYear = calendar.get(Calendar.YEAR);
        toDay = calendar.get(Calendar.DAY_OF_MONTH);
        toMonth = calendar.get(Calendar.MONTH);
        toYear = calendar.get(Calendar.YEAR);
        // Both fields show today's date in DATE_FORMAT_DMY, so the first request below covers a
        // single day.
        fromDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT_DMY).format(new Date(System.currentTimeMillis())));
        toDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT_DMY).format(new Date(System.currentTimeMillis())));
        fromDateField.setSelection(fromDateField.getText().length());
        toDateField.setSelection(toDateField.getText().length());
        // The watchers are attached only after the initial setText calls, so filling in the
        // defaults does not trigger validation.
        fromDateField.addTextChangedListener(new DateFieldWatcher(fromDateField));
        toDateField.addTextChangedListener(new DateFieldWatcher(toDateField));
        findViewById(R.id.date_icon1).setOnClickListener(this);
        findViewById(R.id.date_icon2).setOnClickListener(this);
        findViewById(R.id.icon_search).setOnClickListener(this);

        // The first load uses today's dates directly, without running the validators.
        loadFills(AppConstants.ZERO_STRING, AppConstants.PAGE_SIZE_FIFTY, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim());

        try {
            // A failed validation must stop the spinner here, because no request runs and onResult
            // would never clear it.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (validateFromDate() && validateToDate()) {
                        loadFills(AppConstants.ZERO_STRING, AppConstants.PAGE_SIZE_FIFTY, fromDateField.getText().toString().trim(), toDateField.getText().toString().trim());
                    } else {
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
        } catch (Exception e) {
            FirebaseCrash.log(TAG);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Revalidates its field after every edit, picking the validator by the watched view's id. Any
     * other id does nothing.
     */
    class DateFieldWatcher implements TextWatcher {
        private View watchedView;
        
        private DateFieldWatcher(View view) {
            this.watchedView = view;
        }

        public void afterTextChanged(Editable s) {
            try {
                switch (watchedView.getId()) {
                    case R.id.inputDate1:
                        validateFromDate();
                        break;
                    case R.id.inputDate2:
                        validateToDate();
                        break;
                }
            } catch (Exception e) {
                FirebaseCrash.log(TAG);
                FirebaseCrash.report(e);
                e.printStackTrace();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
