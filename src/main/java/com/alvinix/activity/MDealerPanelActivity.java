package com.alvinix.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.alvinix.R;

import unnamed.AppConstants;

// The master distributor's panel: the super distributor's, less the master distributor list
public class MDealerPanelActivity extends SDealerPanelActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(AppConstants.ROLE_LABEL_MASTER_DISTRIBUTOR);
        findViewById(R.id.masterdistributor_list).setVisibility(View.GONE);
    }
}
