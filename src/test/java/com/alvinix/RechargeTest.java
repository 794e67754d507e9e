package com.alvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvinix.activity.CustomActivity;
import com.alvinix.activity.ViewBillActivity;
import com.alvinix.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import unnamed.AppConstants;
import unnamed.OperatorItem;

/**
 * Robolectric tests that drive the Recharge screens against the StubServer, logged in as a Vendor,
 * and read balances and recorded requests back from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    // the Recharge tab's sub-tabs in the order RechargeTabsFragment adds them (every flag on but the custom ones)
    private static final int PREPAID = 0, POSTPAID = 1, DATACARD = 2, DTH = 3, ELECTRICITY = 4, UTILITIES = 5, INSURANCE = 6;

    /**
     * Shared with the app's request threads, so fields of server and user are read under its lock.
     */
    private StubServer server;
    private StubServer.User user;
    /**
     * JUnit makes a fresh instance per test, so this is null at the start of every test and set by
     * the first openRecharge.
     */
    private CustomActivity home;

    @Before
    public void setUp() {
        // Resets the stub before loginAs, so the login's user is created in fresh server state.
        server = TestSupport.reset();
        user = TestSupport.loginAs("Vendor");
    }

    @After
    public void tearDown() {
        // Stops background requests so a late response cannot reach the next test's server state.
        TestSupport.stopRequests();
    }

    /** Logs in from the login screen and opens the Recharge tab. */
    private void openRecharge() {
        // Logs in only once per test; later calls reuse the same activity, so a form keeps what
        // was typed when the test switches sub-tabs.
        if (home == null) {
            home = (CustomActivity) MorePath.home(user.id, user.password);
        }
        MorePath.tab(home, "Recharge");
    }

    /** The Recharge tab's sub-tabs. */
    private View subTabs() {
        // The sub-tab strip is a sibling of the view pager under the same parent, not a child of
        // it.
        return ((View) home.findViewById(R.id.viewpagerrecharge).getParent()).findViewById(R.id.tabs);
    }

    /** The view of the Recharge tab's sub-tab at index. */
    private View tab(int index) {
        openRecharge();
        ((ViewGroup) subTabs()).getChildAt(index).performClick();
        // The pager creates the page's fragment only when the looper runs, so the lookup below
        // would find nothing without this.
        idle();
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<item id>", and the
        // item id is the position here.
        Fragment f = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpagerrecharge + ":" + index);
        assertNotNull("sub-tab " + index, f);
        return f.getView();
    }

    private static void idle() {
        // The condition is never true, so this always waits the whole 50 to let posted work and
        // quick responses run.
        TestSupport.idleUntil(() -> false, 50);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
        // Lets text watchers fire; typing four digits can start an operator lookup.
        idle();
    }

    private static void select(View root, int spinnerId, String name) {
        Spinner s = (Spinner) root.findViewById(spinnerId);
        for (int i = 0; i < s.getCount(); i++) {
            Object item = s.getItemAtPosition(i);
            // Operator spinners hold OperatorItem, and other spinners such as drop_field_one hold
            // values that are compared by toString.
            if (name.equals(item instanceof OperatorItem ? ((OperatorItem) item).getName() : item.toString())) {
                s.setSelection(i, false);
                idle();
                return;
            }
        }
        // Lists the spinner's items so a missing name or an unloaded list shows in the failure.
        throw new AssertionError(name + " not in " + TestSupport.texts(s));
    }

    private static String selected(View root) {
        // The operator spinner must hold OperatorItem; "--Select Operator--" is itself an item,
        // not an empty selection.
        return ((OperatorItem) ((Spinner) root.findViewById(R.id.operator)).getSelectedItem()).getName();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String web(View root) {
        return shadowOf((WebView) root.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data;
    }

    /** Clicks the button (and the confirm dialog's OK where the form asks first); returns the texts of the result dialog. */
    private static List<String> submit(View root, int buttonId) {
        root.findViewById(buttonId).performClick();
        // Only forms with the recharge button ask for confirmation; pay_btn forms send straight
        // away.
        if (buttonId == R.id.recharge) {
            MorePath.confirm();
        }
        // A timeout makes the assertion fail rather than returning with no result dialog.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogTexts().contains("SUCCESS")
                || TestSupport.dialogTexts().contains("FAILED"), 10000));
        // Texts are read before dismissing, and the dismiss keeps this dialog from matching the
        // next submit's wait.
        List<String> shown = TestSupport.dialogTexts();
        ShadowDialog.getLatestDialog().dismiss();
        return shown;
    }

    private double balance() {
        synchronized (server) {
            return user.balance;
        }
    }

    private StubServer.Recharge lastRecharge() {
        synchronized (server) {
            // Throws if nothing was recorded; tests call it only after a successful submit.
            return server.recharges.get(server.recharges.size() - 1);
        }
    }

    /** Typing a number's first four digits preselects its operator. */
    @Test
    public void operatorDetectedFromTypedNumber() {
        View prepaid = tab(PREPAID);
        // No operator is chosen until a number is typed.
        assertEquals("--Select Operator--", selected(prepaid));
        type(prepaid, R.id.input_prepaidnumber, "9822");
        // Four digits are enough to start detection; in the stub, "9822" belongs to Idea.
        assertTrue(TestSupport.idleUntil(() -> selected(prepaid).equals("Idea"), 10000));
    }

    /** A full number with an operator shows the offers host's plans; an ApiToken the server does not know gets no plans, nor DTH info. */
    @Test
    public void plansForNumberAndOperator() {
        View prepaid = tab(PREPAID);
        type(prepaid, R.id.input_prepaidnumber, "9811012345");
        select(prepaid, R.id.operator, "Vodafone");
        assertTrue(TestSupport.idleUntil(() -> prepaid.findViewById(R.id.card_view).getVisibility() == View.VISIBLE, 10000));
        assertEquals("9811012345 ( Vodafone )", text(prepaid, R.id.title));
        assertTrue(web(prepaid), web(prepaid).contains("Vodafone offers for 9811012345") && web(prepaid).contains("1 GB/day"));
        // With the tokens cleared the app's ApiToken is unknown, so only requests after this point
        // get the error.
        TestSupport.server().tokens.clear();
        // Changing the operator starts a new plans request with the cleared token.
        select(prepaid, R.id.operator, "Airtel");
        assertTrue(TestSupport.idleUntil(() -> web(prepaid).contains("Invalid apiToken"), 10000));
        // The DTH info request uses the same cleared token.
        View dth = tab(DTH);
        type(dth, R.id.input_prepaidnumber, "3012345678");
        select(dth, R.id.operator, "Dish TV");
        assertTrue(TestSupport.idleUntil(() -> dth.findViewById(R.id.card_view).getVisibility() == View.VISIBLE, 10000));
        assertTrue(web(dth), web(dth).contains("Invalid apiToken"));
    }

    /** Two recharges in a row each debit the balance, which the home header then shows; one above the balance fails with the server's message. */
    @Test
    public void prepaidRechargesDebitTheBalance() {
        View prepaid = tab(PREPAID);
        double before = balance();
        // 149 + 10 = 159 is the total debit checked after the loop.
        for (String amt : new String[]{"149", "10"}) {
            type(prepaid, R.id.input_prepaidnumber, "9876500001");
            select(prepaid, R.id.operator, "Airtel");
            type(prepaid, R.id.input_amount, amt);
            List<String> shown = submit(prepaid, R.id.recharge);
            assertTrue(shown.toString(), shown.contains("SUCCESS") && shown.toString().contains("Rs " + amt + ".00 to 9876500001"));
            // A successful recharge clears the form, so each pass types the number and picks the
            // operator again.
            assertEquals("", text(prepaid, R.id.input_prepaidnumber));
        }
        assertEquals(before - 159, balance(), 0.001);
        // The header is label + prefix + the balance's double string, so it must match the
        // server's value exactly.
        assertEquals(AppConstants.WALLET_MAIN_LABEL + AppConstants.RUPEE_PREFIX + balance(), text(home.getWindow().getDecorView(), R.id.bal));
        assertEquals("1", lastRecharge().op);

        // Both the number and the operator are set again because the last success cleared the
        // form.
        type(prepaid, R.id.input_prepaidnumber, "9876500001");
        select(prepaid, R.id.operator, "Airtel");
        // The amount is above any balance here; the failure must leave the balance at before -
        // 159.
        type(prepaid, R.id.input_amount, "999999");
        List<String> shown = submit(prepaid, R.id.recharge);
        assertTrue(shown.toString(), shown.contains("FAILED") && shown.toString().contains("Insufficient balance"));
        assertEquals(before - 159, balance(), 0.001);
    }

    /** A postpaid number's series preselects its postpaid operator; the bill is paid with its account number. */
    @Test
    public void postpaidBillPayment() {
        View postpaid = tab(POSTPAID);
        double before = balance();
        // The first four digits select the postpaid operator, and the full number follows.
        type(postpaid, R.id.input_postpaidnumber, "9845");
        assertTrue(TestSupport.idleUntil(() -> selected(postpaid).equals("Airtel Postpaid"), 10000));
        type(postpaid, R.id.input_postpaidnumber, "9845000002");
        type(postpaid, R.id.input_ac_number, "AC778899");
        type(postpaid, R.id.input_amountpost, "499");
        List<String> shown = submit(postpaid, R.id.recharge);
        assertTrue(shown.toString(), shown.contains("SUCCESS") && shown.toString().contains("Postpaid of Rs 499.00 to 9845000002"));
        assertEquals(before - 499, balance(), 0.001);
        // The account number travels as field2 of the request.
        assertEquals("AC778899", lastRecharge().field2);
    }

    /** The electricity form takes the biller's fields, fetches the bill, then pays it. */
    @Test
    public void electricityFetchBillThenPay() {
        View elec = tab(ELECTRICITY);
        select(elec, R.id.operator, "MSEDCL Electricity");
        // Picking MSEDCL shows its extra fields and relabels the account field's hint.
        assertEquals(View.VISIBLE, elec.findViewById(R.id.show_drop_field_one).getVisibility());
        assertEquals(View.VISIBLE, elec.findViewById(R.id.show_text_field_two).getVisibility());
        assertEquals("Consumer Number", ((EditText) elec.findViewById(R.id.input_accountnumber)).getHint().toString());
        select(elec, R.id.drop_field_one, "4637 - Pune");
        type(elec, R.id.text_field_two, "02");
        type(elec, R.id.input_accountnumber, "123456789012");
        elec.findViewById(R.id.view_bill).performClick();
        // The pay section stays hidden until the bill has been fetched.
        assertTrue(TestSupport.idleUntil(() -> elec.findViewById(R.id.pay).getVisibility() == View.VISIBLE, 10000));
        assertEquals("Bill Amount : \u20b9 1450.00", text(elec, R.id.b_amt));
        assertTrue(text(elec, R.id.b_status), text(elec, R.id.b_status).contains("Ramesh Kumar"));
        // The fetched amount is filled in as the amount to pay.
        assertEquals("1450.00", text(elec, R.id.input_amount));
        // The stub's due date is today plus 10 days in dd/MM/yyyy.
        assertEquals("Bill Due Date : " + LocalDate.now().plusDays(10).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(elec, R.id.b_due));

        double before = balance();
        type(elec, R.id.text_field_mobile, "9876500003");
        List<String> shown = submit(elec, R.id.pay_btn);
        assertTrue(shown.toString(), shown.contains("SUCCESS"));
        assertEquals(before - 1450, balance(), 0.001);
        StubServer.Recharge paid = lastRecharge();
        // mn joins account and mobile with "|"; field1 is the code before " - " in "4637 - Pune";
        // field2 is the text field.
        assertEquals(Arrays.asList("123456789012|9876500003", "60", "4637", "02"), Arrays.asList(paid.mn, paid.op, paid.field1, paid.field2));
    }
    /** View bill (from the More menu) shows the bill of an account, or "no data" for an account without one; Cancel clears the form. */
    @Test
    public void viewBill() {
        Activity viewBill = MorePath.open("Vendor", AppConstants.TITLE_VIEW_BILL, ViewBillActivity.class);
        View root = viewBill.getWindow().getDecorView();
        // The operator is picked again before each lookup, so every lookup starts from a chosen
        // operator.
        select(root, R.id.operator, "BSES Rajdhani");
        type(root, R.id.input_accountnumber, "150012345");
        root.findViewById(R.id.view_bill).performClick();
        assertTrue(MorePath.dialogShows("Bill Amount : \u20b9 890.50"));
        // Each dialog row joins its label and value with a newline.
        assertTrue(TestSupport.dialogTexts().toString(), TestSupport.dialogTexts().containsAll(Arrays.asList("Accept Payment\ntrue", "Accept Part Payment\ntrue")));
        ShadowDialog.getLatestDialog().dismiss();

        select(root, R.id.operator, "BSES Rajdhani");
        // The stub has no bill for this account.
        type(root, R.id.input_accountnumber, "999");
        root.findViewById(R.id.view_bill).performClick();
        assertTrue(MorePath.dialogShows(viewBill.getString(R.string.no_data)));
        ShadowDialog.getLatestDialog().dismiss();

        select(root, R.id.operator, "BSES Rajdhani");
        type(root, R.id.input_accountnumber, "150012345");
        root.findViewById(R.id.cancel).performClick();
        // Cancel also resets the operator to its placeholder item.
        assertEquals("", text(root, R.id.input_accountnumber));
        assertEquals("--Select Operator--", selected(root));
    }

    /** DTH (with the customer's info), data card, utility and insurance recharges, each from its own tab. */
    @Test
    public void dthDataCardUtilityAndInsuranceRecharges() {
        // One balance before all four payments: 153 + 250 + 640 + 1200 = 2243 is debited in total.
        double before = balance();
        View dth = tab(DTH);
        type(dth, R.id.input_prepaidnumber, "3012345678");
        select(dth, R.id.operator, "Dish TV");
        assertTrue(TestSupport.idleUntil(() -> dth.findViewById(R.id.card_view).getVisibility() == View.VISIBLE, 10000));
        assertTrue(web(dth), web(dth).contains("Dish TV customer 3012345678"));
        type(dth, R.id.input_amount, "153");
        assertTrue(submit(dth, R.id.recharge).toString().contains("DTH of Rs 153.00 to 3012345678"));

        View dataCard = tab(DATACARD);
        type(dataCard, R.id.input_prepaidnumber, "9100012345");
        select(dataCard, R.id.operator, "Tata Photon");
        type(dataCard, R.id.input_amount, "250");
        assertTrue(submit(dataCard, R.id.recharge).toString().contains("DataCard of Rs 250.00 to 9100012345"));

        View gas = tab(UTILITIES);
        select(gas, R.id.operator, "Mahanagar Gas");
        type(gas, R.id.input_accountnumber, "210000123456");
        gas.findViewById(R.id.view_bill).performClick();
        // The utility form has no pay section to wait on, so the test waits for the prefilled
        // amount.
        assertTrue(TestSupport.idleUntil(() -> text(gas, R.id.input_amount).equals("640.00"), 10000));
        type(gas, R.id.text_field_mobile, "9876500004");
        assertTrue(submit(gas, R.id.pay_btn).toString().contains("Gas of Rs 640.00 to 210000123456|9876500004"));

        View insurance = tab(INSURANCE);
        select(insurance, R.id.operator, "LIC of India");
        assertEquals("Email", ((EditText) insurance.findViewById(R.id.text_field_one)).getHint().toString());
        type(insurance, R.id.text_field_one, "a@b.example");
        type(insurance, R.id.input_accountnumber, "POL7788");
        insurance.findViewById(R.id.view_bill).performClick();
        assertTrue(TestSupport.idleUntil(() -> insurance.findViewById(R.id.pay).getVisibility() == View.VISIBLE, 10000));
        type(insurance, R.id.text_field_mobile, "9876500005");
        // The insurance bill does not prefill an amount, so it is typed.
        type(insurance, R.id.input_amount, "1200");
        assertTrue(submit(insurance, R.id.pay_btn).toString().contains("Insurance of Rs 1200.00 to POL7788|9876500005"));
        // The field shown with the "Email" hint is sent as field1.
        assertEquals("a@b.example", lastRecharge().field1);
        assertEquals(before - 153 - 250 - 640 - 1200, balance(), 0.001);
    }

    /** Each sub-tab is there only where its flag is on; the custom tab and page show their titles. */
    @Test
    public void tabsFollowTheFlags() {
        // The flags are set before openRecharge because the tabs are built at login, which happens
        // there since home is still null.
        synchronized (server) {
            user.flags.put("enabledth", "false");
            user.flags.put("enabledthconnection", "true");
            user.flags.put("enablebusbooking", "true");
        }
        openRecharge();
        List<String> tabs = TestSupport.texts(subTabs());
        // With DTH off, the custom tabs follow Insurance, so the index constants do not apply
        // here.
        assertEquals(Arrays.asList("Prepaid", "Postpaid", "DataCard", "Electricity", "Utilities", "Insurance", "DTH Connection", "Bus Booking"), tabs);
        // Positions 6 and 7 are the custom tabs in this test's layout.
        assertEquals("DTH Connection", text(tab(6), R.id.title));
        assertEquals("Bus Booking", text(tab(7), R.id.title));
    }

    /** The forms' own checks stop an empty or short number, an empty amount and a missing operator before any request. */
    @Test
    public void formChecksStopIncompleteRequests() {
        View prepaid = tab(PREPAID);
        // No check below may reach the server; the count is compared at the end.
        int recharges = server.recharges.size();
        // With the form empty, the operator check comes first and shows a dialog.
        prepaid.findViewById(R.id.recharge).performClick();
        assertTrue(TestSupport.dialogTexts().contains(home.getString(R.string.select_op)));
        ShadowDialog.getLatestDialog().dismiss();

        select(prepaid, R.id.operator, "Airtel");
        prepaid.findViewById(R.id.recharge).performClick();
        assertTrue(TestSupport.texts(prepaid.findViewById(R.id.input_layout_prepaidnumber)).contains(home.getString(R.string.err_msg_numberp)));
        type(prepaid, R.id.input_prepaidnumber, "98765");
        // The operator is picked again after typing, since a typed prefix can change it.
        select(prepaid, R.id.operator, "Airtel");
        prepaid.findViewById(R.id.recharge).performClick();
        assertTrue(TestSupport.texts(prepaid.findViewById(R.id.input_layout_prepaidnumber)).contains(home.getString(R.string.err_v_msg_numberp)));
        type(prepaid, R.id.input_prepaidnumber, "9876500001");
        select(prepaid, R.id.operator, "Airtel");
        prepaid.findViewById(R.id.recharge).performClick();
        assertTrue(TestSupport.texts(prepaid.findViewById(R.id.input_layout_amount)).contains(home.getString(R.string.err_msg_amountp)));

        View elec = tab(ELECTRICITY);
        select(elec, R.id.operator, "BSES Rajdhani");
        elec.findViewById(R.id.view_bill).performClick();
        assertTrue(TestSupport.texts(elec.findViewById(R.id.input_layout_accountnumber)).contains(home.getString(R.string.please)));
        // Lets any request that slipped through reach the server before the count is compared.
        idle();
        assertEquals(recharges, server.recharges.size());
    }

    /** The server refuses a part payment of a bill that does not accept one; nothing is debited. */
    @Test
    public void partPaymentOfFullPaymentBillFails() {
        View elec = tab(ELECTRICITY);
        select(elec, R.id.operator, "MSEDCL Electricity");
        // This bill accepts full payment only.
        select(elec, R.id.drop_field_one, "4510 - Mumbai");
        type(elec, R.id.text_field_two, "01");
        type(elec, R.id.input_accountnumber, "123456789012");
        elec.findViewById(R.id.view_bill).performClick();
        assertTrue(TestSupport.idleUntil(() -> elec.findViewById(R.id.pay).getVisibility() == View.VISIBLE, 10000));
        double before = balance();
        type(elec, R.id.text_field_mobile, "9876500003");
        // 100 is less than the bill, which makes this a part payment.
        type(elec, R.id.input_amount, "100");
        List<String> shown = submit(elec, R.id.pay_btn);
        assertTrue(shown.toString(), shown.contains("FAILED") && shown.toString().contains("Part payment not accepted"));
        assertEquals(before, balance(), 0.001);
    }
}
