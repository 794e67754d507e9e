package com.alvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvinix.ipaydmr.activity.IPayCreateSenderActivity;
import com.alvinix.ipaydmr.activity.IPayCreateSenderIsVerifiedActivity;
import com.alvinix.ipaydmr.activity.IPayKycActivity;
import com.alvinix.ipaydmr.activity.IPayOTPActivity;
import com.alvinix.ipaydmr.activity.IPayTabsActivity;
import com.alvinix.ipaydmr.activity.IPayTransferActivity;
import com.alvinix.ipaydmr.activity.MoneyIPayActivity;
import com.alvinix.stub.DmrRoutes;
import com.alvinix.stub.StubServer;
import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AppConstants;
import unnamed.IpaySettingsHolder;
import unnamed.VolleyHelper;

@RunWith(RobolectricTestRunner.class)
public class IPayTest {

    static final String SENDER = "9000000001";

    @Before
    public void setUp() {
        TestSupport.reset();
        // a fresh start of the app has no remitter lists yet
        IpaySettingsHolder.beneficiaries.clear();
        IpaySettingsHolder.transactions = new ArrayList<>();
        IpaySettingsHolder.bankList = new ArrayList<>();
    }

    @After
    public void tearDown() {
        TestSupport.stopRequests();
    }

    /** An unknown mobile opens the registration, a known one the sender's tabs. */
    @Test
    public void findSenderOpensRegistrationOrTabs() {
        MoneyIPayActivity money = openIpay();
        assertEquals("Balance : \u20b9 2000.0", ((TextView) money.findViewById(R.id.dmr)).getText().toString());
        lookup(money, "9000000099");
        TestSupport.follow(IPayCreateSenderActivity.class, 10000);
        lookup(money, SENDER);
        IPayTabsActivity tabs = TestSupport.follow(IPayTabsActivity.class, 10000);
        assertTrue(TestSupport.idleUntil(() -> TestSupport.texts(tabs).contains("Ramesh Kumar ( +91 " + SENDER + " )"), 10000));
    }

    /** The Home entry is there only when the login enables InstantPay. */
    @Test
    public void homeEntryNeedsTheInstantPayFlag() {
        TestSupport.loginAs("Vendor").flags.put("enableinstantpaydmr", "false");
        assertFalse(MorePath.titles(MorePath.page(MorePath.home("Vendor"), 0)).contains("InstantPay"));
    }

    /** A new sender is registered, a wrong OTP shows the server's message, the right one opens the tabs. */
    @Test
    public void registerSenderAndVerifyOtp() {
        IPayCreateSenderActivity create = register(openIpay(), "9000000077");
        assertTrue(MorePath.dialogShows("OTP sent to 9000000077"));
        assertEquals(View.VISIBLE, create.findViewById(R.id.otp).getVisibility());

        MorePath.fill(create, R.id.input_otp, "000000".equals(DmrRoutes.lastOtp()) ? "111111" : "000000");
        create.findViewById(R.id.btn_add).performClick();
        assertTrue(MorePath.dialogShows("Invalid OTP"));

        MorePath.fill(create, R.id.input_otp, DmrRoutes.lastOtp());
        create.findViewById(R.id.btn_add).performClick();
        assertTrue(MorePath.dialogShows("Remitter verified successfully"));
        MorePath.confirm();
        IPayTabsActivity tabs = TestSupport.follow(IPayTabsActivity.class, 10000);
        assertTrue(TestSupport.idleUntil(() -> TestSupport.texts(tabs).contains("Asha Rani ( +91 9000000077 )"), 10000));
    }

    /** A registered sender that never verified its OTP gets the OTP screen on lookup; its new OTP opens the tabs. */
    @Test
    public void unverifiedSenderVerifiesOnLookup() {
        MoneyIPayActivity money = openIpay();
        register(money, "9000000066");
        assertTrue(MorePath.dialogShows("OTP sent to 9000000066"));

        lookup(money, "9000000066");
        IPayCreateSenderIsVerifiedActivity verify = TestSupport.follow(IPayCreateSenderIsVerifiedActivity.class, 10000);
        MorePath.fill(verify, R.id.input_surname, "Rani");
        MorePath.fill(verify, R.id.input_address, "411001");
        MorePath.fill(verify, R.id.input_otp, DmrRoutes.lastOtp());
        verify.findViewById(R.id.btn_add).performClick();
        assertTrue(MorePath.dialogShows("Remitter verified successfully"));
        MorePath.confirm();
        TestSupport.follow(IPayTabsActivity.class, 10000);
    }

    /** The known sender's tabs list its two beneficiaries under its name and limits. */
    @Test
    public void senderTabsListBeneficiaries() {
        IPayTabsActivity tabs = tabs();
        List<String> list = TestSupport.texts(page(tabs, 0));
        assertTrue(list.toString(), list.containsAll(Arrays.asList("Anil Sharma", "30100000000011", "SBIN0000001",
                "Sunita Verma", "HDFC Bank", "50100000000012")));
        assertTrue(TestSupport.texts(tabs).contains(AppConstants.LABEL_REMAINING + "25000.0"));
    }

    /** The Add tab finds the bank by account number, registers the beneficiary, and its OTP adds it to the list. */
    @Test
    public void addBeneficiaryWithOtp() {
        IPayTabsActivity tabs = tabs();
        View add = openTab(tabs, 2);
        MorePath.fill(add, R.id.input_number, "60100000000013");
        add.findViewById(R.id.search).performClick();
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.banklist) != null, 10000));
        ListView banks = ShadowDialog.getLatestDialog().findViewById(R.id.banklist);
        assertEquals("ICICI Bank", banks.getAdapter().getItem(0));
        assertEquals(5, banks.getAdapter().getCount()); // every bank, the account's first: the list serves later lookups too
        banks.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("ICIC0000001", ((EditText) add.findViewById(R.id.input_ifsc)).getText().toString());

        MorePath.fill(add, R.id.input_name, "Ravi Kumar");
        add.findViewById(R.id.btn_add).performClick();
        IPayOTPActivity otp = TestSupport.follow(IPayOTPActivity.class, 10000);
        assertTrue(MorePath.dialogShows(otp.getString(R.string.otp_send)));
        MorePath.fill(otp, R.id.input_otp, DmrRoutes.lastOtp());
        otp.findViewById(R.id.btn_otc).performClick();
        assertTrue(MorePath.dialogShows("Beneficiary verified successfully"));
        MorePath.confirm();
        IPayTabsActivity again = followTabs();
        assertTrue(TestSupport.texts(page(again, 0)).contains("Ravi Kumar"));
    }

    /** The ₹1 check of an account fills in the holder's name and costs the DMR balance ₹1; a beneficiary row's check sends the remitter too. */
    @Test
    public void accountCheckFillsHolderName() {
        IPayTabsActivity tabs = tabs();
        View add = openTab(tabs, 2);
        MorePath.fill(add, R.id.input_number, "91700000000014");
        MorePath.fill(add, R.id.input_ifsc, "UTIB0000001");
        MorePath.fill(add, R.id.input_name, "M");
        add.findViewById(R.id.btn_validate).performClick();
        MorePath.confirm();
        assertTrue(MorePath.dialogShows("Account verified: Meena Patel"));
        assertEquals("Meena Patel", ((EditText) add.findViewById(R.id.input_name)).getText().toString());
        assertEquals(1999.0, TestSupport.loginAs("Vendor").dmrBalance, 0.001);

        item(openTab(tabs, 0), 0).findViewById(R.id.btn_validate).performClick();
        MorePath.confirm();
        assertTrue(MorePath.dialogShows("Account verified: Anil Sharma"));
    }

    /** Deleting a beneficiary asks for the removal OTP; once verified the list no longer has it. */
    @Test
    public void deleteBeneficiaryWithOtp() {
        IPayTabsActivity tabs = tabs();
        item(page(tabs, 0), 1).findViewById(R.id.del).performClick();
        MorePath.confirm();
        IPayOTPActivity otp = TestSupport.follow(IPayOTPActivity.class, 10000);
        MorePath.fill(otp, R.id.input_otp, DmrRoutes.lastOtp());
        otp.findViewById(R.id.btn_otc).performClick();
        assertTrue(MorePath.dialogShows("Beneficiary removed successfully"));
        MorePath.confirm();
        List<String> list = TestSupport.texts(page(followTabs(), 0));
        assertTrue(list.toString(), list.contains("Anil Sharma"));
        assertFalse(list.contains("Sunita Verma"));
    }

    /** A transfer succeeds and the DMR balance drops; an amount below the minimum is refused on screen, one above the balance by the server. */
    @Test
    public void transferDebitsDmrBalance() {
        MoneyIPayActivity money = openIpay();
        IPayTabsActivity tabs = tabs(money);
        item(page(tabs, 0), 0).findViewById(R.id.trans).performClick();
        IPayTransferActivity transfer = TestSupport.follow(IPayTransferActivity.class, 10000);
        assertTrue(TestSupport.texts(transfer).containsAll(Arrays.asList("Anil Sharma", "30100000000011")));

        MorePath.fill(transfer, R.id.input_amt, "50");
        assertEquals("Amount must be between 100 and 5000", ((TextView) transfer.findViewById(R.id.errorinputAmt)).getText().toString());

        send(transfer, "500");
        assertTrue(MorePath.dialogShows("SUCCESS"));
        assertTrue(TestSupport.idleUntil(() -> TestSupport.texts(money).toString().contains("1500.0"), 10000));

        send(transfer, "3000");
        assertTrue(MorePath.dialogShows("Insufficient DMR balance"));
        assertTrue(TestSupport.dialogTexts().contains("FAILED"));
    }

    /** The sender's transfers show in the Transactions tab. */
    @Test
    public void historyTabShowsTransfers() {
        StubServer.User vendor = TestSupport.loginAs("Vendor");
        Map<String, String> p = new HashMap<>();
        p.put("mn", SENDER);
        p.put("op", "503");
        p.put("amt", "700");
        p.put("field1", "B1002");
        p.put("field2", "IMPS");
        DmrRoutes.recharge(TestSupport.server(), vendor, p);

        List<String> history = TestSupport.texts(openTab(tabs(), 1));
        assertTrue(history.toString(), history.containsAll(Arrays.asList("HDFC Bank", "50100000000012",
                AppConstants.RUPEE_PREFIX + "700.00", "SUCCESS")));
    }

    /** The KYC banner leads to the Aadhaar screen: number, OTP and a picked image upload the KYC; the sender then shows it pending. */
    @Test
    public void senderKycWithAadhaarOtpAndImage() throws Exception {
        MoneyIPayActivity money = openIpay();
        tabs(money).findViewById(R.id.ipaykyc).performClick();
        IPayKycActivity kyc = TestSupport.follow(IPayKycActivity.class, 10000);
        assertEquals(SENDER, ((EditText) kyc.findViewById(R.id.input_username)).getText().toString());
        MorePath.fill(kyc, R.id.input_aadhaar, "123412341234");
        kyc.findViewById(R.id.btn_continue).performClick();
        assertTrue(MorePath.dialogShows("OTP sent to the Aadhaar registered mobile"));
        MorePath.fill(kyc, R.id.input_otp, DmrRoutes.lastOtp());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        kyc.findViewById(R.id.gallery2).performClick();
        Intent pick = shadowOf(kyc).getNextStartedActivityForResult().intent;
        TestSupport.nextStarted(0); // the picker was started too: take it off the queue of started screens
        Uri image = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(kyc.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(kyc).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(View.VISIBLE, kyc.findViewById(R.id.aadhaar_front_photo).getVisibility());
        File photo = MorePath.takePhoto(kyc, () -> kyc.findViewById(R.id.camera2).performClick()); // or the card is photographed
        TestSupport.nextStarted(0);
        assertFalse("the ID photo is left on the shared storage", photo.exists());

        kyc.findViewById(R.id.btn_submit).performClick();
        assertTrue(MorePath.dialogShows("KYC documents uploaded, pending for approval"));
        MorePath.confirm();
        followTabs();
        // the banner is set up from the stored remitter: the next lookup shows the KYC pending
        assertTrue(TestSupport.texts(tabs(money)).toString().contains(AppConstants.MESSAGE_KYC_PENDING));
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the Home tab's InstantPay entry. */
    private static MoneyIPayActivity openIpay() {
        return MorePath.open(MorePath.home("Vendor"), "Home", "InstantPay", MoneyIPayActivity.class);
    }

    private static void lookup(MoneyIPayActivity money, String mobile) {
        MorePath.fill(money, R.id.customer_no, mobile);
        money.findViewById(R.id.validate).performClick();
    }

    /** Looks up an unknown mobile and asks the registration screen to send the sender's OTP. */
    private static IPayCreateSenderActivity register(MoneyIPayActivity money, String mobile) {
        lookup(money, mobile);
        IPayCreateSenderActivity create = TestSupport.follow(IPayCreateSenderActivity.class, 10000);
        assertEquals(mobile, ((EditText) create.findViewById(R.id.input_username)).getText().toString());
        MorePath.fill(create, R.id.input_first, "Asha");
        MorePath.fill(create, R.id.input_surname, "Rani");
        MorePath.fill(create, R.id.input_address, "411001");
        create.findViewById(R.id.btn_sendotp).performClick();
        return create;
    }

    private static IPayTabsActivity tabs() {
        return tabs(openIpay());
    }

    /** The known sender's tabs, once both the remitter details and its history have been delivered. */
    private static IPayTabsActivity tabs(MoneyIPayActivity money) {
        lookup(money, SENDER);
        return followTabs();
    }

    private static IPayTabsActivity followTabs() {
        IPayTabsActivity tabs = TestSupport.follow(IPayTabsActivity.class, 10000);
        assertTrue(settled());
        return tabs;
    }

    /** Idles until Volley has delivered the answer of every request the app has made. */
    private static boolean settled() {
        try {
            Field f = RequestQueue.class.getDeclaredField("mCurrentRequests");
            f.setAccessible(true);
            Set<?> current = (Set<?>) f.get(VolleyHelper.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue());
            return TestSupport.idleUntil(() -> {
                synchronized (current) {
                    return current.isEmpty();
                }
            }, 10000);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view of the tab page at a position. */
    private static View page(IPayTabsActivity tabs, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return tabs.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
    }

    private static View openTab(IPayTabsActivity tabs, int position) {
        ((ViewGroup) tabs.findViewById(R.id.tabs)).getChildAt(position).performClick();
        return page(tabs, position);
    }

    /** The list row at a position in a tab page. */
    private static View item(View page, int position) {
        return ((ViewGroup) page.findViewById(R.id.activity_listview)).getChildAt(position);
    }

    private static void send(IPayTransferActivity transfer, String amount) {
        MorePath.fill(transfer, R.id.input_amt, amount);
        transfer.findViewById(R.id.btn_transfer).performClick();
        MorePath.confirm();
    }
}
