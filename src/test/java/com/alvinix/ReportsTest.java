package com.alvinix;

import static com.alvinix.TestSupport.idleUntil;
import static com.alvinix.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.alvinix.activity.AccountFillsActivity;
import com.alvinix.activity.BankDetailsActivity;
import com.alvinix.activity.CustomActivity;
import com.alvinix.activity.DMRAccountFillsActivity;
import com.alvinix.activity.DMRHistoryActivity;
import com.alvinix.activity.DownActivity;
import com.alvinix.activity.HistoryActivity;
import com.alvinix.activity.LoginActivity;
import com.alvinix.activity.ReportActivity;
import com.alvinix.activity.TransactionActivity;
import com.alvinix.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;






import java.util.ArrayList;
import java.util.List;


import unnamed.AppConstants;

// a tall screen: the More list (a RecyclerView stand-in that does not scroll) shows all its items
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ReportsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.forgetSingletons();
        AppConstants.defaultTrue2 = true; // a new start of the app: its first home screen loads the operators
    }

    // ---- H1 recharge history: lists, a number filter narrows, a status with no records shows "not found"
    @Test
    public void rechargeHistoryListsFiltersAndSaysNotFound() {
        String token = token("vendor1");
        recharge(token, "1", "9876543210", "10");
        recharge(token, "4", "9822001122", "20");
        HistoryActivity a = fromMenu("Vendor", "More", AppConstants.TITLE_RECHARGE_HISTORY, HistoryActivity.class);
        assertTrue(idleUntil(() -> rows(a) == 2, 10000));
        assertTrue(String.join("|", texts(a)).contains("Airtel Prepaid 9876543210 Rs 10.00"));

        ((EditText) a.findViewById(R.id.inputnumber)).setText("9822");
        a.findViewById(R.id.icon_search).performClick();
        assertTrue(idleUntil(() -> rows(a) == 1, 10000));
        assertTrue(String.join("|", texts(a)).contains("Idea Prepaid 9822001122 Rs 20.00"));

        ((Spinner) a.findViewById(R.id.status)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.icon_search).performClick();
        assertTrue(idleUntil(() -> shownDialogTexts().contains("No record found!"), 10000));
    }

    // ---- H2 complaint on a recharge: confirmed, recorded by the server, answered, the row then says "Complained"
    @Test
    public void complaintOnRechargeIsRecordedAndAnswered() {
        recharge(token("vendor1"), "1", "9876543210", "10");
        HistoryActivity a = fromMenu("Vendor", "More", AppConstants.TITLE_RECHARGE_HISTORY, HistoryActivity.class);
        assertTrue(idleUntil(() -> rows(a) == 1, 10000));
        RecyclerView list = a.findViewById(R.id.activity_listview);
        list.getChildAt(0).findViewById(R.id.request_refund).performClick();
        assertTrue(shownDialogTexts().contains("Do you want to request a refund for this transaction?"));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        String tranid = TestSupport.server().recharges.get(0).tranid;
        assertTrue(idleUntil(() -> shownDialogTexts().contains("Complaint registered for transaction " + tranid), 10000));
        assertTrue(TestSupport.server().recharges.get(0).refundRequest);
        assertTrue(idleUntil(() -> texts(a).contains("Complained"), 10000));
    }

    // ---- H3 DMR history: the DMR wallet's movements
    @Test
    public void dmrHistoryListsDmrWalletLines() {
        creditDmr("vendor1", "250");
        DMRHistoryActivity a = fromMenu("Vendor", "More", AppConstants.TITLE_DMR_HISTORY, DMRHistoryActivity.class);
        assertTrue(idleUntil(() -> rows(a) == 1, 10000));
        assertTrue(String.join("|", texts(a)).contains("Balance received from dealer1 by Cash"));
    }

    // ---- H4 transaction search by number
    @Test
    public void transactionSearchFindsTheRechargeOfANumber() {
        String token = token("vendor1");
        recharge(token, "1", "9876543210", "10");
        recharge(token, "4", "9822001122", "20");
        TransactionActivity a = fromMenu("Vendor", "More", AppConstants.TITLE_TRANSACTION_SEARCH, TransactionActivity.class);
        ((EditText) a.findViewById(R.id.search_trans)).setText("9822001122");
        a.findViewById(R.id.search_btn1).performClick();
        assertTrue(idleUntil(() -> rows(a) == 1, 10000));
        List<String> shown = texts(a);
        assertTrue(shown.toString(), shown.contains("Provider Name : Idea"));
        assertTrue(shown.contains("Mobile Number : 9822001122"));
    }

    // ---- H6 account fills of the main wallet
    @Test
    public void accountFillsListTheMainWalletStatement() {
        recharge(token("vendor1"), "1", "9876543210", "10");
        AccountFillsActivity a = fromMenu("Vendor", "More", AppConstants.TITLE_ACCOUNT_FILLS, AccountFillsActivity.class);
        assertTrue(idleUntil(() -> rows(a) == 1, 10000));
        List<String> shown = texts(a);
        assertTrue(shown.toString(), shown.contains("Account Fills"));
        assertTrue(shown.contains("Airtel Prepaid 9876543210 Rs 10.00"));
        assertTrue(shown.contains(AppConstants.RUPEE_PREFIX + "10.00 DR"));
        assertTrue(shown.contains(AppConstants.RUPEE_PREFIX + "4990.00"));
    }

    // ---- H7 DMR account fills; a day without fills says so
    @Test
    public void dmrAccountFillsListTheDmrStatement() {
        creditDmr("vendor1", "250");
        DMRAccountFillsActivity a = fromMenu("Vendor", "More", AppConstants.TITLE_DMR_ACCOUNT_FILLS, DMRAccountFillsActivity.class);
        assertTrue(idleUntil(() -> rows(a) == 1, 10000));
        List<String> shown = texts(a);
        assertTrue(shown.toString(), shown.contains("DMR Account Fills"));
        assertTrue(shown.contains("Balance received from dealer1 by Cash"));
        assertTrue(shown.contains(AppConstants.RUPEE_PREFIX + "250.00 CR"));
        assertTrue(shown.contains(AppConstants.RUPEE_PREFIX + "2250.00"));

        ((EditText) a.findViewById(R.id.inputDate1)).setText("01-01-2018");
        ((EditText) a.findViewById(R.id.inputDate2)).setText("02-01-2018");
        a.findViewById(R.id.icon_search).performClick();
        assertTrue(idleUntil(() -> shownDialogTexts().contains("Account fills not found!"), 10000));
    }

    // ---- H8 daily balance report of both wallets
    @Test
    public void dailyReportShowsMainAndDmrWallets() {
        recharge(token("vendor1"), "1", "9876543210", "10");
        ReportActivity a = fromMenu("Vendor", "Home", AppConstants.TITLE_REPORTS, ReportActivity.class);
        assertTrue(idleUntil(() -> text(a, R.id.dmr_closingbalance).length() > 0 && text(a, R.id.user).length() > 0, 10000));
        assertEquals("vendor1", text(a, R.id.user));
        assertEquals("5000.00", text(a, R.id.main_openingbal));
        assertEquals("10.00", text(a, R.id.main_totalrecharge));
        assertEquals("4990.00", text(a, R.id.main_closingbalance));
        assertEquals("2000.00", text(a, R.id.dmr_closingbalance));
    }

    // ---- H9 downline transactions of a picked downline user
    @Test
    public void downlineHistoryShowsThePickedUsersRecharges() {
        recharge(token("vendor1"), "1", "9876543210", "10");
        DownActivity a = fromMenu("MDealer", "More", AppConstants.TITLE_DOWNLINE_TRANSACTIONS, DownActivity.class);
        Spinner users = a.findViewById(R.id.status);
        assertTrue(idleUntil(() -> users.getCount() > 1, 10000));
        for (int i = 0; i < users.getCount(); i++) {
            if (users.getItemAtPosition(i).equals("Vikas Verma")) {
                users.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.icon_search).performClick();
        assertTrue(idleUntil(() -> rows(a) == 1, 10000));
        List<String> shown = texts(a);
        assertTrue(shown.toString(), shown.contains("Vikas Verma"));
        assertTrue(shown.contains("9876543210"));
    }

    // ---- H10 the company's bank accounts
    @Test
    public void bankDetailsListTheCompanyAccounts() {
        BankDetailsActivity a = fromMenu("Vendor", "More", AppConstants.TITLE_BANK_DETAILS, BankDetailsActivity.class);
        assertTrue(idleUntil(() -> rows(a) == 2, 10000));
        List<String> shown = texts(a);
        assertTrue(shown.toString(), shown.contains("State Bank of India"));
        assertTrue(shown.contains("50200012345678"));
        assertTrue(shown.contains("HDFC0001234"));
    }

    // ---------------------------------------------------------------- helpers

    /** Logs the role's seeded user in at the login screen, opens the home tab and taps its item with the title. */
    private static <T extends Activity> T fromMenu(String role, String tab, String title, Class<T> screen) {
        StubServer.User user = TestSupport.loginAs(role);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText(user.id);
        ((EditText) login.findViewById(R.id.input_password)).setText(user.password);
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.follow(CustomActivity.class, 10000);
        Activity home = TestSupport.follow(CustomActivity.class, 10000); // restarted once the operators are loaded
        ViewGroup tabs = home.findViewById(R.id.tabs);
        int i = 0;
        while (!texts(tabs.getChildAt(i)).contains(tab)) {
            i++;
        }
        tabs.getChildAt(i).performClick();
        idleUntil(() -> false, 100);
        ViewPager pager = home.findViewById(R.id.viewpager);
        ViewGroup list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.more_list);
        View row = null;
        for (int r = 0; r < list.getChildCount(); r++) {
            if (texts(list.getChildAt(r)).contains(title)) {
                row = list.getChildAt(r);
            }
        }
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f; // a tap, as a finger
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return TestSupport.follow(screen, 5000);
    }

    private static int rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.activity_listview);
        return list.getChildCount();
    }

    private static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** Texts of every dialog still showing (a progress dialog may be shown over an answer). */
    private static List<String> shownDialogTexts() {
        List<String> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                out.addAll(texts(d.getWindow().getDecorView()));
            }
        }
        return out;
    }

    /** A setup user's apiToken from the server's /login (not the app's session). */
    private static String token(String id) {
        try {
            return new JSONObject(MorePath.post("login", "uid", id, "pwd", "pass123")).getString("apiToken");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void recharge(String token, String op, String mn, String amt) {
        assertTrue(MorePath.post("recharge", "apiToken", token, "op", op, "mn", mn, "amt", amt).contains("\"SUCCESS\""));
    }

    /** dealer1 credits a downline user's DMR wallet (/addbalance, type dmr). */
    private static void creditDmr(String uid, String amt) {
        assertTrue(MorePath.post("addbalance", "apiToken", token("dealer1"), "uid", uid, "amt", amt, "paymentmodeid", "1", "type", "dmr")
                .contains("\"SUCCESS\""));
    }

}
