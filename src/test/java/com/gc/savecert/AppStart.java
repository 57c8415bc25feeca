/*
 * Runs the real start path once under Robolectric and records where it ends. After the test server
 * is up, the launcher activity from the manifest is created and resumed, and waitUntil drives the
 * main looper until that activity either asks for another activity or shows loading_maintain. A
 * requested activity is then built in its place, and the final window is drawn into a bitmap and
 * written as a PNG.
 */
package com.gc.savecert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would, for README's start command (not part of the test run):
 * the server replacement on this machine, then AppApplication and the launcher activity under
 * Robolectric. Prints the screen it reached and saves a PNG of it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppTestSupport.startServer();
        // The package manager derives this launch intent from the manifest, so the run follows
        // whatever activity the manifest marks as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // A final copy for the lambda below, since screen is reassigned.
        Activity launcher = screen;
        AppTestSupport.waitUntil("the first screen", () -> shadowOf(launcher).peekNextStartedActivity() != null
                || launcher.findViewById(R.id.loading_maintain).getVisibility() == View.VISIBLE);
        // getNextStartedActivity consumes the request. Null means the wait ended because
        // loading_maintain became visible, and the launcher itself is drawn.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        if (next != null) {
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        // Runs what the new activity posted during setup, so the drawn screen includes it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        // createBitmap refuses a zero width or height, so an unmeasured window still gets a 1 x 1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // mkdirs creates target/ when it doesn't exist yet; the relative path resolves against the
        // working directory.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + screen.getClass().getSimpleName() + "; screen saved to " + png.getAbsolutePath());
    }
}
