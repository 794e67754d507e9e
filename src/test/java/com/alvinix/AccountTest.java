/*
 * Drives the account screens under Robolectric against a stub server: login with an empty form, a
 * wrong password and the right one; a saved session; OTP login; forgot password; and registration.
 * Each test starts from the server returned by TestSupport.reset, reaches the login screen through
 * loginScreen, fills and taps with MorePath, and waits for each next screen with
 * TestSupport.follow. TestSupport.stopRequests runs after every test.
 */
package com.alvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import com.alvinix.activity.CustomActivity;
import com.alvinix.activity.ForgotActivity;
import com.alvinix.activity.LoginActivity;
import com.alvinix.activity.OTPActivity;
import com.alvinix.activity.RegisterActivity;
import com.alvinix.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Kept from reset so tests can read back server state, such as the OTP issued to a user or a
     * newly registered user.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.reset();
    }

    @After
    public void tearDown() {
        TestSupport.stopRequests();
    }

    private static LoginActivity loginScreen() {
        MorePath.startApp();
        // The splash screen passes on by itself; follow waits for it to start the login screen.
        return TestSupport.follow(LoginActivity.class, 10000);
    }

    @Test
    public void logInReachesHomeAndWrongPasswordShowsServerMessage() {
        LoginActivity login = loginScreen();
        // With both fields empty, login is refused on screen with the name error text.
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(TestSupport.texts(login).contains(login.getString(R.string.err_msg_name)));

        MorePath.logIn(login, "vendor1", "wrong");
        // The message comes from the server's answer; the dialog texts are the failure message if
        // the assertion fails.
        assertTrue(TestSupport.dialogTexts().toString(), MorePath.dialogShows("Invalid User ID or Password"));

        MorePath.logIn(login, "vendor1", "pass123");
        CustomActivity home = TestSupport.follow(CustomActivity.class, 10000);
        // Expected text is the main wallet label, the rupee prefix and the seeded balance as a
        // double prints, so "5000.0".
        String mainWallet = unnamed.AppConstants.WALLET_MAIN_LABEL + unnamed.AppConstants.RUPEE_PREFIX + "5000.0";
        // idleUntil polls for up to 5000 because the balance appears on the home screen only after
        // it loads.
        assertTrue(TestSupport.texts(home).toString(), TestSupport.idleUntil(() -> TestSupport.texts(home).contains(mainWallet), 5000));
    }

    @Test
    public void savedSessionLogsInOnStart() {
        MorePath.logIn(loginScreen(), "vendor1", "pass123");
        TestSupport.follow(CustomActivity.class, 10000);
        // the saved session holds the password: it stays out of the device's backups
        assertEquals(0, RuntimeEnvironment.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);

        // A second start, with the session now stored, must skip login and open home directly.
        MorePath.startApp();
        TestSupport.follow(CustomActivity.class, 10000);
    }

    @Test
    public void otpLoginNeedsTheRightOtp() {
        MorePath.logIn(loginScreen(), "otpuser1", "pass123");
        OTPActivity otp = TestSupport.follow(OTPActivity.class, 10000);

        // Picks an OTP that cannot match the issued one: 111111 if the server issued 000000,
        // otherwise 000000.
        MorePath.fill(otp, R.id.input_otp, "000000".equals(server.otpFor("otpuser1")) ? "111111" : "000000");
        otp.findViewById(R.id.btn_otp).performClick();
        assertTrue(MorePath.dialogShows("Invalid OTP"));

        MorePath.fill(otp, R.id.input_otp, server.otpFor("otpuser1"));
        otp.findViewById(R.id.btn_otp).performClick();
        TestSupport.follow(CustomActivity.class, 10000);
    }

    @Test
    public void forgotPasswordIsSent() {
        loginScreen().findViewById(R.id.forgot_password).performClick();
        ForgotActivity forgot = TestSupport.follow(ForgotActivity.class, 1000);
        MorePath.fill(forgot, R.id.input_username, "vendor1");
        forgot.findViewById(R.id.btn_forgot).performClick();
        assertTrue(MorePath.dialogShows(forgot.getString(R.string.password_send)));
    }

    @Test
    public void registerCreatesUserAndReturnsToLogin() {
        loginScreen().findViewById(R.id.sign_up).performClick();
        RegisterActivity register = TestSupport.follow(RegisterActivity.class, 1000);
        MorePath.fill(register, R.id.input_number, "9123456780");
        MorePath.fill(register, R.id.input_email, "new@example.com");
        MorePath.fill(register, R.id.input_name, "New Retailer");
        register.findViewById(R.id.btn_reg).performClick();
        assertTrue(MorePath.dialogShows(register.getString(R.string.register)));
        // Confirming the success dialog sends the app back to login.
        MorePath.confirm();
        TestSupport.follow(LoginActivity.class, 1000);
        // The server stored the new user under its mobile number.
        assertNotNull(server.find("9123456780"));
    }
}
