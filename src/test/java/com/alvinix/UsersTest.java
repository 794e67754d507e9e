package com.alvinix;

import static com.alvinix.MorePath.dialogs;
import static com.alvinix.MorePath.fill;
import static com.alvinix.MorePath.rows;
import static com.alvinix.MorePath.select;
import static com.alvinix.TestSupport.follow;
import static com.alvinix.TestSupport.idleUntil;
import static com.alvinix.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvinix.activity.CreateUserActivity;
import com.alvinix.activity.CreditandDebitActivity;
import com.alvinix.activity.DealerPanelActivity;
import com.alvinix.activity.MDealerPanelActivity;
import com.alvinix.activity.SDealerPanelActivity;
import com.alvinix.activity.UserListActivity;
import com.alvinix.activity.VendorPanelActivity;
import com.alvinix.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import unnamed.AppConstants;

/**
 * Each test starts from the server that TestSupport.reset returns, so its accounts begin at fixed
 * amounts. The credit and debit checks give vendor1 5000 and dealer1 20000 (5300 - 300, 19700 +
 * 300), and vendor2 1000 and apimember1 10000 (1300 - 300, 9700 + 300).
 */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    private StubServer server;

    @Before
    public void setUp() {
        // A fresh server per test means users created in one test, such as 9111111111, never
        // appear in another.
        server = TestSupport.reset();
        AppConstants.paymentModesPending = true; // a new start: the payment modes are fetched once
    }

    @After
    public void tearDown() {
        TestSupport.stopRequests();
    }

    /** A Distributor adds a Retailer (a missing address is caught first); the new user logs in and is in the Distributor's list. */
    @Test
    public void dealerCreatesVendorWhoLogsInAndIsListed() {
        Activity panel = MorePath.open("Dealer", AppConstants.TITLE_DISTRIBUTOR_PANEL, DealerPanelActivity.class);
        // The form is left without an address so the first click can show the missing-address
        // error.
        Activity create = retailerForm(panel, "9111111111");
        create.findViewById(R.id.btn_add).performClick();
        // The address check runs on the screen itself, so it is asserted without waiting, and no
        // user reaches the server.
        assertTrue(texts(create).contains(create.getString(R.string.err_msg_address)));
        assertNull(server.find("9111111111"));

        fill(create, R.id.input_address, "Baner, Pune");
        create.findViewById(R.id.btn_add).performClick();
        // idleUntil gives up after 10000 ms and returns false, which fails the assertTrue instead
        // of hanging.
        assertTrue(idleUntil(() -> dialogs().contains("Vendor created successfully. Username: 9111111111"), 10000));
        StubServer.User created = server.find("9111111111");
        // The parent is the login that created the user (dealer1), not anything typed on the form.
        assertEquals(Arrays.asList("Vendor", "dealer1", "1", "Baner, Pune"),
                Arrays.asList(created.role, created.parent, created.packageId, created.address));

        panel.findViewById(R.id.retailer_list).performClick();
        Activity list = follow(UserListActivity.class, 2000);
        assertTrue(idleUntil(() -> texts(list).containsAll(Arrays.asList("Ravi Kumar", "9111111111")), 10000));

        // The new user logs in with the id and password the server stored, not with the values
        // typed on the form.
        Activity home = MorePath.home(created.id, created.password);
        assertEquals(Arrays.asList("Home", "Recharge", "More"), texts(home.findViewById(R.id.tabs)));
    }

    /** Credit then debit a retailer picked from the list: both balances move; a debit above its balance fails with the server's message. */
    @Test
    public void creditThenDebitDownlineUser() {
        Activity panel = MorePath.open("Dealer", AppConstants.TITLE_DISTRIBUTOR_PANEL, DealerPanelActivity.class);
        panel.findViewById(R.id.retailer_list).performClick();
        Activity list = follow(UserListActivity.class, 2000);
        // dealer1 starts with two retailers, vendor1 and otpuser1; waiting for both rows lets the
        // list finish loading before a row is picked.
        assertTrue(idleUntil(() -> rows(list) == 2, 10000));
        MorePath.row(list, "vendor1").performClick();
        Activity screen = follow(CreditandDebitActivity.class, 2000);
        // Picking a row carries its username into the form.
        assertEquals("vendor1", ((TextView) screen.findViewById(R.id.input_username)).getText().toString());
        // The payment modes arrive from the server, so "NEFT" can be selected only once all six
        // are in the spinner.
        assertTrue(idleUntil(() -> ((Spinner) screen.findViewById(R.id.select_paymentmode)).getCount() == 6, 10000));

        fill(screen, R.id.input_amount, "300");
        MorePath.select(screen, R.id.select_paymentmode, "NEFT");
        fill(screen, R.id.input_info, "UTR 42");
        screen.findViewById(R.id.btn_credit_debit).performClick();
        // 300 moves from dealer1 to vendor1: 5000 + 300 = 5300 and 20000 - 300 = 19700, which the
        // screen shows as "19700.0".
        assertTrue(idleUntil(() -> dialogs().contains("Rs 300.00 transferred to vendor1")
                && texts(screen).contains("Main " + AppConstants.RUPEE_PREFIX + "19700.0"), 10000));
        assertBalances(5300, 19700);
        synchronized (server) { // the picked mode and the typed remarks reach the ledger
            assertTrue(server.lines.stream().anyMatch(l -> l.summary.equals("Balance received from dealer1 by NEFT (UTR 42)")));
        }

        screen.findViewById(R.id.debit).performClick();
        // The username and amount are typed again before each submit rather than relying on what
        // the form kept.
        fill(screen, R.id.input_username, "vendor1");
        fill(screen, R.id.input_amount, "200");
        screen.findViewById(R.id.btn_credit_debit).performClick();
        assertTrue(idleUntil(() -> dialogs().contains("Rs 200.00 reversed from vendor1")
                && texts(screen).contains("Main " + AppConstants.RUPEE_PREFIX + "19900.0"), 10000));
        // The debit reverses the flow: 5300 - 200 = 5100 for vendor1 and 19700 + 200 = 19900 for
        // dealer1.
        assertBalances(5100, 19900);

        fill(screen, R.id.input_username, "vendor1");
        fill(screen, R.id.input_amount, "6000");
        screen.findViewById(R.id.btn_credit_debit).performClick();
        // 6000 is above vendor1's 5100, so the server refuses it and both balances stay as they
        // were.
        assertTrue(idleUntil(() -> dialogs().contains("Insufficient main balance of vendor1. Available 5100.00"), 10000));
        assertBalances(5100, 19900);
    }

    /** A distributor without reverse rights gets a credit-only panel button and screen. */
    @Test
    public void withoutReverseRightsOnlyCredit() {
        // The flag is changed before the panel opens, so the panel shows its first label with
        // reverse rights already off.
        server.find("dealer1").flags.put("allowreversebalance", "false");
        Activity panel = MorePath.open("Dealer", AppConstants.TITLE_DISTRIBUTOR_PANEL, DealerPanelActivity.class);
        assertEquals("Credit", ((TextView) panel.findViewById(R.id.credit_debit)).getText().toString());
        panel.findViewById(R.id.credit_debit).performClick();
        Activity screen = follow(CreditandDebitActivity.class, 2000);
        // The screen's first text is its title, which names only the credit action here.
        assertEquals("Credit", texts(screen).get(0));
        assertFalse(texts(screen).contains("Debit"));
    }

    /** The panels list the caller's own downline by role; the API Member credits its own retailer only. */
    @Test
    public void panelsListDownlineUsersByRole() {
        Activity panel = MorePath.open("SDealer", AppConstants.TITLE_SUPER_DISTRIBUTOR_PANEL, SDealerPanelActivity.class);
        panel.findViewById(R.id.masterdistributor_list).performClick();
        Activity masters = follow(UserListActivity.class, 2000);
        // The super distributor has exactly one master distributor, mdealer1, in its downline.
        assertTrue(idleUntil(() -> rows(masters) == 1, 10000));
        assertTrue(texts(masters).containsAll(Arrays.asList("Master Distributor List", "Mahesh Mehta", "mdealer1")));

        panel = MorePath.open("MDealer", AppConstants.TITLE_MASTER_DISTRIBUTOR_PANEL, MDealerPanelActivity.class);
        panel.findViewById(R.id.distributor_list).performClick();
        Activity dealers = follow(UserListActivity.class, 2000);
        assertTrue(idleUntil(() -> rows(dealers) == 1, 10000));
        assertTrue(texts(dealers).containsAll(Arrays.asList("Distributor List", "Dinesh Desai", "dealer1")));
        panel.findViewById(R.id.retailer_list).performClick();
        Activity retailers = follow(UserListActivity.class, 2000);
        // The master distributor's retailer list holds the same two retailers as dealer1's list.
        assertTrue(idleUntil(() -> rows(retailers) == 2, 10000));
        assertTrue(texts(retailers).containsAll(Arrays.asList("Retailer List", "vendor1", "otpuser1")));

        // the API Member's Retailer Panel adds a retailer and lists its own (its User List is started without a role)
        panel = MorePath.open("API Member", AppConstants.TITLE_RETAILER_PANEL, VendorPanelActivity.class);
        Activity create = retailerForm(panel, "9222222222");
        fill(create, R.id.input_address, "Pune");
        create.findViewById(R.id.btn_add).performClick();
        assertTrue(idleUntil(() -> dialogs().contains("Vendor created successfully. Username: 9222222222"), 10000));
        panel.findViewById(R.id.user_list).performClick();
        Activity own = follow(UserListActivity.class, 2000);
        // Two rows are expected: the existing vendor2 and the retailer 9222222222 that was just
        // created.
        assertTrue(idleUntil(() -> rows(own) == 2, 10000));
        assertTrue(texts(own).containsAll(Arrays.asList("Retailer List", "vendor2", "9222222222")));

        // its Credit / Debit checks the form, credits its own retailer and refuses one outside its downline
        panel.findViewById(R.id.credit_debit).performClick();
        Activity screen = follow(CreditandDebitActivity.class, 2000);
        fill(screen, R.id.input_username, "vendor2");
        screen.findViewById(R.id.btn_credit_debit).performClick();
        // An empty amount is caught on the screen without a server call, so it is asserted at
        // once.
        assertTrue(texts(screen).contains(screen.getString(R.string.err_msg_amountp)));
        fill(screen, R.id.input_amount, "300");
        screen.findViewById(R.id.btn_credit_debit).performClick();
        assertTrue(idleUntil(() -> dialogs().contains("Rs 300.00 transferred to vendor2"), 10000));
        // 1000 + 300 = 1300 for vendor2 and 10000 - 300 = 9700 for apimember1.
        assertEquals(Arrays.asList(1300.0, 9700.0), Arrays.asList(server.find("vendor2").balance, server.find("apimember1").balance));
        fill(screen, R.id.input_username, "vendor1");
        fill(screen, R.id.input_amount, "300");
        screen.findViewById(R.id.btn_credit_debit).performClick();
        // vendor1 sits under dealer1, outside apimember1's downline, so the credit is refused and
        // vendor1 stays at 5000.
        assertTrue(idleUntil(() -> dialogs().contains("User not found in your downline"), 10000));
        assertEquals(5000, server.find("vendor1").balance, 0.001);
    }

    /** Search a user by name (an empty search is caught by the screen). */
    @Test
    public void searchUserByName() {
        Activity panel = MorePath.open("Dealer", AppConstants.TITLE_DISTRIBUTOR_PANEL, DealerPanelActivity.class);
        panel.findViewById(R.id.retailer_list).performClick();
        Activity list = follow(UserListActivity.class, 2000);
        assertTrue(idleUntil(() -> rows(list) == 2, 10000));
        list.findViewById(R.id.search).performClick();
        // The empty search is reported in a dialog straight away, with no wait, so no request is
        // made.
        assertTrue(dialogs().contains(list.getString(R.string.username_name)));

        // The lower-case "omkar" still finds "Omkar Patil", and vendor1 drops out of the list.
        fill(list, R.id.user_name, "omkar");
        list.findViewById(R.id.search).performClick();
        assertTrue(idleUntil(() -> rows(list) == 1, 10000));
        assertTrue(texts(list).containsAll(Arrays.asList("Omkar Patil", "otpuser1")));
        assertFalse(texts(list).contains("vendor1"));
    }

    /** Taps the panel's Add User and fills the form for a Retailer with the mobile number, all but the address. */
    private static Activity retailerForm(Activity panel, String mobile) {
        panel.findViewById(R.id.add_user).performClick();
        Activity create = follow(CreateUserActivity.class, 2000);
        select(create, R.id.role, "Retailer");
        // The packages load after the role is picked, so "Retailer Standard" can be selected only
        // once all five are in.
        assertTrue(idleUntil(() -> ((Spinner) create.findViewById(R.id.packages)).getCount() == 5, 10000));
        select(create, R.id.packages, "Retailer Standard");
        fill(create, R.id.input_first, "Ravi Kumar");
        fill(create, R.id.input_number, mobile);
        return create;
    }

    /**
     * Balances are doubles and are compared within 0.001.
     */
    private void assertBalances(double vendor, double dealer) {
        assertEquals(vendor, server.find("vendor1").balance, 0.001);
        assertEquals(dealer, server.find("dealer1").balance, 0.001);
    }
}
