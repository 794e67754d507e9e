/*
 * Builds a three-tab pager (beneficiaries, transactions, add beneficiary) under a header that
 * shows the sender name, a gender icon and the monthly limit from the session. onCreate stores
 * this activity in AppConstants as `pendingTaskB` and `sessionManagerA`, so other code can call
 * `handle` to refresh the header or `onAction` to rebuild on a chosen tab. initTabs fires three
 * requests and builds the pager at once; when a "BDL0" or "RGH0" answer reaches onResult, the
 * pager and tab views are built again and a tab is selected. `currentTab` starts from
 * AppConstants.dmrRetryCount and changes only through onAction.
 */
package com.alvinix.rbldmr.activity;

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
import android.widget.Toast;

import com.alvinix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActionCallback;
import unnamed.AppConstants;
import unnamed.DmrBankListRequest;
import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.BeneficiaryListManager;
import android.support.v4.content.ContextCompat;
import unnamed.Logger;
import android.support.v4.app.FragmentManager;
import unnamed.FragmentPagerBase;
import unnamed.SessionStore;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.RblBeneficiariesFragment;
import unnamed.RblTransactionsFragment;
import unnamed.RblCreateBeneficiaryFragment;
import unnamed.ActionHandler;
import unnamed.RechargeResponse;
import unnamed.ResultCallback;
import unnamed.AppGlobals;
import unnamed.TransactionHistoryManager;

public class RBLTabsActivity extends BaseActivity implements ActionHandler, ResultCallback, ActionCallback {
    private static final String TAG = RBLTabsActivity.class.getSimpleName();
    /**
     * All three callback fields point at this activity; each is handed to a different registry or
     * client.
     */
    ResultCallback listener;
    ActionHandler refresher;
    ActionCallback tabListener;
    Context context;
    Bundle savedState;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressDialog progressDialog;
    private CoordinatorLayout coordinatorLayout;
    private TextView senderNameView, limitView, backView;
    private ImageView genderImage;
    private SessionStore session;
    /**
     * Index of the tab to select after a rebuild: 0 is Beneficiaries, 1 is Transactions, 2 is Add.
     */
    private int currentTab = 0;
    private String genderFemale = "FEMALE";
    /**
     * Index 2 is the third page added in setupViewPager, the Add tab. The "BDL0" branch falls back
     * to it when the pending list is empty.
     */
    private int defaultTab = 2;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The keyboard stays hidden here because no tab needs input when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rbl_tabs);
        context = this;
        savedState = savedInstanceState;
        listener = this;
        refresher = this;
        tabListener = this;
        // Overwrites any earlier registration, so calls made through these AppConstants slots
        // reach the most recently created tabs screen.
        AppConstants.pendingTaskB = refresher;
        AppConstants.sessionManagerA = tabListener;
        // The refund screen sets this value to 1 after a successful refund, so coming back from
        // there opens on Transactions.
        currentTab = AppConstants.dmrRetryCount;

        session = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        genderImage = (ImageView) findViewById(R.id.gender);
        backView = (TextView) findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the back link through onBackPressed, so the link and the hardware key
                // behave the same.
                onBackPressed();
            }
        });
        senderNameView = (TextView) findViewById(R.id.sendername);
        limitView = (TextView) findViewById(R.id.limit);


        initTabs();
    }

    /**
     * Each call creates a new adapter and new fragment instances. The order of addFragment calls
     * fixes tab indices 0 to 2, which setupTabIcons and `defaultTab` rely on.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new RblBeneficiariesFragment(), "Beneficiaries");
        adapter.addFragment(new RblTransactionsFragment(), "Transactions");
        adapter.addFragment(new RblCreateBeneficiaryFragment(), "Add");
        viewPager.setAdapter(adapter);
    }

    /**
     * The three requests are only queued, so the pager built right after them shows whatever data
     * is already loaded; onResult rebuilds it when the answers arrive. An exception in any step
     * skips the steps after it.
     */
    private void initTabs() {
        try {
            fetchTransactionLimits();
            fetchBeneficiaryList();
            // This is the only one of the three requests that shows the progress dialog. The first
            // answer of any kind hides it in onResult.
            fetchSenderDetails();
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            setupViewPager(viewPager);
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
            setupTabIcons();
            // The header is filled from values already stored in the session, not from the
            // requests just sent.
            if (session.getGender().equals(genderFemale)) {
                genderImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_woman));
            }
            senderNameView.setText(session.getSenderName());
            String name = "Available Monthly Limit ₹ ";
            limitView.setText(name + Double.valueOf(session.getMonthlyLimit()).toString());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }

    }

    /**
     * Must run after tabLayout.setupWithViewPager, because getTabAt only returns tabs that
     * TabLayout has made from the adapter's pages. A pager with fewer than three pages would make
     * getTabAt return null. setupWithViewPager repopulates the tabs when the adapter changes, so
     * onResult calls this again after each rebuild.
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

    @Override
    public void onAction(int action, String message, String result) {
        try {
            currentTab = action;
            initTabs();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    @Override
    public void handle(SessionStore session, RechargeResponse result, String tab, String response) {
        try {
            if (session != null) {
                senderNameView.setText(session.getSenderName());
                String name = "Available Monthly Limit ₹ ";
                limitView.setText(name + Double.valueOf(session.getMonthlyLimit()).toString());
            } else {
                senderNameView.setText(this.session.getSenderName());
                String name = "Available Monthly Limit ₹ ";
                limitView.setText(name + Double.valueOf(this.session.getMonthlyLimit()).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    @Override
    public void onResult(String result, String message) {
        try {
            hideProgress();
            if (result.equals("BDL0")) {
                setupViewPager(viewPager);
                // This first selection is always followed by one of the two below, which decide
                // the final tab. With an empty AppGlobals.pendingList the pager lands on tab 2
                // (Add); with entries and `currentTab` at 1, it stays on Transactions.
                viewPager.setCurrentItem(currentTab);
                if (AppGlobals.pendingList.size() > 0) {
                    viewPager.setCurrentItem(currentTab);
                } else {
                    viewPager.setCurrentItem(defaultTab);
                }
                setupTabIcons();
            } else if (result.equals("RGH0")) {
                // Unlike "BDL0", this branch always keeps `currentTab` and does not check the
                // pending list.
                setupViewPager(viewPager);
                viewPager.setCurrentItem(currentTab);
                setupTabIcons();


            } else if (result.equals("RGH1")) {
                // "RGH1" shows only a toast and leaves the pager as it is.
                Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();

            } else if (result.equals("ERROR")) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            } else {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(message)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    /**
     * Sends just the API token to the bank list URL through DmrBankListRequest. It does not touch
     * the progress dialog.
     */
    public void fetchBeneficiaryList() {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                final Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getToken());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                DmrBankListRequest bankListRequest = DmrBankListRequest.getInstance(getApplicationContext());
                bankListRequest.sendRequest(listener, AppConstants.DMR_GET_BANKS_URL, params);
            } else {
                new SweetAlertDialog(this.context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    /**
     * Sends the token, session id and remitter code to the beneficiary list URL, and is the only
     * fetch that shows the progress dialog.
     */
    public void fetchSenderDetails() {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();
                final Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getToken());
                params.put("SessionID", session.getSessionId());
                params.put("RemitterCode", session.getRemitterCode());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                BeneficiaryListManager beneficiaryListManager = BeneficiaryListManager.getInstance(getApplicationContext());
                beneficiaryListManager.sendRequest(listener, AppConstants.RBL_QUERY_BENEFICIARY_LIST_URL, params);
            } else {
                new SweetAlertDialog(this.context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }

    /**
     * Posts the same three session fields to the history URL through TransactionHistoryManager,
     * with no progress dialog.
     */
    public void fetchTransactionLimits() {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                final Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getToken());
                params.put("SessionID", session.getSessionId());
                params.put("RemitterCode", session.getRemitterCode());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                TransactionHistoryManager transactionHistoryManager = TransactionHistoryManager.getInstance(getApplicationContext());
                transactionHistoryManager.sendRequest(listener, AppConstants.RBL_HISTORY_URL, params);

            } else {
                new SweetAlertDialog(this.context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
    }


    /**
     * Keeps fragments and titles in two parallel lists; addFragment appends to both, so index i in
     * one list always matches index i in the other. A position outside 0 to size-1 throws
     * IndexOutOfBoundsException from getItem or getPageTitle.
     */
    class TabsPagerAdapter extends FragmentPagerBase {

        private final List<BaseFragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public BaseFragment getItem(int position) {
            return mFragments.get(position);
        }

        public void addFragment(BaseFragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }
}
