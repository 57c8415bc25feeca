/*
 * Robolectric tests that drive the help, profile, system settings and settings-page screens
 * against a stub server, which is started before each test and stopped after it. Each test builds
 * an activity, taps its views, and checks the toasts, the started intents and what the server
 * recorded through StubServer's accessors. Most tests first call loginDemo so the screens act for
 * the account whose phone number is DEMO. The private steps stand in for the picture selector, the
 * system content picker and RecyclerView layout, which don't run under Robolectric.
 */
package com.gc.savecert.jobs;

import static com.gc.savecert.AppTestSupport.login;
import static com.gc.savecert.AppTestSupport.loginDemo;
import static com.gc.savecert.AppTestSupport.next;
import static com.gc.savecert.AppTestSupport.startServer;
import static com.gc.savecert.AppTestSupport.started;
import static com.gc.savecert.AppTestSupport.text;
import static com.gc.savecert.AppTestSupport.waitToast;
import static com.gc.savecert.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.R;
import com.gc.savecert.stubserver.StubServer;
import com.gc.savecert.ui.ForgetPsdActivity;
import com.gc.savecert.ui.HelpActivity;
import com.gc.savecert.ui.MineSettingActivity;
import com.gc.savecert.ui.PerDataActivity;
import com.gc.savecert.ui.PersonalSettingActivity;
import com.gc.savecert.ui.ServiceAgreementActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Help and feedback, the avatar, system settings and the pages of MineSettingActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Phone number the profile page and the recorded feedback are expected to carry after
     * loginDemo.
     */
    private static final String DEMO = "13800000000";

    @Before
    public void server() {
        // Each test gets its own server start, so what the server recorded earlier doesn't have to
        // be filtered out.
        startServer();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void feedbackGoesUpWithItsImages() throws Exception {
        // The feedback screen is used while logged in, because the recorded feedback must carry
        // DEMO as its phone number.
        loginDemo();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.help_commit).performClick();
        // Submitting with an empty description is refused with a toast before anything is sent.
        assertEquals("请描述您遇到的问题", ShadowToast.getTextOfLatestToast());
        EditText text = help.findViewById(R.id.help_text);
        // Builds 250 copies of one character by replacing the NULs of a fresh char array; the
        // length of 200 read back shows the field caps its input at 200 characters.
        text.setText(new String(new char[250]).replace('\0', '慢'));
        assertEquals(200, text.length());
        text.setText("上传存证文件时一直显示上传中");

        RecyclerView grid = help.findViewById(R.id.help_recyclerView);
        // Each addPicture taps the last cell, which is the add cell while fewer than three
        // pictures are shown.
        for (int i = 1; i <= 3; i++) addPicture(help, grid, "shot" + i + ".png");
        assertEquals(3, grid.getAdapter().getItemCount()); // three pictures, no add cell
        // Deleting the first picture leaves two, so the add cell comes back and the item count
        // stays three.
        cell(grid, 0).findViewById(R.id.ll_del).performClick();
        assertEquals(3, grid.getAdapter().getItemCount()); // two pictures and the add cell
        addPicture(help, grid, "shot4.png");

        help.findViewById(R.id.help_commit).performClick();
        waitUntil("submitted", help::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> feedback = StubServer.feedback();
        assertEquals(1, feedback.size());
        assertEquals("上传存证文件时一直显示上传中", feedback.get(0).get("question"));
        assertEquals(DEMO, feedback.get(0).get("phoneNumber"));
        assertEquals("2", feedback.get(0).get("bizType"));
        // The annexIds field is a comma-joined list: two pictures left after the delete plus shot4
        // give three ids.
        assertEquals(3, feedback.get(0).get("annexIds").split(",").length);
    }

    @Test
    public void avatarIsUploadedAndSaved() throws Exception {
        loginDemo();
        PerDataActivity data = Robolectric.buildActivity(PerDataActivity.class).setup().get();
        assertEquals(DEMO, ((TextView) data.findViewById(R.id.per_phone)).getText().toString());
        File picture = new File(data.getExternalFilesDir(null), "me.png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3});

        pickImage(data, Uri.fromFile(picture));
        // The server has to save the avatar first, and then the app must copy the same value into
        // AppConfig.headerIcon.
        waitUntil("avatar saved", () -> !StubServer.headIcon(DEMO).isEmpty());
        waitUntil("avatar shown", () -> StubServer.headIcon(DEMO).equals(AppConfig.headerIcon));
        assertTrue(AppConfig.headerIcon.endsWith("/me.png"));

        // Nothing was written behind this content URI, so the image can't be read and the page
        // shows a failure toast.
        pickImage(data, Uri.parse("content://media/external/images/media/404"));
        assertEquals("图片获取失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemSettingsShowVersionAndClearTheCache() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "thumbs/a.jpg");
        cached.getParentFile().mkdirs();
        // 2048 bytes is 2048 / 1024 = 2.00 KB, which the screen shows as "2.00K".
        Files.write(cached.toPath(), new byte[2048]);
        PersonalSettingActivity settings = Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
        assertEquals("1.9.6", text(settings, R.id.personal_Version_number_text));
        assertEquals("2.00K", text(settings, R.id.personal_clear_cache_text));

        settings.findViewById(R.id.personal_clear_cache).performClick();
        // The file is deleted at once on the click, but the figure only reaches zero after the
        // main looper is idled.
        assertFalse(cached.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100)); // the figure counts down
        assertEquals("0.00K", text(settings, R.id.personal_clear_cache_text));
        // With nothing left to clear, a second tap only shows a toast.
        settings.findViewById(R.id.personal_clear_cache).performClick();
        assertEquals("无可清理缓存", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.personal_Privacy_Policy).performClick();
        // The privacy and reset-password rows open the same MineSettingActivity and differ only in
        // the keyword extra: 1 and 3.
        assertEquals(1, started(settings, MineSettingActivity.class).getIntExtra("keyword", 0));
        settings.findViewById(R.id.personal_reset_Password).performClick();
        assertEquals(3, started(settings, MineSettingActivity.class).getIntExtra("keyword", 0));
        settings.findViewById(R.id.personal_Service_agreement).performClick();
        next(settings, ServiceAgreementActivity.class);
    }

    @Test
    public void privacyPolicyPageLoadsThePolicy() {
        MineSettingActivity page = Robolectric.buildActivity(MineSettingActivity.class,
                new Intent().putExtra("keyword", 1)).setup().get();
        WebView web = page.findViewById(R.id.privacy_web);
        assertEquals(View.VISIBLE, web.getVisibility());
        // With keyword 1, the page loads the policy page from the configured server address and
        // hides the reset-password form.
        assertEquals(AppConfig.serverAddress + "/yclyszc.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.mine_reset_pwd).getVisibility());
    }

    @Test
    public void resetPasswordPageChangesThePasswordOnTheServer() {
        loginDemo();
        MineSettingActivity page = Robolectric.buildActivity(MineSettingActivity.class,
                new Intent().putExtra("keyword", 3)).setup().get();
        // The check runs over every value stored under the "donghaifq" preferences file.
        assertFalse("the login keeps no plain password",
                page.getSharedPreferences("donghaifq", 0).getAll().containsValue("Test1234"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.mine_reset_pwd).getVisibility());
        // The forget-password link starts ForgetPsdActivity but leaves this page open, so the form
        // below can still be used.
        page.findViewById(R.id.mine_forget_pwd).performClick();
        started(page, ForgetPsdActivity.class);
        View sure = page.findViewById(R.id.mine_reset_pwd_sure);
        sure.performClick();
        // The checks run in a fixed order: first an empty old password, then new and confirm not
        // matching, and only then the server's check of the old password.
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.mine_old_pwd)).setText("Test12345");
        ((EditText) page.findViewById(R.id.mine_new_pwd)).setText("Test5678");
        ((EditText) page.findViewById(R.id.mine_sure_pwd)).setText("Test5679");
        sure.performClick();
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.mine_sure_pwd)).setText("Test5678");
        sure.performClick();
        // "Test12345" differs from the login password, so the server rejects it even though the
        // new passwords now match.
        assertEquals("旧密码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.mine_old_pwd)).setText("Test1234"); // the password the login used
        sure.performClick();
        waitToast("修改成功");

        // After the change, the old password is refused at login and only the new one works.
        AccountJobsTest.loginWith(AccountJobsTest.openLogin(), DEMO, "Test1234");
        waitToast("账号或密码错误");
        login(DEMO, "Test5678");
    }

    // ---- steps ----

    /** Taps the add cell and picks a picture in the selector (the test hands in the selector's pick). */
    private static void addPicture(HelpActivity help, RecyclerView grid, String name) throws Exception {
        File picture = new File(help.getCacheDir(), name);
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, (byte) name.hashCode()});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700)); // the selector takes one open in 0.6 s
        // The last adapter position is the add cell, and tapping it opens the selector, which
        // registers the result listener used below.
        cell(grid, grid.getAdapter().getItemCount() - 1).findViewById(R.id.img_details).performClick();
        LocalMedia media = new LocalMedia();
        media.setRealPath(picture.getAbsolutePath());
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(media);
        // Calling the selector's result listener by hand delivers the picture, just as a pick in
        // the selector would.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);
    }

    private static void pickImage(PerDataActivity data, Uri uri) {
        data.findViewById(R.id.mineHeader).performClick();
        // The header tap must start a GET_CONTENT request for a result; the request's own intent
        // is then answered with RESULT_OK and the given URI.
        Intent pick = shadowOf(data).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(data).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static View cell(RecyclerView rv, int position) {
        // Without an exact measure and layout, the RecyclerView binds no view holders and
        // findViewHolderForAdapterPosition returns null; the size only has to fit the cells.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
}
