/*
 * Shows commissions as an animated expandable list, where each commission opens into provider rows
 * that show a rate and an optional dropdown of slab ranges. onCreate sets up the toolbar and
 * progress dialog and calls loadCommissions. When the network is up, loadCommissions sends the
 * session's API token through CommissionListLoader with this activity as the callback. onResult
 * hides the dialog and, for the "COMM" key, runs setupList, which reads the static
 * AppData.commissions through buildGroups into GroupItem and ChildItem trees and binds them to
 * SocialListAdapter. The fields oldStart, runningEnd, slabStart and slabEnd carry index windows
 * from one loop step of buildGroups to the next.
 */
package com.alvinix.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvinix.R;
import com.alvinix.view.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.AppData;
import unnamed.BaseActivity;
import unnamed.CommissionListLoader;
import cn.pedant.SweetAlert.SweetAlertDialog;
import unnamed.NetworkUtils;
import unnamed.Logger;
import unnamed.ResultCallback;
import unnamed.SessionStore;

public class ExpandableSocialListViewActivity extends BaseActivity implements ResultCallback {

    /**
     * Set to this activity in onCreate and handed to the loader, so the reply comes back through
     * onResult.
     */
    ResultCallback callback;
    /**
     * The activity itself, set in onCreate; the adapter's spinner adapters and every alert dialog
     * are built with it, so it must be set before any of them run.
     */
    Context context;
    public static final String TAG = ExpandableSocialListViewActivity.class.getSimpleName();
    private AnimatedExpandableListView listView;
    private SocialListAdapter adapter;
    private ProgressDialog progressDialog;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private SessionStore session;

    /**
     * Start and exclusive end of the provider index window for the commission being built; each
     * commission's window begins where the previous one ended.
     */
    private int oldStart = 0;
    private int runningEnd = 0;
    /**
     * Start and exclusive end of the slab index window for the current provider; slabEnd is kept
     * between providers and between commissions, so each provider with slabs continues from the
     * last one.
     */
    private int slabStart = 0;
    private int slabEnd = 0;

    /**
     * Caches the two text views of a group row so a recycled row is rebound without further
     * lookups.
     */
    static class GroupViewHolder {
        TextView titleView;
        TextView iconView;

        private GroupViewHolder() {
        }
    }

    /**
     * Caches the views of a provider row; getAnimatedChildView stores it as the row's tag.
     */
    static class ChildViewHolder {

        TextView providerView;
        TextView percentView;
        Spinner slabSpinner;
        LinearLayout rowLayout;

        private ChildViewHolder() {
        }
    }

    /**
     * One provider row: its name, formatted rate and spinner labels, where index 0 holds the
     * "slab" header and the slab ranges follow from index 1.
     */
    static class ChildItem {
        String providerName;
        String percentText;
        ArrayList<String> slabLabels = new ArrayList<>();

        private ChildItem() {
        }
    }

    /**
     * One commission row and its provider rows, in the order buildGroups read them.
     */
    static class GroupItem {
        String commissionName;
        String commissionIcon;

        List<ChildItem> children = new ArrayList<ChildItem>();

        private GroupItem() {
        }
    }

    /**
     * Serves the GroupItem tree to the animated list; setGroups must run before the list asks for
     * counts, because getGroupCount and getAnimatedChildrenCount read groups directly.
     */
    class SocialListAdapter extends AnimatedExpandableListView.AnimatedAdapter implements View.OnClickListener {

        private List<GroupItem> groups;

        private LayoutInflater inflater;

        public SocialListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        public void setGroups(List<GroupItem> groups) {
            this.groups = groups;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getAnimatedChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            ChildItem child = getChildItem(groupPosition, childPosition);
            getGroupItem(groupPosition);

            // The row is inflated and its views looked up only when no recycled view is given;
            // otherwise the holder is read back from the tag set here.
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = inflater.inflate(R.layout.list_item_expandable_social_child, parent, false);
                holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.expandable_item_social_child_Linear);
                holder.providerView = (TextView) convertView.findViewById(R.id.list_provider);
                holder.percentView = (TextView) convertView.findViewById(R.id.list_percent);
                holder.slabSpinner = (Spinner) convertView.findViewById(R.id.list_slab);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            holder.providerView.setText(child.providerName);
            holder.percentView.setText(child.percentText);

            // Both branches set visibility because a recycled row may come from a provider in the
            // other state; INVISIBLE keeps the spinner's space in the row layout.
            if (child.slabLabels.size() > 0) {
                holder.slabSpinner.setVisibility(View.VISIBLE);
                // A new ArrayAdapter is built on every bind, using the activity context field and
                // the same simple layout for the closed view and the drop-down.
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, child.slabLabels);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
                holder.slabSpinner.setAdapter(dataAdapter);
            } else {
                holder.slabSpinner.setVisibility(View.INVISIBLE);
            }
           return convertView;
        }

        @Override
        public int getAnimatedChildrenCount(int groupPosition) {
            return groups.get(groupPosition).children.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupItem(groupPosition);
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            GroupViewHolder holder;
            GroupItem item = getGroupItem(groupPosition);
            // Same reuse as the child rows: inflate once, then take the holder from the tag.
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = inflater.inflate(R.layout.list_item_expandable_social, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.expandable_item_social_name);
                holder.iconView = (TextView) convertView.findViewById(R.id.expandable_item_social_icon);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            holder.titleView.setText(item.commissionName);
            // The icon view is a TextView filled with the commission's getSize() string.
            holder.iconView.setText(item.commissionIcon);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void onClick(View v) {

        }

        /**
         * Both lookups use List.get, so positions beyond the built lists throw
         * IndexOutOfBoundsException.
         */
        public ChildItem getChildItem(int groupPosition, int childPosition) {
            return groups.get(groupPosition).children.get(childPosition);
        }

        public GroupItem getGroupItem(int groupPosition) {
            return groups.get(groupPosition);
        }
    }

    // Providers and slabs are flat lists; each group and provider consumes the next run of entries.
    private List<GroupItem> buildGroups(List<GroupItem> groups) {

        // Appends to the given list and returns it, so setupList passes a fresh ArrayList. Any
        // exception is logged and the groups finished so far are returned, giving a partial list
        // instead of a crash.
        try{

            if(AppData.commissions.size() > 0 && AppData.commissions != null) {

                for (int i = 0; i < AppData.commissions.size(); i++) {

                    // Example: provider counts 2 and 3 give windows [0,2) for the first commission
                    // and [2,5) for the second; j then indexes each commission's own
                    // getProviders() list with those cumulative values.
                    if(i == 0) {
                        oldStart = 0;
                        runningEnd = AppData.commissions.get(i).getCount();
                    } else {
                        oldStart = runningEnd;
                        runningEnd = oldStart + AppData.commissions.get(i).getCount();
                    }

                    GroupItem groupItem = new GroupItem();
                    groupItem.commissionName = AppData.commissions.get(i).getName();
                    groupItem.commissionIcon = AppData.commissions.get(i).getSize();
                    if (AppConstants.LOG_ENABLED) Log.e(TAG, "Commission  :: " + AppData.commissions.get(i).getName());
                    if (AppConstants.LOG_ENABLED) Log.e(TAG, "size  :: " + AppData.commissions.get(i).getSize());
                    if (AppConstants.LOG_ENABLED) Log.e(TAG, "old  :: " + oldStart );
                    if (AppConstants.LOG_ENABLED) Log.e(TAG, "new  :: " + runningEnd);

                    for (int j = oldStart; j < runningEnd; j++) {
                        ChildItem childItem = new ChildItem();
                        childItem.providerName = AppData.commissions.get(i).getProviders().get(j).getName();
                        // Percent rates put " % " before the value and others put " ₹ " before it,
                        // so a percent value 2 reads " % 2".
                        childItem.percentText = AppData.commissions.get(i).getProviders().get(j).isPercent() ? (" % " + AppData.commissions.get(i).getProviders().get(j).getValue()) : (" ₹ " + AppData.commissions.get(i).getProviders().get(j).getValue());

                        if(AppData.commissions.get(i).getProviders().get(j).hasSlabs()) {
                            childItem.slabLabels = new ArrayList<>();

                            // The slab window restarts at 0 only for provider index 0; any other
                            // provider with slabs continues from slabEnd. Example: provider 0 with
                            // 2 slabs reads [0,2), provider 1 without slabs leaves the window
                            // alone, and provider 2 with 3 slabs reads [2,5).
                            if(j == 0) {
                                slabStart = 0;
                                slabEnd = slabStart + AppData.commissions.get(i).getProviders().get(j).getSlabCount();
                            }
                            else {
                                slabStart = slabEnd;
                                slabEnd = slabStart + AppData.commissions.get(i).getProviders().get(j).getSlabCount();
                            }
                            // The fixed "slab" label sits at index 0, so the spinner shows it
                            // first; l runs from 1 alongside k so the ranges follow it in order.
                            childItem.slabLabels.add(0, "slab");

                            for (int k = slabStart, l = 1; k < slabEnd; k++, l++) {
                                String symbol = AppData.commissions.get(i).getProviders().get(j).getSlabs().get(k).isPercent() ? " % " : " ₹ ";
                                // Each label joins start, " to ", end, " = ", the symbol and the
                                // value; start 0, end 100 and percent value 1 give "0 to 100 =  %
                                // 1".
                                String dataSlab = "" + AppData.commissions.get(i).getProviders().get(j).getSlabs().get(k).getStart() +
                                                    " to " +
                                                    AppData.commissions.get(i).getProviders().get(j).getSlabs().get(k).getEnd() +
                                                    " = " +
                                                    symbol +
                                                    AppData.commissions.get(i).getProviders().get(j).getSlabs().get(k).getValue();
                                childItem.slabLabels.add(l, dataSlab);
                            }
                        }
                        groupItem.children.add(childItem);
                    }
                    // A group is added only after all its providers, so an exception partway
                    // through leaves that group out of the result.
                    groups.add(groupItem);
                } //for
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * Needs progressDialog and session from onCreate. When offline, only a warning dialog is shown
     * and no request is sent, so the list is never built.
     */
    private void loadCommissions() {

       try {
            if (NetworkUtils.isConnected(getApplicationContext())) {

                progressDialog.setMessage(AppConstants.PLEASE_WAIT_MESSAGE);
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_API_TOKEN, session.getApiToken());
                params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);

                CommissionListLoader.getInstance(getApplicationContext()).send(callback, AppConstants.COMMISSION_URL, params);
            } else
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn)).show();
        } catch (Exception e) {
           Logger.log(TAG);
           Logger.logException(e);
           e.printStackTrace();
       }
    }

    /**
     * The isShowing guards make repeated show or hide calls do nothing extra.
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
     * Builds a new adapter on each call from whatever AppData.commissions holds at that moment;
     * any failure is logged and the list stays unbound.
     */
    private void setupList() {
        try {
            List<GroupItem> items = buildGroups(new ArrayList<GroupItem>());
            adapter = new SocialListAdapter(this);
            adapter.setGroups(items);

            listView = (AnimatedExpandableListView) findViewById(R.id.expandable_lv_social_list_view);
            listView.setAdapter(adapter);

            // Returning true marks the click as handled, so the list's own expand or collapse does
            // not also run and only the animated toggle happens.
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                    if (listView.isGroupExpanded(groupPosition)) {
                        listView.collapseGroupAnimated(groupPosition);
                    } else {
                        listView.expandGroupAnimated(groupPosition);
                    }
                    return true;
                }

            });

            // Returning false leaves child clicks to the list's default handling.
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView listView, View v, int groupPosition, int childPosition, long id) {
                    return false;
                }
            });

            // The group indicator goes in the rightmost 50 dp of the display width; on a 1080 px
            // wide display at density 3, 50 dp is 150 px, so the bounds are 930 to 1080.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;

            final int IND_WIDTH = 50;
            int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    IND_WIDTH, getResources().getDisplayMetrics());

            // setIndicatorBoundsRelative exists only from API 18 (JELLY_BEAN_MR2), so older
            // devices use the absolute variant.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                listView.setIndicatorBounds(width - pixels, width);
            } else {
                listView.setIndicatorBoundsRelative(width - pixels, width);
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Order matters: context, callback, session and progressDialog are all set before
     * loadCommissions, which uses each of them.
     */
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expandable_list_view_social);
        context = ExpandableSocialListViewActivity.this;
        callback = this;
        session = new SessionStore(getApplicationContext());

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.recharge_commision));
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forces the soft keyboard hidden before going back.
                ExpandableSocialListViewActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                onBackPressed();
            }
        });

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while the request is out; only
        // hideProgress in onResult closes it.
        progressDialog.setCancelable(false);

        try {
            loadCommissions();
        } catch (Exception e) {
           Logger.log(TAG);
           Logger.logException(e);
           e.printStackTrace();
       }
    }

    /**
     * Progress is hidden first for every key. "COMM" builds the list, "ERROR" shows resultString,
     * and any other key shows the generic server text and ignores resultString.
     */
    @Override
    public void onResult(String key, String resultString) {
        try {
            hideProgress();
            if (key.equals("COMM")) {
                setupList();
            } else if (key.equals("ERROR")) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(resultString).show();
            } else
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.server)).show();
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.logException(e);
            e.printStackTrace();
        }
    }
}
