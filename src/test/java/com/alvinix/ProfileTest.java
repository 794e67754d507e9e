package com.alvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.alvinix.activity.AboutUsActivity;
import com.alvinix.activity.ContactUsActivity;
import com.alvinix.activity.ExpandableSocialListViewActivity;
import com.alvinix.activity.FeedbackActivity;
import com.alvinix.activity.MainProfileActivity;
import com.alvinix.activity.NotificationsActivity;
import com.alvinix.service.MyFirebaseInstanceIDService;
import com.alvinix.service.MyFirebaseMessagingService;
import com.alvinix.stub.StubServer;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.DmrSettingsLoader;
import unnamed.LoginService;
import unnamed.RemoteMessage;
import unnamed.SessionStore;
import unnamed.VolleyHelper;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.reset();
        forgetSingletons();
    }

    /** K1: the basic profile is saved; the refresh after it brings the new name back from the server. */
    @Test
    public void editBasicProfile() {
        Activity a = open("Vendor", MainProfileActivity.class);
        type(a, R.id.input_first, "Vivek");
        type(a, R.id.input_last, "Varma");
        type(a, R.id.input_email, "vivek@example.com");
        type(a, R.id.input_dbo, "1990-05-15");
        a.findViewById(R.id.btn_reg).performClick();
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogTexts().contains("Profile updated successfully"), 10000));
        SessionStore session = new SessionStore(a);
        assertTrue(TestSupport.idleUntil(() -> session.getFirstName().equals("Vivek"), 10000));
        assertEquals("Vivek Varma", TestSupport.loginAs("Vendor").name);
        List<String> shown = TestSupport.texts(a);
        assertTrue(shown.toString(), shown.contains("Vivek") && shown.contains("Varma") && shown.contains("vivek@example.com"));
    }

    /** M1: Contact us loads the settings and shows the server's support details. */
    @Test
    public void contactUsShowsSupportDetails() {
        Activity a = open("Vendor", ContactUsActivity.class);
        assertTrue(TestSupport.idleUntil(() -> TestSupport.texts(a.findViewById(R.id.para)).toString().contains("9000012345"), 10000));
        String para = TestSupport.texts(a.findViewById(R.id.para)).toString();
        assertTrue(para, para.contains("10:00 AM - 7:00 PM") && para.contains("support@alvinix.example") && para.contains("12 MG Road, Pune"));
    }

    /** M2: feedback with its category reaches the server, which thanks the user. */
    @Test
    public void sendFeedback() {
        Activity a = open("Vendor", FeedbackActivity.class);
        ((Spinner) a.findViewById(R.id.feedback)).setSelection(4);
        TestSupport.idleUntil(() -> false, 100);
        type(a, R.id.input_text, "Please add more operators");
        a.findViewById(R.id.btn_submit).performClick();
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogTexts().contains("Thank you for your feedback"), 10000));
        synchronized (server) {
            assertEquals("App|Please add more operators", server.feedbacks.get(0)[1] + "|" + server.feedbacks.get(0)[2]);
        }
    }

    /** M3: About us shows the company from the stored settings and the app's version. */
    @Test
    public void aboutUs() {
        Activity a = open("Vendor", AboutUsActivity.class);
        String para = TestSupport.texts(a.findViewById(R.id.para)).toString();
        assertTrue(para, para.contains("Alvinix Recharge") && para.contains("Version 1.3") && para.contains("12 MG Road, Pune"));
    }

    /** H5: the commission groups expand to their operators, with the slabs of an operator that has them. */
    @Test
    public void commissionGroupsExpand() {
        Activity a = open("Vendor", ExpandableSocialListViewActivity.class);
        ExpandableListView list = a.findViewById(R.id.expandable_lv_social_list_view);
        assertTrue(TestSupport.idleUntil(() -> list.getExpandableListAdapter() != null, 10000));
        assertTrue(TestSupport.texts(list).toString(), TestSupport.texts(list).containsAll(List.of("Prepaid", "DTH", "Electricity")));

        clickGroup(list, "Electricity");
        List<String> shown = TestSupport.texts(list);
        assertTrue(shown.toString(), shown.containsAll(List.of("MSEDCL Electricity", "% 2", "BSES Rajdhani")));
        Spinner slabs = slabSpinnerOf(list, "MSEDCL Electricity");
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < slabs.getAdapter().getCount(); i++) {
            labels.add(String.valueOf(slabs.getAdapter().getItem(i)));
        }
        assertEquals(List.of("slab", "1 to 2000 =  ₹ 5.0", "2001 to 100000 =  % 0.5"), labels);

        clickGroup(list, "DTH");
        shown = TestSupport.texts(list);
        assertTrue(shown.toString(), shown.containsAll(List.of("Dish TV", "Tata Sky", "Videocon D2H", "% 3")));
    }

    /** N1, N2: the list shows the server's notifications; one is deleted from its row, then Clear All empties the list. */
    @Test
    public void notificationsListDeleteAndClear() {
        StubServer.User vendor = TestSupport.loginAs("Vendor");
        synchronized (server) {
            server.notify(vendor, "Rs 500.00 credited to your main wallet by dealer1");
            server.notify(vendor, "Your payment request of Rs 1000.00 was accepted by dealer1");
        }
        Activity a = open("Vendor", NotificationsActivity.class);
        ViewGroup rows = a.findViewById(R.id.activity_listview);
        assertTrue(TestSupport.idleUntil(() -> rows.getChildCount() == 2, 10000));
        assertTrue(TestSupport.texts(rows).toString(), TestSupport.texts(rows).get(0).equals("Your payment request of Rs 1000.00 was accepted by dealer1"));

        rows.getChildAt(0).findViewById(R.id.notification_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(TestSupport.idleUntil(() -> rows.getChildCount() == 1, 10000));
        assertEquals("Rs 500.00 credited to your main wallet by dealer1", TestSupport.texts(rows).get(0));

        a.findViewById(R.id.btn_clear).performClick();
        assertTrue(TestSupport.idleUntil(() -> rows.getChildCount() == 0, 10000));
        synchronized (server) {
            assertTrue(server.notifications.isEmpty());
        }
    }

    /** N3: a push message shows a system notification whose tap opens the notifications screen; a new token is the login's regid. */
    @Test
    public void pushMessageAndTokenRefresh() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Map<String, String> data = new HashMap<>();
        data.put("title", "Balance credited");
        data.put("body", "Rs 500.00 credited to your main wallet");
        data.put("icon", "");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("fcm-sender", null, data));

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Balance credited", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Rs 500.00 credited to your main wallet", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        shown.get(0).contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), opened.getComponent().getClassName());

        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, new SessionStore(app).getRegId());
        login("Vendor");
        synchronized (server) {
            assertEquals(token, TestSupport.loginAs("Vendor").regid);
        }
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Each test has a fresh Application, but the app's request singletons (and the SessionStore they keep) live in
     * static fields of the shared sandbox: drop them, as a new process would start without them.
     */
    private static void forgetSingletons() {
        try {
            File dir = new File(SessionStore.class.getResource("/unnamed/").toURI());
            for (String name : dir.list()) {
                if (!name.endsWith(".class")) {
                    continue;
                }
                Class<?> c = Class.forName("unnamed." + name.substring(0, name.length() - 6));
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m)
                            && (f.getType() == c || f.getType() == SessionStore.class || f.getType() == VolleyHelper.class)) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in as the role's seeded user (as the login screen does) and opens the screen. */
    private static <T extends Activity> T open(String role, Class<T> screen) {
        login(role);
        Map<String, String> params = new HashMap<>();
        params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
        String[] loaded = new String[1];
        DmrSettingsLoader.getInstance(RuntimeEnvironment.getApplication()).sendRequest((c, m) -> loaded[0] = c, AppConstants.SETTINGS_URL, params);
        assertTrue(TestSupport.idleUntil(() -> loaded[0] != null, 10000));
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static void login(String role) {
        StubServer.User user = TestSupport.loginAs(role);
        Context app = RuntimeEnvironment.getApplication();
        SessionStore session = new SessionStore(app);
        session.setIp(user.id + "device");
        Map<String, String> params = new HashMap<>();
        params.put(AppConstants.KEY_USER_ID, user.id);
        params.put(AppConstants.KEY_PASSWORD, user.password);
        params.put(AppConstants.KEY_IP, session.getIp());
        params.put(AppConstants.KEY_REG_ID, session.getRegId());
        params.put(AppConstants.KEY_FORMAT, AppConstants.KEY_JSON);
        String[] result = new String[1];
        LoginService.getInstance(app).login((c, m) -> result[0] = c, user.id, user.password, true, AppConstants.LOGIN_URL, params);
        assertTrue(TestSupport.idleUntil(() -> result[0] != null, 10000));
        assertEquals("SUCCESS", result[0]);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Scrolls the group to the top of the list, as a finger would, and taps it. */
    private static void clickGroup(ExpandableListView list, String title) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (TestSupport.texts(adapter.getGroupView(g, false, null, list)).contains(title)) {
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
                list.setSelection(flat);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frame lays the rows out
                list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, g);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return;
            }
        }
        throw new AssertionError("no group " + title);
    }

    private static Spinner slabSpinnerOf(ExpandableListView list, String provider) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (TestSupport.texts(row).contains(provider)) {
                Spinner s = row.findViewById(R.id.list_slab);
                assertNotNull(s);
                assertEquals(View.VISIBLE, s.getVisibility());
                return s;
            }
        }
        throw new AssertionError("no row " + provider);
    }
}
