package com.alvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alvinix.activity.CustomActivity;
import com.alvinix.activity.DealerPanelActivity;
import com.alvinix.activity.LoginActivity;
import com.alvinix.activity.ReportActivity;
import com.alvinix.font.MaterialDesignFontawesome;
import com.alvinix.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import unnamed.AppConstants;
import unnamed.SessionStore;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        // each test is a new start of the app: its first home screen loads the operators
        AppConstants.operatorsPending = true;
    }

    @After
    public void tearDown() {
        TestSupport.stopRequests();
    }

    /** Each role's home loads the operators and settings, then shows its tabs, Home's entries and the More items its code builds. */
    @Test
    public void eachRoleSeesItsTabsAndMoreItems() {
        // Each row holds a role and the first item its More page must show. A role whose item ends
        // in "Panel" is a distributor and gets the downline items.
        String[][] roles = {
                {"Vendor", "Recharge History"}, {"API Member", "Retailer Panel"}, {"Dealer", "Distributor Panel"},
                {"MDealer", "Master Distributor Panel"}, {"SDealer", "Super Distributor Panel"}};
        for (String[] role : roles) {
            Activity home = MorePath.home(role[0]);
            // An API Member has no Recharge tab, so it sees only Home and More.
            boolean apiMember = role[0].equals("API Member"), distributor = role[1].endsWith("Panel");
            assertEquals(role[0], apiMember ? Arrays.asList("Home", "More") : Arrays.asList("Home", "Recharge", "More"),
                    TestSupport.texts(home.findViewById(R.id.tabs)));
            assertEquals(AppConstants.TITLE_REPORTS, MorePath.titles(MorePath.page(home, 0)).get(0));

            View morePage = MorePath.tab(home, "More");
            assertTrue(role[0], morePage.findViewById(R.id.img) instanceof MaterialDesignFontawesome); // the icon glyphs' font
            List<String> more = MorePath.titles(morePage);
            assertEquals(role[0], role[1], more.get(0));
            assertEquals(role[0], distributor, more.contains(AppConstants.TITLE_DOWNLINE_TRANSACTIONS));
            assertEquals(role[0], distributor, more.contains(AppConstants.TITLE_USER_PAYMENT_REQUEST));
            assertTrue(role[0] + more, more.containsAll(Arrays.asList(AppConstants.TITLE_DMR_HISTORY,
                    AppConstants.TITLE_PAYMENT_REQUEST, AppConstants.TITLE_PROFILE)));
            // Logout must stay the last More item whatever the role adds.
            assertEquals(AppConstants.TITLE_LOGOUT, more.get(more.size() - 1));
        }
        // the site settings were stored
        assertEquals("Alvinix Recharge", new SessionStore(RuntimeEnvironment.getApplication()).getCompanyName());

        // Home's entry and the Dealer's panel item open their screens
        Activity home = MorePath.home("Dealer");
        MorePath.open(home, "Home", AppConstants.TITLE_REPORTS, ReportActivity.class);
        MorePath.open(home, "More", AppConstants.TITLE_DISTRIBUTOR_PANEL, DealerPanelActivity.class);
    }

    /** The More menu's Logout ends the session; the next start shows the login screen instead of logging in. */
    @Test
    public void logoutThenNextStartShowsLogin() {
        Activity home = MorePath.home("Vendor");
        MorePath.tap(MorePath.tab(home, "More"), AppConstants.TITLE_LOGOUT);
        // Logout finishes the home screen itself; the stored session is checked by the next start.
        assertTrue(home.isFinishing());

        MorePath.startApp();
        TestSupport.follow(LoginActivity.class, 10000);
    }

    /** A failed operators load shows the retry button; once the server answers, a retry builds the tabs. */
    @Test
    public void failedOperatorsLoadRetriesWithTheButton() throws Exception {
        StubServer server = TestSupport.server();
        StubServer.User user = TestSupport.loginAs("Vendor");
        MorePath.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), user.id, user.password);
        // Home's start intent is taken but not launched yet, so the token can be revoked before
        // its first /operators request.
        Intent first = TestSupport.nextStarted(10000);
        // The token map is changed under the server's lock.
        synchronized (server) {
            server.tokens.remove(user.apiToken); // the server now refuses /operators
        }
        Activity home = TestSupport.launch(first);
        View fab = home.findViewById(R.id.fab);
        assertTrue(TestSupport.idleUntil(() -> fab.getVisibility() == View.VISIBLE, 10000));
        assertTrue(TestSupport.dialogTexts().toString(), TestSupport.dialogTexts().contains(home.getString(R.string.network_conn)));
        // While the operators are missing, no tab is built at all.
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.tabs)).getChildCount());

        String operators = AppConstants.OPERATORS_URL, message = home.getString(R.string.network_conn);
        try {
            // Binding port 0 picks a free loopback port. Closing it leaves a port nothing listens
            // on, so the connection is refused instead of being answered with an error.
            ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            closed.close();
            AppConstants.OPERATORS_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/operators";
            fab.performClick(); // the connection itself fails, with no answer: the message shows again
            assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogTexts().contains(message), 10000));
        } finally {
            // Restored in finally so a failed assertion cannot leave later tests pointing at the
            // dead port.
            AppConstants.OPERATORS_URL = operators;
        }

        synchronized (server) {
            // With the token back, the retry's /operators succeeds.
            server.tokens.put(user.apiToken, user);
        }
        fab.performClick();
        // After loading the operators, home restarts itself, so the built tabs are on a newly
        // started CustomActivity.
        home = TestSupport.follow(CustomActivity.class, 10000);
        assertEquals(Arrays.asList("Home", "Recharge", "More"), TestSupport.texts(home.findViewById(R.id.tabs)));
    }
}
