package com.alvinix.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvinix.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.AppData;
import unnamed.Bank;
import unnamed.BankListLoader;
import unnamed.BaseActivity;
import unnamed.Logger;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.ResultCallback;
import unnamed.SessionStore;

// The company's bank accounts (BANKS_URL), for the user's payments; modelled on NotificationsActivity
public class BankDetailsActivity extends BaseActivity implements ResultCallback {
    private static final String logTag = BankDetailsActivity.class.getSimpleName();
    Context context;
    private Toolbar toolbar;
    private SwipeRefreshLayout refreshLayout;
    private ResultCallback callback;
    private SessionStore session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankdetails);
        context = this;
        // The loader reports back to this activity through this field, so it must be set before
        // the first fetchBanks call.
        callback = this;
        session = new SessionStore(getApplicationContext());
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        refreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.TITLE_BANK_DETAILS);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The first load runs at creation; the listener below repeats it on each swipe.
        fetchBanks();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchBanks();
            }
        });
    }

    private void fetchBanks() {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                // The spinner stays on until onResult turns it off, whatever the outcome.
                refreshLayout.setRefreshing(true);
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                BankListLoader.getInstance(getApplicationContext()).send(callback, AppConstants.BANKS_URL, params);
            } else {
                // A swipe turns the spinner on by itself, so the offline path has to turn it off
                // or it keeps spinning.
                refreshLayout.setRefreshing(false);
                (new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String status, String message) {
        try {
            // Cleared first so that both the list path and the error path stop the spinner.
            refreshLayout.setRefreshing(false);
            // Any status other than "BANK" is shown as a warning carrying the server's message.
            if (status.equals("BANK")) {
                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_listview);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                // The adapter keeps a reference to AppData.banks, not a copy. Each successful
                // refresh builds a new layout manager and adapter.
                recyclerView.setAdapter(new BankAdapter(AppData.banks));
            } else {
                (new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)).setTitleText(getString(R.string.oops)).setContentText(message).show();
            }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Static, so the adapter and its holders keep no reference to the activity.
     */
    static class BankAdapter extends RecyclerView.Adapter<BankAdapter.BankHolder> {
        private final List<Bank> banks;

        BankAdapter(List<Bank> banks) {
            this.banks = banks;
        }

        @Override
        public int getItemCount() {
            return banks.size();
        }

        @Override
        public BankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BankHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_bank, parent, false));
        }

        @Override
        public void onBindViewHolder(BankHolder holder, int position) {
            Bank bank = banks.get(position);
            holder.bankName.setText(bank.getBankName());
            holder.accountName.setText(bank.getAccountName());
            holder.accountNumber.setText(bank.getAccountNumber());
            holder.branchName.setText(bank.getBranchName());
            holder.ifsc.setText(bank.getIfsc());
        }

        static class BankHolder extends RecyclerView.ViewHolder {
            TextView bankName, accountName, accountNumber, branchName, ifsc;

            BankHolder(View v) {
                super(v);
                bankName = (TextView) v.findViewById(R.id.bankname);
                accountName = (TextView) v.findViewById(R.id.accountname);
                accountNumber = (TextView) v.findViewById(R.id.accountnumber);
                branchName = (TextView) v.findViewById(R.id.branchname);
                ifsc = (TextView) v.findViewById(R.id.ifsc);
            }
        }
    }
}
