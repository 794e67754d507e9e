/*
 * Menu screen for the super distributor role, with buttons to add a user, to open credit/debit,
 * and to open user lists by role. onCreate reads permission flags from SessionStore, stored as
 * "true"/"false" strings, to hide or relabel those buttons. onClick maps each button to an Intent,
 * passing a role name as the KEY_ROLE extra when it opens UserListActivity.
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

public class SDealerPanelActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "SDealerPanelActivity";

    Context context;
    private TextView creditDebitView;
    SessionStore session;

    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_sdealer);

        context = this;

        session = new SessionStore(getApplicationContext());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.ROLE_LABEL_SUPER_DISTRIBUTOR);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        creditDebitView = (TextView) findViewById(R.id.credit_debit);
        // The credit/debit button appears only when that feature is enabled. When debit is
        // disabled its label changes to the credit-only text; otherwise it keeps the label from
        // the layout.
        if (session.getCreditDebitEnabled().equals("true")) {
            if (session.getDebitEnabled().equals("false")) {
                creditDebitView.setText(getString(R.string.credit));
            }
        } else {
            // GONE removes the button and its space from the layout.
            creditDebitView.setVisibility(View.GONE);
        }

        findViewById(R.id.add_user).setOnClickListener(this);
        findViewById(R.id.credit_debit).setOnClickListener(this);
        session.getSuperDistributorListEnabled().equals("false");
        if (session.getRetailerListEnabled().equals("false"))
            findViewById(R.id.retailer_list).setVisibility(View.INVISIBLE);
        if (session.getDistributorListEnabled().equals("false"))
            findViewById(R.id.distributor_list).setVisibility(View.INVISIBLE);
        if (session.getMasterDistributorListEnabled().equals("false"))
            findViewById(R.id.masterdistributor_list).setVisibility(View.INVISIBLE);
        findViewById(R.id.retailer_list).setOnClickListener(this);
        findViewById(R.id.distributor_list).setOnClickListener(this);
        findViewById(R.id.masterdistributor_list).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        try {

            // Every matching case sets both i and a; the default case returns, so startActivity is
            // never reached with a null Intent.
            Intent i = null;
            Activity a = null;
            switch (v.getId()) {

                case R.id.add_user:
                    i = new Intent(context, CreateUserActivity.class);
                    a = (Activity) context;
                    break;
                case R.id.credit_debit:
                    i = new Intent(context, CreditandDebitActivity.class);
                    a = (Activity) context;
                    break;
                case R.id.retailer_list:
                    i = new Intent(context, UserListActivity.class);
                    // Each list button opens the same UserListActivity and differs only by the
                    // role string: "Vendor" for retailers, "Dealer" for distributors and "MDealer"
                    // for master distributors.
                    i.putExtra(AppConstants.KEY_ROLE, "Vendor");
                    a = (Activity) context;
                    break;
                case R.id.distributor_list:
                    i = new Intent(context, UserListActivity.class);
                    i.putExtra(AppConstants.KEY_ROLE, "Dealer");
                    a = (Activity) context;
                    break;
                case R.id.masterdistributor_list:
                    i = new Intent(context, UserListActivity.class);
                    i.putExtra(AppConstants.KEY_ROLE, "MDealer");
                    a = (Activity) context;
                    break;
                default:
                    return;

            }
            startActivity(i);
            // The custom transition is applied right after startActivity so it animates this
            // launch; this panel stays in the back stack.
            a.overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
        } catch (Exception e) {
            // Failures are logged and swallowed, so a failed tap leaves the panel as it was.
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }

    }
}
