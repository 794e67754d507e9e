/*
 * Shows the signed-in account's main screen: a header with name, number and, when the session
 * allows it, two wallet balances, above a tab pager whose pages depend on the account's user type.
 * onCreate fills the header from SessionStore. It then either fetches operators first, when
 * AppConstants.operatorsPending is set, or sends a settings request and builds the pager and tabs.
 * A result of type "OP" reaches onResult, which clears the pending flag and restarts this
 * activity, so the new instance takes the pager branch. handle lets other code refresh the header
 * through the ActionHandler stored in AppConstants.balanceTask.
 */
package com.alvinix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActionHandler;
import unnamed.ApiMemberMoreFragment;
import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.ConfigLoadHandler;
import unnamed.DealerMoreFragment;
import android.support.v4.app.FragmentManager;
import unnamed.FragmentPagerBase;
import unnamed.HomeFragment;
import unnamed.Logger;
import unnamed.MDealerMoreFragment;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.MoreFragment;
import unnamed.NetworkUtils;
import unnamed.OperatorLoadHandler;
import unnamed.RechargeResponse;
import unnamed.RechargeTabsFragment;
import unnamed.ResultCallback;
import unnamed.SDealerMoreFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import unnamed.SessionStore;

public class CustomActivity extends BaseActivity implements ActionHandler, ResultCallback {
    private static final String TAG = "CustomActivity";
    Context context;
    Bundle savedState;
    /**
     * Both fields hold this activity. apiCallback is passed to the request handlers so their
     * results arrive in onResult, and viewCallback is published as AppConstants.balanceTask.
     */
    ResultCallback apiCallback;
    ActionHandler viewCallback;
    /**
     * Supplies the header values, the user type that picks the pages, and the API token for the
     * operator request. It is created in onCreate before any view is filled.
     */
    private SessionStore account;
    private ProgressDialog progressDialog;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView nameView;
    private LinearLayout balanceLayout;
    private TextView numberView;
    private TextView balanceView;
    private TextView dmrBalanceView;
    private FloatingActionButton fab;
    /**
     * Static, so the timestamp outlives a single instance, including the one replaced when
     * onResult restarts the activity. It starts at 0, so the first press always shows the exit
     * hint.
     */
    private static long lastBackPressTime;

    /**
     * Builds the pages in display order: Home first, then Recharge for every user type except
     * exactly "API Member", then a More page whose fragment class depends on the type. For
     * example, "MDealer" gives Home, Recharge and an MDealerMoreFragment page, three in all, while
     * "API Member" gives only Home and More. All pages are added before setAdapter, so the adapter
     * reports its full count.
     */
    private void setupViewPager(ViewPager viewPager) {
        BaseFragment nextFragment;
        TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());
        adapter.addPage(new HomeFragment(), "Home");

        if (account.getUserType().equals("Dealer")) {
            adapter.addPage(new RechargeTabsFragment(), "Recharge");
            nextFragment = new DealerMoreFragment();
        } else if (account.getUserType().equals("MDealer")) {
            adapter.addPage(new RechargeTabsFragment(), "Recharge");
            nextFragment = new MDealerMoreFragment();
        } else if (account.getUserType().equals("SDealer")) {
            adapter.addPage(new RechargeTabsFragment(), "Recharge");
            nextFragment = new SDealerMoreFragment();
        } else if (account.getUserType().equals("API Member")) {
            nextFragment = new ApiMemberMoreFragment();
        } else {
            adapter.addPage(new RechargeTabsFragment(), "Recharge");
            nextFragment = new MoreFragment();
        }
        adapter.addPage(nextFragment, "More");
        viewPager.setAdapter(adapter);
    }

    /**
     * Gives each tab an inflated custom_tab view with an icon string and drawable. The indices
     * used here must match the pages from setupViewPager: two for "API Member" and three
     * otherwise. tabLayout.setupWithViewPager must run first, because the tabs come from the
     * pager's adapter and getTabAt returns null for an index that has no tab.
     */
    private void setupTabs() {
        TextView homeTab;
        if (account.getUserType().equals("API Member")) {
            homeTab = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            homeTab.setText(getApplicationContext().getResources().getString(R.string.icon_home));
            homeTab.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ic_home_white, 0, 0);
            tabLayout.getTabAt(0).setCustomView(homeTab);

            TextView moreTab = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            moreTab.setText(getApplicationContext().getResources().getString(R.string.icon_more));
            moreTab.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ic_more_horiz_white, 0, 0);
            tabLayout.getTabAt(1).setCustomView(moreTab);
        } else {
            homeTab = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            homeTab.setText(getApplicationContext().getResources().getString(R.string.icon_home));
            homeTab.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ic_home_white, 0, 0);
            tabLayout.getTabAt(0).setCustomView(homeTab);

            TextView rechargeTab = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            rechargeTab.setText(getApplicationContext().getResources().getString(R.string.icon_recharge));
            rechargeTab.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ic_flash_on_white, 0, 0);
            tabLayout.getTabAt(1).setCustomView(rechargeTab);

            TextView moreTab = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            moreTab.setText(getApplicationContext().getResources().getString(R.string.icon_more));
            moreTab.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ic_more_horiz_white, 0, 0);
            tabLayout.getTabAt(2).setCustomView(moreTab);
        }
    }

    /**
     * Sends a settings request with only the JSON format parameter, and its result goes to
     * apiCallback. When offline, it shows the network warning and sends nothing.
     */
    private void loadBalance() {
        try {
            if (NetworkUtils.isConnected(context)) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                ConfigLoadHandler.getInstance(context).sendRequest(apiCallback, AppConstants.SETTINGS_URL, params);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.report(e);
            e.printStackTrace();
        }
    }

    /**
     * The isShowing checks mean a repeated show or hide call does nothing, so callers need not
     * track the dialog's state.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Refreshes the header from the passed session when it is non-null, and otherwise from this
     * activity's own SessionStore; both branches apply the same rules. The ImageLoader gets
     * default settings only if it was not initialized earlier.
     */
    @Override
    public void handle(SessionStore account, RechargeResponse balance, String type, String message) {
        if (account != null) {
            // Balances show only when the stored flag is exactly the string "true"; any other
            // value hides both views. Each amount passes through Double, so a balance of 150
            // appears as "150.0" after the label and rupee prefix.
            if (account.getShowBalance().equals("true")) {
                balanceView.setVisibility(View.VISIBLE);
                dmrBalanceView.setVisibility(View.VISIBLE);
                balanceView.setText(AppConstants.WALLET_MAIN_LABEL + AppConstants.RUPEE_PREFIX + Double.valueOf(account.getMainBalance()).toString());
                dmrBalanceView.setText(AppConstants.WALLET_DMR_LABEL + AppConstants.RUPEE_PREFIX + Double.valueOf(account.getDmrBalance()).toString());
            } else {
                balanceView.setVisibility(View.GONE);
                dmrBalanceView.setVisibility(View.GONE);
            }

            nameView.setText(account.getFirstName() + " " + account.getLastName());
            numberView.setText(account.getNumber());
        } else {
            if (this.account.getShowBalance().equals("true")) {
                balanceView.setVisibility(View.VISIBLE);
                dmrBalanceView.setVisibility(View.VISIBLE);
                balanceView.setText(AppConstants.WALLET_MAIN_LABEL + AppConstants.RUPEE_PREFIX + Double.valueOf(this.account.getMainBalance()).toString());
                dmrBalanceView.setText(AppConstants.WALLET_DMR_LABEL + AppConstants.RUPEE_PREFIX + Double.valueOf(this.account.getDmrBalance()).toString());
            } else {
                balanceView.setVisibility(View.GONE);
                dmrBalanceView.setVisibility(View.GONE);
            }

            nameView.setText(this.account.getFirstName() + " " + this.account.getLastName());
            numberView.setText(this.account.getNumber());
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    @Override
    public void onResult(String type, String message) {
        try {
            hideProgress();
            if (type.equals("OP")) {
                // The static flag is cleared before the restart so the relaunched instance builds
                // the tabs instead of fetching operators again. startActivity with the current
                // intent, followed by finish, replaces this instance with a fresh one.
                AppConstants.operatorsPending = false;
                fab.setVisibility(View.GONE);
                startActivity(getIntent());
                finish();
            } else {
                // Any type other than "OP" is treated as a failed load. The FAB shown here calls
                // loadData again when tapped.
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
                coordinatorLayout.setBackgroundResource(R.drawable.no_internet);
                fab.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Fetches the operator list with the session's API token. A non-cancelable progress dialog
     * stays up until onResult hides it; when offline, only the warning appears.
     */
    public void loadData() {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                progressDialog.setMessage("Please wait Loading.....");
                showProgress();
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, account.getApiToken());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                OperatorLoadHandler.getInstance(getApplicationContext()).sendRequest(apiCallback, AppConstants.OPERATORS_URL, params);
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // A second back press within two seconds exits
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Snackbar.make(coordinatorLayout, getString(R.string.exit), Snackbar.LENGTH_LONG).show();
        }
        // The timestamp is updated on every press, including the one that exits, so the window is
        // measured from the latest press. For example, presses at 10,000 ms and 11,500 ms exit
        // because 10,000 + 2000 > 11,500, while a press at 12,500 ms after one at 10,000 ms only
        // shows the hint again.
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the keyboard stays closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_view_icon_text_tabs);
        // context must be set before the ProgressDialog below is built from it, and apiCallback
        // must be set before loadData or loadBalance pass it to a request.
        context = this;
        AppConstants.appContext = context;
        this.savedState = savedInstanceState;
        this.apiCallback = this;
        this.viewCallback = this;
        AppConstants.balanceTask = viewCallback;
        account = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        nameView = (TextView) findViewById(R.id.name);
        nameView.setText(account.getFirstName() + " " + account.getLastName());
        numberView = (TextView) findViewById(R.id.no);
        numberView.setText(account.getNumber());
        balanceLayout = (LinearLayout) findViewById(R.id.bal_dmr_layout);
        balanceView = (TextView) findViewById(R.id.bal);
        dmrBalanceView = (TextView) findViewById(R.id.dmr_bal);
        if (account.getShowBalance().equals("true")) {
            balanceView.setVisibility(View.VISIBLE);
            dmrBalanceView.setVisibility(View.VISIBLE);
            balanceView.setText(AppConstants.WALLET_MAIN_LABEL + AppConstants.RUPEE_PREFIX + Double.valueOf(account.getMainBalance()).toString());
            dmrBalanceView.setText(AppConstants.WALLET_DMR_LABEL + AppConstants.RUPEE_PREFIX + Double.valueOf(account.getDmrBalance()).toString());
        } else {
            balanceView.setVisibility(View.GONE);
            dmrBalanceView.setVisibility(View.GONE);
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        try {
            // While operators are pending, viewPager and tabLayout stay unset on this run. The
            // pager is built only after the "OP" result restarts the activity.
            if (AppConstants.operatorsPending) {
                loadData();
            } else {
                loadBalance();
                viewPager = (ViewPager) findViewById(R.id.viewpager);
                setupViewPager(viewPager);

                // setupWithViewPager creates one tab per page, and setupTabs then decorates them,
                // so this order must hold.
                tabLayout = (TabLayout) findViewById(R.id.tabs);
                tabLayout.setupWithViewPager(viewPager);

                setupTabs();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.report(e);
            e.printStackTrace();
        }

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    /**
     * A pager adapter backed by two parallel lists that addPage keeps in step, so a position
     * points to the same page in both. An out-of-range position throws from List.get.
     */
    class TabsAdapter extends FragmentPagerBase {
        private final List<BaseFragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public BaseFragment getItem(int position) {
            return fragments.get(position);
        }

        public void addPage(BaseFragment nextFragment, String nextTitle) {
            fragments.add(nextFragment);
            titles.add(nextTitle);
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
}
