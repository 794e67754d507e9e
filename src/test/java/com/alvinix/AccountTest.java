package com.alvinix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.alvinix.activity.CustomActivity;
import com.alvinix.activity.ForgotActivity;
import com.alvinix.activity.LoginActivity;
import com.alvinix.activity.OTPActivity;
import com.alvinix.activity.RegisterActivity;
import com.alvinix.activity.SplashScreenActivity;
import com.alvinix.splash.SplashActivity;
import com.alvinix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static LoginActivity loginScreen() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        TestSupport.follow(SplashActivity.class, 5000);
        return TestSupport.follow(LoginActivity.class, 10000);
    }

    private static void logIn(LoginActivity login, String id, String password) {
        type(login, R.id.input_username, id);
        type(login, R.id.input_password, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    private static boolean dialogShows(String text) {
        return TestSupport.idleUntil(() -> TestSupport.dialogTexts().contains(text), 10000);
    }

    @Test
    public void logInReachesHomeAndWrongPasswordShowsServerMessage() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(TestSupport.texts(login).contains(login.getString(R.string.err_msg_name)));

        logIn(login, "vendor1", "wrong");
        assertTrue(TestSupport.dialogTexts().toString(), dialogShows("Invalid User ID or Password"));

        logIn(login, "vendor1", "pass123");
        CustomActivity home = TestSupport.follow(CustomActivity.class, 10000);
        String mainWallet = unnamed.AppConstants.WALLET_MAIN_LABEL + unnamed.AppConstants.RUPEE_PREFIX + "5000.0";
        assertTrue(TestSupport.texts(home).toString(), TestSupport.idleUntil(() -> TestSupport.texts(home).contains(mainWallet), 5000));
    }

    @Test
    public void savedSessionLogsInOnStart() {
        logIn(loginScreen(), "vendor1", "pass123");
        TestSupport.follow(CustomActivity.class, 10000);

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        TestSupport.follow(SplashActivity.class, 5000);
        TestSupport.follow(CustomActivity.class, 10000);
    }

    @Test
    public void otpLoginNeedsTheRightOtp() {
        logIn(loginScreen(), "otpuser1", "pass123");
        OTPActivity otp = TestSupport.follow(OTPActivity.class, 10000);

        type(otp, R.id.input_otp, "000000".equals(server.otpFor("otpuser1")) ? "111111" : "000000");
        otp.findViewById(R.id.btn_otp).performClick();
        assertTrue(dialogShows("Invalid OTP"));

        type(otp, R.id.input_otp, server.otpFor("otpuser1"));
        otp.findViewById(R.id.btn_otp).performClick();
        TestSupport.follow(CustomActivity.class, 10000);
    }

    @Test
    public void forgotPasswordIsSent() {
        loginScreen().findViewById(R.id.forgot_password).performClick();
        ForgotActivity forgot = TestSupport.follow(ForgotActivity.class, 1000);
        type(forgot, R.id.input_username, "vendor1");
        forgot.findViewById(R.id.btn_forgot).performClick();
        assertTrue(dialogShows(forgot.getString(R.string.password_send)));
    }

    @Test
    public void registerCreatesUserAndReturnsToLogin() {
        loginScreen().findViewById(R.id.sign_up).performClick();
        RegisterActivity register = TestSupport.follow(RegisterActivity.class, 1000);
        type(register, R.id.input_number, "9123456780");
        type(register, R.id.input_email, "new@example.com");
        type(register, R.id.input_name, "New Retailer");
        register.findViewById(R.id.btn_reg).performClick();
        assertTrue(dialogShows(register.getString(R.string.register)));
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        TestSupport.follow(LoginActivity.class, 1000);
        assertNotNull(server.find("9123456780"));
    }
}
