/*
 * Shows three tabs (beneficiary list, transactions and add beneficiary) in a ViewPager, under a
 * header with the card balance and transfer limit from SessionStore. onCreate starts two network
 * requests, for the bank list and for the session customer's beneficiaries, and then builds the
 * pager and tab views straight away. Both requests report to this activity's onResult. Whenever a
 * result comes back with code "0", onResult rebuilds the adapter with new fragment instances and
 * reapplies the tab icons. Only the beneficiary request shows the progress dialog, yet every
 * result hides it.
 */
package com.alvinix.spdmr.sptransfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvinix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.SpAddBeneficiaryFragment;
import unnamed.AppConstants;
import unnamed.DmrBankListRequest;
import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.BeneficiaryFetcher;
import unnamed.SpBeneficiaryListFragment;
import android.support.v4.app.FragmentManager;
import unnamed.FragmentPagerBase;
import unnamed.Logger;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.ResultCallback;
import unnamed.SessionStore;
import unnamed.TransactionListFragment;

public class SPAddBeneAndBeneDataTabsActivity extends BaseActivity implements ResultCallback {
    private static final String TAG = SPAddBeneAndBeneDataTabsActivity.class.getSimpleName();
    Context context;
    Bundle savedState;
    private ProgressDialog progressDialog;
    private SessionStore session;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private TextView cardText;
    private TextView limitText;
    private ImageView backButton;
    ResultCallback responseCallback;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Each call builds a new adapter with new fragments; onResult calls this again, replacing
        // the pages currently shown.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new SpBeneficiaryListFragment(), "Beneficiaries");
        adapter.addFragment(new TransactionListFragment(), "Transactions");
        adapter.addFragment(new SpAddBeneficiaryFragment(), "Add");

        viewPager.setAdapter(adapter);
    }


    /**
     * Assumes the tab layout already holds exactly three tabs in the adapter's order; a missing
     * tab makes getTabAt return null and the call throws.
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
     * Keeps fragments and titles in two parallel lists matched by index, so a page's title always
     * comes from the same addFragment call. Pages must be added before the adapter is attached.
     */
    class TabPagerAdapter extends FragmentPagerBase {
        private final List<BaseFragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public BaseFragment getItem(int position) {
            // Returns the instance added earlier instead of creating one; an index outside the
            // added range throws.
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

    private void showProgress() {
        // The isShowing checks make repeated show or hide calls harmless. This matters because
        // onResult hides the dialog even for the bank-list result, which never showed it.
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    public void requestBeneficiary(String mobileno) {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                progressDialog.setMessage("Please wait Loading.....");
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getToken());
                // Each call gets a new session value: "d" followed by the current epoch
                // milliseconds, for example "d1234567" at 1234567 ms.
                params.put(AppConstants.KEY_SESSION, "d" + System.currentTimeMillis());
                params.put(AppConstants.KEY_NUMBER, mobileno);
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                // responseCallback is this activity, so the answer arrives in onResult.
                BeneficiaryFetcher.getInstance(getApplicationContext()).sendRequest(responseCallback
                        , AppConstants.DMR_GET_BENEFICIARIES_URL, params);

            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String code, String message) {
        try {
            hideProgress();

            // Both requests share this callback, so a "0" from either the bank list or the
            // beneficiary list rebuilds all three tabs. "ERROR" shows the server's message; any
            // other code shows a generic server text.
            if (code.equals("0")) {
                setupViewPager(viewPager);
                setupTabIcons();
            } else if (code.equals("ERROR")) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message).show();
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.server)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Unlike requestBeneficiary, this sends only the token and format and shows no progress
     * dialog.
     */
    public void loadAccountDetails() {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getToken());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                DmrBankListRequest.getInstance(getApplicationContext())
                        .sendRequest(responseCallback, AppConstants.DMR_GET_BANKS_URL, params);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spaddben_benlist_tabs);
        context = this;
        savedState = savedInstanceState;
        // The network helpers receive this field, not this directly, as the target for onResult.
        responseCallback = this;
        session = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        cardText = (TextView) findViewById(R.id.card);
        // Double.valueOf(...).toString() always shows a decimal part, so a balance of 1500 reads
        // as "1500.0" after the label.
        cardText.setText(AppConstants.CARD_BALANCE_LABEL + Double.valueOf(session.getCardBalance()).toString());
        limitText = (TextView) findViewById(R.id.limit);
        limitText.setText(AppConstants.TRANSFER_LIMIT_LABEL + Double.valueOf(session.getTransferLimit()).toString());

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPAddBeneAndBeneDataTabsActivity.this.onBackPressed();
            }
        });

        // The requests are sent before viewPager and tabLayout are assigned. onResult uses both,
        // so a result delivered before the lines below run would find them null and end in its
        // catch.
        try {
            loadAccountDetails();
            requestBeneficiary(session.getCustomerNumber());
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            setupViewPager(viewPager);
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            // setupWithViewPager creates one tab per adapter page, titled by getPageTitle.
            // setupTabIcons must come after it, since it replaces those tabs' views.
            tabLayout.setupWithViewPager(viewPager);
            setupTabIcons();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }
}
