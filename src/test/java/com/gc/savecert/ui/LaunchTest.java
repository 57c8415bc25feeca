/*
 * Robolectric checks that LodingActivity turns the stub server's service status into the right
 * next step. A running service leads to login. A maintenance status shows the server's own message
 * with an exit button that finishes the activity. When no answer comes, a retry prompt appears,
 * and it leads to login once the server is back.
 */
package com.gc.savecert.ui;

import static com.gc.savecert.AppTestSupport.next;
import static com.gc.savecert.AppTestSupport.startServer;
import static com.gc.savecert.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gc.savecert.R;
import com.gc.savecert.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void server() {
        startServer();
    }

    @After
    public void stopServer() {
        // Runs after every test, so a server that a test restarted itself is stopped too and each
        // test starts from the state @Before sets.
        StubServer.stop();
    }

    @Test
    public void runningServiceLeadsToLogin() {
        LodingActivity loading = Robolectric.buildActivity(LodingActivity.class).setup().get();
        next(loading, LoginActivity.class);
    }

    @Test
    public void maintenanceShowsTheServersMessageAndExit() {
        StubServer.setMaintain(300001, "系统维护至今晚十点");
        LodingActivity loading = Robolectric.buildActivity(LodingActivity.class).setup().get();
        View page = loading.findViewById(R.id.loading_maintain);
        // The page appears only after the status reply, so the test waits for it instead of
        // checking right after setup().
        waitUntil("maintenance page", () -> page.getVisibility() == View.VISIBLE);
        assertEquals("系统维护至今晚十点", ((TextView) loading.findViewById(R.id.loading_text)).getText().toString());
        // loginOut is also the retry button of the failure page; only its label tells the two
        // apart.
        Button exit = loading.findViewById(R.id.loginOut);
        assertEquals("退出", exit.getText().toString());
        exit.performClick();
        assertEquals(true, loading.isFinishing());
    }

    @Test
    public void unreachableServerOffersRetry() {
        StubServer.stop();
        LodingActivity loading = Robolectric.buildActivity(LodingActivity.class).setup().get();
        Button retry = loading.findViewById(R.id.loginOut);
        waitUntil("retry page", () -> "重试".contentEquals(retry.getText()));
        assertEquals("无法获取服务状态，请检查网络后重试",
                ((TextView) loading.findViewById(R.id.loading_text)).getText().toString());
        // Restarted before the click so that the retry gets an answer.
        startServer();
        retry.performClick();
        next(loading, LoginActivity.class);
    }
}
