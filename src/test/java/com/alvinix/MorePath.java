package com.alvinix;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvinix.activity.CustomActivity;
import com.alvinix.activity.LoginActivity;
import com.alvinix.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import unnamed.AppConstants;

/** The users' and payments' tests' way in: log in on the login screen, reach home, open a More item. */
final class MorePath {

    private MorePath() {
    }

    /** Logs in on the login screen and returns the home screen once it has built its tabs. */
    static Activity home(String id, String password) {
        AppConstants.defaultTrue2 = true; // a new start: home loads the operators, then restarts itself
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText(id);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.follow(CustomActivity.class, 10000);
        return TestSupport.follow(CustomActivity.class, 10000);
    }

    /** Logs the seeded user of the role in, opens the More tab and taps the item; returns the screen it opens. */
    static <T extends Activity> T open(String role, String item, Class<T> screen) {
        StubServer.User user = TestSupport.loginAs(role);
        return open(user.id, user.password, item, screen);
    }

    static <T extends Activity> T open(String id, String password, String item, Class<T> screen) {
        Activity home = home(id, password);
        ViewGroup tabs = home.findViewById(R.id.tabs);
        int more = tabs.getChildCount() - 1;
        tabs.getChildAt(more).performClick();
        TestSupport.idleUntil(() -> false, 100);
        ViewPager pager = home.findViewById(R.id.viewpager);
        ViewGroup list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(more).getView().findViewById(R.id.more_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (item.equals(((TextView) row.findViewById(R.id.text)).getText().toString())) {
                float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                return TestSupport.follow(screen, 2000);
            }
        }
        throw new AssertionError("no More item " + item);
    }

    /** Texts of every dialog still showing (a progress dialog may hide behind an answer). */
    static List<String> dialogs() {
        List<String> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                out.addAll(TestSupport.texts(d.getWindow().getDecorView()));
            }
        }
        return out;
    }

    /** Taps the confirm button of the latest (SweetAlert) dialog. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Picks the spinner's entry with that label, as a finger would, and lets the screen react. */
    static void select(Activity a, int id, String label) {
        Spinner spinner = a.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                TestSupport.idleUntil(() -> false, 50);
                return;
            }
        }
        throw new AssertionError(label + " is not offered");
    }

    /** The list row (R.id.activity_listview) showing the text. */
    static View row(Activity a, String text) {
        ViewGroup list = a.findViewById(R.id.activity_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** A form POST to the server as another client would send it (setup, not the app). */
    static String post(String path, String... kv) {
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

    /** The rows of a screen's list (R.id.activity_listview). */
    static int rows(Activity a) {
        return ((ViewGroup) a.findViewById(R.id.activity_listview)).getChildCount();
    }
}
