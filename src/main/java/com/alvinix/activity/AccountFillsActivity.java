package com.alvinix.activity;

import unnamed.AppConstants;

// The main wallet's account fills: DMRAccountFillsActivity's screen on MY_STATEMENT_NEW_URL
public class AccountFillsActivity extends DMRAccountFillsActivity {

    @Override
    public String statementUrl() {
        return AppConstants.MY_STATEMENT_NEW_URL;
    }

    @Override
    protected String screenTitle() {
        return AppConstants.TITLE_ACCOUNT_FILLS;
    }
}
