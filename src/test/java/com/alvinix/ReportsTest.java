package com.alvinix;

import static com.alvinix.TestSupport.idleUntil;
import static com.alvinix.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import com.alvinix.activity.AccountFillsActivity;
import com.alvinix.activity.BankDetailsActivity;
import com.alvinix.activity.DMRAccountFillsActivity;
import com.alvinix.activity.DMRHistoryActivity;
import com.alvinix.activity.DownActivity;
import com.alvinix.activity.HistoryActivity;
import com.alvinix.activity.ReportActivity;
import com.alvinix.activity.TransactionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import unnamed.AppConstants;

/**
 * Robolectric tests of the report screens; data is put in by posting straight to the stub server,
 * then the screens are opened.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Before
    public void setUp() {
        // Each test logs in through MorePath.open, so only the server is reset here.
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        TestSupport.stopRequests();
    }

    // ---- Recharge history: lists, a number filter narrows, a status with no records shows "not found"
    @Test
    public void rechargeHistoryListsFiltersAndSaysNotFound() {
        String token = MorePath.token("vendor1");
        // Op "1" is listed as Airtel and "4" as Idea.
        recharge(token, "1", "9876543210", "10");
        recharge(token, "4", "9822001122", "20");
        HistoryActivity a = MorePath.open("Vendor", AppConstants.TITLE_RECHARGE_HISTORY, HistoryActivity.class);
        assertTrue(idleUntil(() -> MorePath.rows(a) == 2, 10000));
        assertTrue(String.join("|", texts(a)).contains("Airtel Prepaid 9876543210 Rs 10.00"));

        ((EditText) a.findViewById(R.id.inputnumber)).setText("9822");
        // The number filter matches on a partial number.
        a.findViewById(R.id.icon_search).performClick();
        assertTrue(idleUntil(() -> MorePath.rows(a) == 1, 10000));
        assertTrue(String.join("|", texts(a)).contains("Idea Prepaid 9822001122 Rs 20.00"));

        ((Spinner) a.findViewById(R.id.status)).setSelection(3);
        // Runs the spinner's selection callback before the search reads the status.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.icon_search).performClick();
        assertTrue(MorePath.anyDialogShows("No record found!"));
    }

    // ---- Complaint on a recharge: confirmed, recorded by the server, answered, the row then says "Complained"
    @Test
    public void complaintOnRechargeIsRecordedAndAnswered() {
        recharge(MorePath.token("vendor1"), "1", "9876543210", "10");
        HistoryActivity a = MorePath.open("Vendor", AppConstants.TITLE_RECHARGE_HISTORY, HistoryActivity.class);
        assertTrue(idleUntil(() -> MorePath.rows(a) == 1, 10000));
        RecyclerView list = a.findViewById(R.id.activity_listview);
        list.getChildAt(0).findViewById(R.id.request_refund).performClick();
        assertTrue(MorePath.dialogs().contains("Do you want to request a refund for this transaction?"));
        MorePath.confirm();

        // The server assigns tranid; the only recharge is at index 0.
        String tranid = TestSupport.server().recharges.get(0).tranid;
        assertTrue(MorePath.anyDialogShows("Complaint registered for transaction " + tranid));
        assertTrue(TestSupport.server().recharges.get(0).refundRequest);
        assertTrue(idleUntil(() -> texts(a).contains("Complained"), 10000));
    }

    // ---- DMR history: the DMR wallet's movements, the rows past 50 paged from the DMR wallet; a range without any says so
    @Test
    public void dmrHistoryListsDmrWalletLines() {
        // 51 rows are one more than the page size of 50, so the list must load a second page to
        // reach 51.
        for (int i = 0; i < 51; i++) {
            creditDmr("vendor1", "5");
        }
        DMRHistoryActivity a = MorePath.open("Vendor", AppConstants.TITLE_DMR_HISTORY, DMRHistoryActivity.class);
        assertTrue(idleUntil(() -> MorePath.rows(a) == 51, 10000));
        assertTrue(String.join("|", texts(a)).contains("Balance received from dealer1 by Cash"));

        ((EditText) a.findViewById(R.id.inputDate1)).setText("01-01-2018");
        ((EditText) a.findViewById(R.id.inputDate2)).setText("02-01-2018");
        a.findViewById(R.id.icon_search).performClick();
        assertTrue(MorePath.anyDialogShows("No record found!"));
    }

    // ---- Transaction search by number
    @Test
    public void transactionSearchFindsTheRechargeOfANumber() {
        String token = MorePath.token("vendor1");
        recharge(token, "1", "9876543210", "10");
        recharge(token, "4", "9822001122", "20");
        TransactionActivity a = MorePath.open("Vendor", AppConstants.TITLE_TRANSACTION_SEARCH, TransactionActivity.class);
        ((EditText) a.findViewById(R.id.search_trans)).setText("9822001122");
        a.findViewById(R.id.search_btn1).performClick();
        assertTrue(idleUntil(() -> MorePath.rows(a) == 1, 10000));
        List<String> shown = texts(a);
        assertTrue(shown.toString(), shown.contains("Provider Name : Idea"));
        assertTrue(shown.contains("Mobile Number : 9822001122"));
    }

    // ---- Account fills of the main wallet
    @Test
    public void accountFillsListTheMainWalletStatement() {
        recharge(MorePath.token("vendor1"), "1", "9876543210", "10");
        AccountFillsActivity a = MorePath.open("Vendor", AppConstants.TITLE_ACCOUNT_FILLS, AccountFillsActivity.class);
        assertTrue(idleUntil(() -> MorePath.rows(a) == 1, 10000));
        List<String> shown = texts(a);
        assertTrue(shown.toString(), shown.contains("Account Fills"));
        assertTrue(shown.contains("Airtel Prepaid 9876543210 Rs 10.00"));
        assertTrue(shown.contains(AppConstants.RUPEE_PREFIX + "10.00 DR"));
        // The stub starts the main wallet at 5000, so after a 10 recharge it stands at 4990.
        assertTrue(shown.contains(AppConstants.RUPEE_PREFIX + "4990.00"));
    }

    // ---- DMR account fills; a day without fills says so
    @Test
    public void dmrAccountFillsListTheDmrStatement() {
        creditDmr("vendor1", "250");
        DMRAccountFillsActivity a = MorePath.open("Vendor", AppConstants.TITLE_DMR_ACCOUNT_FILLS, DMRAccountFillsActivity.class);
        assertTrue(idleUntil(() -> MorePath.rows(a) == 1, 10000));
        List<String> shown = texts(a);
        assertTrue(shown.toString(), shown.contains("DMR Account Fills"));
        assertTrue(shown.contains("Balance received from dealer1 by Cash"));
        assertTrue(shown.contains(AppConstants.RUPEE_PREFIX + "250.00 CR"));
        // The DMR wallet starts at 2000, so after a credit of 250 it stands at 2250.
        assertTrue(shown.contains(AppConstants.RUPEE_PREFIX + "2250.00"));

        ((EditText) a.findViewById(R.id.inputDate1)).setText("01-01-2018");
        ((EditText) a.findViewById(R.id.inputDate2)).setText("02-01-2018");
        a.findViewById(R.id.icon_search).performClick();
        assertTrue(MorePath.anyDialogShows("Account fills not found!"));
    }

    // ---- Daily balance report of both wallets
    @Test
    public void dailyReportShowsMainAndDmrWallets() {
        recharge(MorePath.token("vendor1"), "1", "9876543210", "10");
        // Reports opens from the Home tab rather than the More menu.
        ReportActivity a = MorePath.open(MorePath.home("Vendor"), "Home", AppConstants.TITLE_REPORTS, ReportActivity.class);
        // Waits for both wallets' values, which are filled separately.
        assertTrue(idleUntil(() -> text(a, R.id.dmr_closingbalance).length() > 0 && text(a, R.id.user).length() > 0, 10000));
        assertEquals("vendor1", text(a, R.id.user));
        assertEquals("5000.00", text(a, R.id.main_openingbal));
        assertEquals("10.00", text(a, R.id.main_totalrecharge));
        assertEquals("4990.00", text(a, R.id.main_closingbalance));
        assertEquals("2000.00", text(a, R.id.dmr_closingbalance));
        List<String> shown = texts(a);
        int main = shown.indexOf("Main Wallet"), dmr = shown.indexOf("DMR Wallet");
        // Positional checks: rows follow the header in this order, and Total Recharge sits 9 rows
        // after it.
        assertEquals(Arrays.asList("Opening Balance", "5000.00", "Closing Balance", "4990.00"), shown.subList(main + 1, main + 5));
        assertEquals(Arrays.asList("Total Recharge", "10.00"), shown.subList(main + 9, main + 11));
        assertEquals(Arrays.asList("Opening Balance", "2000.00", "Closing Balance", "2000.00"), shown.subList(dmr + 1, dmr + 5));
    }

    // ---- Downline transactions of a picked downline user
    @Test
    public void downlineHistoryShowsThePickedUsersRecharges() {
        recharge(MorePath.token("vendor1"), "1", "9876543210", "10");
        DownActivity a = MorePath.open("MDealer", AppConstants.TITLE_DOWNLINE_TRANSACTIONS, DownActivity.class);
        Spinner users = a.findViewById(R.id.status);
        // Waits until the user list has loaded beyond a single entry.
        assertTrue(idleUntil(() -> users.getCount() > 1, 10000));
        for (int i = 0; i < users.getCount(); i++) {
            // There is no break, so if a name repeats, the last match is the one selected.
            if (users.getItemAtPosition(i).equals("Vikas Verma")) {
                users.setSelection(i);
            }
        }
        // Runs the selection callback before the search reads the picked user.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.icon_search).performClick();
        assertTrue(idleUntil(() -> MorePath.rows(a) == 1, 10000));
        List<String> shown = texts(a);
        assertTrue(shown.toString(), shown.contains("Vikas Verma"));
        assertTrue(shown.contains("9876543210"));
    }

    // ---- The company's bank accounts
    @Test
    public void bankDetailsListTheCompanyAccounts() {
        BankDetailsActivity a = MorePath.open("Vendor", AppConstants.TITLE_BANK_DETAILS, BankDetailsActivity.class);
        assertTrue(idleUntil(() -> MorePath.rows(a) == 2, 10000));
        List<String> shown = texts(a);
        assertTrue(shown.toString(), shown.contains("State Bank of India"));
        assertTrue(shown.contains("50200012345678"));
        assertTrue(shown.contains("HDFC0001234"));
    }

    // ---------------------------------------------------------------- helpers

    private static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    private static void recharge(String token, String op, String mn, String amt) {
        // The stub's JSON reply carries "SUCCESS" as a quoted string.
        assertTrue(MorePath.post("recharge", "apiToken", token, "op", op, "mn", mn, "amt", amt).contains("\"SUCCESS\""));
    }

    /** dealer1 credits a downline user's DMR wallet (/addbalance, type dmr). */
    private static void creditDmr(String uid, String amt) {
        // The type dmr credits the DMR wallet and leaves the main wallet unchanged.
        assertTrue(MorePath.post("addbalance", "apiToken", MorePath.token("dealer1"), "uid", uid, "amt", amt, "paymentmodeid", "1", "type", "dmr")
                .contains("\"SUCCESS\""));
    }

}
