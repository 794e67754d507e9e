/*
 * Shows the About Us screen. onCreate sets up the toolbar with a back arrow, then builds one HTML
 * paragraph and renders it into the para TextView. The paragraph holds the company name, app
 * version, address, support email and customer care number, all taken from SessionStore. The
 * version line is the installed package's versionName behind AppConstants.VERSION_PREFIX.
 */
package com.alvinix.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvinix.R;

import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.SessionStore;

public class AboutUsActivity extends BaseActivity {

    public static final String TAG = AboutUsActivity.class.getSimpleName();
    private Toolbar toolbar;
    private SessionStore appConfig;
    private TextView paraView;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_aboutus);
        appConfig = new SessionStore(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.TITLE_ABOUT_US);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Starts empty so that, if the package lookup below throws, the error is logged and the
        // paragraph is still built without a version line.
        String version = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = AppConstants.VERSION_PREFIX + packageInfo.versionName;
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
        // Html.fromHtml renders the company name in bold and turns each <br/> into a line break;
        // the two breaks in a row leave a blank line between the version and the address.
        String aboutUsParaText = "<b>" + appConfig.getCompanyName() + "</b> <br/>" +
                " " + version + " <br/>" +
                " <br/>" +
                " " + appConfig.getAddress() + " <br/>" +
                " " + appConfig.getSupportEmail() + " <br/>" +
                " " + appConfig.getCustomerCareNumber();
        paraView = (TextView) findViewById(R.id.para);
        paraView.setText(Html.fromHtml(aboutUsParaText));
    }
}
