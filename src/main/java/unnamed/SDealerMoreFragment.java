/*
 * Builds a scrollable "more" menu for the super distributor panel and turns row taps into screen
 * launches or a logout. onCreateView assembles MenuItem entries, adding the DMR, payment request
 * and user payment request rows only when their session flags read "true". It publishes the list
 * to the shared AppData.menuItems and binds it to a MoreListAdapter on a RecyclerView. A touch
 * listener maps each tapped position back to the item's id and starts the matching activity. Row 0
 * opens SDealerPanelActivity, and its title and target are written directly in the code.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alvinix.R;
import com.alvinix.activity.AboutUsActivity;
import com.alvinix.activity.AccountFillsActivity;
import com.alvinix.activity.BankDetailsActivity;
import com.alvinix.activity.ChangePasswordActivity;
import com.alvinix.activity.ContactUsActivity;
import com.alvinix.activity.DMRAccountFillsActivity;
import com.alvinix.activity.DMRHistoryActivity;
import com.alvinix.activity.DownActivity;
import com.alvinix.activity.ExpandableSocialListViewActivity;
import com.alvinix.activity.FeedbackActivity;
import com.alvinix.activity.HistoryActivity;
import com.alvinix.activity.MainProfileActivity;
import com.alvinix.activity.NotificationsActivity;
import com.alvinix.activity.PaymentRequestActivity;
import com.alvinix.activity.ProfileActivity;
import com.alvinix.activity.SDealerPanelActivity;
import com.alvinix.activity.TransactionActivity;
import com.alvinix.activity.UserPaymentRequestActivity;
import com.alvinix.activity.ViewBillActivity;

import java.util.ArrayList;
import java.util.List;

public class SDealerMoreFragment extends  BaseFragment{

    private RecyclerView recyclerView;
    MoreListAdapter adapter;

    /**
     * Assigned in onCreateView and again in onActivityCreated; the tap handler reads this field
     * when a row is tapped, so it sees the most recent instance.
     */
    SessionStore sessionManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The session is created first because the optional rows below are chosen from its flags.
        sessionManager = new SessionStore(getActivity());

        // Each MenuItem carries a fixed id, a coded string for the adapter and a title. Taps
        // dispatch on the id, so ids must stay unique and must match the branches in onItemClick.
        List<MenuItem> menuItems = new ArrayList<>();

        // Id 0's title and its target in onItemClick are set separately; changing one without the
        // other would show one label but open a different screen.
        menuItems.add(new MenuItem(0, "\uf007", AppConstants.TITLE_SUPER_DISTRIBUTOR_PANEL));
        menuItems.add(new MenuItem(1, "\uf1da", AppConstants.TITLE_RECHARGE_HISTORY));

        // A skipped row shifts every later position: with DMR off, position 2 holds the id 3 row.
        if (sessionManager.isDmrEnabled().equals("true"))
        {
            menuItems.add(new MenuItem(2, "\uf1da", AppConstants.TITLE_DMR_HISTORY));
        }
        menuItems.add(new MenuItem(3, "\uf022", AppConstants.TITLE_DOWNLINE_TRANSACTIONS));
        menuItems.add(new MenuItem(4, "\uf002", AppConstants.TITLE_TRANSACTION_SEARCH));
        menuItems.add(new MenuItem(5, "\uf0a4", AppConstants.TITLE_RECHARGE_COMMISSION));
        menuItems.add(new MenuItem(6, "\uf19c", AppConstants.TITLE_BANK_DETAILS));
        menuItems.add(new MenuItem(7, "\uf15d", AppConstants.TITLE_ACCOUNT_FILLS));

        // The DMR flag is read again, so the rows with ids 2 and 8 appear together unless the
        // stored value changes between the two reads.
        if (sessionManager.isDmrEnabled().equals("true"))
        {
            menuItems.add(new MenuItem(8, "\uf15d", AppConstants.TITLE_DMR_ACCOUNT_FILLS));
        }

        // The payment request (id 9) and user payment request (id 10) rows each follow their own
        // flag, so either can appear without the other.
        if (sessionManager.isPaymentRequestEnabled().equals("true"))
        {
            menuItems.add(new MenuItem(9, "\uf0b1", AppConstants.TITLE_PAYMENT_REQUEST));
        }

        if (sessionManager.isUserPaymentRequestEnabled().equals("true"))
        {
            menuItems.add(new MenuItem(10, "\uf007", AppConstants.TITLE_USER_PAYMENT_REQUEST));
        }

        menuItems.add(new MenuItem(11, "\uf0f6", AppConstants.TITLE_VIEW_BILL));
        menuItems.add(new MenuItem(12, "\uf21b", AppConstants.TITLE_PROFILE));
        menuItems.add(new MenuItem(13, "\uf084", AppConstants.TITLE_CHANGE_PASSWORD));
        // Notifications has id 18 yet sits before id 14, so row order and id order differ;
        // dispatch matches on id alone.
        menuItems.add(new MenuItem(18, "\uf0f3", AppConstants.TITLE_NOTIFICATIONS));
        menuItems.add(new MenuItem(14, "\uf0c0", AppConstants.TITLE_CONTACT_US));
        menuItems.add(new MenuItem(15, "\uf05a", AppConstants.TITLE_ABOUT_US));
        menuItems.add(new MenuItem(16, "\uf1e0", AppConstants.TITLE_SHARE_FEEDBACK));
        menuItems.add(new MenuItem(17, "\uf08b", AppConstants.TITLE_LOGOUT));

        // The tap handler indexes this shared list, so code that later replaces it changes how
        // positions resolve on this screen too.
        AppData.menuItems = menuItems;

        View view;

        if (AppData.menuItems.size() > 0)
        {
            view = inflater.inflate(R.layout.tablist, container, false);

            recyclerView = view.findViewById(R.id.more_list);

            adapter = new MoreListAdapter(getActivity(), AppData.menuItems);

            // Tells the RecyclerView that changes to the adapter's contents never change its own
            // size.
            recyclerView.setHasFixedSize(true);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    // The id is looked up when the tap happens. Example: with DMR off, payment
                    // request on and user payment request off, positions 0 to 7 hold ids 0, 1, 3,
                    // 4, 5, 6, 7, 9, so tapping position 7 opens PaymentRequestActivity.
                    int id = AppData.menuItems.get(position).getId();

                    Intent intent;
                    if (id == 0)
                    {
                        intent = new Intent(getActivity(), SDealerPanelActivity.class);
                    }
                    else if (id == 1)
                    {
                        intent = new Intent(getActivity(), HistoryActivity.class);
                    }
                    else if (id == 2)
                    {
                        intent = new Intent(getActivity(), DMRHistoryActivity.class);
                    }
                    else if (id == 3)
                    {
                        intent = new Intent(getActivity(), DownActivity.class);
                    }
                    else if (id == 4)
                    {
                        intent = new Intent(getActivity(), TransactionActivity.class);
                    }
                    else if (id == 5)
                    {
                        intent = new Intent(getActivity(), ExpandableSocialListViewActivity.class);
                    }
                    else if (id == 6)
                    {
                        intent = new Intent(getActivity(), BankDetailsActivity.class);
                    }
                    else if (id == 7)
                    {
                        intent = new Intent(getActivity(), AccountFillsActivity.class);
                    }
                    else if (id == 8)
                    {
                        intent = new Intent(getActivity(), DMRAccountFillsActivity.class);
                    }
                    else if (id == 9)
                    {
                        intent = new Intent(getActivity(), PaymentRequestActivity.class);
                    }
                    else if (id == 10)
                    {
                        intent = new Intent(getActivity(), UserPaymentRequestActivity.class);
                    }
                    else if (id == 11)
                    {
                        intent = new Intent(getActivity(), ViewBillActivity.class);
                    }
                    else if (id == 12)
                    {

                        // Both the Aadhaar and PAN flags must read "true" to open ProfileActivity;
                        // if either holds any other value, MainProfileActivity opens.
                        if (sessionManager.isAadhaarEnabled().equals("true") && sessionManager.isPanEnabled().equals("true"))
                        {
                            intent = new Intent(getActivity(), ProfileActivity.class);
                        }
                        else
                        {
                            intent = new Intent(getActivity(), MainProfileActivity.class);

                        }
                    }
                    else if (id == 13)
                    {
                        intent = new Intent(getActivity(), ChangePasswordActivity.class);
                    }
                    else if (id == 14)
                    {
                        intent = new Intent(getActivity(), ContactUsActivity.class);
                    }
                    else if (id == 15)
                    {
                        intent = new Intent(getActivity(), AboutUsActivity.class);

                    }
                    else if (id == 16)
                    {
                        intent = new Intent(getActivity(), FeedbackActivity.class);
                    }
                    else if (id == 17)
                    {

                        // Logout passes LOGOUT_ACTION and two ZERO_PAD values to the session store
                        // and finishes the host activity. It returns early, so nothing is started
                        // and no transition is applied.
                        sessionManager.logout(AppConstants.LOGOUT_ACTION, AppConstants.ZERO_PAD, AppConstants.ZERO_PAD);
                        getActivity().finish();
                        return;
                    }
                    else if (id == 18)
                    {
                        intent = new Intent(getActivity(), NotificationsActivity.class);
                    }
                    else {
                        // An id with no branch does nothing, so a new row needs a matching branch
                        // here.
                        return;
                    }

                    startActivity(intent);
                    // Must come right after startActivity so the platform applies it to this
                    // launch.
                    getActivity().overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);

                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            }));
        }
        else
        {
            view = inflater.inflate(R.layout.fragment_account, container, false);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // Keeps the soft keyboard hidden whenever this window takes focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onActivityCreated(savedInstanceState);

        // Replaces the instance created in onCreateView; the tap handler reads the field, so later
        // taps use this one.
        sessionManager = new SessionStore(getActivity());
    }
}
