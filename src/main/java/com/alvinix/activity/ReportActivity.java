/*
 * Shows a balance summary for a date range. On create, and again on the view button, it requests
 * the main account report. When that result arrives it shows the main figures and, if the session
 * enables the DMR service, then requests the DMR report. Both requests are sent with this activity
 * as the ResultCallback, and onResult picks the action from the type string ("RPM" for main, "RPD"
 * for DMR). The figures are read from the static AppData.mainAccount and AppData.dmrAccount, not
 * from the message. The two date text views hold the range in AppConstants.DATE_FORMAT_DMY, and
 * each picker rewrites one of them along with the fields that seed its next opening.
 */
package com.alvinix.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinix.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.AppData;
import unnamed.BalanceReportRequest;
import unnamed.BalanceSummaryRequest;
import unnamed.BaseActivity;
import unnamed.Logger;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.ResultCallback;
import unnamed.SessionStore;

public class ReportActivity extends BaseActivity implements View.OnClickListener, ResultCallback {
    public static final String TAG = "ReportActivity";

    static {
        // Runs once when the class loads, before any instance is created, so AppCompat can inflate
        // vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    ResultCallback callback;
    private SessionStore session;

    private Toolbar toolbar;
    Context context;
    /**
     * These starting values are replaced in onCreate with today's date. The month follows
     * Calendar's zero-based numbering, which is what DatePickerDialog expects.
     */
    private int fromYear = 2017, fromMonth = 1, fromDay = 1;
    private TextView fromDateView;
    private Calendar calendar;
    private int toYear = 2017, toMonth = 1, toDay = 1;
    private TextView toDateView;
    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;
    private TextView userView;
    private LinearLayout accountMain, accountDmr;
    private ProgressDialog progressDialog;
    private TextView openingBalance, closingBalance, addBalance, balTransfer, totalRecharge, addOldRefund, commission, surcharge;
    private TextView dmrOpeningBalance, dmrClosingBalance, dmrAddBalance, dmrBalTransfer, dmrTotalRecharge, dmrAddOldRefund, dmrCommission, dmrSurcharge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_report);
        context = this;
        callback = this;

        session = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.TITLE_REPORTS);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The toolbar's back arrow behaves like the system back key.
                onBackPressed();
            }
        });

        // Get current date by calender
        calendar = Calendar.getInstance();
        fromYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), matching the month argument of
        // DatePickerDialog, so it is stored unchanged.
        fromMonth = calendar.get(Calendar.MONTH);
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);

        toYear = calendar.get(Calendar.YEAR);
        toMonth = calendar.get(Calendar.MONTH);
        toDay = calendar.get(Calendar.DAY_OF_MONTH);

        fromDateView = (TextView) findViewById(R.id.dt1);
        toDateView = (TextView) findViewById(R.id.dt2);

        userView = (TextView) findViewById(R.id.user);

        accountMain = (LinearLayout) findViewById(R.id.account_main);
        openingBalance = (TextView) findViewById(R.id.main_openingbal);
        closingBalance = (TextView) findViewById(R.id.main_closingbalance);
        addBalance = (TextView) findViewById(R.id.main_addbalance);
        balTransfer = (TextView) findViewById(R.id.main_baltransfer);
        totalRecharge = (TextView) findViewById(R.id.main_totalrecharge);
        addOldRefund = (TextView) findViewById(R.id.main_addoldrefund);
        commission = (TextView) findViewById(R.id.main_commission);
        surcharge = (TextView) findViewById(R.id.main_surcharge);

        accountDmr = (LinearLayout) findViewById(R.id.account_dmr);
        dmrOpeningBalance = (TextView) findViewById(R.id.dmr_openingbal);
        dmrClosingBalance = (TextView) findViewById(R.id.dmr_closingbalance);
        dmrAddBalance = (TextView) findViewById(R.id.dmr_addbalance);
        dmrBalTransfer = (TextView) findViewById(R.id.dmr_baltransfer);
        dmrTotalRecharge = (TextView) findViewById(R.id.dmr_totalrecharge);
        dmrAddOldRefund = (TextView) findViewById(R.id.dmr_addoldrefund);
        dmrCommission = (TextView) findViewById(R.id.dmr_commission);
        dmrSurcharge = (TextView) findViewById(R.id.dmr_surcharge);

        // Show current date
        fromDateView.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT_DMY).format(new Date(System.currentTimeMillis())));
        // Both ends of the range start at today. The first fetch reads these texts back, so the
        // server receives dates in DATE_FORMAT_DMY.
        toDateView.setText(new SimpleDateFormat(AppConstants.DATE_FORMAT_DMY).format(new Date(System.currentTimeMillis())));

        findViewById(R.id.date1).setOnClickListener(this);
        findViewById(R.id.date2).setOnClickListener(this);
        findViewById(R.id.btn_view).setOnClickListener(this);

        // The first report is requested straight away, without a button press.
        fetchMainReport(fromDateView.getText().toString().trim(), toDateView.getText().toString().trim());
    }

    private void fetchMainReport(String fromDate, String toDate) {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();

                Map<String, String> params = new HashMap<String, String>();
                // Each request is authorised with the API token kept in the session.
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put(AppConstants.KEY_FROM_DATE, fromDate);
                params.put(AppConstants.KEY_TO_DATE, toDate);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                // onResult treats type "RPM" as the main report's arrival.
                BalanceSummaryRequest.getInstance(context).sendRequest(callback, AppConstants.TODAYS_REPORT_URL, params);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    private void fetchDmrReport(String fromDate, String toDate) {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();

                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put(AppConstants.KEY_FROM_DATE, fromDate);
                params.put(AppConstants.KEY_TO_DATE, toDate);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                // The DMR report uses a separate request class and URL; onResult handles its reply
                // under type "RPD".
                BalanceReportRequest.getInstance(context).sendRequest(callback, AppConstants.TODAYS_REPORT_DMR_URL, params);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    // Show from date picker dialog
    private void showFromDatePicker() {
        try {
            fromDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Creating a date string
                    Date d = new Date(monthOfYear + 1 + "/" + dayOfMonth + "/" + year);
                    SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.DATE_FORMAT_DMY);
                    String fromDate = sdf.format(d);

                    // Save the date string
                    fromDateView.setText(fromDate);
                    // Stored so that the next opening of this picker starts on the date just
                    // chosen.
                    fromYear = year;
                    fromMonth = monthOfYear;
                    fromDay = dayOfMonth;
                }
            }, fromYear, fromMonth, fromDay);
            // Choosing a date only updates the text; the report is fetched again only when the
            // view button is pressed.
            fromDatePicker.show();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    // Show to Date picker dialog
    private void showToDatePicker() {
        try {
            toDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Creating a date string
                    Date d = new Date(monthOfYear + 1 + "/" + dayOfMonth + "/" + year);
                    SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.DATE_FORMAT_DMY);
                    // The local is named fromDate but holds the chosen end date.
                    String fromDate = sdf.format(d);

                    // Save the date string
                    toDateView.setText(fromDate);

                    toYear = year;
                    toMonth = monthOfYear;
                    // Saved so that reopening the "to" picker starts on the last chosen end date.
                    toDay = dayOfMonth;
                }
            }, toYear, toMonth, toDay);
            toDatePicker.show();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }

    }

    /* Showing the progress dialog */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /* Hiding the progress dialog */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showMainAccount() {
        try {
            // The main section is made visible only once its data has arrived.
            accountMain.setVisibility(View.VISIBLE);

            // The user label is filled from the main account data.
            userView.setText(AppData.mainAccount.getUser());

            openingBalance.setText(AppData.mainAccount.getOpeningBalance());
            closingBalance.setText(AppData.mainAccount.getClosingBalance());
            addBalance.setText(AppData.mainAccount.getAddBalance());
            balTransfer.setText(AppData.mainAccount.getBalanceTransfer());
            totalRecharge.setText(AppData.mainAccount.getTotalRecharge());
            addOldRefund.setText(AppData.mainAccount.getAddOldRefund());
            commission.setText(AppData.mainAccount.getCommission());
            surcharge.setText(AppData.mainAccount.getSurcharge());
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }

    }

    private void showDmrAccount() {
        try {
            accountDmr.setVisibility(View.VISIBLE);

            // The DMR figures are filled in the same order as the main figures above.
            dmrOpeningBalance.setText(AppData.dmrAccount.getOpeningBalance());
            dmrClosingBalance.setText(AppData.dmrAccount.getClosingBalance());
            dmrAddBalance.setText(AppData.dmrAccount.getAddBalance());
            dmrBalTransfer.setText(AppData.dmrAccount.getBalanceTransfer());
            dmrTotalRecharge.setText(AppData.dmrAccount.getTotalRecharge());
            dmrAddOldRefund.setText(AppData.dmrAccount.getAddOldRefund());
            dmrCommission.setText(AppData.dmrAccount.getCommission());
            dmrSurcharge.setText(AppData.dmrAccount.getSurcharge());
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }


    @Override
    public void onResult(String type, String message) {
        try {
            hideProgress();

            // "RPM" marks the main report's arrival and is the only path that can start the DMR
            // request.
            if (type.equals("RPM")) {
                showMainAccount();
                //Check DMR service
                String dmr = session.getDmrService();
                // The DMR flag is stored as the string "true"/"false"; a null value throws and is
                // logged by the catch below.
                if (dmr.equals("true")) {
                    // The DMR request is sent only after the main one has answered, so the two run
                    // one after the other and the progress dialog is shown again.
                    fetchDmrReport(fromDateView.getText().toString().trim(), toDateView.getText().toString().trim());
                    // The section is shown before its data arrives; showDmrAccount fills it when
                    // the "RPD" result comes.
                    accountDmr.setVisibility(View.VISIBLE);
                } else {
                    // GONE also removes the section's space from the layout when the service is
                    // off.
                    accountDmr.setVisibility(View.GONE);
                }

            } else if (type.equals("RPD")) {
                showDmrAccount();
            } else {
                SweetAlertDialog d;
                // "ERROR" shows the server's message. Any other unknown type shows the generic
                // server string and ignores the message.
                if (type.equals("ERROR")) {
                    d = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(message);
                } else {
                    d = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.server));
                }
                d.show();
            }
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
                case R.id.date1:
                    showFromDatePicker();
                    break;
                case R.id.date2:
                    showToDatePicker();
                    break;
                case R.id.btn_view:
                    // Refetches with the current text of both date views; the DMR part follows
                    // through onResult as on first load.
                    fetchMainReport(fromDateView.getText().toString().trim(), toDateView.getText().toString().trim());
                    break;
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

}
