/*
 * Shows a panel of three buttons that open the user creation, credit and debit, and user list
 * screens. The toolbar carries a role label from AppConstants and a back arrow that calls
 * onBackPressed. All three buttons share this activity's onClick, which starts the chosen activity
 * with the same slide transition.
 */
package com.alvinix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import com.alvinix.R;

import unnamed.AppConstants;
import unnamed.BaseActivity;
import unnamed.Logger;

public class VendorPanelActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = VendorPanelActivity.class.getSimpleName();
    private Toolbar toolbar;
    Context context;

    /**
     * Each case calls overridePendingTransition right after startActivity so the animation applies
     * to that launch. The cast to Activity holds because onCreate sets context to this activity
     * before any click can arrive. An id not listed falls through and does nothing.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.add_user:
                    startActivity(new Intent(context, CreateUserActivity.class));
                    ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    break;
                case R.id.credit_debit:
                    startActivity(new Intent(context, CreditandDebitActivity.class));
                    ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    break;
                case R.id.user_list:
                    startActivity(new Intent(context, UserListActivity.class));
                    ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    break;
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_vendor);

        // context must be set here, before any click, because onClick uses it both to build the
        // Intent and for the transition.
        context = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.ROLE_LABEL_RETAILER);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }
        );
        // The buttons are registered after setContentView, because findViewById needs the inflated
        // layout.
        findViewById(R.id.add_user).setOnClickListener(this);
        findViewById(R.id.credit_debit).setOnClickListener(this);
        findViewById(R.id.user_list).setOnClickListener(this);
    }
}
