package com.alvinix;

import static com.alvinix.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvinix.rbldmr.activity.RBLCreateSenderActivity;
import com.alvinix.rbldmr.activity.RBLOTPActivity;
import com.alvinix.rbldmr.activity.RBLRefundActivity;
import com.alvinix.rbldmr.activity.RBLTabsActivity;
import com.alvinix.rbldmr.activity.RBLTransferActivity;
import com.alvinix.stub.DmrRoutes;
import com.alvinix.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppConstants;
import unnamed.AppGlobals;
import unnamed.SessionStore;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RblTest {

    static final String SENDER = "9000000001";
    /**
     * Wait limit for idleUntil and follow, the 10000 the other test classes write out.
     */
    static final long T = 10000;

    StubServer.User user;
    Activity home;

    @Before
    public void setUp() {
        reset(); // also drops the app's singletons of an earlier test
        user = loginAs("Vendor");
        // each test is a new start of the app: no RBL list is loaded
        AppGlobals.pendingList = new ArrayList<>();
        AppGlobals.recordList = new ArrayList<>();
        AppConstants.dmrRetryCount = 0;
    }

    @After
    public void tearDown() {
        stopRequests();
    }

    /** The Home tab's RBL entry looks the mobile up: a short number is refused before any request, an unknown sender opens the registration, a known one the tabs. */
    @Test
    public void b1_findSender() {
        Activity home = home();
        // No screen is expected: a five-digit number is refused before any request.
        rbl(home, "98123", null);
        assertTrue(MorePath.anyDialogShows(home.getString(R.string.err_msg_cust_numberp)));
        // Nothing may start even after a second of waiting.
        assertNull(nextStarted(1000));
        Activity register = rbl(home, "9000000009", RBLCreateSenderActivity.class);
        // The mobile typed in the lookup is carried into the registration form.
        assertEquals("9000000009", text(register, R.id.input_username));
        Activity tabs = rbl(home, SENDER, RBLTabsActivity.class);
        assertTrue(idleUntil(() -> texts(tabs).contains("Ramesh Kumar"), T));
    }

    /** The entry is there only when the login has DMR on. */
    @Test
    public void b1_entryNeedsDmr() {
        assertTrue(entries(home()).contains("RBL Money Transfer"));
        // The change shows on the next login, which home() performs again.
        user.flags.put("separatedmrbalance", "false");
        assertFalse(entries(home()).contains("RBL Money Transfer"));
    }

    /** A new sender registers; a missing field is caught by the screen before any request. */
    @Test
    public void b2_registerSender() {
        Activity home = home();
        Activity a = rbl(home, "9000000009", RBLCreateSenderActivity.class);
        MorePath.fill(a, R.id.input_last, "Gupta");
        MorePath.fill(a, R.id.input_birth, "1990-01-15");
        MorePath.fill(a, R.id.input_address, "110001");
        a.findViewById(R.id.btn_add).performClick();
        assertEquals(a.getString(R.string.err_msg_first_name), text(a, R.id.errorinputFirst));
        // With no request sent there is no progress dialog either, so no dialog at all.
        assertTrue(dialogTexts().isEmpty()); // no request, no progress dialog

        MorePath.fill(a, R.id.input_first, "Mohan");
        a.findViewById(R.id.btn_add).performClick();
        assertTrue(MorePath.anyDialogShows("Sender registered successfully"));
        MorePath.confirm();
        assertTrue(a.isFinishing());
        // The same mobile now finds the sender and opens the tabs instead.
        Activity tabs = rbl(home, "9000000009", RBLTabsActivity.class);
        assertTrue(idleUntil(() -> texts(tabs).contains("Mohan Gupta"), T));
    }

    /** The sender's tabs: name and limit, the two beneficiaries, the (empty) history, the banks of the Add tab's picker. */
    @Test
    public void b3_senderTabs() {
        Activity tabs = tabs();
        assertTrue(texts(tabs).containsAll(Arrays.asList("Ramesh Kumar", "Available Monthly Limit ₹ 25000.0",
                "Anil Sharma", "30100000000011", "Sunita Verma", "50100000000012")));
        // An empty history is reported by a toast, not by a row.
        assertTrue(idleUntil(() -> "transaction record not found!".equals(ShadowToast.getTextOfLatestToast()), T));

        openTab(tabs, 2);
        tabs.findViewById(R.id.search).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView banks = picker.findViewById(R.id.banklist);
        assertEquals(5, banks.getAdapter().getCount());
        assertEquals("ICICI Bank", banks.getAdapter().getItem(2));
        shadowOf(banks).performItemClick(2);
        // Picking a bank fills its IFSC.
        assertEquals("ICIC0000001", text(tabs, R.id.input_ifsc));
    }

    /** A new beneficiary is confirmed with its OTP; a wrong OTP is refused, a resent one works. */
    @Test
    public void b4b5_addBeneficiaryWithOtp() {
        Activity tabs = tabs();
        Activity otp = addBeneficiary(tabs, "Ravi Kumar", "60100000000013", "ICIC0000001");
        String sent = DmrRoutes.lastOtp();
        // The wrong OTP is chosen to differ from the one sent: 222222 if 111111 was sent, else
        // 111111.
        MorePath.fill(otp, R.id.input_otp, sent.equals("111111") ? "222222" : "111111");
        otp.findViewById(R.id.btn_otc).performClick();
        assertTrue(MorePath.anyDialogShows("Invalid OTP"));

        otp.findViewById(R.id.re_otc).performClick();
        assertTrue(MorePath.anyDialogShows("OTP sent again"));
        // The OTP is read after the resend, so the new one is used.
        MorePath.fill(otp, R.id.input_otp, DmrRoutes.lastOtp());
        otp.findViewById(R.id.btn_otc).performClick();
        assertTrue(MorePath.anyDialogShows("Beneficiary registered successfully"));
        MorePath.confirm();
        Activity again = follow(RBLTabsActivity.class, T);
        assertTrue(idleUntil(() -> texts(again).contains("Ravi Kumar"), T));
    }

    /** The ₹1 account check fills the holder's name and costs ₹1 of the DMR balance. */
    @Test
    public void b6_accountCheck() {
        Activity tabs = tabs();
        double before = user.dmrBalance;
        openTab(tabs, 2);
        fillBeneficiary(tabs, "Ravi", "60100000000013", "ICIC0000001");
        tabs.findViewById(R.id.btn_validate).performClick();
        MorePath.confirm();
        assertTrue(MorePath.anyDialogShows("Account verified: Ravi Kumar"));
        assertEquals("Ravi Kumar", text(tabs, R.id.input_name));
        // The check costs 1: a balance of 25000 becomes 24999.
        assertEquals(before - 1, user.dmrBalance, 0.001);
    }

    /** A failed ₹1 check (no beneficiary code) is refunded from the history row directly. */
    @Test
    public void b6_failedAccountCheckIsRefundedFromHistory() {
        Activity tabs = tabs();
        double before = user.dmrBalance;
        openTab(tabs, 2);
        fillBeneficiary(tabs, "Kiran", "40100000000020", "PUNB0000001");
        tabs.findViewById(R.id.btn_validate).performClick();
        MorePath.confirm();
        assertTrue(MorePath.anyDialogShows("FAILED"));
        // The failed check still takes the 1 until it is refunded.
        assertEquals(before - 1, user.dmrBalance, 0.001);

        // A fresh lookup loads the history holding the failed check.
        Activity again = historyShown(openSender());
        row(again, "CLAIMREFUND").findViewById(R.id.refund).performClick();
        assertTrue(MorePath.anyDialogShows("Refund of Rs 1.00 credited"));
        // After the refund the balance is back where it started.
        assertEquals(before, user.dmrBalance, 0.001);
    }

    /** Deactivating a beneficiary asks for its OTP (no resend in this mode); the list loses it. */
    @Test
    public void b7_deactivateBeneficiary() {
        Activity tabs = tabs();
        row(tabs, "Sunita Verma").findViewById(R.id.del).performClick();
        Activity otp = follow(RBLOTPActivity.class, T);
        // Deactivation offers no resend.
        assertEquals(View.GONE, otp.findViewById(R.id.re_otc).getVisibility());
        MorePath.fill(otp, R.id.input_otp, DmrRoutes.lastOtp());
        otp.findViewById(R.id.btn_otc).performClick();
        assertTrue(MorePath.anyDialogShows("Beneficiary deactivated successfully"));
        MorePath.confirm();
        Activity again = follow(RBLTabsActivity.class, T);
        // the tabs first show the list loaded before, then the server's
        assertTrue(idleUntil(() -> texts(again).contains("Anil Sharma") && !texts(again).contains("Sunita Verma"), T));
    }

    /** A transfer debits the DMR balance and shows in the history. */
    @Test
    public void b8_transfer() {
        Activity tabs = tabs();
        double before = user.dmrBalance;
        Activity transfer = openTransfer(tabs, "Anil Sharma");
        transfer(transfer, "500");
        assertTrue(MorePath.anyDialogShows("SUCCESS"));
        // A 500 transfer lowers the balance by exactly 500.
        assertEquals(before - 500, user.dmrBalance, 0.001);

        Activity again = reopenTabs(transfer);
        assertTrue(texts(row(again, "SUCCESS")).containsAll(Arrays.asList("State Bank of India", "30100000000011", "₹ 500.00")));
    }

    /** The amount must lie within the portal's RBL limits; otherwise no confirmation, no request. */
    @Test
    public void b8_amountLimits() {
        Activity transfer = openTransfer(tabs(), "Anil Sharma");
        MorePath.fill(transfer, R.id.input_amt, "50");
        // 50 lies below 100 and 6000 above 5000; both show the same message.
        assertEquals("Amount must be between 100 and 5000", text(transfer, R.id.errorinputAmt));
        MorePath.fill(transfer, R.id.input_amt, "6000");
        assertEquals("Amount must be between 100 and 5000", text(transfer, R.id.errorinputAmt));
        transfer.findViewById(R.id.btn_transfer).performClick();
        // No confirmation and no progress dialog: the click sends nothing.
        assertTrue(dialogTexts().isEmpty());
    }

    /** A transfer to a failing account is refunded with an OTP from the refund screen. */
    @Test
    public void b9_refundOfFailedTransfer() {
        Activity tabs = tabs();
        Activity otp = addBeneficiary(tabs, "Kiran Rao", "40100000000020", "PUNB0000001");
        MorePath.fill(otp, R.id.input_otp, DmrRoutes.lastOtp());
        otp.findViewById(R.id.btn_otc).performClick();
        assertTrue(MorePath.anyDialogShows("Beneficiary registered successfully"));
        MorePath.confirm();
        Activity again = follow(RBLTabsActivity.class, T);
        assertTrue(idleUntil(() -> texts(again).contains("Kiran Rao"), T));
        // Read after the registration so only the transfer and its refund are compared.
        double before = user.dmrBalance;
        Activity transfer = openTransfer(again, "Kiran Rao");
        transfer(transfer, "200");
        assertTrue(MorePath.anyDialogShows("FAILED"));

        Activity history = reopenTabs(transfer);
        row(history, "CLAIMREFUND").findViewById(R.id.refund).performClick();
        Activity refund = follow(RBLRefundActivity.class, T);
        refund.findViewById(R.id.re_otp).performClick();
        assertTrue(MorePath.anyDialogShows("OTP sent to " + SENDER + " for the refund"));
        MorePath.fill(refund, R.id.input_otp, DmrRoutes.lastOtp());
        refund.findViewById(R.id.btn_submit).performClick();
        assertTrue(MorePath.anyDialogShows("Refund of Rs 200.00 credited"));
        // The 200 debited by the failed transfer is returned in full.
        assertEquals(before, user.dmrBalance, 0.001);
    }

    /** A call with an expired SessionID is refused; the screen's keep-alive gets a new one and the call goes through. */
    @Test
    public void b10_sessionKeptAlive() {
        Activity tabs = tabs();
        openTab(tabs, 2);
        idleUntil(() -> false, 1000); // the Add tab's own keep-alive is answered
        session().setSessionId("RBLSexpired"); // as after a long pause: the server no longer knows it
        fillBeneficiary(tabs, "Ravi Kumar", "60100000000013", "ICIC0000001");
        tabs.findViewById(R.id.btn_add).performClick();
        assertTrue(MorePath.anyDialogShows("Session expired, please try again"));
        MorePath.confirm();
        // A new id must start with "RBLS" and differ from the expired one.
        assertTrue(session().getSessionId(), idleUntil(() -> session().getSessionId().startsWith("RBLS") && !session().getSessionId().equals("RBLSexpired"), T));

        fillBeneficiary(tabs, "Ravi Kumar", "60100000000013", "ICIC0000001");
        tabs.findViewById(R.id.btn_add).performClick();
        // The retry after the keep-alive reaches the OTP screen.
        follow(RBLOTPActivity.class, T);
    }

    // ---- helpers

    private static SessionStore session() {
        // A new store on each call, so the current stored values are read.
        return new SessionStore(RuntimeEnvironment.getApplication());
    }

    /** Logs in from the login screen; the home screen once it has built its tabs. */
    private Activity home() {
        // Kept in the field so openSender can reach the home screen.
        home = MorePath.home(user.id, user.password);
        return home;
    }

    private static List<String> entries(Activity home) {
        return MorePath.titles(MorePath.page(home, 0));
    }

    /** Taps the Home tab's RBL entry as a finger would, gives the sender's mobile; the screen it opens. */
    private static <T extends Activity> T rbl(Activity home, String mobile, Class<T> opens) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // not a double tap with an earlier one
        MorePath.tap(MorePath.page(home, 0), "RBL Money Transfer");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(ask.getWindow().getDecorView(), "Mobile Number")).setText(mobile);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With null nothing is awaited; the caller checks what was not started.
        return opens == null ? null : follow(opens, T);
    }

    private Activity tabs() {
        home();
        return openSender();
    }

    private Activity openSender() {
        Activity tabs = rbl(home, SENDER, RBLTabsActivity.class);
        assertTrue(idleUntil(() -> texts(tabs).contains("Anil Sharma"), T));
        return tabs;
    }

    /** Back from an RBL screen to the sender's tabs, once the history is in. */
    private static Activity reopenTabs(Activity screen) {
        screen.onBackPressed();
        return historyShown(follow(RBLTabsActivity.class, T));
    }

    private static Activity historyShown(Activity tabs) {
        // recordList is emptied in setUp, so a record here comes from this lookup; its id on
        // screen shows the rows were drawn.
        assertTrue(idleUntil(() -> AppGlobals.recordList.size() > 0 && texts(tabs).contains(AppGlobals.recordList.get(0).getTranId()), T));
        return tabs;
    }

    private static void openTab(Activity tabs, int index) {
        ((ViewGroup) tabs.findViewById(R.id.tabs)).getChildAt(index).performClick();
        // Gives the tab switch time to lay out its page.
        idleUntil(() -> false, 100);
    }

    private static void fillBeneficiary(Activity tabs, String name, String account, String ifsc) {
        MorePath.fill(tabs, R.id.input_name, name);
        // Every beneficiary gets the same mobile; tests differ only in name, account and IFSC.
        MorePath.fill(tabs, R.id.input_mobile, "9000000002");
        MorePath.fill(tabs, R.id.input_number, account);
        MorePath.fill(tabs, R.id.input_ifsc, ifsc);
    }

    private static Activity addBeneficiary(Activity tabs, String name, String account, String ifsc) {
        openTab(tabs, 2);
        fillBeneficiary(tabs, name, account, ifsc);
        tabs.findViewById(R.id.btn_add).performClick();
        return follow(RBLOTPActivity.class, T);
    }

    private static Activity openTransfer(Activity tabs, String beneficiary) {
        row(tabs, beneficiary).findViewById(R.id.trans).performClick();
        return follow(RBLTransferActivity.class, T);
    }

    private static void transfer(Activity transfer, String amount) {
        MorePath.fill(transfer, R.id.input_amt, amount);
        transfer.findViewById(R.id.btn_transfer).performClick();
        MorePath.confirm();
    }

    /** The list row holding a shown text. */
    private static View row(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in " + texts(a), v);
        // The row is taken to be the direct parent of the text view.
        return (View) v.getParent();
    }

    private static View find(View v, String text) {
        // Views that are not visible, and all their children, are skipped, so fields hidden on
        // other tabs do not match.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A field can match by its hint as well as by its text.
        if (v instanceof TextView && (((TextView) v).getText().toString().equals(text)
                || text.equals(String.valueOf(((TextView) v).getHint())))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
