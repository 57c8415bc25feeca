/*
 * Helpers shared by the app's Robolectric tests. startServer gives each test a freshly seeded
 * StubServer on one port kept for the JVM, and points the app's settings at it. waitUntil drives
 * the paused main looper until a condition holds, and the screen helpers build on it: started and
 * next wait for an activity request, waitToast waits for a toast, and login performs a full
 * sign-in. The TextView searches walk view trees depth first.
 */
package com.gc.savecert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.stubserver.StubServer;
import com.gc.savecert.ui.HomeActivity;
import com.gc.savecert.ui.LoginActivity;
import com.gc.savecert.utils.SPMgr;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Shared steps of the app's tests: the in-process server, waiting on the main looper, screens. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /**
     * Chosen once per JVM and then reused, so the server address the app saved stays valid across
     * tests in one run.
     */
    private static int port;

    /**
     * Starts the server replacement, freshly seeded, on a free port of this machine, and points the
     * app's server setting at it, so that test runs side by side don't share a server.
     */
    public static void startServer() {
        try {
            if (port == 0) {
                // Port 0 asks the OS for a free port; the socket is closed right away so
                // StubServer can bind that port.
                try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
                    port = free.getLocalPort();
                }
            }
            // commit writes synchronously, so initServerSpServices below already reads the new
            // address.
            RuntimeEnvironment.getApplication().getSharedPreferences("server", Context.MODE_PRIVATE)
                    .edit().putString("server_address", "http://127.0.0.1:" + port).commit();
            AppConfig.initServerSpServices();
            // Fails the run if ConfigUtil's endpoint strings were not built from the SERVICE_PATH
            // just set, since requests would then go somewhere else.
            assertTrue("endpoints read before the server setting", ConfigUtil.Login.startsWith(AppConfig.SERVICE_PATH + "/"));
            StubServer.start(port);
        } catch (java.io.IOException e) {
            // Turns the checked IOException into a test failure.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, while OkHttp and worker threads post to it. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is 20 seconds from the first call; fail throws AssertionError, which ends
        // the loop.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // In paused looper mode, posted tasks run only when the looper is idled, so each pass
            // first runs everything background threads have posted so far and then checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                // Short sleeps give OkHttp and worker threads time to post their results without
                // busy-spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen the activity asked for next (not started here), once it has. */
    public static Intent started(Activity from, Class<?> expected) {
        // peek leaves the request in place and the get below takes it, so a later call waits for
        // the request after this one.
        waitUntil(expected.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen that `from` started next, created and resumed with the intent it was given. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // setup runs create, start and resume with the intent the app built, extras included.
        return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
    }

    public static void waitToast(String text) {
        // Only the latest toast counts, so an older toast with this text doesn't end the wait.
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first TextView under view, depth first, whose text passes test. */
    public static TextView textView(View view, Predicate<String> test) {
        // The view itself is tested before its children, and the first match in child order wins;
        // null when no TextView in the tree passes.
        if (view instanceof TextView && test.test(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first TextView under view showing exactly this text. */
    public static TextView findText(View view, String text) {
        return textView(view, text::equals);
    }

    /**
     * Logs in on the login screen, as a person would, after an earlier start gave privacy consent,
     * and returns the home screen the app opened.
     */
    public static HomeActivity login(String loginName, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Stores the consent flag that the privacy dialog's agree button sets.
        SPMgr.getInstance(login).putBooleanElement("is_launch", true);
        ((EditText) login.findViewById(R.id.userName)).setText(loginName);
        ((EditText) login.findViewById(R.id.userPsd)).setText(password);
        ((CheckBox) login.findViewById(R.id.userAgreement)).setChecked(true);
        login.findViewById(R.id.loginBt).performClick();
        // next waits for the HomeActivity request and builds it; if the login fails, the wait ends
        // in a timeout failure.
        return next(login, HomeActivity.class);
    }

    /** The seeded demo account (an institution role with two notary offices, and a plain role). */
    public static HomeActivity loginDemo() {
        return login("13800000000", "Test1234");
    }
}
