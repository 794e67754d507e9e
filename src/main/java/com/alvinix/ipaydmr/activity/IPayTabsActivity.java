/*
 * Hub screen for a remitter with three tabs: beneficiaries, transactions and an add-beneficiary
 * form. A header shows the remitter's name, mobile and limits read from SessionStore. onCreate
 * stores this activity in static AppConstants fields as an ActionHandler and an ActionCallback, so
 * code elsewhere can call back into it. It then shows a KYC banner based on session flags and
 * calls loadTabs, which starts two network requests and builds the pager. Replies arrive in
 * onResult, which refreshes the header and rebuilds the pager or reports a message. onAction
 * rebuilds everything for a requested tab, while handle refreshes only the header.
 */
package com.alvinix.ipaydmr.activity;

import android.support.v7.app.AppCompatDelegate;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alvinix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.SessionStore;
import unnamed.AppConstants;
import unnamed.NetworkUtils;
import unnamed.AddBeneficiaryFragment;
import unnamed.BeneficiaryListFragment;
import unnamed.TransactionsFragment;
import unnamed.TransactionHistoryHandler;
import unnamed.RemitterDetailsRequest;
import unnamed.IpaySettingsHolder;
import unnamed.ActionHandler;
import unnamed.ResultCallback;
import unnamed.RechargeResponse;
import unnamed.ActionCallback;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.BaseFragment;
import android.support.v4.app.FragmentManager;
import unnamed.FragmentPagerBase;
import unnamed.BaseActivity;
import unnamed.Logger;

/**
 * Implements three callback interfaces so the screen can be driven by network replies, by tab
 * requests and by header refresh requests.
 */
public class IPayTabsActivity extends BaseActivity implements View.OnClickListener,
        ActionHandler, ResultCallback, ActionCallback {

    private static final String TAG = IPayTabsActivity.class.getSimpleName();

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * selectedTab is the tab shown when beneficiaries exist. defaultTab 2 is the Add tab, the
     * third fragment added in setupViewPager.
     */
    private int selectedTab = 0, defaultTab = 2;
    /**
     * The field is static, so all instances share it. It starts at 0, so the first back press
     * always just shows the Snackbar.
     */
    private static long lastBackPressTime;
    private CoordinatorLayout coordinatorLayout;
    private TextView sendername, totallimit, totalconsumed, totalremaining, kyc;
    private SessionStore session;
    Context context;
    Bundle savedState;
    ResultCallback listener;
    ActionHandler tabListener;
    ActionCallback secondaryListener;
    private ProgressDialog pDialog;
    private String gender = "FEMALE";

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipay_tabs);
        context = this;
        savedState = savedInstanceState;
        listener = this;
        tabListener = this;
        secondaryListener = this;
        // These static references let code outside this activity reach the live instance; each new
        // instance overwrites them.
        AppConstants.pendingTaskD = tabListener;
        AppConstants.sessionManagerB = secondaryListener;
        selectedTab = 0;
        session = new SessionStore(getApplicationContext());
        pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);
        coordinatorLayout = findViewById(R.id.coordinator);
        sendername = findViewById(R.id.sendername);
        totallimit = findViewById(R.id.totallimit);
        totalconsumed = findViewById(R.id.totalconsumed);
        totalremaining = findViewById(R.id.totalremaining);
        kyc = findViewById(R.id.ipaykyc);
        findViewById(R.id.ipaykyc).setOnClickListener(this);
        // The banner has three states. KYC flag "0" with status REQUIRED shows a tappable upload
        // prompt. Flag "0" with UPLOADED shows a scrolling, non-clickable orange pending notice.
        // Anything else hides it.
        if (session.getKycFlag().equals("0") && session.getKycStatus().equals("REQUIRED")) {
            findViewById(R.id.ipaykyc).setVisibility(View.VISIBLE);
            kyc.setText(AppConstants.MESSAGE_UPLOAD_KYC);
        } else if (session.getKycFlag().equals("0") && session.getKycStatus().equals("UPLOADED")) {
            findViewById(R.id.ipaykyc).setVisibility(View.VISIBLE);
            kyc.setBackgroundResource(R.drawable.ic_transparent);
            kyc.setClickable(false);
            kyc.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            kyc.setHorizontallyScrolling(true);
            kyc.setSingleLine(true);
            // The name and pending message appear twice, separated by spaces, in the single
            // marquee line.
            kyc.setText(Html.fromHtml("  " + session.getRemitterName() + " " +
                    AppConstants.MESSAGE_KYC_PENDING + "  " +
                    session.getRemitterName() + " " +
                    AppConstants.MESSAGE_KYC_PENDING));
            // A marquee only animates while the TextView is selected, hence setSelected(true).
            kyc.setSelected(true);
            kyc.setTextColor(Color.parseColor("#FF9900"));
        } else {
            findViewById(R.id.ipaykyc).setVisibility(View.GONE);
        }
        loadTabs();
    }

    /**
     * Builds a new adapter with fresh fragments on each call. The insertion order fixes the tab
     * indices: 0 Beneficiaries, 1 Transactions, 2 Add. setupTabIcons and defaultTab depend on
     * these indices.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new BeneficiaryListFragment(), "Beneficiaries");
        adapter.addFragment(new TransactionsFragment(), "Transactions");
        adapter.addFragment(new AddBeneficiaryFragment(), "Add");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists filled together by addFragment, so position
     * i in each refers to the same tab.
     */
    class TabsPagerAdapter extends FragmentPagerBase {
        private final List<BaseFragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public BaseFragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(BaseFragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Both requests are fired before the pager is built, and their replies come later through
     * onResult. The tab chosen here therefore depends on whatever IpaySettingsHolder.beneficiaries
     * holds at this moment.
     */
    private void loadTabs() {
        try {
            loadRemitterDetails();
            fetchBalance();
            viewPager = findViewById(R.id.viewpager);
            setupViewPager(viewPager);
            viewPager.setCurrentItem(selectedTab);
            // without beneficiaries the Add tab is shown
            if (IpaySettingsHolder.beneficiaries.size() > 0)
                viewPager.setCurrentItem(selectedTab);
            else
                viewPager.setCurrentItem(defaultTab);
            tabLayout = findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
            // Must run after setupWithViewPager, because getTabAt(0..2) return tabs only once the
            // layout is bound to the pager.
            setupTabIcons();
            // The total is remaining plus consumed as integers, so "7500" and "2500" give 10000,
            // shown as "10000.0". A non-integer string throws into the catch, and the header
            // labels are left unset.
            int totallims = Integer.parseInt(session.getRemainingLimit()) + Integer.parseInt(session.getConsumedLimit());
            sendername.setText(session.getRemitterName() + " ( " + AppConstants.COUNTRY_CODE_PREFIX + session.getRemitterMobile() + " )");
            totallimit.setText(AppConstants.LABEL_TOTAL_LIMIT + Double.valueOf(totallims).toString());
            totalconsumed.setText(AppConstants.LABEL_CONSUMED + Double.valueOf(session.getConsumedLimit()).toString());
            totalremaining.setText(AppConstants.LABEL_REMAINING + Double.valueOf(session.getRemainingLimit()).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * Replaces each of the three tabs' views with an inflated custom_tab TextView that has a label
     * and a top icon. onResult calls this again after rebuilding the adapter, because the tabs are
     * repopulated from the new adapter.
     */
    private void setupTabIcons() {
        TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabOne.setText(getApplicationContext().getResources().getString(R.string.icon_BenList));
        tabOne.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bene, 0, 0);
        tabLayout.getTabAt(0).setCustomView(tabOne);

        TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabTwo.setText(getApplicationContext().getResources().getString(R.string.imps_trans));
        tabTwo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_benlist, 0, 0);
        tabLayout.getTabAt(1).setCustomView(tabTwo);

        TextView tabThree = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabThree.setText(getApplicationContext().getResources().getString(R.string.add_ben));
        tabThree.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_addben, 0, 0);
        tabLayout.getTabAt(2).setCustomView(tabThree);
    }

    /**
     * Remembers the requested tab, then reruns the whole load: both requests, a new adapter and
     * the header. The type and mssg arguments are ignored.
     */
    @Override
    public void onAction(int index, String type, String mssg) {
        try {
            selectedTab = index;
            loadTabs();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    @Override
    public void handle(SessionStore composibleData, RechargeResponse resultItem, String type, String mssg) {
        try {
            if (composibleData != null) {
                int totallims = Integer.parseInt(composibleData.getRemainingLimit()) + Integer.parseInt(composibleData.getConsumedLimit());
                sendername.setText(composibleData.getRemitterName() + " ( " + AppConstants.COUNTRY_CODE_PREFIX + composibleData.getRemitterMobile() + " )");
                totallimit.setText(AppConstants.LABEL_TOTAL_LIMIT + Double.valueOf(totallims).toString());
                totalconsumed.setText(AppConstants.LABEL_CONSUMED + Double.valueOf(composibleData.getConsumedLimit()).toString());
                totalremaining.setText(AppConstants.LABEL_REMAINING + Double.valueOf(composibleData.getRemainingLimit()).toString());
            } else {
                int totallims = Integer.parseInt(session.getRemainingLimit()) + Integer.parseInt(session.getConsumedLimit());
                sendername.setText(session.getRemitterName() + " ( " + AppConstants.COUNTRY_CODE_PREFIX + session.getRemitterMobile() + " )");
                totallimit.setText(AppConstants.LABEL_TOTAL_LIMIT + Double.valueOf(totallims).toString());
                totalconsumed.setText(AppConstants.LABEL_CONSUMED + Double.valueOf(session.getConsumedLimit()).toString());
                totalremaining.setText(AppConstants.LABEL_REMAINING + Double.valueOf(session.getRemainingLimit()).toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    @Override
    public void onResult(String type, String mssg) {
        try {
            hideProgress();
            // "TXN" refreshes the header and rebuilds the pager, falling back to the Add tab when
            // no beneficiaries are loaded.
            if (type.equals("TXN")) {

                int totallims = Integer.parseInt(session.getRemainingLimit()) + Integer.parseInt(session.getConsumedLimit());
                sendername.setText(session.getRemitterName() + " ( " + AppConstants.COUNTRY_CODE_PREFIX + session.getRemitterMobile() + " )");
                totallimit.setText(AppConstants.LABEL_TOTAL_LIMIT + Double.valueOf(totallims).toString());
                totalconsumed.setText(AppConstants.LABEL_CONSUMED + Double.valueOf(session.getConsumedLimit()).toString());
                totalremaining.setText(AppConstants.LABEL_REMAINING + Double.valueOf(session.getRemainingLimit()).toString());

                setupViewPager(viewPager);
                viewPager.setCurrentItem(selectedTab);
                if (IpaySettingsHolder.beneficiaries.size() > 0)
                    viewPager.setCurrentItem(selectedTab);
                else
                    viewPager.setCurrentItem(defaultTab);
            } else if (type.equals("IPAYH0")) {
                // "IPAYH0" rebuilds the pager on selectedTab without the beneficiary check.
                setupViewPager(viewPager);
                viewPager.setCurrentItem(selectedTab);
            } else if (type.equals("IPAYH1")) {
                // "IPAYH1", "RGH1" and every other type return early, so setupTabIcons at the end
                // runs only after the two rebuild branches.
                Toast.makeText(context, mssg, Toast.LENGTH_LONG).show();
                return;
            } else if (type.equals("RGH1")) {
                Toast.makeText(getApplicationContext(), mssg, Toast.LENGTH_LONG).show();
                return;
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(mssg)
                        .show();
                return;
            }
            setupTabIcons();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * Sends the remitter's mobile under remitter_id to the history URL. No progress dialog is
     * shown here; fetchBalance opens the one for this load.
     */
    public void loadRemitterDetails() {
        try {
            if (NetworkUtils.isConnected(context)) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put("remitter_id", session.getRemitterMobile());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                TransactionHistoryHandler.getInstance(context).request(listener,
                        AppConstants.IPAY_HISTORY_URL, params);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    public void onBackPressed() {
        // Leaving takes two presses within 2000 ms, and the timestamp is updated on every press.
        // Presses at t=10000 and t=11500 exit. Presses at t=10000 and t=12500 only show the
        // Snackbar again.
        if (lastBackPressTime + 2000L > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Snackbar.make(coordinatorLayout, getString(R.string.exit), Snackbar.LENGTH_LONG).show();
        }
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.ipaykyc:
                    try {
                        // The KYC flags are checked again at tap time: the upload screen opens
                        // only if the status is still REQUIRED, otherwise the banner is hidden.
                        if (session.getKycFlag().equals("0") && session.getKycStatus().equals("REQUIRED")) {
                            startActivity(new Intent(context, IPayKycActivity.class));
                            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                        } else {
                            findViewById(R.id.ipaykyc).setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.log(TAG);
                        Logger.logException(e);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * Requests remitter details by mobile number and opens the progress dialog, which onResult
     * hides whatever type comes back.
     */
    private void fetchBalance() {
        try {
            if (NetworkUtils.isConnected(context)) {

                pDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put("mobile", session.getRemitterMobile());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                RemitterDetailsRequest.getInstance(context).send(listener,
                        AppConstants.IPAY_REMITTER_DETAILS_URL, params);

            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.logException(e);
        }
    }

    /**
     * The isShowing guard means show is never called on a dialog that is already visible;
     * hideProgress below mirrors this for dismiss.
     */
    private void showProgress() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgress() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
