/*
 * Shows support contact details and places phone calls to the customer-care number. onCreate first
 * renders an HTML paragraph from values already in SessionStore, then asks DmrSettingsLoader for
 * the settings, passing itself as the callback. When onResult gets status "SET", it rebuilds the
 * same paragraph by reading the store again at that moment. Both call buttons go through
 * checkCallPermission, then dial the stored customer-care number.
 */
package com.alvinix.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alvinix.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.DmrSettingsLoader;
import unnamed.Logger;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import android.support.v4.content.ContextCompat;
import unnamed.ResultCallback;
import unnamed.SessionStore;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener,
        ResultCallback {

    public static final String TAG = ContactUsActivity.class.getSimpleName();
    /**
     * This activity, handed to DmrSettingsLoader so the reply reaches onResult.
     */
    private ResultCallback callback;
    Context context;
    private Toolbar toolbar;
    /**
     * Built on the application context; supplies every number, email, hours, company name and
     * address shown on this screen.
     */
    private SessionStore appConfig;
    private TextView paraView;

    /**
     * On API 23 (M) and above, returns true only if CALL_PHONE is granted; otherwise it shows a
     * toast and returns false, without asking for the permission itself. Below M it returns true.
     * An exception makes it return false.
     */
    private boolean checkCallPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, context.getString(R.string.call), Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The request carries only the JSON format key and shows no progress dialog. When offline, a
     * warning appears and the paragraph keeps the values rendered in onCreate.
     */
    private void requestContactInfo() {
        try {
            if (NetworkUtils.isConnected(context)) {
                Map<String, String> mapData = new HashMap<>();
                mapData.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                DmrSettingsLoader.getInstance(context).sendRequest(callback, AppConstants.SETTINGS_URL, mapData);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).
                        setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Only status "SET" is handled; any other status leaves the screen unchanged.
     */
    @Override
    public void onResult(String status, String message) {
        try {
            if (status.equals("SET")) {
                // This HTML matches the text built in onCreate, so an edit to one should be copied
                // to the other. Html.fromHtml turns the b, br, u and a tags into styled spans.
                String aboutUsParaText = "<b>Customer Care  : " + appConfig.getCustomerCareNumber() +
                        "</b> <br/>" +
                        " <b>Support Hours  : " + appConfig.getSupportHours() + "</b> <br/>" +
                        " <b>Support Email : " + "<a href=\"http://www.google.com\"><u>" + appConfig.getSupportEmail() + "</u></a>" + "</b>" + " <br/> " +
                        " <br/> " +
                        " <br/>" +
                        " <b>Address </b>" + " <br/>" +
                        " " +
                        appConfig.getCompanyName() + " <br/>" +
                        " " +
                        appConfig.getAddress() +
                        " <br/> " +
                        " <br/>" +
                        " <b>Welcome To " + appConfig.getCompanyName() + "</b> <br/> " +
                        " <br/>" +
                        " Moreover, if you still have any questions and/or comments, or if you wish to contact us for any suggestions or ask for some help, simply email us on <b>" + "<a href=\"http://www.google.com\"><u>" + appConfig.getSupportEmail() + "</u></a>" + "</b>.";
                // Looks up the view again and replaces its text with the newly parsed spans.
                paraView = (TextView) findViewById(R.id.para);
                Spanned sp = Html.fromHtml(aboutUsParaText);
                paraView.setText(sp);
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            Intent callIntent;
            String supportNumber;
            switch (view.getId()) {
                // ACTION_CALL dials without the dialer screen and needs CALL_PHONE, which is why
                // the permission is checked first. Numbers shorter than 10 characters get a
                // warning instead. For example, "1234567890" becomes "tel:+911234567890" because a
                // fixed +91 prefix is prepended.
                case R.id.btn_customer:
                    if (checkCallPermission()) {
                        supportNumber = appConfig.getCustomerCareNumber();
                        if (supportNumber.length() >= 10) {
                            callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:+91" + supportNumber));
                            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(callIntent);
                        } else {
                            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(context.getResources().getString(R.string.oops)).
                                    setContentText("Mobile Number Not Valid!").show();
                        }
                    }
                    break;
                // This button also reads getCustomerCareNumber, so it dials the same number as
                // btn_customer.
                case R.id.btn_dist:
                    if (checkCallPermission()) {
                        supportNumber = appConfig.getCustomerCareNumber();
                        if (supportNumber.length() >= 10) {
                            callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:+91" + supportNumber));
                            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(callIntent);
                        } else {
                            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(context.getResources().getString(R.string.oops)).
                                    setContentText("Mobile Number Not Valid!").show();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Back finishes the screen directly.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden; this screen has no text inputs.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_contactus);
        context = this;
        callback = this;
        appConfig = new SessionStore(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.TITLE_CONTACT_US);
        setSupportActionBar(toolbar);
        // Shows the up arrow on the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Renders the stored values right away, so the paragraph is filled while the settings
        // request is still pending.
        String aboutUsParaText = "<b>Customer Care  : " + appConfig.getCustomerCareNumber() +
                "</b> <br/>" +
                " <b>Support Hours  : " + appConfig.getSupportHours() + "</b> <br/>" +
                " <b>Support Email : " + "<a href=\"http://www.google.com\"><u>" + appConfig.getSupportEmail() + "</u></a>" + "</b>" + " <br/> " +
                " <br/> " +
                " <br/>" +
                " <b>Address </b>" + " <br/>" +
                " " +
                appConfig.getCompanyName() + " <br/>" +
                " " +
                appConfig.getAddress() +
                " <br/> " +
                " <br/>" +
                " <b>Welcome To " + appConfig.getCompanyName() + "</b> <br/> " +
                " <br/>" +
                " Moreover, if you still have any questions and/or comments, or if you wish to contact us for any suggestions or ask for some help, simply email us on <b>" + "<a href=\"http://www.google.com\"><u>" + appConfig.getSupportEmail() + "</u></a>" + "</b>.";
        paraView = (TextView) findViewById(R.id.para);
        Spanned sp = Html.fromHtml(aboutUsParaText);
        paraView.setText(sp);
        // The request starts only after the first render, and onResult redraws the paragraph if
        // the reply is "SET".
        requestContactInfo();
        // Both call buttons share the onClick handler above.
        findViewById(R.id.btn_customer).setOnClickListener(this);
        findViewById(R.id.btn_dist).setOnClickListener(this);
    }
}
