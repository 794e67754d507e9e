package com.alvinix;

import static com.alvinix.MorePath.dialogs;
import static com.alvinix.MorePath.fill;
import static com.alvinix.MorePath.rows;
import static com.alvinix.MorePath.select;
import static com.alvinix.TestSupport.idleUntil;
import static com.alvinix.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.alvinix.activity.PaymentRequestActivity;
import com.alvinix.activity.UserPaymentRequestActivity;
import com.alvinix.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import unnamed.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.reset();
        AppConstants.paymentModesPending = true; // a new start: payment modes and banks are fetched once
        AppConstants.banksPending = true;
    }

    @After
    public void tearDown() {
        TestSupport.stopRequests();
    }

    /** A Retailer requests a top-up from its More menu; an empty amount is caught by the screen first. */
    @Test
    public void vendorRequestsTopUp() {
        // The Retailer is "Vendor"; its requests go to its Distributor, dealer1.
        Activity a = MorePath.open("Vendor", AppConstants.TITLE_PAYMENT_REQUEST, PaymentRequestActivity.class);
        // Both spinners fill from the server, so the test waits for the loaded counts before
        // selecting.
        assertTrue(idleUntil(() -> ((Spinner) a.findViewById(R.id.select_paymentmode)).getCount() == 6
                && ((Spinner) a.findViewById(R.id.select_bank)).getCount() == 3, 10000));
        select(a, R.id.select_paymentmode, "NEFT");
        select(a, R.id.select_bank, "HDFC Bank");
        fill(a, R.id.input_info, "UTR 4455");
        a.findViewById(R.id.btn_payment_request).performClick();
        // The empty amount is refused on screen, and the empty request list shows nothing reached
        // the server.
        assertTrue(texts(a).contains(a.getString(R.string.err_msg_amountp)));
        assertTrue(server.paymentRequests.isEmpty());

        fill(a, R.id.input_amount, "1500");
        a.findViewById(R.id.btn_payment_request).performClick();
        assertTrue(idleUntil(() -> dialogs().contains("Payment request of Rs 1500.00 sent"), 10000));
        StubServer.PaymentRequest r = server.paymentRequests.get(0);
        // NEFT and HDFC Bank are sent as ids "2" and "2", the same ids request() posts, so the
        // other tests start from an identical request.
        assertEquals(Arrays.asList("dealer1", "2", "2", "main", "UTR 4455", "PENDING"),
                Arrays.asList(r.to, r.modeId, r.bankId, r.type, r.info, r.status));
        // The amount is a double, so it is compared within a tolerance.
        assertEquals(1500, r.amt, 0.001);
    }

    /** The request is in "my requests" with its amount, mode, type, status and details; it is deleted there after a confirmation. */
    @Test
    public void myRequestsListAndDeleteIt() {
        request("1500");
        Activity a = MorePath.open("Vendor", AppConstants.TITLE_PAYMENT_REQUEST, PaymentRequestActivity.class);
        assertTrue(idleUntil(() -> rows(a) == 1, 10000));
        assertTrue(texts(a).toString(), texts(a).containsAll(Arrays.asList("Amount : 1500.00", "Payment Mode : NEFT",
                "Type : main", "Status : PENDING", "Payment Info : UTR 4455")));

        MorePath.row(a, "Amount : 1500.00").findViewById(R.id.delete).performClick();
        assertTrue(dialogs().contains(a.getString(R.string.delete_my)));
        MorePath.confirm();
        // Both conditions are needed: the message alone does not prove the list was reloaded
        // without the row.
        assertTrue(idleUntil(() -> dialogs().contains("Payment request deleted") && rows(a) == 0, 10000));
        assertTrue(server.paymentRequests.isEmpty());
    }

    /** The Retailer's Distributor sees the request under User Payment Request. */
    @Test
    public void distributorSeesDownlineRequest() {
        request("1500");
        Activity a = MorePath.open("Dealer", AppConstants.TITLE_USER_PAYMENT_REQUEST, UserPaymentRequestActivity.class);
        assertTrue(idleUntil(() -> rows(a) == 1, 10000));
        assertTrue(texts(a).toString(), texts(a).containsAll(Arrays.asList("User Name : vendor1", "Name : Vikas Verma",
                "Amount : 1500.00", "Payment Mode : NEFT", "Bank : HDFC Bank", "Account No. : 50200012345678")));
    }

    /** Accepting credits the Retailer from the Distributor's balance and marks the request accepted. */
    @Test
    public void acceptCreditsTheRequester() {
        request("1500");
        Activity a = answer("Accept", "Received");
        // vendor1 goes from 5000 to 6500 and dealer1 from 20000 to 18500, the 1500 moving from one
        // to the other.
        assertTrue(idleUntil(() -> dialogs().contains("Rs 1500.00 transferred to vendor1") && rows(a) == 0, 10000));
        assertEquals("ACCEPTED", server.paymentRequests.get(0).status);
        assertEquals(6500, server.find("vendor1").balance, 0.001);
        assertEquals(18500, server.find("dealer1").balance, 0.001);
    }

    /** Rejecting a request marks it rejected with the remark and moves no balance. */
    @Test
    public void rejectMovesNoBalance() {
        request("700");
        Activity a = answer("Reject", "Not received");
        assertTrue(idleUntil(() -> dialogs().contains("Payment request rejected") && rows(a) == 0, 10000));
        StubServer.PaymentRequest r = server.paymentRequests.get(0);
        assertEquals(Arrays.asList("REJECTED", "Not received"), Arrays.asList(r.status, r.remark));
        // These are the starting balances, unchanged by a rejection.
        assertEquals(5000, server.find("vendor1").balance, 0.001);
        assertEquals(20000, server.find("dealer1").balance, 0.001);
    }

    /** The Distributor opens User Payment Request, taps Accept/Reject on the row, confirms and submits the remark. */
    private static Activity answer(String button, String remark) {
        Activity a = MorePath.open("Dealer", AppConstants.TITLE_USER_PAYMENT_REQUEST, UserPaymentRequestActivity.class);
        assertTrue(idleUntil(() -> rows(a) == 1, 10000));
        MorePath.row(a, "User Name : vendor1").findViewById(button.equals("Accept") ? R.id.accept : R.id.reject).performClick();
        // The confirmation must be answered first; only then is the remark dialog the latest one.
        MorePath.confirm();
        Dialog remarkDialog = ShadowDialog.getLatestDialog();
        ((EditText) remarkDialog.findViewById(R.id.input_remark)).setText(remark);
        remarkDialog.findViewById(R.id.btn_submit).performClick();
        return a;
    }

    /** vendor1 sends a request by NEFT into HDFC Bank through the server (setup). */
    private static void request(String amt) {
        // Posted straight to the server so each test starts with exactly one pending request,
        // without going through the screen.
        assertTrue(MorePath.post("paymentrequest", "apiToken", MorePath.token("vendor1"), "amt", amt, "paymentmodeid", "2", "bankid", "2",
                "type", "main", "paymentinfo", "UTR 4455").contains("SUCCESS"));
    }
}
