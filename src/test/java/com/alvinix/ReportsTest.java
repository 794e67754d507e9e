package com.alvinix;

import static com.alvinix.TestSupport.idleUntil;
import static com.alvinix.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import com.alvinix.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import unnamed.AppConstants;
import unnamed.LoginService;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        dropSingletons();
    }

    // ---- H1 recharge history: lists, a number filter narrows, a status with no records shows "not found"
    @Test
    public void rechargeHistoryListsFiltersAndSaysNotFound() {
        String token = login("Vendor");
        recharge(token, "1", "9876543210", "10");
        recharge(token, "4", "9822001122", "20");
        HistoryActivity a = open(HistoryActivity.class);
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
        recharge(login("Vendor"), "1", "9876543210", "10");
        HistoryActivity a = open(HistoryActivity.class);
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
        login("Vendor");
        DMRHistoryActivity a = open(DMRHistoryActivity.class);
        assertTrue(idleUntil(() -> rows(a) == 1, 10000));
        assertTrue(String.join("|", texts(a)).contains("Balance received from dealer1 by Cash"));
    }

    // ---- H4 transaction search by number
    @Test
    public void transactionSearchFindsTheRechargeOfANumber() {
        String token = login("Vendor");
        recharge(token, "1", "9876543210", "10");
        recharge(token, "4", "9822001122", "20");
        TransactionActivity a = open(TransactionActivity.class);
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
        recharge(login("Vendor"), "1", "9876543210", "10");
        AccountFillsActivity a = open(AccountFillsActivity.class);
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
        login("Vendor");
        DMRAccountFillsActivity a = open(DMRAccountFillsActivity.class);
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
        recharge(login("Vendor"), "1", "9876543210", "10");
        ReportActivity a = open(ReportActivity.class);
        assertTrue(idleUntil(() -> a.findViewById(R.id.account_dmr).isShown(), 10000));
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
        login("MDealer");
        DownActivity a = open(DownActivity.class);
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
        login("Vendor");
        BankDetailsActivity a = open(BankDetailsActivity.class);
        assertTrue(idleUntil(() -> rows(a) == 2, 10000));
        List<String> shown = texts(a);
        assertTrue(shown.toString(), shown.contains("State Bank of India"));
        assertTrue(shown.contains("50200012345678"));
        assertTrue(shown.contains("HDFC0001234"));
    }

    // ---------------------------------------------------------------- helpers

    /** The app's singletons keep the Context (and SessionStore) of the test that made them: drop them between tests. */
    private static void dropSingletons() throws Exception {
        for (String f : new File("target/classes/unnamed").list()) {
            Class<?> c = Class.forName("unnamed." + f.replace(".class", ""));
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && field.getType() == c) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Logs the seeded user of the role in through the app's login job; returns its apiToken. */
    private static String login(String role) {
        StubServer.User u = TestSupport.loginAs(role);
        String[] code = new String[1];
        Map<String, String> params = new HashMap<>();
        params.put(AppConstants.KEY_USER_ID, u.id);
        params.put(AppConstants.KEY_PASSWORD, u.password);
        params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
        LoginService.getInstance(RuntimeEnvironment.getApplication())
                .login((c, m) -> code[0] = c, u.id, u.password, true, AppConstants.LOGIN_URL, params);
        assertTrue(idleUntil(() -> code[0] != null, 10000));
        assertEquals("SUCCESS", code[0]);
        return u.apiToken;
    }

    private static <T extends Activity> T open(Class<T> type) {
        return type.cast(TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), type)));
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
            return new JSONObject(post("login", "uid", id, "pwd", "pass123")).getString("apiToken");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void recharge(String token, String op, String mn, String amt) {
        assertTrue(post("recharge", "apiToken", token, "op", op, "mn", mn, "amt", amt).contains("\"SUCCESS\""));
    }

    /** dealer1 credits a downline user's DMR wallet (/addbalance, type dmr). */
    private static void creditDmr(String uid, String amt) {
        assertTrue(post("addbalance", "apiToken", token("dealer1"), "uid", uid, "amt", amt, "paymentmodeid", "1", "type", "dmr")
                .contains("\"SUCCESS\""));
    }

    private static String post(String path, String... kv) {
        try {
            StringBuilder body = new StringBuilder("format=json");
            for (int i = 0; i < kv.length; i += 2) {
                body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.server().url() + StubServer.V5 + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return s.hasNext() ? s.next() : "";
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
