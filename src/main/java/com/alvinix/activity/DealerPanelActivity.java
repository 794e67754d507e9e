/*
 * Dealer panel menu that shows or hides its entries according to access flags read from
 * SessionStore, where each flag is compared as the string "true" or "false". Tapping an entry
 * opens the matching screen. The three list entries all open UserListActivity with a different
 * role extra. After each launch a custom slide transition is applied.
 */
package com.alvinix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvinix.R;

import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.Logger;
import unnamed.SessionStore;

public class DealerPanelActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "DealerPanelActivity";
    private TextView creditDebitText;
    private Toolbar toolbar;
    Context context;
    SessionStore session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_dealer);
        context = this;
        session = new SessionStore(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.ROLE_LABEL_DISTRIBUTOR);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        creditDebitText = (TextView) findViewById(R.id.credit_debit);

        // The credit/debit entry is shown only when credit-debit access is "true". It is
        // relabelled as credit-only when debit access is "false"; otherwise it keeps its layout
        // text.
        if (session.getCreditDebitAccess().equals("true")) {
            if (session.getDebitAccess().equals("false")) {
                creditDebitText.setText(getString(R.string.credit));
            }
        } else {
            creditDebitText.setVisibility(View.GONE);
        }
        findViewById(R.id.add_user).setOnClickListener(this);
        findViewById(R.id.credit_debit).setOnClickListener(this);
        session.getUserListAccess().equals("false");
        // INVISIBLE hides the list entry but keeps its space in the layout, so the other entries
        // do not shift.
        if (session.getRetailerListAccess().equals("false")) {
            findViewById(R.id.retailer_list).setVisibility(View.INVISIBLE);
        }
        if (session.getDistributorListAccess().equals("false")) {
            findViewById(R.id.distributor_list).setVisibility(View.INVISIBLE);
        }
        if (session.getMasterDistributorListAccess().equals("false")) {
            findViewById(R.id.masterdistributor_list).setVisibility(View.INVISIBLE);
        }
        // Listeners are set for all three list entries, including any made invisible above.
        findViewById(R.id.retailer_list).setOnClickListener(this);
        findViewById(R.id.distributor_list).setOnClickListener(this);
        findViewById(R.id.masterdistributor_list).setOnClickListener(this);
    }

    /**
     * Each case starts its screen and sets activity to this screen, cast from context. Unknown ids
     * return early, before the transition is applied.
     */
    @Override
    public void onClick(View v) {
        try {
            Activity activity;
            switch (v.getId()) {
                case R.id.retailer_list:
                    Intent intent = new Intent(context, UserListActivity.class);
                    // The role string passed to UserListActivity is "Vendor" for the retailer
                    // list, "Dealer" for the distributor list and "MDealer" for the master
                    // distributor list.
                    intent.putExtra(AppConstants.KEY_ROLE, "Vendor");
                    startActivity(intent);
                    activity = (Activity) context;
                    break;
                case R.id.distributor_list:
                    Intent intent2 = new Intent(context, UserListActivity.class);
                    intent2.putExtra(AppConstants.KEY_ROLE, "Dealer");
                    startActivity(intent2);
                    activity = (Activity) context;
                    break;
                case R.id.masterdistributor_list:
                    Intent intent3 = new Intent(context, UserListActivity.class);
                    intent3.putExtra(AppConstants.KEY_ROLE, "MDealer");
                    startActivity(intent3);
                    activity = (Activity) context;
                    break;
                case R.id.credit_debit:
                    startActivity(new Intent(context, CreditandDebitActivity.class));
                    activity = (Activity) context;
                    break;
                case R.id.add_user:
                    startActivity(new Intent(context, CreateUserActivity.class));
                    activity = (Activity) context;
                    break;
                default:
                    return;
            }
            // overridePendingTransition takes effect only when called right after startActivity,
            // which is why every case falls through to this single call.
            activity.overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
        } catch (final Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }
}
