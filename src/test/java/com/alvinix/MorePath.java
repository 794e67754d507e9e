package com.alvinix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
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
import com.alvinix.activity.SplashScreenActivity;
import com.alvinix.splash.SplashActivity;
import com.alvinix.stub.StubServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import unnamed.AppConstants;

/** The tests' way in: log in on the login screen, reach home, open a tab and tap its item; and the steps the screens share. */
final class MorePath {

    private MorePath() {
    }

    /** Starts the app as its launcher does, with the permissions it asks for granted; the splash screen it has passed on to. */
    static Activity startApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        return TestSupport.follow(SplashActivity.class, 5000);
    }

    /** Gives the device a camera app, runs the tap that opens it and returns a photo, as the camera would, where the screen asked; the file is returned. */
    static File takePhoto(Activity a, Runnable tap) throws IOException {
        ShadowPackageManager packages = shadowOf(a.getPackageManager());
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        packages.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        tap.run();
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        Intent capture = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1400, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        return photo;
    }

    /** The media store's part in starting a camera: Android asks it to scan the photo's file first, and it answers with the file's address. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Fills the login screen's user id and password and taps login. */
    static void logIn(Activity login, String id, String password) {
        fill(login, R.id.input_username, id);
        fill(login, R.id.input_password, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Logs in on the login screen and returns the home screen once it has built its tabs. */
    static Activity home(String id, String password) {
        AppConstants.operatorsPending = true; // a new start: home loads the operators, then restarts itself
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), id, password);
        TestSupport.follow(CustomActivity.class, 10000);
        return TestSupport.follow(CustomActivity.class, 10000);
    }

    /** Logs the seeded user of the role in (see TestSupport.loginAs); its home screen. */
    static Activity home(String role) {
        StubServer.User user = TestSupport.loginAs(role);
        return home(user.id, user.password);
    }

    /** The view of the home screen's tab page at a position. */
    static View page(Activity home, int position) {
        ViewPager pager = home.findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** Taps the home screen's tab with the title; its page. */
    static View tab(Activity home, String title) {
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

    /** The titles of a Home or More page's items (R.id.more_list), in order. */
    static List<String> titles(View page) {
        ViewGroup list = page.findViewById(R.id.more_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return out;
    }

    /** Taps the item with the title in a Home or More page's list, as a finger would: drags the list up until the row shows. */
    static void tap(View page, String title) {
        ViewGroup list = page.findViewById(R.id.more_list);
        int i = titles(page).indexOf(title);
        if (i < 0) {
            throw new AssertionError("no item " + title);
        }
        View row = list.getChildAt(i);
        float x = row.getLeft() + row.getWidth() / 2f, bottom = list.getHeight() - 1f;
        long t = SystemClock.uptimeMillis();
        for (int drags = 0, below; drags < 9 && (below = row.getBottom() - list.getScrollY() - list.getHeight()) > 0; drags++) {
            float to = bottom - Math.min(Math.max(below, 20), bottom); // past the touch slop, within the list
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, to, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, to, 0));
        }
        float y = row.getTop() - list.getScrollY() + row.getHeight() / 2f;
        assertTrue(title + " is off the screen", row.getHeight() > 0 && y > 0 && y < list.getHeight());
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idleUntil(() -> false, 100);
    }

    /** Opens the home screen's tab, taps its item and returns the screen it opens. */
    static <T extends Activity> T open(Activity home, String tab, String item, Class<T> screen) {
        tap(tab(home, tab), item);
        return TestSupport.follow(screen, 10000);
    }

    /** Logs the seeded user of the role in, opens the More tab and taps the item; returns the screen it opens. */
    static <T extends Activity> T open(String role, String item, Class<T> screen) {
        return open(home(role), "More", item, screen);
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

    /** Whether the latest dialog shows the text within 10 s. */
    static boolean dialogShows(String text) {
        return TestSupport.idleUntil(() -> TestSupport.dialogTexts().contains(text), 10000);
    }

    /** Whether a shown dialog (not only the latest: a screen may show and hide its progress dialog after) has the text within 10 s. */
    static boolean anyDialogShows(String text) {
        return TestSupport.idleUntil(() -> dialogs().contains(text), 10000);
    }

    /** Taps the confirm button of the latest (SweetAlert) dialog and lets the screen react. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        TestSupport.idleUntil(() -> false, 100);
    }

    static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void fill(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Picks the spinner's entry with that label, as a finger would, and lets the screen react. */
    static void select(Activity a, int id, String label) {
        Spinner spinner = a.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i, false);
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

    /** A seeded user's apiToken from the server's /login (setup, not the app's session). */
    static String token(String id) {
        try {
            return new JSONObject(post("login", "uid", id, "pwd", "pass123")).getString("apiToken");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The rows of a screen's list (R.id.activity_listview). */
    static int rows(Activity a) {
        return ((ViewGroup) a.findViewById(R.id.activity_listview)).getChildCount();
    }
}
