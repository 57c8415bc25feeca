package com.gc.savecert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.stubserver.StubServer;

import org.robolectric.Robolectric;

import java.net.URI;
import java.util.function.BooleanSupplier;

/** Shared steps of the app's tests: the in-process server, waiting on the main looper, screens. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the server replacement, freshly seeded, on the address the app's setting points at. */
    public static void startServer() {
        try {
            StubServer.start(URI.create(AppConfig.SERVICE_PATH).getPort());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, while OkHttp and worker threads post to it. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen that `from` started next, created and resumed with the intent it was given. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitUntil(expected.getSimpleName() + " started", () -> peek(from) != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static Intent peek(Activity from) {
        return shadowOf(from).peekNextStartedActivity();
    }
}
