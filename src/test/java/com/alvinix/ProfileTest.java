/*
 * Robolectric tests drive the app's profile, KYC, password, contact, feedback, about, commission,
 * notification and push-message screens against a stub server, checking both what the screens show
 * and what the server recorded. Each test gets its server from TestSupport.reset in setUp, and
 * TestSupport.stopRequests runs after it. Every read or write of the server's settings, users,
 * files, feedbacks and notifications happens inside synchronized (server). Most tests reach a
 * screen through MorePath and then wait with TestSupport.idleUntil for asynchronous results. The
 * private helpers at the end turn attachment taps, gallery results and group clicks into touch
 * events, shadow results and list clicks.
 */
package com.alvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.alvinix.activity.AboutUsActivity;
import com.alvinix.activity.ChangePasswordActivity;
import com.alvinix.activity.ContactUsActivity;
import com.alvinix.activity.CustomActivity;
import com.alvinix.activity.ExpandableSocialListViewActivity;
import com.alvinix.activity.FeedbackActivity;
import com.alvinix.activity.LoginActivity;
import com.alvinix.activity.MainProfileActivity;
import com.alvinix.activity.NotificationsActivity;
import com.alvinix.activity.ProfileActivity;
import com.alvinix.service.MyFirebaseInstanceIDService;
import com.alvinix.service.MyFirebaseMessagingService;
import com.alvinix.stub.StubServer;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.SessionStore;

/**
 * Robolectric runs the activities and services inside the JVM, so the tests advance work by idling
 * the main looper and read state through shadows rather than a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Replaced before every test by setUp; tests change its settings map and read back the records
     * the app's requests left on it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.reset();
    }

    @After
    public void tearDown() {
        // JUnit runs this even when a test throws, so stopRequests follows failed tests as well as
        // passing ones.
        TestSupport.stopRequests();
    }

    /** The basic profile is saved; the login refresh after it brings the new name to the home screen. */
    @Test
    public void editBasicProfile() {
        Activity home = MorePath.home("Vendor");
        // The home activity is kept in a variable because the final checks read its texts after
        // the profile screen has saved.
        Activity a = MorePath.open(home, "More", AppConstants.TITLE_PROFILE, MainProfileActivity.class);
        MorePath.fill(a, R.id.input_first, "Vivek");
        MorePath.fill(a, R.id.input_last, "Varma");
        MorePath.fill(a, R.id.input_email, "vivek@example.com");
        a.findViewById(R.id.btn_reg).performClick(); // with the date of birth as shown
        assertTrue(MorePath.dialogShows("Profile updated successfully"));
        // The full name appears on home only after the post-save login refresh, so this polls for
        // up to 10000 ms for the first and last names joined by one space.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.texts(home).contains("Vivek Varma"), 10000));
        List<String> shown = TestSupport.texts(a);
        // The text list is the failure message, so a failing run prints everything the screen
        // showed; the date of birth was never edited, so 1985-01-01 must survive the save
        // unchanged.
        assertTrue(shown.toString(), shown.contains("vivek@example.com") && shown.contains("1985-01-01"));
    }

    /** The KYC profile is completed with the Aadhaar card picked from the gallery and the PAN card photographed; the server keeps the numbers and images. */
    @Test
    public void completeKycProfile() throws Exception {
        // The site settings are written before the screen opens; with both flags true, the Profile
        // entry leads to ProfileActivity instead of MainProfileActivity.
        synchronized (server) {
            server.settings.put("checkgst", "true"); // the site asks for Aadhaar and PAN: Profile opens the KYC screen
            server.settings.put("forcegst", "true");
        }
        Activity a = MorePath.open("Vendor", AppConstants.TITLE_PROFILE, ProfileActivity.class);
        // A condition that never holds makes idleUntil idle for the full 1000 ms; its false result
        // is ignored on purpose.
        TestSupport.idleUntil(() -> false, 1000); // the screen's own login refresh fills the fields first
        MorePath.fill(a, R.id.input_email, "vikas@example.com");
        MorePath.fill(a, R.id.input_dbo, "1988-01-20");
        // A twelve-digit Aadhaar number and a PAN of five capital letters, four digits and one
        // capital letter; the invalid test shows that variants of this PAN shape are rejected.
        MorePath.fill(a, R.id.input_aadhaar, "234567890123");
        MorePath.fill(a, R.id.input_pancard, "ABCDE1234F");
        // Both permissions are granted on the application's shadow before any attachment tap,
        // because the taps start the gallery pick and the camera capture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // pickImage asserts that the Aadhaar tap started a request with code 101 and then answers
        // it with a JPEG.
        pickImage(a, R.id.input_aadhaar, 101);
        File panPhoto = MorePath.takePhoto(a, () -> tapAttachment(a, R.id.input_pancard)); // the PAN card is photographed
        assertFalse("the ID photo is left on the shared storage", panPhoto.exists());
        // Each attachment view turns visible only after an image for its number has been attached.
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_attachment_aadhaar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_attachment_pan).getVisibility());

        a.findViewById(R.id.btn_reg).performClick();
        assertTrue(MorePath.dialogShows("Profile updated successfully"));
        // loginAs returns the stub's record for the named user, whose fields the save request has
        // filled in.
        StubServer.User vendor = TestSupport.loginAs("Vendor");
        synchronized (server) {
            // Joining the three fields with | lets one assertEquals check them all and show which
            // one differs.
            assertEquals("234567890123|ABCDE1234F|vikas@example.com", vendor.aadhaar + "|" + vendor.pan + "|" + vendor.email);
            // The record holds the stored file names, which must be keys of the server's file map,
            // so both uploads arrived.
            assertTrue(server.files.containsKey(vendor.aadhaarFile) && server.files.containsKey(vendor.panFile));
        }
        SessionStore session = new SessionStore(a);
        // SessionStore reads what the app stored locally; the wait ends once the refreshed session
        // holds the same PAN file name the server assigned.
        assertTrue(TestSupport.idleUntil(() -> session.getPanCopy().equals(vendor.panFile), 10000));
    }

    /** The KYC rules: an invalid Aadhaar or PAN is flagged as it is typed, and no picker opens for an invalid number. */
    @Test
    public void invalidAadhaarOrPanIsCaught() {
        synchronized (server) {
            server.settings.put("checkgst", "true");
            server.settings.put("forcegst", "true");
        }
        Activity a = MorePath.open("Vendor", AppConstants.TITLE_PROFILE, ProfileActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The error text is searched inside the Aadhaar input layout right after filling, with no
        // submit, so validation runs while typing.
        MorePath.fill(a, R.id.input_aadhaar, "123456789012");
        assertTrue(TestSupport.texts(a.findViewById(R.id.input_layout_aadhaar)).contains(a.getString(R.string.err_msg_v_aadhaar)));
        tapAttachment(a, R.id.input_aadhaar);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult(); // the latest start, if any
        // A null start or a request code other than 101 both mean the gallery picker did not open
        // for the flagged number.
        assertTrue("the picker opened", started == null || started.requestCode != 101);

        // Three PAN inputs are tried: a digit in the last place, all lower case, then the valid
        // upper-case form, which must clear the error.
        MorePath.fill(a, R.id.input_pancard, "ABCDE12345");
        assertTrue(TestSupport.texts(a.findViewById(R.id.input_layout_pancard)).contains(a.getString(R.string.err_msg_v_pan)));
        MorePath.fill(a, R.id.input_pancard, "abcde1234f");
        assertTrue(TestSupport.texts(a.findViewById(R.id.input_layout_pancard)).contains(a.getString(R.string.err_msg_v_pan)));
        MorePath.fill(a, R.id.input_pancard, "ABCDE1234F");
        assertFalse(TestSupport.texts(a.findViewById(R.id.input_layout_pancard)).contains(a.getString(R.string.err_msg_v_pan)));

        // the site does not require the documents (validateaadharandpan false): with both numbers left empty the profile saves
        MorePath.fill(a, R.id.input_aadhaar, "");
        MorePath.fill(a, R.id.input_pancard, "");
        MorePath.fill(a, R.id.input_email, "vikas@example.com");
        MorePath.fill(a, R.id.input_dbo, "1988-01-20");
        a.findViewById(R.id.btn_reg).performClick();
        assertTrue(MorePath.dialogShows("Profile updated successfully"));
    }

    /** After a password change the app logs out; the old password stops working and the new one logs in. */
    @Test
    public void changePassword() {
        Activity home = MorePath.home("Vendor");
        Activity a = MorePath.open(home, "More", AppConstants.TITLE_CHANGE_PASSWORD, ChangePasswordActivity.class);
        MorePath.fill(a, R.id.input_old, "pass123");
        MorePath.fill(a, R.id.input_new, "newpass9");
        MorePath.fill(a, R.id.input_conf, "newpass9");
        a.findViewById(R.id.recharge).performClick();
        // follow waits up to 10000 ms for LoginActivity to start and returns it so the test can
        // log in on it.
        Activity login = TestSupport.follow(LoginActivity.class, 10000);
        // Both the home and the change-password screens finishing shows the logout took the user
        // off the whole back stack.
        assertTrue(home.isFinishing() && a.isFinishing());

        StubServer.User vendor = TestSupport.loginAs("Vendor");
        MorePath.logIn(login, vendor.id, "pass123");
        assertTrue(MorePath.dialogShows("Invalid User ID or Password"));
        MorePath.logIn(login, vendor.id, "newpass9");
        // Reaching CustomActivity within 10000 ms is the proof that the new password logged in.
        TestSupport.follow(CustomActivity.class, 10000);
    }

    /** The change of password: a wrong old password shows the server's message and changes nothing. */
    @Test
    public void wrongOldPasswordShowsServerMessage() {
        Activity a = MorePath.open("Vendor", AppConstants.TITLE_CHANGE_PASSWORD, ChangePasswordActivity.class);
        MorePath.fill(a, R.id.input_old, "wrong1");
        MorePath.fill(a, R.id.input_new, "newpass9");
        MorePath.fill(a, R.id.input_conf, "newpass9");
        a.findViewById(R.id.recharge).performClick();
        assertTrue(MorePath.dialogShows("Old password is incorrect"));
        // The screen stays open on failure, unlike a successful change, which ends at the login
        // screen.
        assertFalse(a.isFinishing());
        synchronized (server) {
            // pass123 is the vendor's password in the reset stub data, the same one changePassword
            // logs in with first.
            assertEquals("pass123", TestSupport.loginAs("Vendor").password);
        }
    }

    /** Contact us loads the settings and shows the server's support details. */
    @Test
    public void contactUsShowsSupportDetails() {
        Activity home = MorePath.home("Vendor");
        synchronized (server) {
            server.settings.put("supportcontact", "9000054321"); // changed after the home screen stored the settings
        }
        Activity a = MorePath.open(home, "More", AppConstants.TITLE_CONTACT_US, ContactUsActivity.class);
        // The number was changed after home stored the settings, so seeing it proves the contact
        // screen fetched the settings again.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.texts(a.findViewById(R.id.para)).toString().contains("9000054321"), 10000));
        String para = TestSupport.texts(a.findViewById(R.id.para)).toString();
        assertTrue(para, para.contains("10:00 AM - 7:00 PM") && para.contains("support@alvinix.example") && para.contains("12 MG Road, Pune"));
    }

    /** Feedback with its category reaches the server, which thanks the user. */
    @Test
    public void sendFeedback() {
        Activity a = MorePath.open("Vendor", AppConstants.TITLE_SHARE_FEEDBACK, FeedbackActivity.class);
        ((Spinner) a.findViewById(R.id.feedback)).setSelection(4);
        // A short idle lets the spinner's selection reach the screen before the text is filled and
        // the form submitted.
        TestSupport.idleUntil(() -> false, 100);
        MorePath.fill(a, R.id.input_text, "Please add more operators");
        a.findViewById(R.id.btn_submit).performClick();
        assertTrue(MorePath.dialogShows("Thank you for your feedback"));
        synchronized (server) {
            // Index 1 of the stored feedback row is the category and index 2 the message text.
            assertEquals("App|Please add more operators", server.feedbacks.get(0)[1] + "|" + server.feedbacks.get(0)[2]);
        }
    }

    /** About us shows the company from the stored settings and the app's version. */
    @Test
    public void aboutUs() {
        Activity a = MorePath.open("Vendor", AppConstants.TITLE_ABOUT_US, AboutUsActivity.class);
        String para = TestSupport.texts(a.findViewById(R.id.para)).toString();
        // No wait is needed here: About us renders from the stored settings as soon as it opens.
        assertTrue(para, para.contains("Alvinix Recharge") && para.contains("Version 1.3") && para.contains("12 MG Road, Pune"));
    }

    /** The commission groups expand to their operators, with the slabs of an operator that has them. */
    @Test
    public void commissionGroupsExpand() {
        Activity a = MorePath.open("Vendor", AppConstants.TITLE_RECHARGE_COMMISSION, ExpandableSocialListViewActivity.class);
        ExpandableListView list = a.findViewById(R.id.expandable_lv_social_list_view);
        // The adapter is set only when the commission data has arrived, so its presence marks the
        // end of loading.
        assertTrue(TestSupport.idleUntil(() -> list.getExpandableListAdapter() != null, 10000));
        assertTrue(TestSupport.texts(list).toString(), TestSupport.texts(list).containsAll(List.of("Prepaid", "DTH", "Electricity")));

        clickGroup(list, "DTH");
        List<String> shown = TestSupport.texts(list);
        // Expanding DTH must show its operators and a percentage commission, rendered here as "%
        // 3".
        assertTrue(shown.toString(), shown.containsAll(List.of("Dish TV", "Tata Sky", "Videocon D2H", "% 3")));

        clickGroup(list, "Electricity");
        shown = TestSupport.texts(list);
        assertTrue(shown.toString(), shown.containsAll(List.of("MSEDCL Electricity", "% 2", "BSES Rajdhani")));
        Spinner slabs = rowOf(list, "MSEDCL Electricity").findViewById(R.id.list_slab);
        // The slab spinner is shown only on rows of operators that have slabs, such as MSEDCL.
        assertEquals(View.VISIBLE, slabs.getVisibility());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < slabs.getAdapter().getCount(); i++) {
            labels.add(String.valueOf(slabs.getAdapter().getItem(i)));
        }
        // The first entry is a "slab" heading, then one entry per range: a flat ₹ 5.0 for 1 to
        // 2000 and 0.5 percent for 2001 to 100000, with two spaces after the equals sign as the
        // screen formats them.
        assertEquals(List.of("slab", "1 to 2000 =  ₹ 5.0", "2001 to 100000 =  % 0.5"), labels);
    }

    /** The list shows the server's notifications; one is deleted from its row, then Clear All empties the list. */
    @Test
    public void notificationsListDeleteAndClear() {
        StubServer.User vendor = TestSupport.loginAs("Vendor");
        synchronized (server) {
            // Two notifications are queued before the screen opens; the list shows the later one
            // first.
            server.notify(vendor, "Rs 500.00 credited to your main wallet by dealer1");
            server.notify(vendor, "Your payment request of Rs 1000.00 was accepted by dealer1");
        }
        Activity a = MorePath.open("Vendor", AppConstants.TITLE_NOTIFICATIONS, NotificationsActivity.class);
        ViewGroup rows = a.findViewById(R.id.activity_listview);
        assertTrue(TestSupport.idleUntil(() -> rows.getChildCount() == 2, 10000));
        assertEquals("Your payment request of Rs 1000.00 was accepted by dealer1", TestSupport.texts(rows).get(0));

        rows.getChildAt(0).findViewById(R.id.notification_delete).performClick();
        // Deleting asks for confirmation, and the row disappears only after MorePath.confirm
        // accepts it.
        MorePath.confirm();
        assertTrue(TestSupport.idleUntil(() -> rows.getChildCount() == 1, 10000));
        assertEquals("Rs 500.00 credited to your main wallet by dealer1", TestSupport.texts(rows).get(0));

        // Clear All needs no confirmation here, and the server's list must end up empty as well as
        // the screen's.
        a.findViewById(R.id.btn_clear).performClick();
        assertTrue(TestSupport.idleUntil(() -> rows.getChildCount() == 0, 10000));
        synchronized (server) {
            assertTrue(server.notifications.isEmpty());
        }
    }

    /** A push message shows a system notification whose tap opens the notifications screen; a new token is the login's regid. */
    @Test
    public void pushMessageAndTokenRefresh() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Map<String, String> data = new HashMap<>();
        data.put("title", "Balance credited");
        data.put("body", "Rs 500.00 credited to your main wallet");
        data.put("icon", "");
        // setupService creates the service, and onMessageReceived is then called directly with a
        // data-only message, as a push delivery would.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("fcm-sender", null, data));

        // The shadow notification manager returns every posted notification, so exactly one entry
        // proves a single post.
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Balance credited", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Rs 500.00 credited to your main wallet", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Firing the content intent simulates a tap; NotificationsActivity must start within 2000
        // ms.
        shown.get(0).contentIntent.send();
        TestSupport.follow(NotificationsActivity.class, 2000);

        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        // Logging in after the refresh must send the new token, which the server stores as the
        // user's regid.
        MorePath.home("Vendor");
        synchronized (server) {
            assertEquals(token, TestSupport.loginAs("Vendor").regid);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Taps the attachment icon at the right end of the document number's field. */
    private static void tapAttachment(Activity a, int field) {
        View v = a.findViewById(field);
        // Both events share the same down time t; the up event comes 50 ms later with no meta
        // state, so the field sees a complete tap at one point.
        long t = SystemClock.uptimeMillis();
        // The touch lands one pixel inside the field's right end and halfway down, where the
        // attachment icon sits.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getRight() - 1, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getRight() - 1, v.getHeight() / 2f, 0));
    }

    /** Taps the field's attachment icon; the picker (the host's part) returns a photo of the document. */
    private static void pickImage(Activity a, int field, int requestCode) {
        tapAttachment(a, field);
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 1400 by 1000 bitmap compressed as JPEG at quality 90 gives the screen decodable
        // image bytes rather than an empty stream.
        Bitmap.createBitmap(1400, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The request code is part of the URI, so each document's photo has its own content
        // address.
        Uri photo = Uri.parse("content://media/external/images/media/" + requestCode);
        shadowOf(a.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
        // Delivering RESULT_OK with the photo URI against the recorded intent calls the screen's
        // onActivityResult as the gallery would.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** Scrolls the group to the top of the list, as a finger would, and taps it. */
    private static void clickGroup(ExpandableListView list, String title) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Each group's view is built from the adapter just to read its title, so groups that
            // are off screen are found too.
            if (TestSupport.texts(adapter.getGroupView(g, false, null, list)).contains(title)) {
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
                // The packed group position becomes a flat list index, and selecting it scrolls
                // that group to the top.
                list.setSelection(flat);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frame lays the rows out
                // The child index is the flat position minus the first visible position; the group
                // number is passed as the item id.
                list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, g);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return;
            }
        }
        // Reaching here means no group carried the title, so the test fails with that title named.
        throw new AssertionError("no group " + title);
    }

    /**
     * Only the rows currently laid out as children are searched, so the wanted row must already be
     * on screen; otherwise the error lists every text the list shows.
     */
    private static View rowOf(ExpandableListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + TestSupport.texts(list));
    }
}
