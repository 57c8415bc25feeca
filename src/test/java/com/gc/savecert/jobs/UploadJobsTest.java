/*
 * Runs the upload, real-name and attachment flows end to end under Robolectric. It reuses
 * CaptureJobsTest's setup, teardown and capture steps, so the app, stub server and recorded files
 * start out the same way. Uploads begin from a recording made by recordedSound, pass a space
 * check, send parts to the stub server and end with a submitted order whose status, MD5 and size
 * are compared. The real-name tests feed in ID-card photos and a face shot: the camera shadow
 * below supplies the face JPEG, while the stub server decides the OCR result and the face match.
 * The attachment test seeds a certified order on the server, then follows both the copy-link and
 * the download choice.
 */
package com.gc.savecert.jobs;

import static com.gc.savecert.AppTestSupport.login;
import static com.gc.savecert.AppTestSupport.findText;
import static com.gc.savecert.AppTestSupport.loginDemo;
import static com.gc.savecert.AppTestSupport.next;
import static com.gc.savecert.AppTestSupport.text;
import static com.gc.savecert.AppTestSupport.waitToast;
import static com.gc.savecert.AppTestSupport.waitUntil;
import static com.gc.savecert.jobs.CaptureJobsTest.md5;
import static com.gc.savecert.jobs.HomeJobsTest.dialogWith;
import static com.gc.savecert.jobs.CaptureJobsTest.recordedSound;
import static com.gc.savecert.jobs.CaptureJobsTest.takePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gc.savecert.AppApplication;
import com.gc.savecert.R;
import com.gc.savecert.bean.OderBean;
import com.gc.savecert.database.SQLiteDatabaseHelper;
import com.gc.savecert.stubserver.StubServer;
import com.gc.savecert.ui.AttachmentPreviewActivity;
import com.gc.savecert.ui.ConfirmNameActivity;
import com.gc.savecert.ui.HomeActivity;
import com.gc.savecert.ui.OrderActivity;
import com.gc.savecert.ui.PreviewFaceActivity;
import com.gc.savecert.ui.RealNameAuthActivity;
import com.gc.savecert.ui.UploadActivity;
import com.gc.savecert.utils.DateUtil;
import com.gc.savecert.utils.SPMgr;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** Upload and submit, real-name verification, and the attachments behind a QR code. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UploadJobsTest.FrontCamera.class)
public class UploadJobsTest {
    /**
     * The phone number the demo login uses, under which the stub server keeps the space and orders
     * checked here.
     */
    private static final String DEMO = "13800000000";

    /** The phone's front camera: a shot gives the JPEG it took. */
    @Implements(Camera.class)
    public static class FrontCamera extends ShadowCamera {
        /**
         * The real Camera the shadow wraps, handed back to the callback as the device that took
         * the shot.
         */
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                jpeg.onPictureTaken(Files.readAllBytes(CaptureJobsTest.jpeg("face.jpg").toPath()), camera);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    @Before
    public void setUp() {
        // Delegates to CaptureJobsTest so both suites start from the same prepared state.
        new CaptureJobsTest().setUp();
    }

    @After
    public void stopServer() {
        // Uses CaptureJobsTest's teardown, the counterpart of the shared setup above.
        new CaptureJobsTest().stopServer();
    }

    // ---- upload and submit ----

    @Test
    public void uploadSendsTheFileInPartsThenSubmitsTheOrder() throws Exception {
        HomeActivity home = loginDemo();
        // Records 64 * 1024 bytes of sound, which becomes the file this upload sends.
        UploadActivity upload = recordedSound(home, 64 * 1024);
        String order = upload.getIntent().getStringExtra("unitGuid");
        View confirm = upload.findViewById(R.id.first_step);
        // The confirm step only becomes visible once the space check has passed, so tapping upload
        // earlier would hit a hidden view.
        waitUntil("space checked", () -> confirm.getVisibility() == View.VISIBLE);
        upload.findViewById(R.id.update_now).performClick();
        assertEquals(View.VISIBLE, upload.findViewById(R.id.second_step).getVisibility());
        waitUntil("uploaded", () -> upload.findViewById(R.id.upload_success).getVisibility() == View.VISIBLE);
        // A full bar with the merging text means every part reached the server before the success
        // view appeared.
        assertEquals(100, ((ProgressBar) upload.findViewById(R.id.upload_progress_bar)).getProgress());
        assertEquals("合并中", text(upload, R.id.upload_progress_text));
        // After the upload the order's status on the server is 6, the same value the resumed
        // upload waits for later.
        assertEquals(Integer.valueOf(6), StubServer.orderStatus(order));

        // Two seconds of main-looper time let the activity move on to OrderActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        OrderActivity page = next(upload, OrderActivity.class);
        OderBean bean = (OderBean) page.getIntent().getSerializableExtra("order");
        assertEquals(order, bean.getUnitGuid());
        assertEquals(md5(new File(upload.getIntent().getStringExtra("path"))), bean.getMd5());
        // 64 * 1024 bytes is reported as 64, so the bean's size is counted in units of 1024 bytes.
        assertEquals(64, bean.getFileSize());
    }

    @Test
    public void uploadStopsWhenTheEnterpriseSpaceExpiredOrIsTooSmall() throws Exception {
        HomeActivity home = loginDemo();
        // 10L << 20 gives 10 MiB of space, but its end time is one second in the past, so the
        // space counts as expired.
        StubServer.setSpace(DEMO, 10L << 20, System.currentTimeMillis() - 1000);
        // 2 << 20 is 2 MiB, well inside the 10 MiB, so the expiry alone is what stops this upload.
        UploadActivity expired = recordedSound(home, 2 << 20);
        Dialog notice = dialogWith(R.id.sure);
        assertEquals(home.getString(R.string.space_overdue), dialogText(notice, R.id.title));
        assertEquals(home.getString(R.string.space_overdue_remind), dialogText(notice, R.id.content));
        // The confirm step stays hidden while the notice shows, and confirming the notice finishes
        // the activity.
        assertEquals(View.GONE, expired.findViewById(R.id.first_step).getVisibility());
        notice.findViewById(R.id.sure).performClick();
        assertTrue(expired.isFinishing());

        // The space is now valid for another day (86,400,000 ms) but holds only 1024 bytes, so the
        // same file no longer fits.
        StubServer.setSpace(DEMO, 1024, System.currentTimeMillis() + 86_400_000L);
        // Reuses the first intent so the same file and order go through the space check again.
        UploadActivity tooSmall = Robolectric.buildActivity(UploadActivity.class, expired.getIntent()).setup().get();
        Dialog full = dialogWith(R.id.sure);
        assertEquals("本次存证文件大小：3M", dialogText(full, R.id.filesize));
        full.findViewById(R.id.sure).performClick();
        assertTrue(tooSmall.isFinishing());
        // The order's status stays 0 on the server, so nothing was submitted for it.
        assertEquals(Integer.valueOf(0), StubServer.orderStatus(tooSmall.getIntent().getStringExtra("unitGuid")));
    }

    @Test
    public void uploadPausedByTheSliderIsResumedFromTheOrderList() throws Exception {
        HomeActivity home = loginDemo();
        // 11 << 20 is 11 MiB.
        UploadActivity upload = recordedSound(home, 11 << 20); // three parts
        String order = upload.getIntent().getStringExtra("unitGuid");
        waitUntil("space checked", () -> upload.findViewById(R.id.first_step).getVisibility() == View.VISIBLE);
        // Holding parts keeps the first one in flight, so the pause lands in the middle of the
        // upload.
        StubServer.holdUploadParts(true); // a slow network: the first part is on its way
        upload.findViewById(R.id.update_now).performClick();
        ProgressBar progress = upload.findViewById(R.id.upload_progress_bar);
        waitUntil("first part sent", () -> progress.getProgress() > 0);
        SeekBar slider = upload.findViewById(R.id.seek_upload_bar);
        // Dragging the slider to its end pauses the upload: a toast shows, the activity finishes
        // and HomeActivity opens.
        slider.setProgress(slider.getMax());
        assertEquals("文件上传已暂停", ShadowToast.getTextOfLatestToast());
        assertTrue(upload.isFinishing());
        HomeActivity back = next(upload, HomeActivity.class);
        // Releasing the held part lets the request in flight finish, after which the paused state
        // is written to the local database.
        StubServer.holdUploadParts(false);
        SQLiteDatabaseHelper rows = new SQLiteDatabaseHelper(home);
        // The order's row must show part 2 as the next one to send, while the server status stays
        // 0.
        waitUntil("pause saved", () -> rows.query(order) != null && rows.query(order).partNumber == 2);
        assertEquals(Integer.valueOf(0), StubServer.orderStatus(order));

        ((BottomNavigationView) back.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.item_order);
        RecyclerView list = back.findViewById(R.id.orderRecycler);
        waitUntil("orders", () -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        row.findViewById(R.id.upload_order_file).performClick();
        // The resumed upload runs inside a dialog, recognised by its bar-text view.
        waitUntil("resume dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.upload_dialog_bartext) != null);
        Dialog resume = ShadowDialog.getLatestDialog();
        waitUntil("resumed", () -> resume.findViewById(R.id.upload_success).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the success view and two more seconds, the order reaches status 6 on the server,
        // as in the straight upload, and the dialog has closed.
        waitUntil("submitted", () -> Integer.valueOf(6).equals(StubServer.orderStatus(order)));
        assertFalse(resume.isShowing());
        // The database row ends up with the recording's MD5, so the resumed upload sent the same
        // file.
        assertEquals(md5(new File(upload.getIntent().getStringExtra("path"))), rows.query(order).md5);
    }

    // ---- real-name verification ----

    @Test
    public void idCardPhotosAreReadIntoTheNameAndNumberToConfirm() throws Exception {
        StubServer.addUser("13900000001", "Abc12345");
        HomeActivity home = login("13900000001", "Abc12345");
        // The stub's OCR returns this identity for the card photos taken below.
        StubServer.setOcrIdentity("张三", "110101199203041234", "男", "汉", "1992-03-04", "北京市东城区");
        RealNameAuthActivity auth = Robolectric.buildActivity(RealNameAuthActivity.class,
                new Intent(home, RealNameAuthActivity.class).putExtra("intentFlag", "onlyFinish")).setup().get();
        // Tapping next before any photo asks for the front side. After the front, it asks for the
        // back, so the sides are required in that order.
        auth.findViewById(R.id.nextTip).performClick();
        assertEquals("请拍摄身份证正面", ShadowToast.getTextOfLatestToast());
        auth.findViewById(R.id.userIdCard_front).performClick();
        takePicture(auth, CaptureJobsTest.jpeg("front.jpg"));
        auth.findViewById(R.id.nextTip).performClick();
        assertEquals("请拍摄身份证反面", ShadowToast.getTextOfLatestToast());
        auth.findViewById(R.id.userIdCard_back).performClick();
        takePicture(auth, CaptureJobsTest.jpeg("back.jpg"));
        auth.findViewById(R.id.nextTip).performClick();

        // The name and number shown come from the stub's OCR answer, since nothing is typed in.
        ConfirmNameActivity confirm = next(auth, ConfirmNameActivity.class);
        assertEquals("张三", text(confirm, R.id.userName));
        assertEquals("110101199203041234", text(confirm, R.id.userIdCard));
        // The confirm page receives the photo paths as a list with the back first and the front
        // second, the reverse of the order they were taken.
        ArrayList<String> sides = confirm.getIntent().getStringArrayListExtra("list");
        assertEquals(2, sides.size());
        assertTrue(sides.get(0), sides.get(0).endsWith("/back.jpg"));
        assertTrue(sides.get(1), sides.get(1).endsWith("/front.jpg"));
    }

    @Test
    public void faceMatchingTheCardMakesTheUserRealNamedAfterARetake() throws Exception {
        StubServer.addUser("13900000002", "Abc12345");
        HomeActivity home = login("13900000002", "Abc12345");
        // The newly added user starts without real-name status.
        assertEquals(0, SPMgr.getInstance(home).getIntElement("isRealname"));
        StubServer.setOcrIdentity("李四", "11010119850607123X", "女", "汉", "1985-06-07", "北京市西城区");
        RealNameAuthActivity auth = Robolectric.buildActivity(RealNameAuthActivity.class,
                new Intent(home, RealNameAuthActivity.class)).setup().get();
        auth.findViewById(R.id.userIdCard_front).performClick();
        takePicture(auth, CaptureJobsTest.jpeg("front.jpg"));
        auth.findViewById(R.id.userIdCard_back).performClick();
        takePicture(auth, CaptureJobsTest.jpeg("back.jpg"));
        auth.findViewById(R.id.nextTip).performClick();
        ConfirmNameActivity confirm = next(auth, ConfirmNameActivity.class);
        // Confirming the name starts PreviewFaceActivity, which the test then builds from that
        // started intent.
        confirm.findViewById(R.id.loginBt).performClick();

        // Registering a front-facing camera with id 1 gives the activity a front camera to open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // The controller stops at resume so the surface callbacks can be fired before the window
        // becomes visible.
        ActivityController<PreviewFaceActivity> controller = Robolectric.buildActivity(PreviewFaceActivity.class,
                shadowOf(confirm).getNextStartedActivity()).create().start().postCreate(null).resume();
        PreviewFaceActivity face = controller.get();
        // The preview SurfaceView is the first child of the root layout.
        SurfaceView surface = (SurfaceView) ((RelativeLayout) face.findViewById(R.id.cl_root)).getChildAt(0);
        // The test itself tells each callback registered on the fake holder that the surface
        // exists, as a real window would.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder()); // the window's surface
        }
        controller.visible();

        // Sets the stub to fail the first face comparison.
        StubServer.setFaceMatch(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The activity keeps its Camera in a field named camera, which reflection reaches in order
        // to drive the focus callback.
        Camera camera = ReflectionHelpers.getField(face, "camera");
        // Reports a successful focus on that camera; with matching turned off, the flow ends in
        // the retry toast below.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        waitToast("验证失败，5秒后重新拍照");

        StubServer.setFaceMatch(true);
        // The toast promises a retake after five seconds, so five seconds of looper time bring the
        // second shot, which now matches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        HomeActivity realNamed = next(face, HomeActivity.class);
        // Success shows up in three places: the stored flag, the user name in AppApplication and
        // the role entry of the saved user.
        assertEquals(1, SPMgr.getInstance(realNamed).getIntElement("isRealname"));
        assertEquals("李四", AppApplication.instance.getUserInfo().getName());
        assertEquals(1, SPMgr.getInstance(realNamed).getUser().getRole().get(0).getIsRealname());
    }

    // ---- attachments behind a QR code ----

    @Test
    public void attachmentsAreListedThenTheirLinkCopiedOrDownloaded() throws Exception {
        // A Random seeded with 7 makes the 50,000 evidence bytes the same on every run.
        byte[] evidence = new byte[50_000];
        new java.util.Random(7).nextBytes(evidence);
        // The stub adds a completed order for the demo number and certifies it; the returned
        // certificate id is what the preview page is opened with.
        String certificate = StubServer.certify(StubServer.addCompletedOrder(DEMO, "现场照片.jpg", evidence));
        HomeActivity home = loginDemo();
        AttachmentPreviewActivity preview = Robolectric.buildActivity(AttachmentPreviewActivity.class,
                new Intent(home, AttachmentPreviewActivity.class).putExtra("unitGuid", certificate).putExtra("type", 3)).setup().get();
        // The page must be registered on the default EventBus once it has been set up.
        assertTrue(EventBus.getDefault().isRegistered(preview));
        RecyclerView list = preview.findViewById(R.id.orderRecycler);
        // Waits until the adapter exists and holds exactly one attachment.
        waitUntil("attachments", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        preview.findViewById(R.id.rnl_download).performClick();
        // The copy choice puts the link on the clipboard.
        findText(choice(), "复制链接").performClick();
        String link = ((ClipboardManager) preview.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The link points at the local stub server and ends in .zip.
        assertTrue(link, link.startsWith("http://127.0.0.1:") && link.endsWith(".zip"));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        preview.findViewById(R.id.rnl_download).performClick();
        findText(choice(), "下载").performClick();
        waitUntil("download", () -> ShadowDialog.getLatestDialog().findViewById(R.id.download_success) != null);
        Dialog download = ShadowDialog.getLatestDialog();
        waitUntil("downloaded", () -> download.findViewById(R.id.download_success).getVisibility() == View.VISIBLE);
        // Downloads go into a folder under external files named after the day from
        // DateUtil.getTimeNowDD, so the test reads that day's folder.
        File dir = new File(preview.getExternalFilesDir(null), "易存链/" + DateUtil.getTimeNowDD());
        File[] saved = dir.listFiles();
        // Exactly one non-empty zip is expected in that folder.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".zip"));
        assertFalse(saved[0].length() == 0);
        // The acknowledge button closes the download dialog.
        download.findViewById(R.id.download_known).performClick();
        assertFalse(download.isShowing());
    }

    /** The download-or-copy choice the attachment link offers. */
    private static View choice() {
        // Waits until the newest dialog is showing and contains the copy-link text, since it may
        // not be there right after the tap. The decor view is returned so findText can search the
        // whole dialog.
        waitUntil("choice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制链接") != null);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Reads the text of a TextView in a dialog; a missing id or a view of another type there fails
     * with an exception.
     */
    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
