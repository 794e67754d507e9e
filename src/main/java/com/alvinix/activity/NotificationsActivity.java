/*
 * Shows the user's notifications in a RecyclerView, loading them through NotificationsFetcher and
 * clearing them through ResultStatusLoader. Both requests pass this activity as the callback, so
 * every reply reaches onResult. There, ND rebuilds the list from the shared AppData.notifications,
 * SUCCESS starts a new fetch, and any other status shows a warning. The first load,
 * pull-to-refresh, the clear button and onUpdate each check the session's API token and that its
 * action is not logout before sending, and show a toast otherwise. The swipe spinner is turned on
 * when a request starts and off when onResult runs.
 */
package com.alvinix.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.alvinix.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.AppData;
import unnamed.BaseActivity;
import unnamed.ErrorHandler;
import android.support.v7.widget.DefaultItemAnimator;
import unnamed.Logger;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.NotificationAdapter;
import unnamed.NotificationsFetcher;
import unnamed.RecyclerTouchListener;
import unnamed.ResultCallback;
import unnamed.ResultStatusLoader;
import unnamed.SessionStore;

public class NotificationsActivity extends BaseActivity implements View.OnClickListener, ErrorHandler, ResultCallback {
    private static final String logTag = NotificationsActivity.class.getSimpleName();
    Context context;
    private Toolbar toolbar;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set to this activity and handed to NotificationAdapter, so the adapter holds this activity
     * as its ErrorHandler.
     */
    private ErrorHandler itemListener;
    private NotificationAdapter adapter;
    private ResultCallback callback;
    private SessionStore session;

    static {
        // Runs once when the class loads, before any layout here is inflated, so vector drawables
        // referenced from resources can be used by AppCompat views.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        context = this;
        callback = this;
        itemListener = this;
        session = new SessionStore(getApplicationContext());
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
        // Setting the color scheme
        refreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConstants.TITLE_NOTIFICATIONS);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            // Fetches only when the token is non-null and not "0" and the session action is not
            // logout.
            if (session.getApiToken() != null && !session.getApiToken().equals("0") && !session.getAction().equals("logout")) {
                fetchNotifications();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.something), Toast.LENGTH_LONG).show();
            }
            // The refresh listener is registered inside the try, so an exception in the first
            // check leaves pull-to-refresh without a listener.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (session.getApiToken() != null && !session.getApiToken().equals("0") && !session.getAction().equals("logout")) {
                        fetchNotifications();
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.something), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.log(e);
            e.printStackTrace();
        }
        // handle buttons
        findViewById(R.id.btn_clear).setOnClickListener(this);
    }


    private void fetchNotifications() {
        try {
            // When offline, the spinner is turned off right away and a warning dialog replaces the
            // request; when online, it stays on until onResult.
            if (NetworkUtils.isConnected(getApplicationContext())) {
                refreshLayout.setRefreshing(true);
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                // The result comes back through callback to onResult. The rows themselves are read
                // later from AppData.notifications, not from this call's message.
                NotificationsFetcher.getInstance(getApplicationContext()).fetch(callback, AppConstants.NOTIFICATIONS_URL, params);
            } else {
                refreshLayout.setRefreshing(false);
                (new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
            }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as fetchNotifications but posts to the clear URL through
     * ResultStatusLoader. The list is not changed here; it is only redrawn after later replies
     * reach onResult.
     */
    private void clearNotifications() {
        try {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                refreshLayout.setRefreshing(true);
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put(AppConstants.KEY_ID, "");
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
                ResultStatusLoader.getInstance(getApplicationContext()).send(callback, AppConstants.CLEAR_NOTIFICATIONS_URL, params);
            } else {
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
            // Stops the spinner for every status, whichever request produced it.
            refreshLayout.setRefreshing(false);
            // ND rebuilds the list view from AppData.notifications.
            if (status.equals("ND")) {
                setupRecyclerView();
            } else if (status.equals("SUCCESS")) {
                // A SUCCESS reply is answered with a new fetch instead of a redraw, so the list
                // shown next comes from a fresh load.
                if (session.getApiToken() != null && !session.getApiToken().equals("00") && !session.getAction().equals("logout")) {
                    fetchNotifications();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.something), Toast.LENGTH_LONG).show();
                }
            } else {
                (new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)).setTitleText(getString(R.string.oops)).setContentText(message).show();
            }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdate(String status, String message, String description) {
        try {
            if (session.getApiToken() != null && !session.getApiToken().equals("00") && !session.getAction().equals("logout")) {
                fetchNotifications();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.something), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    public void setupRecyclerView() {
        try {
            // Resets the shared AppConstants.hasMorePages flag each time the list is rebuilt.
            AppConstants.hasMorePages = true;
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_listview);
            // An empty list shows the bell drawable as the RecyclerView background; a non-empty
            // one uses a plain gray color.
            if (AppData.notifications.size() > 0) {
                recyclerView.setBackgroundResource(R.color.gray);
            } else {
                recyclerView.setBackgroundResource(R.drawable.ic_bell);
            }
            // A new adapter is built on every call, over the shared AppData.notifications list
            // itself.
            adapter = new NotificationAdapter(this, AppData.notifications, itemListener);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            // Both item callbacks are empty, so taps and long presses on rows have no effect.
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // do nothing on click
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    // do nothing on long press
                }
            }));
        } catch (Exception e) {
            Logger.log(logTag);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Only btn_clear is handled here; a failed session check shows a toast and sends
            // nothing.
            if (v.getId() == R.id.btn_clear) {
                if (session.getApiToken() != null && !session.getApiToken().equals("00") && !session.getAction().equals("logout")) {
                    clearNotifications();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.something), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(logTag);
            Logger.log(e);
        }
    }

}
