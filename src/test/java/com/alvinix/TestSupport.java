package com.alvinix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.alvinix.stub.StubServer;
import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.VolleyHelper;

/** Test helpers: one stand-in server (started lazily, never stopped), reset between tests. */
public final class TestSupport {

    private static StubServer server;

    private TestSupport() {
    }

    /** The shared server; starting it points AppConstants (alvinix.site / alvinix.offers) at it. */
    public static synchronized StubServer server() {
        if (server == null) {
            // Port 0 lets the system pick a free port.
            server = StubServer.start(0);
        }
        return server;
    }

    /** The shared server with its seed data restored; call from @Before. */
    public static StubServer reset() {
        StubServer s = server();
        s.reset();
        forgetSingletons();
        return s;
    }

    /**
     * Cancels the app's requests still in flight and stops its queue; call from @After. A late answer of a
     * finished test would otherwise be delivered when the next test's start idles the main looper, before
     * that test's application exists.
     */
    public static void stopRequests() {
        RequestQueue queue = VolleyHelper.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        // A filter that matches every request cancels them all.
        queue.cancelAll(request -> true);
        queue.stop();
    }

    /** The seeded user of a role ("Vendor", "Dealer", "MDealer", "SDealer", "API Member"), or "OTP" for the OTP-login user: use its id and password. */
    public static StubServer.User loginAs(String role) {
        StubServer s = server();
        synchronized (s) {
            for (StubServer.User u : s.users.values()) {
                // ?: binds looser than &&, so any other role must match and must not be an
                // OTP-login user. "OTP" matches the first OTP-login user of any role.
                if (role.equals("OTP") ? u.otpLogin : u.role.equals(role) && !u.otpLogin) {
                    return u;
                }
            }
        }
        throw new IllegalArgumentException("No seeded user for " + role);
    }

    /** Idles the main looper (where Volley delivers) until the condition holds or the time is up; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        // Wall-clock time is used because the sleeps let Volley's network threads answer. The
        // condition is checked at least once, even with a zero timeout.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // The interrupt flag is restored and the condition's current value is returned.
                return condition.getAsBoolean();
            }
        }
    }

    /** The next activity the app started, or null if none within the time. */
    public static Intent nextStarted(long timeoutMs) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // reported once; the array carries it out of the lambda.
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }

    /** Creates, starts and resumes the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            // The intent must name an explicit component; getComponent() is null for an implicit
            // one.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the app to start the given activity (skipping none) and launches it. */
    public static <T extends Activity> T follow(Class<T> expected, long timeoutMs) {
        Intent intent = nextStarted(timeoutMs);
        // The next started activity must be the expected one. An unexpected intent has already
        // been consumed when the test fails.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + (intent == null ? "nothing" : intent.getComponent().getClassName()));
        }
        return expected.cast(launch(intent));
    }

    /** The texts (and hints of empty fields) of the shown views under a root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty EditText reports its hint. Invisible or gone views are skipped with their
            // children, and blank texts are dropped.
            CharSequence s = t.getText().length() == 0 && t instanceof EditText ? t.getHint() : t.getText();
            if (s != null && s.toString().trim().length() > 0) {
                out.add(s.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The texts of the activity's screen. */
    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The texts of the latest dialog while it is showing, else an empty list. */
    public static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest but yields no texts.
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : new ArrayList<>();
    }

    /**
     * Robolectric keeps the app's static fields from one test to the next while each test gets a new Application:
     * forgets the app's singletons (static fields of their own type, and the SessionStores they keep), so that the
     * next getInstance(context) binds to this test's Application and its preferences. Call from @Before.
     */
    public static void forgetSingletons() {
        try {
            ClassLoader loader = TestSupport.class.getClassLoader();
            // This lists the class files next to SessionStore, which only works when they are
            // loaded from a directory. new File(URI) throws for a jar: URL.
            java.io.File dir = new java.io.File(loader.getResource("unnamed/SessionStore.class").toURI()).getParentFile();
            for (String name : dir.list()) {
                if (!name.endsWith(".class")) {
                    continue;
                }
                // Passing initialize=false keeps static initialisers from running; stripping 6
                // characters removes ".class".
                Class<?> c = Class.forName("unnamed." + name.substring(0, name.length() - 6), false, loader);
                for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Final fields are skipped because Field.set throws on a static final.
                    if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m)
                            && (f.getType() == c || f.getType().getName().equals("unnamed.SessionStore"))) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
