/*
 * Drives the evidence-capture flows end to end under Robolectric against a stub server, checking
 * what each screen shows, which screen it starts next and what order status StubServer records.
 * Each test logs in with loginDemo, opens the environment check through env(), then stands in for
 * the hardware and outside libraries: it hands pictures to the picture selector's callback,
 * location fixes to GpsUtil's static listener, registers fake cameras and fakes the screen-capture
 * consent binder. setUp resets the statics those libraries keep, so tests do not leak state into
 * each other. The static helpers at the end are reused across tests and chained: startSound builds
 * on env, and recordedSound builds on startSound.
 */
package com.gc.savecert.jobs;

import static com.gc.savecert.AppTestSupport.loginDemo;
import static com.gc.savecert.AppTestSupport.next;
import static com.gc.savecert.AppTestSupport.findText;
import static com.gc.savecert.AppTestSupport.startServer;
import static com.gc.savecert.AppTestSupport.started;
import static com.gc.savecert.AppTestSupport.text;
import static com.gc.savecert.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.gc.savecert.AppApplication;
import com.gc.savecert.R;
import com.gc.savecert.bean.OderBean;
import com.gc.savecert.service.FloatingService;
import com.gc.savecert.stubserver.StubServer;
import com.gc.savecert.ui.EnvironmentCheckActivity;
import com.gc.savecert.ui.HomeActivity;
import com.gc.savecert.ui.MoveRecordActivity;
import com.gc.savecert.ui.OrderActivity;
import com.gc.savecert.ui.OverFloatStepActivity;
import com.gc.savecert.ui.PreViewActivity;
import com.gc.savecert.ui.ScreenCheckActivity;
import com.gc.savecert.ui.SoundRecordingActivity;
import com.gc.savecert.ui.StopScreenActivity;
import com.gc.savecert.ui.TakePhotoActivity;
import com.gc.savecert.ui.TakePhotoSingleActivity;
import com.gc.savecert.ui.UploadActivity;
import com.gc.savecert.utils.GpsUtil;
import com.gc.savecert.utils.TimeUtil;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.DoubleUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Evidence capture: the environment check, photos, sound, video and screen recording. */
@RunWith(RobolectricTestRunner.class)
public class CaptureJobsTest {
    /**
     * Runs before every test, so each one starts with a fresh stub server, granted permissions and
     * reset picture-selector statics.
     */
    @Before
    public void setUp() {
        startServer();
        // Granting on the application's shadow makes permission checks such as
        // CommonUtil.checkPermissions return true, because it needs every listed permission
        // granted. The capture screens therefore go on without waiting on a runtime permission
        // dialog.
        shadowOf(AppApplication.instance).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES);
        // The picture selector keeps its last request and last open time in statics.
        SelectorProviders.getInstance().reset();
        // Long.MIN_VALUE / 2 puts the last open far in the past, so any throttle based on the time
        // since it is passed. Halving keeps the subtraction from overflowing: now minus MIN_VALUE
        // would wrap to a negative value, while now + 2^62 still fits in a long for any real clock
        // value.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
    }

    /**
     * Runs after every test, pass or fail.
     */
    @After
    public void stopServer() {
        pause(500); // requests the last screen sent are answered within this test
        // Stopping the server after the pause keeps each test's server to itself; setUp starts the
        // next one.
        StubServer.stop();
    }

    // ---- environment check ----

    @Test
    public void environmentCheckShowsEachCheckAndStartsTheChosenCapture() {
        // The home screen after the demo login, used as the parent of every screen started below.
        HomeActivity home = loginDemo();
        // Sound capture is type "录音" with intType 4; no consent intent is needed for it.
        EnvironmentCheckActivity sound = env(home, "录音", 4, null);
        // On an unmodified Robolectric device every check reads as clean: no VPN, no proxy, no
        // root, developer options off, no mock location, and mobile network connected.
        assertEquals("未开启", text(sound, R.id.tv_vpn));
        assertEquals("未开启", text(sound, R.id.tv_proxy));
        assertEquals("未ROOT", text(sound, R.id.tv_root));
        assertEquals("未启动", text(sound, R.id.tv_developer));
        assertEquals("未发现", text(sound, R.id.tv_isVirtual_loc));
        assertEquals("移动网络已连接", text(sound, R.id.tv_network));
        assertEquals("开始录音", text(sound, R.id.tv_todo));
        // With all checks passing, the start button launches the sound screen; next() asserts that
        // it is the screen started.
        sound.findViewById(R.id.tv_todo).performClick();
        next(sound, SoundRecordingActivity.class);

        // Video capture is type "录像" with intType 2.
        EnvironmentCheckActivity video = env(home, "录像", 2, null);
        video.findViewById(R.id.tv_todo).performClick();
        // Only the started intent is checked here; this test never creates the video screen
        // itself.
        assertEquals(MoveRecordActivity.class.getName(),
                shadowOf(video).getNextStartedActivity().getComponent().getClassName());
        // The check screen finishes itself once it has handed over to the capture screen.
        assertTrue(video.isFinishing());
    }

    @Test
    public void environmentCheckRefusesToStartWhileACheckFails() {
        HomeActivity home = loginDemo();
        // Any non-zero value makes CommonUtil.isDevelopActive return true, so the developer row
        // flips to "启动".
        Settings.Global.putInt(home.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        EnvironmentCheckActivity developer = env(home, "录音", 4, null);
        assertEquals("启动", text(developer, R.id.tv_developer));
        developer.findViewById(R.id.tv_todo).performClick();
        // The failed check blocks the start: a toast is shown and no screen is started.
        assertEquals("清洁性检查不通过，请先检查相关配置！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(developer).getNextStartedActivity());

        // Developer options go back off, so in the second half only the version row can fail.
        Settings.Global.putInt(home.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        // The stub server now reports 9.9.9 as the latest edition, which compares newer than the
        // app's own version.
        StubServer.setLatestEdition("9.9.9", "新版本", new byte[]{1});
        // Built directly instead of through env(), because env() waits for the version row to read
        // "是" and here it is expected to read "否".
        EnvironmentCheckActivity outdated = Robolectric.buildActivity(EnvironmentCheckActivity.class,
                new Intent(home, EnvironmentCheckActivity.class).putExtra("type", "录音").putExtra("intType", 4)).setup().get();
        waitUntil("version checked", () -> "否".equals(text(outdated, R.id.tv_version)));
        // The developer row passes again, so the refusal below rests on the version check alone.
        assertEquals("未启动", text(outdated, R.id.tv_developer));
        outdated.findViewById(R.id.tv_todo).performClick();
        assertEquals("清洁性检查不通过，请先检查相关配置！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(outdated).getNextStartedActivity());
    }

    // ---- photos ----

    @Test
    public void photoModeFollowsTheOfficesChargingRules() throws Exception {
        // Uses the demo institution's default charging rules.
        HomeActivity home = loginDemo();
        // The demo institution's offline rules "4", billed later: several photos, no order yet.
        EnvironmentCheckActivity several = env(home, "拍照", 1, null);
        // Starting the photo capture opens the picture selector; takePicture then answers it.
        several.findViewById(R.id.tv_todo).performClick();
        File photo = jpeg("photo.jpg");
        takePicture(several, photo);
        // Several-photo mode starts TakePhotoActivity and hands it the picture's path.
        Intent multi = shadowOf(several).getNextStartedActivity();
        assertEquals(TakePhotoActivity.class.getName(), multi.getComponent().getClassName());
        assertEquals(photo.getPath(), multi.getStringExtra("path"));
        // Nothing was ordered in this mode, so the stub server still has no order at all.
        assertNull(StubServer.lastOrder());

        // Rules "4" paid in the app: one photo, its order created at once.
        StubServer.setCharging(1, 3, 4, 1, 3, 10.0);
        // A fresh check screen picks up the new charging rules set just above.
        EnvironmentCheckActivity one = env(home, "拍照", 1, null);
        one.findViewById(R.id.tv_todo).performClick();
        takePicture(one, photo);
        TakePhotoSingleActivity single = next(one, TakePhotoSingleActivity.class);
        assertEquals(photo.getPath(), single.getIntent().getStringExtra("path"));
        // The unitGuid handed over names an order that already exists on the stub server with
        // status -1.
        assertEquals(Integer.valueOf(-1), StubServer.orderStatus(single.getIntent().getStringExtra("unitGuid")));
    }

    @Test
    public void singlePhotoIsShownRetakenThenUploadedAndConfirmed() throws Exception {
        // Charging rules under which a photo goes to the single-photo screen, as asserted below.
        StubServer.setCharging(1, 3, 1, 2, 3, 10.0);
        HomeActivity home = loginDemo();
        EnvironmentCheckActivity env = env(home, "拍照", 1, null);
        env.findViewById(R.id.tv_todo).performClick();
        takePicture(env, jpeg("blurred.jpg"));
        TakePhotoSingleActivity single = next(env, TakePhotoSingleActivity.class);
        // The order created for this photo; every later check is made against it.
        String order = single.getIntent().getStringExtra("unitGuid");
        assertEquals(View.VISIBLE, single.findViewById(R.id.takePhoto_image).getVisibility());

        // Reset reopens the selector, and the retaken picture replaces the first.
        single.findViewById(R.id.takePhoto_reset).performClick();
        File retaken = jpeg("sharp.jpg");
        takePicture(single, retaken);
        // Saving uploads the current picture and opens the order page.
        single.findViewById(R.id.takePhoto_save).performClick();
        OrderActivity page = next(single, OrderActivity.class);
        OderBean bean = (OderBean) page.getIntent().getSerializableExtra("order");
        assertEquals(order, bean.getUnitGuid());
        // The MD5 matches the retaken file, not the blurred one, so the order carries the second
        // picture.
        assertEquals(md5(retaken), bean.getMd5());
        // After the save the order has moved to status 6.
        assertEquals(Integer.valueOf(6), StubServer.orderStatus(order));
        // The stub server stores the annex under the retaken file's name.
        assertEquals("sharp.jpg", StubServer.annexName(order));
    }

    @Test
    public void severalPhotosAreAddedDeletedAndSubmittedTogether() throws Exception {
        HomeActivity home = loginDemo();
        EnvironmentCheckActivity env = env(home, "拍照", 1, null);
        env.findViewById(R.id.tv_todo).performClick();
        takePicture(env, jpeg("first.jpg"));
        TakePhotoActivity photos = next(env, TakePhotoActivity.class);
        // The strip of thumbnails whose item count tracks how many photos the screen holds.
        RecyclerView strip = photos.findViewById(R.id.rv_images);
        // The first photo only joins the strip, and its order is only created, once a location fix
        // arrives.
        locationFix("杭州市西湖区文三路");
        waitUntil("first order", () -> strip.getAdapter().getItemCount() == 1);
        // Read now, because later photos replace it as the server's latest order.
        String first = StubServer.lastOrder();

        pause(2100); // fixes less than two seconds apart are ignored
        // "Go on" reopens the selector for another photo.
        photos.findViewById(R.id.takePhoto_go_on).performClick();
        locationFix("杭州市西湖区文三路");
        takePicture(photos, jpeg("second.jpg"));
        // Here the count is 2 right after the picture, without a wait.
        assertEquals(2, strip.getAdapter().getItemCount());
        String second = StubServer.lastOrder();

        pause(2100);
        photos.findViewById(R.id.takePhoto_go_on).performClick();
        locationFix("杭州市西湖区文三路");
        // Waits until the selector has been opened again for the third photo.
        waitUntil("camera", () -> SelectorProviders.getInstance().getSelectorConfig().onResultCallListener != null);
        // An order already exists for the third photo before any picture arrives; the cancel below
        // abandons it.
        String cancelled = StubServer.lastOrder();
        // The user backs out of the selector; the app should give up the pending order, moving it
        // to status 4.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onCancel();
        waitUntil("given up", () -> Integer.valueOf(4).equals(StubServer.orderStatus(cancelled)));

        photos.findViewById(R.id.iv_del).performClick(); // the photo shown, the second
        // The right-hand button confirms the deletion.
        clickDialog(R.id.btn_right, "是否删除该照片?");
        waitUntil("deleted", () -> strip.getAdapter().getItemCount() == 1);
        // Deleting a photo also abandons its order, moving it to status 4.
        assertEquals(Integer.valueOf(4), StubServer.orderStatus(second));

        // Saving asks for confirmation, then submits the remaining photo and finishes the screen.
        photos.findViewById(R.id.takePhoto_save).performClick();
        clickDialog(R.id.btn_right, "是否立即存证?");
        waitUntil("submitted", photos::isFinishing);
        assertEquals("文件上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(2), StubServer.orderStatus(first)); // billed later: complete
        assertEquals("first.jpg", StubServer.annexName(first));
    }

    // ---- sound ----

    @Test
    public void soundIsRecordedWithLevelMeterThenSavedBySliding() throws Exception {
        HomeActivity home = loginDemo();
        // Returns with recording already under way and the order created.
        SoundRecordingActivity sound = startSound(home);
        String order = StubServer.lastOrder();
        // The place is the fix's address plus its coordinates, longitude first, matching the
        // 120.15 and 30.27 that locationFix sends.
        assertEquals("the fix this screen got", "杭州市上城区 120.15,30.27", StubServer.orderPlace(order));
        // The start prompt is hidden once recording begins.
        assertEquals(View.GONE, sound.findViewById(R.id.first_AudioRecord_layout).getVisibility());
        MediaRecorder recorder = ReflectionHelpers.getField(sound, "mMediaRecorder");
        // The screen's MediaRecorder, read by reflection, is in the recording state.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // Advancing the main looper by one second lets the level meter redraw from the recorder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int level = ((ImageView) sound.findViewById(R.id.sound_gifImage)).getDrawable().getLevel();
        // Drawable levels run from 0 to 10000; the meter is expected in the upper half of that
        // range.
        assertTrue("level " + level, level >= 5000 && level <= 10000);

        // The recorder's output file; the test writes its content itself.
        File audio = new File(shadowOf(recorder).getOutputPath());
        // 20000 zero bytes stand in as the recording's content; their MD5 is checked on the upload
        // screen.
        Files.write(audio.toPath(), new byte[20_000]);
        SeekBar slider = sound.findViewById(R.id.seek_sound_bar);
        // Sliding the bar to its end stops and saves the recording, then opens the upload screen.
        slider.setProgress(slider.getMax());
        UploadActivity upload = next(sound, UploadActivity.class);
        // Type "4" is the same code as the intType the sound check was opened with.
        assertEquals("4", upload.getIntent().getStringExtra("type"));
        assertEquals(order, upload.getIntent().getStringExtra("unitGuid"));
        assertEquals(audio.getPath(), upload.getIntent().getStringExtra("path"));
        assertEquals(md5(audio), upload.getIntent().getStringExtra("fileMD5"));
        // The order has moved to status 0 once the file is handed to upload.
        assertEquals(Integer.valueOf(0), StubServer.orderStatus(order));
    }

    @Test
    public void aSoundJoinThatFailsKeepsEverySegment() throws Exception {
        SoundRecordingActivity sound = startSound(loginDemo());
        MediaRecorder recorder = ReflectionHelpers.getField(sound, "mMediaRecorder");
        // The segment being recorded now; earlier.mp3 below plays the part of a segment from
        // before a pause.
        File current = new File(shadowOf(recorder).getOutputPath());
        File earlier = new File(current.getParentFile(), "earlier.mp3");
        Files.write(current.toPath(), new byte[20_000]); // no MP4 boxes, so the join cannot read them
        Files.write(earlier.toPath(), new byte[20_000]);
        // The list of segments to join, read by reflection; the earlier file is added so there are
        // two to join.
        List<String> segments = ReflectionHelpers.getField(sound, "mp3List");
        segments.add(earlier.getPath());
        // The join fails on the zero-filled files and must report it without losing data.
        sound.movieConnect();
        assertEquals("录音合并失败", ShadowToast.getTextOfLatestToast());
        // A failed join must delete neither segment.
        assertTrue(earlier.exists() && current.exists());
        // filePath still names the current segment, so the screen's result stays the last good
        // file.
        assertEquals(current.getPath(), ReflectionHelpers.getField(sound, "filePath"));
    }

    @Test
    public void backDuringSoundRecordingAbandonsTheOrder() {
        HomeActivity home = loginDemo();
        SoundRecordingActivity sound = startSound(home);
        String order = StubServer.lastOrder();
        // Back on the recording screen asks before leaving instead of closing at once.
        sound.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The left button keeps recording and leaves the screen open.
        clickDialog(R.id.btn_left, "退出将会导致存证流程中断且不能恢复，确定要放弃存证吗？");
        assertFalse(sound.isFinishing());
        sound.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The right button gives up: the screen finishes and the order is abandoned, moving to
        // status 4.
        clickDialog(R.id.btn_right, "退出将会导致存证流程中断且不能恢复，确定要放弃存证吗？");
        assertTrue(sound.isFinishing());
        waitUntil("abandoned", () -> Integer.valueOf(4).equals(StubServer.orderStatus(order)));
    }

    // ---- video ----

    @Test
    public void videoIsPreviewedZoomedRecordedOnTheOtherLensAndSavedBySliding() throws Exception {
        // A back lens with id "0" and a front lens with id "1", so the switch below has a lens to
        // go to.
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        HomeActivity home = loginDemo();
        EnvironmentCheckActivity env = env(home, "录像", 2, null);
        env.findViewById(R.id.tv_todo).performClick();
        TextureView[] preview = new TextureView[1];
        // The surface is set before the window is shown, so the TextureView has a surface when the
        // screen opens the camera.
        MoveRecordActivity video = show(env, MoveRecordActivity.class, a -> {
            preview[0] = a.findViewById(R.id.textureview);
            preview[0].setSurfaceTexture(new SurfaceTexture(false)); // the window's surface
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the camera opens
        // The preview is sized to 3:4 portrait: on a display 1080 pixels wide it becomes 1440
        // tall.
        waitUntil("preview", () -> preview[0].getLayoutParams().height == video.getResources().getDisplayMetrics().widthPixels * 4 / 3);
        // The back lens "0" is opened first.
        assertEquals("0", camera(video).getId());

        SeekBar slider = video.findViewById(R.id.seek_bar);
        // Before recording, the slider snaps back to 0 and shows a hint instead of saving.
        slider.setProgress(slider.getMax());
        assertEquals(0, slider.getProgress());
        assertEquals("请先开始录制", text(video, R.id.seek_bar_tv));

        // Spreading two fingers over the preview zooms in, which the screen applies as a crop
        // region.
        pinch(preview[0]);
        CaptureRequest.Builder request = ReflectionHelpers.getField(ReflectionHelpers.getField(video, "mRecorder"), "mPreviewCaptureRequest");
        // The crop covers 3970 by 2978 of the 4000 by 3000 active array that addCamera sets,
        // centred with margins of 15 and 11, which is a zoom of about 1.0076.
        assertEquals(new Rect(15, 11, 3985, 2989), request.get(CaptureRequest.SCALER_CROP_REGION));

        pause(1100); // the lens may be switched one second after the screen opened
        // Switching the lens closes the back camera and opens the front one.
        video.findViewById(R.id.round_camera).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The device field is read until a camera is open again after the switch.
        waitUntil("front lens", () -> camera(video) != null);
        assertEquals("1", camera(video).getId());

        pause(2100);
        // The third tab starts video recording, which waits for a location fix before going on.
        video.findViewById(R.id.tab_three).performClick();
        locationFix("杭州市滨江区");
        waitUntil("recording", () -> video.findViewById(R.id.seek_rl).getVisibility() == View.VISIBLE);
        // The order created when recording started.
        String order = StubServer.lastOrder();
        // The camera controls are hidden while recording.
        assertEquals(View.GONE, video.findViewById(R.id.camera_operation).getVisibility());
        MediaRecorder recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(video, "mRecorder"), "mMediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // The recorder takes its frames from a surface fed by the camera, not from a legacy camera
        // source.
        assertEquals(MediaRecorder.VideoSource.SURFACE, shadowOf(recorder).getVideoSource());
        File film = new File(shadowOf(recorder).getOutputPath());
        // 30000 zero bytes stand in as the video's content; their MD5 is checked on the upload
        // screen.
        Files.write(film.toPath(), new byte[30_000]);

        // With recording running, sliding to the end now saves instead of snapping back.
        slider.setProgress(slider.getMax());
        UploadActivity upload = next(video, UploadActivity.class);
        // Type "2" is the same code as the video check's intType.
        assertEquals("2", upload.getIntent().getStringExtra("type"));
        assertEquals(order, upload.getIntent().getStringExtra("unitGuid"));
        assertEquals(md5(film), upload.getIntent().getStringExtra("fileMD5"));
        assertEquals(Integer.valueOf(0), StubServer.orderStatus(order));
    }

    // ---- screen ----

    @Test
    public void overlayGuideLeadsToTheSystemSetting() {
        // The overlay guide is opened on its own, not from the capture flow.
        OverFloatStepActivity guide = Robolectric.buildActivity(OverFloatStepActivity.class).setup().get();
        guide.findViewById(R.id.setting).performClick();
        // The settings screen is started for a result, so the guide learns when the user comes
        // back.
        ShadowActivity.IntentForResult settings = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        // The settings screen is pointed at this app's own package.
        assertEquals("package:com.gc.savecert", settings.intent.getDataString());
        // Returning from settings finishes the guide.
        shadowOf(guide).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(guide.isFinishing());

        OverFloatStepActivity later = Robolectric.buildActivity(OverFloatStepActivity.class).setup().get();
        // Cancel finishes the guide without opening settings.
        later.findViewById(R.id.cancel).performClick();
        assertTrue(later.isFinishing());
    }

    @Test
    public void screenIsRecordedUntilStoppedThenPreviewedAndUploaded() throws Exception {
        // Overlay permission is granted, so the floating recording bar can be added to the window
        // manager.
        ShadowSettings.setCanDrawOverlays(true);
        HomeActivity home = loginDemo();
        // Opens the screen check with a faked consent intent; the order already exists at this
        // point.
        ScreenCheckActivity check = screenCheck(home);
        String order = check.getIntent().getStringExtra("unitGuid");
        // The recording's order exists with status -1 before any recording starts.
        assertEquals(Integer.valueOf(-1), StubServer.orderStatus(order));
        RecyclerView apps = check.findViewById(R.id.rv_app);
        // Waits for the server's list of nine apps and for at least one row to be laid out, so row
        // 0 can be clicked.
        waitUntil("apps", () -> apps.getAdapter().getItemCount() == 9 && apps.getChildCount() > 0);
        // Checking without picking an app is refused with a toast.
        check.findViewById(R.id.tv_check_now).performClick();
        assertEquals("验真前请选择一款上述应用程序", ShadowToast.getTextOfLatestToast());
        assertTrue(findText(apps.getChildAt(0), "QQ") != null); // the server's list, not the built-in one
        apps.getChildAt(0).performClick();
        check.findViewById(R.id.tv_check_now).performClick();
        // The chosen app has no launcher activity yet, so the app reports that it cannot open it.
        assertEquals("无法打开当前应用,请检查是否安装或者授权跳转", ShadowToast.getTextOfLatestToast());
        // The package of the server's first app, the one chosen above.
        String chosen = "com.tencent.mobileqq";
        ComponentName launcher = new ComponentName(chosen, chosen + ".Main");
        // Registering a launcher activity for that package lets the package manager resolve a
        // launch intent for it.
        shadowOf(check.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(check.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        check.findViewById(R.id.tv_check_now).performClick();
        // The chosen app is launched for a result, so control comes back to this screen later.
        assertEquals(chosen, shadowOf(check).getNextStartedActivityForResult().intent.getComponent().getPackageName());

        while (nextFromApp() != null) ; // the screens started so far
        // Builds the service from the intent the app started it with, so the service sees the same
        // extras.
        ServiceController<FloatingService> service = Robolectric.buildService(FloatingService.class, startedService(FloatingService.class));
        // The service creates its recording bar and subscribes to EventBus when it starts.
        FloatingService recording = service.create().startCommand(0, 1).get();
        assertTrue(EventBus.getDefault().isRegistered(recording));
        assertTrue(FloatingService.isStarting);
        // The stop button on the floating bar opens a confirmation screen from the application
        // context.
        stopButton().performClick();
        StopScreenActivity prompt = Robolectric.buildActivity(StopScreenActivity.class, nextFromApp(StopScreenActivity.class)).setup().get();
        // "Continue" closes the prompt and nothing else is started, so recording goes on.
        prompt.findViewById(R.id.screen_continue).performClick();
        assertTrue(prompt.isFinishing());
        assertNull(shadowOf(AppApplication.instance).peekNextStartedActivity());

        stopButton().performClick();
        StopScreenActivity stop = Robolectric.buildActivity(StopScreenActivity.class, nextFromApp(StopScreenActivity.class)).setup().get();
        // The recording is named after its order, in MyRecorderCameraCz under the app's external
        // files directory.
        File screen = new File(AppApplication.instance.getExternalFilesDir(null), "MyRecorderCameraCz/" + order + ".mp4");
        Files.write(screen.toPath(), new byte[40_000]); // what the encoder wrote
        // Confirming the stop hides the prompt's content while the preview is prepared.
        stop.findViewById(R.id.screen_sure).performClick();
        assertEquals(View.GONE, stop.findViewById(R.id.rnl_content).getVisibility());
        // The preview starts asynchronously from the application context, so the test waits for
        // it.
        waitUntil("preview", () -> shadowOf(AppApplication.instance).peekNextStartedActivity() != null);
        PreViewActivity preview = Robolectric.buildActivity(PreViewActivity.class, nextFromApp(PreViewActivity.class)).setup().get();
        // The preview is handed the MD5 of the file written above.
        assertEquals(md5(screen), preview.getIntent().getStringExtra("fileMD5"));

        preview.findViewById(R.id.preview_upload).performClick();
        UploadActivity upload = next(preview, UploadActivity.class);
        // Type "3" matches the intType the screen check was opened with.
        assertEquals("3", upload.getIntent().getStringExtra("type"));
        assertEquals(order, upload.getIntent().getStringExtra("unitGuid"));
        // The upload start time is the check screen's start time formatted by
        // TimeUtil.getTime_six.
        assertEquals(TimeUtil.getTime_six(check.getIntent().getLongExtra("startTime", 0)),
                upload.getIntent().getStringExtra("startTime"));
        // Destroying the service clears the static flag that marks a recording in progress.
        service.destroy();
        assertFalse(FloatingService.isStarting);
    }

    @Test
    public void cancellingTheScreenPreviewAbandonsTheRecording() throws Exception {
        HomeActivity home = loginDemo();
        ScreenCheckActivity check = screenCheck(home);
        String order = check.getIntent().getStringExtra("unitGuid");
        // The recording file is written by hand under the name the stop step uses, so the preview
        // can be opened directly.
        File screen = new File(AppApplication.instance.getExternalFilesDir(null), "MyRecorderCameraCz/" + order + ".mp4");
        screen.getParentFile().mkdirs();
        Files.write(screen.toPath(), new byte[40_000]);
        // The preview's extras are built by hand: path, order, MD5, duration and start and end
        // times.
        Intent stopped = new Intent(AppApplication.instance, PreViewActivity.class).putExtra("path", screen.getPath())
                .putExtra("unitGuid", order).putExtra("fileMD5", md5(screen)).putExtra("durTime", "00:00:12")
                .putExtra("startTime", check.getIntent().getLongExtra("startTime", 0))
                .putExtra("endTime", TimeUtil.getTime_six(System.currentTimeMillis()));
        PreViewActivity preview = Robolectric.buildActivity(PreViewActivity.class, stopped).setup().get();
        // Cancelling deletes the recording file and returns home.
        preview.findViewById(R.id.preview_cancel).performClick();
        assertFalse(screen.exists());
        HomeActivity back = next(preview, HomeActivity.class);
        // Home is reopened with CLEAR_TOP, so the screens above it are dropped.
        assertTrue((back.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Abandoning the preview also abandons the order, moving it to status 4.
        assertEquals(Integer.valueOf(4), StubServer.orderStatus(order));
    }

    // ---- shared steps ----

    /** The environment check as the home screen opens it, once its version check has answered. */
    static EnvironmentCheckActivity env(Activity from, String type, int intType, Intent consent) {
        // The extras the check screen reads: the capture type name and its number.
        Intent intent = new Intent(from, EnvironmentCheckActivity.class).putExtra("type", type).putExtra("intType", intType);
        // Screen recording also carries the capture consent as result code and data.
        if (consent != null) intent.putExtra("code", Activity.RESULT_OK).putExtra("data", consent);
        EnvironmentCheckActivity env = Robolectric.buildActivity(EnvironmentCheckActivity.class, intent).setup().get();
        // The version row answers after the stub server replies; waiting for "是" also proves the
        // app is up to date.
        waitUntil("version checked", () -> "是".equals(text(env, R.id.tv_version)));
        return env;
    }

    /** The camera's or gallery's picture, handed to the callback the app gave the picture selector. */
    static void takePicture(Activity from, File picture) {
        // The app has opened the selector once its result callback is registered.
        waitUntil("camera", () -> SelectorProviders.getInstance().getSelectorConfig().onResultCallListener != null);
        OnResultCallbackListener<LocalMedia> app = SelectorProviders.getInstance().getSelectorConfig().onResultCallListener;
        // Clearing the config makes the next wait see a new open, not this stale callback.
        SelectorProviders.getInstance().reset();
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        media.setRealPath(picture.getPath());
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(media);
        // The app receives the picture as if the user had taken or chosen it.
        app.onResult(result);
        // Drops the selector's own screens, whose classes lie under com.luck., so the next started
        // screen is the app's.
        while (shadowOf(from).peekNextStartedActivity() != null
                && shadowOf(from).peekNextStartedActivity().getComponent().getClassName().startsWith("com.luck.")) {
            shadowOf(from).getNextStartedActivity();
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // the selector refuses a second open within 0.6 s
    }

    static File jpeg(String name) throws Exception {
        // Written where the app's other files live, under the external files directory.
        File file = new File(AppApplication.instance.getExternalFilesDir(null), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The colour comes from the name's hash with the alpha byte forced to opaque, so files of
        // different names can differ in content and MD5.
        bitmap.eraseColor(name.hashCode() | 0xff000000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        // %032x pads with zeros, so a digest that starts with a zero byte still gives 32 hex
        // digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** A location fix, handed to the listener the app registered with the location client. */
    static void locationFix(String address) {
        // The provider name passed to the constructor.
        AMapLocation fix = new AMapLocation("lbs");
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        fix.setAddress(address);
        // Error code 0 marks the fix as successful, so the app uses it.
        fix.setErrorCode(0);
        // The app keeps its location listener in a static field of GpsUtil; the fix goes straight
        // to it.
        AMapLocationListener app = ReflectionHelpers.getStaticField(GpsUtil.class, "aMapLocationListener");
        app.onLocationChanged(fix);
    }

    /** Real time passing, for the screens that throttle taps by the wall clock. */
    static void pause(long millis) {
        // Measured on the real clock rather than Robolectric's, because the screens throttle taps
        // by wall time.
        long end = System.currentTimeMillis() + millis;
        waitUntil("time", () -> System.currentTimeMillis() > end);
    }

    static void clickDialog(int button, String title) {
        // Checks the title first, so a tap on the wrong dialog fails the test instead of passing
        // silently.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        dialog.findViewById(button).performClick();
    }

    /** A screen `from` started, created and resumed; `shown` runs before its window is shown. */
    static <T extends Activity> T show(Activity from, Class<T> expected, Consumer<T> shown) {
        // Created, started and resumed, but not yet made visible.
        ActivityController<T> controller = Robolectric.buildActivity(expected, started(from, expected)).create().start().postCreate(null).resume();
        // This runs before visible(), so a test can give views what they need before the window
        // appears.
        shown.accept(controller.get());
        return controller.visible().get();
    }

    /** The sound screen from the environment check, recording after its order was created. */
    static SoundRecordingActivity startSound(Activity home) {
        EnvironmentCheckActivity env = env(home, "录音", 4, null);
        // Starting the sound capture from the clean check opens the sound screen.
        env.findViewById(R.id.tv_todo).performClick();
        SoundRecordingActivity sound = next(env, SoundRecordingActivity.class);
        assertEquals("开始录音", text(sound, R.id.first_AudioRecord_text));
        // Tapping the prompt starts the recording, which goes on once the fix below arrives.
        sound.findViewById(R.id.first_AudioRecord_layout).performClick();
        locationFix("杭州市上城区");
        // The slider appears only once recording is under way.
        waitUntil("recording", () -> sound.findViewById(R.id.seek_sound).getVisibility() == View.VISIBLE);
        return sound;
    }

    /** A sound recording of `size` bytes, saved; the upload screen it opened. */
    static UploadActivity recordedSound(Activity home, int size) throws Exception {
        SoundRecordingActivity sound = startSound(home);
        MediaRecorder recorder = ReflectionHelpers.getField(sound, "mMediaRecorder");
        byte[] audio = new byte[size];
        // Seeded with the size, so the same size always gives the same bytes and different sizes
        // give different files.
        new java.util.Random(size).nextBytes(audio);
        Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), audio);
        SeekBar slider = sound.findViewById(R.id.seek_sound_bar);
        // Sliding to the end saves the recording and opens the upload screen.
        slider.setProgress(slider.getMax());
        return next(sound, UploadActivity.class);
    }

    private static ScreenCheckActivity screenCheck(Activity home) {
        // Screen recording is type "录屏" with intType 3 and needs the consent intent.
        EnvironmentCheckActivity env = env(home, "录屏", 3, consent());
        env.findViewById(R.id.tv_todo).performClick();
        return next(env, ScreenCheckActivity.class);
    }

    /** The system's screen-capture consent: the result intent carries the projection's binder. */
    private static Intent consent() {
        Binder token = new Binder();
        // A dynamic proxy for the projection interface answers true, 0 or null by return type, and
        // its own binder for asBinder.
        Object projection = Proxy.newProxyInstance(CaptureJobsTest.class.getClassLoader(),
                new Class<?>[]{android.media.projection.IMediaProjection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) return token;
                    if (method.getReturnType() == boolean.class) return true;
                    if (method.getReturnType() == int.class) return 0;
                    return null;
                });
        // attachInterface makes queryLocalInterface on this descriptor return the proxy, so the
        // framework uses it in place of a remote call.
        token.attachInterface((IInterface) projection, "android.media.projection.IMediaProjection");
        // The result intent carries the binder under the extra name the media projection manager
        // reads.
        return new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", (IBinder) token);
    }

    private static Intent startedService(Class<?> service) {
        Intent intent;
        // Skips services started before the wanted one, as the start queue may hold several.
        do {
            intent = shadowOf(AppApplication.instance).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(service.getName()));
        return intent;
    }

    private static Intent nextFromApp() {
        // Screens started from a service or the application context land in the application's
        // queue, not in any activity's queue.
        return shadowOf(AppApplication.instance).getNextStartedActivity();
    }

    private static Intent nextFromApp(Class<? extends Activity> expected) {
        Intent intent = nextFromApp();
        // Fails at once if a different screen was started.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The stop button of the recording bar floating over other apps. */
    private static View stopButton() {
        WindowManager windows = (WindowManager) AppApplication.instance.getSystemService(Context.WINDOW_SERVICE);
        // Views added to the window manager, including the floating recording bar.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        for (View view : views) {
            // The bar is found by the text of its stop button.
            if (findText(view, "结束录屏") != null) return findText(view, "结束录屏");
        }
        throw new AssertionError("no recording bar");
    }

    /** A camera of the device: its lens, picture sizes, sensor and zoom. */
    private static void addCamera(String id, int facing) {
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(camera);
        // Lens direction, so the app can tell the back camera from the front.
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        // Two output configurations, both 3:4 or 4:3: 960 by 1280 and 1440 by 1080.
        StreamConfiguration[] sizes = {new StreamConfiguration(0x21, 960, 1280, false),
                new StreamConfiguration(0x22, 1440, 1080, false)};
        StreamConfigurationDuration[] durations = {new StreamConfigurationDuration(0x21, 960, 1280, 33_333_333L),
                new StreamConfigurationDuration(0x22, 1440, 1080, 33_333_333L)};
        StreamConfiguration[] none = {};
        StreamConfigurationDuration[] noDurations = {};
        // The stream map holds only those configurations; every other list is empty.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(sizes, durations,
                noDurations, none, noDurations, noDurations, none, noDurations, noDurations, none, noDurations,
                noDurations, none, noDurations, noDurations, null, null, false));
        // The sensor area that the zoom crop regions are cut from.
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        // Caps digital zoom at 4x.
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        // Registers the camera under its id with the camera manager's shadow.
        shadowOf((CameraManager) AppApplication.instance.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, camera);
    }

    private static CameraDevice camera(MoveRecordActivity video) {
        // The camera device open in the screen's recorder, or null while a lens switch is under
        // way.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(video, "mRecorder"), "mCameraDevice");
    }

    /** Two fingers on the preview moving apart. */
    private static void pinch(View view) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second finger needs its own pointer id, 1; the first keeps 0.
        fingers[1].id = 1;
        // The second finger goes down 100 pixels away on each axis, about 141 apart; the move
        // spreads them to 200 each, about 283, doubling the gap.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, 100));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, fingers, 200));
    }

    private static MotionEvent twoFingers(int action, MotionEvent.PointerProperties[] fingers, float apart) {
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
        MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
        a.x = 100;
        a.y = 100;
        b.x = 100 + apart;
        b.y = 100 + apart;
        // Both pointers are built into one event, at the same down and event time.
        return MotionEvent.obtain(0, 0, action, 2, fingers, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
