/*
 * Screen where the user picks a start date, an end date and a downline user, then requests and
 * lists that user's transactions. onCreate wires the views, fills the spinner with a placeholder
 * and calls loadUsers. The reply comes back through onResult with type "DOWNUSER", and the spinner
 * is rebuilt from AppData.downlineUsers. The search icon or a swipe refresh validates both dates
 * and the selection, then sendSearch asks for fifty rows from offset zero. A "DOWN" reply builds
 * the list from AppData.downlineTransactions, so the lists are read from AppData and not from the
 * response string.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.firebase.crash.FirebaseCrash;
import com.alvinix.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.AppData;
import unnamed.BaseActivity;
import unnamed.DownListAdapter;
import unnamed.HistoryItem;
import android.support.v7.widget.DefaultItemAnimator;
import unnamed.ItemCallback;
import unnamed.LookupHelper;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.RecyclerTouchListener;
import unnamed.ResultCallback;
import unnamed.SessionStore;
import unnamed.TransactionListHandler;
import unnamed.UserListHandler;

public class DownActivity extends  BaseActivity  implements View.OnClickListener, ItemCallback, ResultCallback {

	public static final String TAG = "DownActivity";
	private SessionStore session;
	private Toolbar toolbar;
	private CoordinatorLayout coordinatorLayout;
	private EditText startDateField;
	private EditText endDateField;
	private LinearLayout searchBar;
	private EditText searchField;
	private ProgressDialog progressDialog;
	private Calendar calendar;
	private DatePickerDialog startDatePicker;
	private DatePickerDialog endDatePicker;
	/**
	 * Months are kept zero-based, as Calendar.MONTH and DatePickerDialog use them; onCreate
	 * replaces these constructor values with today's date before any picker can open.
	 */
	private int startDay, startMonth, startYear, endDay, endMonth, endYear;
	private Spinner statusSpinner;
	private String defaultUserLabel = "--Select User--";
	private String selectedStatusCode = "0";
	/**
	 * Starts equal to defaultUserLabel, so isUserSelected fails until a real name is picked;
	 * selectedStatusCode stays "0" until the spinner listener maps a name.
	 */
	private String selectedStatus = "--Select User--";
	private ArrayList<String> statusList;
	private SwipeRefreshLayout refreshLayout;
	private LookupHelper lookupHelper;
	Context context;
	/**
	 * Both callbacks are assigned to this activity in onCreate; requests pass apiCallback, so they
	 * must not run before onCreate sets it.
	 */
	ResultCallback apiCallback;
	ItemCallback responseListener;
	private DownListAdapter resultAdapter;

	static {
		// Runs once when the class loads and lets AppCompat inflate vector drawables referenced
		// from other resources.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	public DownActivity() {
		startDay   = 1;
		startMonth = 1;
		startYear  = 2017;
		endDay  = 1;
		endMonth   = 1;
		endYear    = 2017;
	}

	/**
	 * Forces the keyboard visible only when the view actually takes focus, so a failed field pulls
	 * input toward itself.
	 */
	private void showKeyboard(View view) {
		if (view.requestFocus()) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	/**
	 * Builds the request map from the session token and the given paging, date and user values;
	 * the reply arrives asynchronously in onResult. With no connection nothing is sent, and a
	 * warning is shown instead.
	 */
	private void sendSearch(String offset, String rows, String fromDate, String toDate, String username, boolean showProgress) {

		try {
			if (NetworkUtils.isConnected(getApplicationContext())) {
				if (showProgress) {
					progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
					showProgress();
				}
				Map<String, String> childTransactionParams = new HashMap<String, String>();
				childTransactionParams.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
				childTransactionParams.put(AppConstants.KEY_OFFSET, offset);
				childTransactionParams.put(AppConstants.KEY_ROWS, rows);
				childTransactionParams.put(AppConstants.KEY_FROM_DATE, fromDate);
				childTransactionParams.put(AppConstants.KEY_TO_DATE, toDate);
				childTransactionParams.put(AppConstants.KEY_USERNAME, username);
                childTransactionParams.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
				TransactionListHandler.getInstance(this).sendRequest(this.apiCallback, AppConstants.DOWNLINE_TRANSACTIONS_URL, childTransactionParams);
			} else {
				// No reply will come to clear the swipe indicator, so it is stopped here.
				this.refreshLayout.setRefreshing(false);
				new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
			}
		} catch (Exception error) {
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(error);
			error.printStackTrace();
		}
	}


	/**
	 * Compares the displayed label, not a code, so only the placeholder row fails; any exception
	 * also counts as not selected.
	 */
	private boolean isUserSelected() {
		try {
			boolean valid = true;
			if (selectedStatus.equals(defaultUserLabel)) {
				valid = false;
				new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(context.getResources(
						).getString(R.string.oops)).setContentText(context.getResources(
				).getString(R.string.select_user)).show();
			}
			return valid;
		} catch (Exception e) {
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(e);
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onItemUpdated(HistoryItem responseItem) {
	}

	// Re-validates the date field this watcher is attached to after each edit
	class DateInputWatcher implements TextWatcher {

		private View view;

		private DateInputWatcher(View view) {
			this.view=view;
		}


		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			try {
				// Ids other than the two date fields fall through and do nothing.
				switch (view.getId()) {
					case R.id.inputDate1:
						validateStartDate();
						break;
					case R.id.inputDate2:
						validateEndDate();
						break;
				}
			} catch (Exception e) {
				FirebaseCrash.log(TAG);
				FirebaseCrash.report(e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Empty or unparsable text turns the field red and grabs focus; valid text turns it black.
	 * Because the watcher calls this on every edit, a half-typed date stays red until it becomes
	 * valid.
	 */
	private boolean validateStartDate() {
		if (this.startDateField.getText().toString().trim().length() < 1 || !NetworkUtils.isValidDate(this.startDateField.getText().toString().trim())) {
			this.startDateField.setTextColor(Color.RED);
			showKeyboard(this.startDateField);
			return false;
		} else {
			this.startDateField.setTextColor(Color.BLACK);
			return true;
		}
	}

	private boolean validateEndDate() {
		if (this.endDateField.getText().toString().trim().length() < 1 || !NetworkUtils.isValidDate(this.endDateField.getText().toString().trim())) {
			this.endDateField.setTextColor(Color.RED);
			showKeyboard(this.endDateField);
			return false;
		} else {
			this.endDateField.setTextColor(Color.BLACK);
			return true;
		}
	}

	private void loadUsers() {
		try {
			if (NetworkUtils.isConnected(getApplicationContext())) {
				// The indicator is cleared in onResult when the user list arrives, or in the
				// branches below on failure.
				refreshLayout.setRefreshing(true);
				Map<String, String> userParams = new HashMap<String, String>();
				userParams.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
				userParams.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
				UserListHandler.getInstance(this).sendRequest(this.apiCallback, AppConstants.DOWNLINE_USERS_URL, userParams);
			} else {
				this.refreshLayout.setRefreshing(false);
				new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
			}
		} catch (Exception error) {
			refreshLayout.setRefreshing(false);
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(error);
			error.printStackTrace();
		}
	}


	/**
	 * The isShowing checks let onResult hide the dialog even when the search ran without showing
	 * it.
	 */
	private void showProgress() {
		if (!this.progressDialog.isShowing()) {
			this.progressDialog.show();
		}
	}

	private void hideProgress() {
		if (this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

	/**
	 * Rebuilds the spinner list with the placeholder at index 0 and each user name after it in
	 * order. For example, users named A and B give placeholder, A, B. A null or empty user list
	 * leaves only the placeholder, which keeps isUserSelected false.
	 */
	private void populateUserSpinner() {
		try {
			ArrayAdapter<String> statusListAdapter;
			if (AppData.downlineUsers != null && AppData.downlineUsers.size() > 0) {
				this.statusList = new ArrayList<>();
				this.statusList.add(0, this.defaultUserLabel);
				// count is always i + 1 because index 0 holds the placeholder.
				int count = 1;
				for (int i = 0; i < AppData.downlineUsers.size(); i++) {
					this.statusList.add(count, (AppData.downlineUsers.get(i)).getName());
					count++;
				}
				statusListAdapter = new ArrayAdapter<>(this.context, android.R.layout.simple_list_item_1, this.statusList);
				statusListAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
				this.statusSpinner.setAdapter(statusListAdapter);
				return;
			}
			this.statusList = new ArrayList<>();
			this.statusList.add(0, this.defaultUserLabel);
			statusListAdapter = new ArrayAdapter<>(this.context, android.R.layout.simple_list_item_1, this.statusList);
			statusListAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
			this.statusSpinner.setAdapter(statusListAdapter);
		} catch (Exception error) {
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(error);
			error.printStackTrace();
		}
	}

	/**
	 * Clears both progress indicators first, whatever the reply type. "DOWNUSER" refreshes the
	 * spinner and "DOWN" builds the list. "ELSE" and "ERROR" show the response text. Any other
	 * type shows the generic server message. A null type throws and is only logged.
	 */
	@Override
	public void onResult(String type, String response) {
		try {
			hideProgress();
			refreshLayout.setRefreshing(false);
			if (type.equals("DOWNUSER")) {
				populateUserSpinner();
			} else if(type.equals("DOWN")){
				showResults();
			} else {
				if (type.equals("ELSE")) {
					new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(response).show();
				} else if (type.equals("ERROR")) {
					new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(response).show();
				} else {
					new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.server)).show();
				}
			}
		} catch (Exception error) {
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(error);
			error.printStackTrace();
		}
	}

	/**
	 * Creates a new adapter over AppData.downlineTransactions and passes it the current dates and
	 * user code along with the listener. The search watcher lowercases the query with the default
	 * locale before calling filter.
	 */
	public void showResults(){
		try {
			// This shared flag is also what the search paths pass as showProgress, so it decides
			// whether later searches show the wait dialog.
			AppConstants.hasMorePages = true;
			RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_listview);
			resultAdapter = new DownListAdapter(this, AppData.downlineTransactions, responseListener,startDateField.getText().toString().trim(),endDateField.getText().toString().trim(),selectedStatusCode);
			recyclerView.setHasFixedSize(true);
			RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
			recyclerView.setLayoutManager(mLayoutManager);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			recyclerView.setAdapter(resultAdapter);
			recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.ItemClickListener() {
				@Override
				public void onClick(View view, int position) {
				}

				@Override
				public void onLongClick(View view, int position) {
				}
			}));

			searchField = (EditText) findViewById(R.id.search_field);
			searchField.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					resultAdapter.filter(searchField.getText().toString().toLowerCase(Locale.getDefault()));
				}
			});
		} catch (Exception error) {
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(error);
			error.printStackTrace();
		}
	}

	/**
	 * Dispatches by view id: the date icons open pickers, search_btn shows the filter bar and
	 * search_x hides it.
	 */
	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
				case R.id.date_icon1:
					showStartDatePicker();
					break;
				case R.id.date_icon2:
					showEndDatePicker();
					break;
				case R.id.search_btn:
					this.searchBar.setVisibility(View.VISIBLE);
					break;
				case R.id.search_x:
					this.searchBar.setVisibility(View.GONE);
					// A failure to hide the keyboard is ignored so that the bar still closes and
					// the query still clears.
					try {
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.searchBar.getWindowToken(), 0);
					} catch (Exception error) {

					}
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					// Clearing the text fires the search watcher, if showResults has attached one,
					// and that calls filter with an empty string.
					searchField.setText("");
					break;
				case R.id.icon_search:
					try {
						// The && chain short-circuits. An invalid start date stops the end-date
						// check, so only one field turns red and takes focus at a time.
						if (validateStartDate() && validateEndDate() && isUserSelected()) {
							sendSearch(AppConstants.ZERO_STRING, AppConstants.PAGE_SIZE_FIFTY, this.startDateField.getText().toString().trim(), this.endDateField.getText().toString().trim(), this.selectedStatusCode, AppConstants.hasMorePages);
						}
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.searchBar.getWindowToken(), 0);
					} catch (Exception error) {
						error.printStackTrace();
					}
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					break;
			}
		} catch (Exception error) {
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(error);
			error.printStackTrace();
		}
	}

	private void showStartDatePicker() {
		try {
			// Opens at the last chosen or initial date. Choosing a date writes formatted text into
			// the field, and that text change runs validateStartDate through the attached watcher.
			this.startDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int mYear, int mMonth, int mDay) {
					// The picker's month is zero-based, so one is added before building a
					// month/day/year string. For example, mMonth 2 and mDay 5 give "3/5/" followed
					// by the year, which is read as month 3, day 5.
					Date date = new Date((mMonth + 1) + "/" + mDay + "/" + mYear);
					startDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT_DMY).format(date));
					// Puts the cursor after the new text.
					startDateField.setSelection(startDateField.getText().length());
					// Storing the zero-based picker values means the next opening starts on this
					// date.
					startYear = mYear;
					startMonth = mMonth;
					startDay = mDay;
				}
			}, this.startYear, this.startMonth, this.startDay);
			this.startDatePicker.show();
		} catch (Exception error) {
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(error);
			error.printStackTrace();
		}
	}
	private void showEndDatePicker() {
		try {
			// Works like showStartDatePicker but for the end field, and uses its own stored
			// values.
			this.endDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int mYear, int mMonth, int mDay) {
					// The same zero-based month correction as for the start date.
					Date date = new Date((mMonth + 1) + "/" + mDay + "/" + mYear);
					endDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT_DMY).format(date));
					endDateField.setSelection(endDateField.getText().length());
					endYear = mYear;
					endMonth = mMonth;
					endDay = mDay;
				}
			}, this.endYear, this.endMonth, this.endDay);
			this.endDatePicker.show();
		} catch (Exception error) {
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(error);
			error.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard stays hidden at launch even though the date fields are editable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_down);
		this.context = this;
		this.apiCallback = this;
		this.responseListener = this;
		this.session = new SessionStore(getApplicationContext());
		this.lookupHelper = new LookupHelper(getApplicationContext());
		this.coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
		this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
		refreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.toolbar.setTitle(AppConstants.TITLE_DOWNLINE_TRANSACTIONS);
		setSupportActionBar(this.toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		findViewById(R.id.search_btn).setOnClickListener(this);
		findViewById(R.id.search_x).setOnClickListener(this);
		this.searchBar = (LinearLayout) findViewById(R.id.search_bar);
		this.searchField = (EditText) findViewById(R.id.search_field);
		// A non-cancelable dialog cannot be dismissed by back or an outside tap, so only
		// hideProgress closes it. It must exist before any search calls showProgress.
		this.progressDialog = new ProgressDialog(this.context);
		this.progressDialog.setCancelable(false);
		this.startDateField = (EditText) findViewById(R.id.inputDate1);
		this.endDateField = (EditText) findViewById(R.id.inputDate2);
		this.statusSpinner = (Spinner) findViewById(R.id.status);
		// Maps the chosen display name to a username through LookupHelper, and that code is what
		// the search sends. The statusList guard skips the lookup before populateUserSpinner has
		// built a list.
		this.statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					selectedStatus = statusSpinner.getSelectedItem().toString();
					if (statusList != null) {
						selectedStatusCode = LookupHelper.getUsername(context,selectedStatus);
					}
				} catch (Exception error) {
					FirebaseCrash.log(TAG);
					FirebaseCrash.report(error);
					error.printStackTrace();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Fills the spinner with the placeholder before the network user list exists.
		populateUserSpinner();
		// Today's values replace the constructor values, in the zero-based month form the pickers
		// expect.
		this.calendar = Calendar.getInstance();
		this.startDay = this.calendar.get(Calendar.DAY_OF_MONTH);
		this.startMonth = this.calendar.get(Calendar.MONTH);
		this.startYear = this.calendar.get(Calendar.YEAR);

		this.endDay = this.calendar.get(Calendar.DAY_OF_MONTH);
		this.endMonth = this.calendar.get(Calendar.MONTH);
		this.endYear = this.calendar.get(Calendar.YEAR);

		// Both fields start at today's date, formatted with the same pattern the pickers use.
		this.startDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT_DMY).format(new Date(System.currentTimeMillis())));
		this.endDateField.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT_DMY).format(new Date(System.currentTimeMillis())));
		this.startDateField.setSelection(this.startDateField.getText().length());
		this.endDateField.setSelection(this.endDateField.getText().length());
		// The watchers are attached only after the initial text is set. If they were attached
		// earlier, setting the text would run validation and could pop up the keyboard at launch.
		this.startDateField.addTextChangedListener(new DateInputWatcher(this.startDateField));
		this.endDateField.addTextChangedListener(new DateInputWatcher(this.endDateField));
		findViewById(R.id.date_icon1).setOnClickListener(this);
		findViewById(R.id.date_icon2).setOnClickListener(this);
		findViewById(R.id.icon_search).setOnClickListener(this);
		// Runs after the listeners and the progress dialog exist, because its reply triggers
		// populateUserSpinner in onResult.
		loadUsers();
		try {
			this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// A swipe reuses the search-icon validation and request. If validation fails,
					// no request is sent, so the indicator is stopped directly.
					if (validateStartDate() && validateEndDate() && isUserSelected()) {
						sendSearch(AppConstants.ZERO_STRING, AppConstants.PAGE_SIZE_FIFTY, startDateField.getText().toString().trim(), endDateField.getText().toString().trim(), selectedStatusCode, AppConstants.hasMorePages);
					} else {
                        refreshLayout.setRefreshing(false);
                    }
				}
			});
		} catch (Exception error) {
			FirebaseCrash.log(TAG);
			FirebaseCrash.report(error);
			error.printStackTrace();
		}
	}
}
