package com.alvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.alvinix.activity.LoginActivity;
import com.alvinix.font.MaterialDesignFontawesome;
import com.alvinix.spdmr.sptransfer.SPAddBeneAndBeneDataTabsActivity;
import com.alvinix.spdmr.sptransfer.SPCustomerRegisterActivity;
import com.alvinix.spdmr.sptransfer.SPOTCActivity;
import com.alvinix.spdmr.sptransfer.SPReTransferActivity;
import com.alvinix.spdmr.sptransfer.SPTransferActivity;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.SessionStore;

@RunWith(RobolectricTestRunner.class)
public class SpTest {

    /**
     * KNOWN is the seeded customer and opens the tab host, UNKNOWN has no record and leads to
     * registration, and EDITED is typed over UNKNOWN on the registration form.
     */
    private static final String KNOWN = "9000000001", UNKNOWN = "9000000077", EDITED = "9000000078";
    private StubServer server;
    private StubServer.User user;
    private Activity home;

    @Before
    public void setUp() {
        server = TestSupport.reset();
        user = TestSupport.loginAs("Vendor");
    }

    @After
    public void tearDown() {
        TestSupport.stopRequests();
    }

    // ---- helpers

    private static void idle() {
        // A condition that holds at once with no timeout makes idleUntil idle the main looper
        // exactly once, without sleeping. It does not wait for network answers; callers use follow
        // or awaitDialog for that.
        TestSupport.idleUntil(() -> true, 0);
    }

    /** Logs in through LoginActivity and lands on the home screen; dmrOn is the login's DMR flag (separatedmrbalance). */
    private Activity home(boolean dmrOn) {
        // The flag is set before logging in so that the login answer carries it.
        user.flags.put("separatedmrbalance", String.valueOf(dmrOn));
        return MorePath.home(user.id, user.password);
    }

    /** The titles of the Home tab's entries. */
    private static List<String> entries(Activity home) {
        return MorePath.titles(MorePath.page(home, 0));
    }

    /** The SPaisa entry's index: titled with the settings' SP name, or SessionStore's default when Home was built before the settings came in. */
    private static int spEntry(Activity home) {
        List<String> titles = entries(home);
        // indexOf gives -1 for a missing title, so max returns whichever of the two titles is
        // present, and -1 only when neither is. If both are present, the later index wins.
        return Math.max(titles.indexOf(new SessionStore(home).getSpName()), titles.indexOf("IMPS"));
    }

    /** Opens the Home tab's SPaisa entry, types the customer's mobile and continues. */
    private void entry(String mobile) {
        // Home is built once per test and reused, so a test can call entry again, for example to
        // look up EDITED after registering it.
        if (home == null) {
            home = home(true);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // not a double tap on the last entry click
        MorePath.tap(MorePath.page(home, 0), entries(home).get(spEntry(home)));
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The first EditText under the dialog's decor view is taken as the mobile field.
        editText(d.getWindow().getDecorView()).setText(mobile);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The tab host for the seeded customer. */
    private SPAddBeneAndBeneDataTabsActivity tabs() {
        entry(KNOWN);
        SPAddBeneAndBeneDataTabsActivity tabs = TestSupport.follow(SPAddBeneAndBeneDataTabsActivity.class, 10000);
        // its progress dialog stays up until the beneficiaries are in
        TestSupport.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()), 10000);
        return tabs;
    }

    private static View page(FragmentActivity a, int index) {
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(index);
        idle();
        // This is the tag FragmentPagerAdapter gives its pages. Selecting the page and idling
        // first makes the fragment exist; otherwise findFragmentByTag returns null and getView
        // throws.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
        return f.getView();
    }

    /** The rows of a tab's list (empty when the tab shows its no-data view). */
    private static List<View> rows(FragmentActivity a, int index) {
        List<View> out = new ArrayList<>();
        View list = page(a, index).findViewById(R.id.activity_listview);
        // The list is null when the tab shows its no-data view instead, and the result is then
        // empty.
        if (list != null) {
            // A ListView only has children for the rows it has laid out, so this counts the rows
            // shown, not every adapter item.
            for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
                out.add(((ViewGroup) list).getChildAt(i));
            }
        }
        return out;
    }

    private static View row(FragmentActivity a, int index, String text) {
        for (View r : rows(a, index)) {
            if (TestSupport.texts(r).contains(text)) {
                return r;
            }
        }
        throw new AssertionError(text + " not in tab " + index);
    }

    private static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        // The search is depth-first in child order and returns the first EditText found, or null
        // if there is none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    private static List<String> awaitDialog(String text) {
        // This waits up to 10 s. A timeout then fails the assertion, with the dialog texts in its
        // message.
        TestSupport.idleUntil(() -> TestSupport.dialogTexts().stream().anyMatch(t -> t.contains(text)), 10000);
        List<String> texts = TestSupport.dialogTexts();
        // The check uses contains rather than equals, because a dialog text may carry more, such
        // as the account holder's name.
        assertTrue(texts + " has " + text, texts.stream().anyMatch(t -> t.contains(text)));
        return texts;
    }

    /** Enters the code on the OTC screen and returns the dialog it shows. */
    private static List<String> otc(SPOTCActivity otc, String code, String expected) {
        MorePath.fill(otc, R.id.input_otc, code);
        otc.findViewById(R.id.btn_otc).performClick();
        return awaitDialog(expected);
    }

    /** Adds a beneficiary through the Add tab, picking the bank for its IFSC, and verifies the OTC. */
    private void addBeneficiary(String name, String account, String bank) {
        SPAddBeneAndBeneDataTabsActivity tabs = tabs();
        View add = page(tabs, 2);
        MorePath.fill(add, R.id.input_name, name);
        MorePath.fill(add, R.id.input_number, account);
        add.findViewById(R.id.search).performClick();
        ListView banks = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        // Clicks every row whose name matches exactly. With no match nothing is picked, and the
        // IFSC is not filled from the list.
        for (int i = 0; i < banks.getCount(); i++) {
            if (banks.getItemAtPosition(i).equals(bank)) {
                banks.performItemClick(banks.getChildAt(i), i, i);
            }
        }
        add.findViewById(R.id.btn_add).performClick();
        SPOTCActivity otc = TestSupport.follow(SPOTCActivity.class, 10000);
        // The tab host finishes when it opens the OTC screen, so the next tabs() call starts a
        // fresh host that reloads the lists.
        assertTrue(tabs.isFinishing());
        otc(otc, DmrRoutes.lastOtp(), "Beneficiary added successfully");
    }

    private SPTransferActivity transfer(String beneficiary, String amount, String expected) {
        SPAddBeneAndBeneDataTabsActivity tabs = tabs();
        row(tabs, 0, beneficiary).findViewById(R.id.trans).performClick();
        SPTransferActivity t = TestSupport.follow(SPTransferActivity.class, 5000);
        MorePath.fill(t, R.id.input_amt, amount);
        t.findViewById(R.id.btn_transfer).performClick();
        MorePath.confirm();
        awaitDialog(expected);
        return t;
    }

    private double dmrBalance() {
        // The server's data is read under the server's monitor, as loginAs does, so the update
        // made on the server's thread is seen here.
        synchronized (server) {
            return user.dmrBalance;
        }
    }

    // ---- jobs

    /** The SPaisa entry is on Home only while the login's DMR flag is on. */
    @Test
    public void entryFollowsTheDmrFlag() {
        // This test logs in twice, once with the flag off and once with it on.
        assertEquals(-1, spEntry(home(false)));
        assertTrue(spEntry(home(true)) > 0);
    }

    /** A known customer opens the tab host (header from SP/getBalance), an unknown one the registration with the number. */
    @Test
    public void findsKnownAndUnknownCustomer() {
        SPAddBeneAndBeneDataTabsActivity tabs = tabs();
        List<String> texts = TestSupport.texts(tabs);
        // texts() trims each text, so the labels are trimmed to match.
        assertTrue(texts.toString(), texts.contains(AppConstants.CARD_BALANCE_LABEL.trim() + " 2000.0"));
        assertTrue(texts.toString(), texts.contains(AppConstants.TRANSFER_LIMIT_LABEL.trim() + " 25000.0"));
        assertTrue(tabs.findViewById(R.id.card) instanceof MaterialDesignFontawesome); // its \uf0d6 glyph

        entry(UNKNOWN);
        SPCustomerRegisterActivity reg = TestSupport.follow(SPCustomerRegisterActivity.class, 10000);
        assertEquals(UNKNOWN, ((EditText) reg.findViewById(R.id.input_customer_no)).getText().toString());
    }

    /** Registering a new customer (missing names are refused on the screen; the number edited on the form is the one registered) sends an OTC; a wrong OTC is refused, a resent one verifies the customer, who is then found. */
    @Test
    public void registersAndVerifiesCustomer() {
        entry(UNKNOWN);
        SPCustomerRegisterActivity reg = TestSupport.follow(SPCustomerRegisterActivity.class, 10000);
        reg.findViewById(R.id.btn_reg_cust).performClick();
        assertTrue(TestSupport.texts(reg).contains(reg.getString(R.string.err_msg_cust_first)));
        MorePath.fill(reg, R.id.input_first, "Geeta");
        MorePath.fill(reg, R.id.input_last, "Nair");
        MorePath.fill(reg, R.id.input_customer_no, EDITED);
        reg.findViewById(R.id.btn_reg_cust).performClick();
        SPOTCActivity otc = TestSupport.follow(SPOTCActivity.class, 10000);
        assertTrue(reg.isFinishing());
        // Codes are six characters long.
        assertEquals(6, DmrRoutes.lastOtp().length());
        assertEquals(EDITED, otc.getIntent().getStringExtra(AppConstants.CUSTOMER_TYPE));

        String first = DmrRoutes.lastOtp();
        // Prefixing "x" makes the code wrong while keeping it derived from the one sent.
        otc(otc, "x" + first, "Invalid OTC");
        // The resend replaces lastOtp, so the next otc call uses the new code.
        otc.findViewById(R.id.re_otc).performClick();
        awaitDialog("OTC sent again to " + EDITED);
        otc(otc, DmrRoutes.lastOtp(), "Customer registered successfully");
        MorePath.confirm();
        assertTrue(otc.isFinishing());

        entry(EDITED);
        TestSupport.follow(SPAddBeneAndBeneDataTabsActivity.class, 10000);
    }

    /** The tab host shows the customer's two beneficiaries, and the Add tab's bank list comes from SP/getbanks. */
    @Test
    public void showsBanksAndBeneficiaries() {
        SPAddBeneAndBeneDataTabsActivity tabs = tabs();
        assertEquals(2, rows(tabs, 0).size());
        assertTrue(TestSupport.texts(row(tabs, 0, "Anil")).containsAll(List.of("State Bank of India", "SBIN0000001", "30100000000011")));
        assertTrue(TestSupport.texts(row(tabs, 0, "Sunita")).containsAll(List.of("HDFC Bank", "HDFC0000001", "50100000000012")));
        page(tabs, 2).findViewById(R.id.search).performClick();
        ListView banks = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        // Five banks, with Punjab National Bank last at index 4; addBeneficiary picks it by name.
        assertEquals(5, banks.getCount());
        assertEquals("Punjab National Bank", banks.getItemAtPosition(4));
    }

    /** A beneficiary added through the Add tab (OTC verified) is listed; an unknown IFSC is refused. */
    @Test
    public void addsBeneficiary() {
        View add = page(tabs(), 2);
        MorePath.fill(add, R.id.input_name, "Kiran Rao");
        MorePath.fill(add, R.id.input_number, "40100000000020");
        MorePath.fill(add, R.id.input_ifsc, "ZZZZ0000001");
        add.findViewById(R.id.btn_add).performClick();
        awaitDialog("Invalid IFSC code");

        addBeneficiary("Kiran Rao", "40100000000020", "Punjab National Bank");
        SPAddBeneAndBeneDataTabsActivity tabs = tabs();
        // Two seeded beneficiaries plus the new one make 3.
        assertEquals(3, rows(tabs, 0).size());
        assertTrue(TestSupport.texts(row(tabs, 0, "Kiran Rao")).containsAll(List.of("PUNB0000001", "40100000000020")));
    }

    /** Validating a beneficiary shows the bank's account holder; deleting one (OTC verified) removes it. */
    @Test
    public void validatesAndDeletesBeneficiary() {
        SPAddBeneAndBeneDataTabsActivity tabs = tabs();
        row(tabs, 0, "Anil").findViewById(R.id.btn_validate).performClick();
        MorePath.confirm();
        assertTrue(awaitDialog("Account validated successfully").toString().contains("Anil Sharma"));
        // Dismissing the dialog keeps this one from matching later dialog checks.
        ShadowDialog.getLatestDialog().dismiss();

        row(tabs, 0, "Sunita").findViewById(R.id.del).performClick();
        MorePath.confirm();
        SPOTCActivity otc = TestSupport.follow(SPOTCActivity.class, 10000);
        otc(otc, DmrRoutes.lastOtp(), "Beneficiary deleted successfully");
        tabs = tabs();
        // Two seeded beneficiaries minus Sunita leave only Anil.
        assertEquals(1, rows(tabs, 0).size());
        assertEquals("Anil", TestSupport.texts(rows(tabs, 0).get(0)).get(0));
    }

    /** A transfer debits the DMR balance (and the app's refreshed balance shows it); one above the balance fails. */
    @Test
    public void transfersMoney() {
        SPTransferActivity t = transfer("Anil", "500", "Transfer successful");
        // 2000 - 500 = 1500; the 0.001 tolerance absorbs double rounding.
        assertEquals(1500, dmrBalance(), 0.001);
        SessionStore session = new SessionStore(RuntimeEnvironment.getApplication());
        // The app keeps its balance as a two-decimal string, refreshed asynchronously after the
        // transfer, so the test waits for it.
        assertTrue(TestSupport.idleUntil(() -> session.getDmrBalance().equals("1500.00"), 10000));
        ShadowDialog.getLatestDialog().dismiss();

        // The same transfer screen is reused. 3000 is above the remaining 1500, so the transfer is
        // refused and the balance stays put.
        MorePath.fill(t, R.id.input_amt, "3000");
        t.findViewById(R.id.btn_transfer).performClick();
        MorePath.confirm();
        awaitDialog("Insufficient DMR balance");
        assertEquals(1500, dmrBalance(), 0.001);
    }

    /** The transfer is listed in the Transactions tab, without a re-initiate button. */
    @Test
    public void listsTransfers() {
        transfer("Anil", "500", "Transfer successful");
        SPAddBeneAndBeneDataTabsActivity tabs = tabs();
        // The Transactions tab loads asynchronously, so the test waits for its row.
        assertTrue(TestSupport.idleUntil(() -> rows(tabs, 1).size() == 1, 10000));
        List<String> texts = TestSupport.texts(rows(tabs, 1).get(0));
        assertTrue(texts.toString(), texts.containsAll(List.of("Amount : " + AppConstants.RUPEE_PREFIX + "500.00",
                "Status : SUCCESS", "BenefAccNo : 30100000000011")));
        assertFalse(texts.contains(tabs.getString(R.string.lbl_reinitiate)));
    }

    /** A transfer failed at the bank is re-initiated to another beneficiary from its Transactions row. */
    @Test
    public void reinitiatesFailedTransfer() {
        addBeneficiary("Kiran Rao", "40100000000020", "Punjab National Bank");
        // This transfer is expected to fail at the bank. The balance check at the end shows it
        // left no debit behind.
        transfer("Kiran Rao", "500", "Failed at the beneficiary bank");
        SPAddBeneAndBeneDataTabsActivity tabs = tabs();
        assertTrue(TestSupport.idleUntil(() -> rows(tabs, 1).size() == 1, 10000));
        row(tabs, 1, "Status : FAILED").findViewById(R.id.re_initi).performClick();
        SPReTransferActivity re = TestSupport.follow(SPReTransferActivity.class, 5000);
        assertEquals("500.00", ((EditText) re.findViewById(R.id.input_amt)).getText().toString());
        re.findViewById(R.id.btn_retransfer).performClick();
        awaitDialog(re.getString(R.string.select_benefnick));
        ShadowDialog.getLatestDialog().dismiss();

        Spinner spinner = (Spinner) re.findViewById(R.id.select_paymentbenf);
        // Position 1 holds Anil, as the next assertion requires; retransfer without a chosen
        // beneficiary is refused above.
        spinner.setSelection(1);
        idle();
        assertEquals("Anil", spinner.getSelectedItem());
        re.findViewById(R.id.btn_retransfer).performClick();
        MorePath.confirm();
        awaitDialog("IMPS Transaction ID");
        // 2000 - 500 = 1500: only the re-initiated 500 is debited.
        assertEquals(1500, dmrBalance(), 0.001);
    }
}
