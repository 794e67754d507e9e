package com.alvinix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.alvinix.activity.LoginActivity;
import com.alvinix.activity.SplashScreenActivity;
import com.alvinix.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
    }

    @Test
    public void freshStartReachesLoginScreen() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        TestSupport.follow(SplashActivity.class, 5000);
        Activity login = TestSupport.follow(LoginActivity.class, 10000);
        List<String> texts = TestSupport.texts(login);
        assertTrue(texts.toString(), texts.contains("User ID") && texts.contains("Password"));
    }
}
