package com.alvinix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.alvinix.activity.LoginActivity;
import com.alvinix.activity.OTPActivity;
import com.alvinix.activity.SplashScreenActivity;
import com.alvinix.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): runs the app in Robolectric, its host here, against the stand-in server.
 * Grants the permissions the app asks for, launches the manifest's launcher, lets its timers and network
 * answers run, and prints each screen it reaches. With -Dlogin=id:password it logs in on the login screen,
 * and on the OTP screen types the OTP that the server's SMS carried.
 * Not part of the test run (surefire excludes it); run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        StubServer server = TestSupport.reset();
        System.out.println("Stand-in server at " + server.url());
        // The grants are made beforehand, so the app's permission checks pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The id is the text before the first ':' and the password is everything after it. Without
        // a ':', the id is empty.
        String login = System.getProperty("login", ""), id = login.contains(":") ? login.substring(0, login.indexOf(':')) : "";
        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        print(screen);
        // Each started activity is followed until none starts within 15 s.
        for (Intent next; (next = TestSupport.nextStarted(15000)) != null; ) {
            screen = TestSupport.launch(next);
            print(screen);
            if (screen instanceof LoginActivity) {
                if (!login.contains(":")) {
                    System.out.println("To log in, run again with -Dlogin=ID:PASSWORD, e.g. -Dlogin=vendor1:pass123"
                            + " (seeded users, all with password pass123: vendor1, dealer1, mdealer1, sdealer1, apimember1,"
                            + " vendor2 under apimember1, otpuser1 with OTP login)");
                    return;
                }
                MorePath.logIn(screen, id, login.substring(login.indexOf(':') + 1));
                // Clearing login means a second login screen prints the hint and ends the run
                // instead of logging in again.
                login = "";
            } else if (screen instanceof OTPActivity) {
                // id still holds the user from the login, and the server knows the OTP it sent to
                // that user.
                MorePath.fill(screen, R.id.input_otp, server.otpFor(id));
                screen.findViewById(R.id.btn_otp).performClick();
            }
        }
        // A condition that never holds makes idleUntil idle for the full 3 s, so late answers
        // still arrive before the final print.
        TestSupport.idleUntil(() -> false, 3000);
        System.out.println("Dialog: " + TestSupport.dialogTexts());
        print(screen);
    }

    private static void print(Activity a) {
        // Idling about 0.5 s lets the screen's first answers render before its texts are printed.
        TestSupport.idleUntil(() -> false, 500);
        System.out.println("== Screen: " + a.getClass().getSimpleName() + " " + TestSupport.texts(a));
    }
}
