/*
 * Hosts two tabs in a ViewPager: a PaymentRequestFragment for making a request and a
 * PaymentRequestListFragment listing requests. PaymentPagerAdapter keeps fragments and titles in
 * two parallel lists filled by addFragment, and TabLayout builds one tab per page from it.
 * setupTabs then replaces the first two tabs with custom icon-and-text views, so it must run after
 * setupWithViewPager.
 */
package com.alvinix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvinix.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.BaseFragment;
import android.support.v4.app.FragmentManager;
import unnamed.FragmentPagerBase;
import unnamed.Logger;
import unnamed.PaymentRequestFragment;
import unnamed.PaymentRequestListFragment;
import unnamed.SessionStore;

public class PaymentRequestActivity extends BaseActivity {
    private static final String logTag = PaymentRequestActivity.class.getSimpleName();
    Context context;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProgressDialog progressDialog;
    private SessionStore session;
    Bundle savedState;

    /**
     * Index i of fragmentList and titleList always describes the same page, because addFragment
     * appends to both together; getCount bounds the positions the pager asks for.
     */
    class PaymentPagerAdapter extends FragmentPagerBase {
        private final List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
        private final List<String> titleList = new ArrayList<String>();

        public PaymentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public BaseFragment getItem(int position) {
            return fragmentList.get(position);
        }

        /**
         * Function to add fragment into fragment list
         */
        public void addFragment(BaseFragment fragment, String title) {
            fragmentList.add(fragment);
            titleList.add(title);
        }

        /**
         * Function to get count of fragment list
         */
        @Override
        public int getCount() {
            return fragmentList.size();
        }

        /**
         * Function to get appropriate title of fragment from
         * list of fragments using position of tab
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }
    }

    /**
     * Setup viewpager with adapter
     */
    private void setupViewPager(ViewPager viewPager) {
        // Fragments are added in tab order; setupTabs assumes index 0 is the request form and
        // index 1 the list.
        PaymentPagerAdapter adapter = new PaymentPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new PaymentRequestFragment(), "Payment Request");
        adapter.addFragment(new PaymentRequestListFragment(), "All Payment Request");
        viewPager.setAdapter(adapter);
    }


    /**
     * Function to initialise custom views for tabs
     */
    private void setupTabs() {
        /**
         * 0 index of views custom tab
         */
        TextView tab1 = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        // Inflated without a parent and then handed to the tab as its custom view; the zero
        // arguments leave only a top drawable, so the icon sits above the text.
        tab1.setText(getApplicationContext().getResources().getString(R.string.icon_payment));
        tab1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_request, 0, 0);
        // getTabAt returns null when the adapter has fewer pages than this index, which would
        // throw into onCreate's catch.
        tabLayout.getTabAt(0).setCustomView(tab1);

        /**
         * 1 index of views custom tab
         */
        TextView tab2 = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tab2.setText(getApplicationContext().getResources().getString(R.string.icon_allrequest));
        tab2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_benlist, 0, 0);
        tabLayout.getTabAt(1).setCustomView(tab2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_and_list_tabs);
        context = this;
        this.savedState = savedInstanceState;
        session = new SessionStore(getApplicationContext());
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.payment_request));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Any exception while wiring the pager or tabs is logged, and onCreate still completes.
        try {
            // Tabs logic integration
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            setupViewPager(viewPager);
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            // Creates the tabs from the adapter's count and titles, so setupViewPager must run
            // first.
            tabLayout.setupWithViewPager(viewPager);
            // Must follow setupWithViewPager, which creates the tabs this method edits; its custom
            // views show their own strings in place of the adapter titles.
            setupTabs();

        } catch (Exception e) {
            Logger.log(logTag);
            Logger.log(e);
            e.printStackTrace();
        }
    }
}
