package com.alvinix;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.alvinix.activity.LoginActivity;
import com.alvinix.avi.AVLoadingIndicatorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        TestSupport.stopRequests();
    }

    @Test
    public void freshStartReachesLoginScreen() {
        View loading = MorePath.startApp().findViewById(R.id.avi);
        // The width check proves the indicator was laid out, not just attached and visible.
        assertTrue(loading instanceof AVLoadingIndicatorView && loading.isShown() && loading.getWidth() > 0);
        // The splash screen must hand over to the login screen within 10 s.
        Activity login = TestSupport.follow(LoginActivity.class, 10000);
        List<String> texts = TestSupport.texts(login);
        assertTrue(texts.toString(), texts.contains("User ID") && texts.contains("Password"));
    }
}
