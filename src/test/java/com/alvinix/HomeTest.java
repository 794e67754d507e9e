package com.alvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alvinix.activity.CustomActivity;
import com.alvinix.activity.DealerPanelActivity;
import com.alvinix.activity.LoginActivity;
import com.alvinix.activity.ReportActivity;
import com.alvinix.activity.SplashScreenActivity;
import com.alvinix.splash.SplashActivity;
import com.alvinix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppConstants;
import unnamed.SessionStore;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.forgetSingletons();
        // each test is a new start of the app: its first home screen loads the operators
        AppConstants.defaultTrue2 = true;
    }

    /** A8/A9: each role's home loads the operators and settings, then shows its tabs, Home's entries and the More items its code builds. */
    @Test
    public void eachRoleSeesItsTabsAndMoreItems() {
        String[][] roles = {
                {"Vendor", "Recharge History"}, {"API Member", "Recharge History"}, {"Dealer", "Distributor Panel"},
                {"MDealer", "Master Distributor Panel"}, {"SDealer", "Super Distributor Panel"}};
        for (String[] role : roles) {
            AppConstants.defaultTrue2 = true;
            Activity home = home(role[0]);
            boolean apiMember = role[0].equals("API Member"), distributor = role[1].endsWith("Panel");
            assertEquals(role[0], apiMember ? Arrays.asList("Home", "More") : Arrays.asList("Home", "Recharge", "More"),
                    TestSupport.texts(home.findViewById(R.id.tabs)));
            assertEquals(AppConstants.TITLE_REPORTS, titles(page(home, 0)).get(0));

            List<String> more = titles(openTab(home, "More"));
            assertEquals(role[0], role[1], more.get(0));
            assertEquals(role[0], distributor, more.contains(AppConstants.TITLE_DOWNLINE_TRANSACTIONS));
            assertEquals(role[0], distributor, more.contains(AppConstants.TITLE_USER_PAYMENT_REQUEST));
            assertTrue(role[0] + more, more.containsAll(Arrays.asList(AppConstants.TITLE_DMR_HISTORY,
                    AppConstants.TITLE_PAYMENT_REQUEST, AppConstants.TITLE_PROFILE)));
            assertEquals(AppConstants.TITLE_LOGOUT, more.get(more.size() - 1));
        }
        // A9: the site settings were stored
        assertEquals("Alvinix Recharge", new SessionStore(RuntimeEnvironment.getApplication()).getCompanyName());

        // Home's entry and the Dealer's panel item open their screens
        AppConstants.defaultTrue2 = true;
        Activity home = home("Dealer");
        click(page(home, 0), AppConstants.TITLE_REPORTS);
        assertStarted(ReportActivity.class);
        click(openTab(home, "More"), AppConstants.TITLE_DISTRIBUTOR_PANEL);
        assertStarted(DealerPanelActivity.class);
    }

    /** A7: the More menu's Logout ends the session; the next start shows the login screen instead of logging in. */
    @Test
    public void logoutThenNextStartShowsLogin() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        Activity home = home("Vendor");
        click(openTab(home, "More"), AppConstants.TITLE_LOGOUT);
        assertTrue(home.isFinishing());

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        TestSupport.follow(SplashActivity.class, 5000);
        TestSupport.follow(LoginActivity.class, 10000);
    }

    /** A failed operators load shows the retry button; once the server answers, a retry builds the tabs. */
    @Test
    public void failedOperatorsLoadRetriesWithTheButton() {
        StubServer server = TestSupport.server();
        StubServer.User user = login("Vendor");
        Intent first = TestSupport.nextStarted(10000);
        synchronized (server) {
            server.tokens.remove(user.apiToken); // the server now refuses /operators
        }
        Activity home = TestSupport.launch(first);
        View fab = home.findViewById(R.id.fab);
        assertTrue(TestSupport.idleUntil(() -> fab.getVisibility() == View.VISIBLE, 10000));
        assertTrue(TestSupport.dialogTexts().toString(), TestSupport.dialogTexts().contains(home.getString(R.string.network_conn)));
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.tabs)).getChildCount());

        synchronized (server) {
            server.tokens.put(user.apiToken, user);
        }
        fab.performClick();
        home = TestSupport.follow(CustomActivity.class, 10000);
        assertEquals(Arrays.asList("Home", "Recharge", "More"), TestSupport.texts(home.findViewById(R.id.tabs)));
    }

    private static StubServer.User login(String role) {
        StubServer.User user = TestSupport.loginAs(role);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText(user.id);
        ((EditText) login.findViewById(R.id.input_password)).setText(user.password);
        login.findViewById(R.id.btn_login).performClick();
        return user;
    }

    /** Logs in from the login screen; the home screen loads the operators, restarts itself and builds its tabs. */
    private static Activity home(String role) {
        login(role);
        TestSupport.follow(CustomActivity.class, 10000);
        return TestSupport.follow(CustomActivity.class, 10000);
    }

    private static View page(Activity home, int position) {
        ViewPager pager = home.findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static View openTab(Activity home, String title) {
        ViewGroup tabs = home.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (TestSupport.texts(tabs.getChildAt(i)).contains(title)) {
                tabs.getChildAt(i).performClick();
                TestSupport.idleUntil(() -> false, 100);
                return page(home, i);
            }
        }
        throw new AssertionError("no tab " + title);
    }

    private static List<String> titles(View page) {
        ViewGroup list = page.findViewById(R.id.more_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return out;
    }

    /** Taps the list row with the title, as a finger would. */
    private static void click(View page, String title) {
        ViewGroup list = page.findViewById(R.id.more_list);
        View row = list.getChildAt(titles(page).indexOf(title));
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idleUntil(() -> false, 100);
    }

    private static void assertStarted(Class<? extends Activity> screen) {
        Intent next = TestSupport.nextStarted(2000);
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
    }
}
