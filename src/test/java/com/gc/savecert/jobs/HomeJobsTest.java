/*
 * Drives the home activity's jobs end to end under Robolectric against a stub server: the notice
 * popup, the page tabs and the back key, the notary office picker, location refresh, QR scan
 * routing, the home links, the capture tiles, the mine page, the avatar upload and role switching.
 * Each test logs in through AppTestSupport, then taps views and hands in the results the device
 * would give, such as a location fix, a scan result, a picker result or a screen capture consent.
 * Static app state (FloatingService.isStarting, AppConfig fields) is shared across tests, so
 * teardown resets it along with the server.
 */
package com.gc.savecert.jobs;

import static com.gc.savecert.AppTestSupport.login;
import static com.gc.savecert.AppTestSupport.loginDemo;
import static com.gc.savecert.AppTestSupport.startServer;
import static com.gc.savecert.AppTestSupport.started;
import static com.gc.savecert.AppTestSupport.text;
import static com.gc.savecert.AppTestSupport.waitToast;
import static com.gc.savecert.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.R;
import com.gc.savecert.service.FloatingService;
import com.gc.savecert.stubserver.StubServer;
import com.gc.savecert.ui.AreaActivity;
import com.gc.savecert.ui.BlockchainActivity;
import com.gc.savecert.ui.DescriptionActivity;
import com.gc.savecert.ui.EnvironmentCheckActivity;
import com.gc.savecert.ui.HelpActivity;
import com.gc.savecert.ui.HomeActivity;
import com.gc.savecert.ui.NotarialCertificateActivity;
import com.gc.savecert.ui.OrderDetailActivity;
import com.gc.savecert.ui.AttachmentPreviewActivity;
import com.gc.savecert.ui.RealNameAuthActivity;
import com.gc.savecert.utils.GpsUtil;
import com.gc.savecert.utils.MyOnclickClickListener;
import com.gc.savecert.utils.SPMgr;
import com.google.zxing.client.android.Intents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/** Home screen, notary office, location, QR scan, home links and capture tiles, mine page, roles. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Phone number of the demo account that loginDemo signs in with; the stub server's roles,
     * orders and space are keyed by it.
     */
    private static final String DEMO = "13800000000";

    @Before
    public void server() {
        // The stub server must be up before any login, because every test logs in first.
        startServer();
        // Granted up front so no runtime permission prompt interrupts the tile and location flows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.CALL_PHONE);
    }

    @After
    public void stopServer() {
        // These statics outlive the activity, and tests set them, so both are reset here or a
        // later test would see recording still running or a forced office id.
        FloatingService.isStarting = false;
        AppConfig.shichengNoId = "";
        StubServer.stop();
    }

    /** Lets the main looper's clock run on, for what the app posts with a delay. */
    static void later(long millis) {
        // Runs every main looper task due within the given time, so countdowns, re-enables and
        // click guards move on without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static PopupWindow popup() {
        // Gives only the most recently shown popup, so a caller must check it after the popup it
        // wants has opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String toast() {
        // Only the most recent toast text is kept, so an earlier toast is lost once a newer one
        // appears.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialog showing a view with this id, once the app opens it. */
    static Dialog dialogWith(int id) {
        // All three checks are needed: an older dialog may still be the latest one, or be
        // dismissed, or be a different dialog without this view.
        waitUntil("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Hands in the fix the device's location service would give the listener AMap's client was handed. */
    private static void fix(int errorCode, String address) throws Exception {
        // Reads the static listener field by reflection, so this works only after the app has
        // handed its listener to GpsUtil, that is after login has started locating.
        Field f = GpsUtil.class.getDeclaredField("aMapLocationListener");
        f.setAccessible(true);
        // Error code 0 is taken as a good fix and any other code as a failure; the tests use 0 and
        // 12.
        AMapLocation location = new AMapLocation("gps");
        location.setErrorCode(errorCode);
        location.setLatitude(39.908);
        location.setLongitude(116.397);
        location.setAddress(address);
        ((AMapLocationListener) f.get(null)).onLocationChanged(location);
    }

    /** Home, on a device on WLAN with this much free storage (the device's network and disk). */
    private static HomeActivity home(long freeBytes) throws Exception {
        HomeActivity home = loginDemo();
        // Gives a fix before any tile is tapped, so the capture reminders already have an address
        // to show.
        fix(0, "示例市中心大道100号");
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected WIFI NetworkInfo is registered so the app sees the device on WLAN.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // Every network info already present is renamed MOBILE, so the only one reporting "WIFI"
        // is the one registered below.
        for (NetworkInfo info : cm.getAllNetworkInfo()) ReflectionHelpers.setField(info, "mTypeName", "MOBILE");
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Uses 4096-byte blocks: 8L << 30 gives 2097152 free and available blocks with one more in
        // total, and 512L << 20 gives 131072; the extra block keeps the total above the free
        // count.
        ShadowStatFs.registerStats(home.getExternalFilesDir(null), (int) (freeBytes / 4096) + 1, (int) (freeBytes / 4096),
                (int) (freeBytes / 4096));
        return home;
    }

    @Test
    public void homePagesNoticeAndBack() {
        HomeActivity home = loginDemo();
        // Lets the delayed notice popup be posted before waiting for it.
        later(300);
        waitUntil("notice popup", () -> popup() != null);
        PopupWindow notice = popup();
        Button confirm = notice.getContentView().findViewById(R.id.show_main_btn);
        // While counting down, the button text carries the seconds left in front of the confirm
        // wording, so only its ending is compared.
        assertTrue(confirm.getText().toString(), confirm.getText().toString().endsWith("s) 我已阅读并确认"));
        confirm.performClick();
        // A tap during the countdown is ignored, and the popup stays open.
        assertTrue("not yet readable", notice.isShowing());
        // After 5 s of looper time the countdown has ended and the button shows only the confirm
        // wording.
        later(5000);
        assertEquals("我已阅读并确认", confirm.getText().toString());
        confirm.performClick();
        assertFalse(notice.isShowing());
        // Confirming stores the "isShow" flag as false.
        assertFalse(SPMgr.getInstance(home).getBooleanElement("isShow"));

        home.findViewById(R.id.item_order).performClick();
        assertEquals(1, home.viewPager.getCurrentItem());
        home.findViewById(R.id.item_mine).performClick();
        assertEquals(2, home.viewPager.getCurrentItem());
        home.findViewById(R.id.item_home).performClick();
        assertEquals(0, home.viewPager.getCurrentItem());

        // With the recording flag set, back is refused with a toast and no exit dialog opens.
        FloatingService.isStarting = true;
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("正在录制中, 请结束录制后操作", toast());
        FloatingService.isStarting = false;
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = dialogWith(R.id.txt_title);
        assertEquals("是否确认退出应用？", text(ask.getWindow().getDecorView(), R.id.txt_title));
        // The left button of the exit dialog keeps the app running, so the activity is not
        // finishing.
        ask.findViewById(R.id.btn_left).performClick();
        assertFalse(home.isFinishing());
    }

    @Test
    public void notaryOfficeDefaultsToShichengAndIsChosenOnThePicker() {
        HomeActivity home = loginDemo();
        // The adapter is set only once the cooperating offices have come back from the server, so
        // this wait comes first.
        waitUntil("cooperating offices", () -> ((RecyclerView) home.findViewById(R.id.home_recyclerView)).getAdapter() != null);
        assertEquals("示例市第一公证处", text(home.getWindow().getDecorView(), R.id.spinner));
        // the offices the server cooperates with are listed (notary-0003 is not one of them)
        RecyclerView offices = home.findViewById(R.id.home_recyclerView);
        // Measure and layout are forced so the RecyclerView creates child views that getChildAt
        // can return.
        offices.measure(0, 0);
        offices.layout(0, 0, 600, 600);
        assertEquals(2, offices.getAdapter().getItemCount());
        assertEquals("示例市第一公证处", text(offices.getChildAt(0), R.id.home_item_text));

        // Opening the picker with this id set stores notary-0002 as NotaryID before anything is
        // chosen, as the next assertion shows.
        AppConfig.shichengNoId = "notary-0002";
        home.findViewById(R.id.spinner).performClick();
        assertEquals("notary-0002", SPMgr.getInstance(home).getElement("NotaryID"));
        // Confirming with no scroll takes the first office in the list, which is notary-0001.
        dialogWith(R.id.picker_select_item).findViewById(R.id.tv_confirm).performClick();
        assertEquals("示例市第一公证处", text(home.getWindow().getDecorView(), R.id.spinner));
        assertEquals("notary-0001", SPMgr.getInstance(home).getElement("NotaryID"));
        assertEquals("示例市第一公证处", SPMgr.getInstance(home).getElement("NotaryName"));

        // a cancelled pick leaves the office shown and the office stored the same
        home.findViewById(R.id.spinner).performClick();
        // Opening the picker again stores notary-0002 once more, and cancelling keeps it, so the
        // spinner then shows the second office.
        dialogWith(R.id.picker_select_item).findViewById(R.id.tv_cancel).performClick();
        assertEquals("notary-0002", SPMgr.getInstance(home).getElement("NotaryID"));
        assertEquals("示例市第二公证处", text(home.getWindow().getDecorView(), R.id.spinner));
    }

    @Test
    public void singleOfficeRoleHasNothingToChoose() {
        // Only one role with one office remains, so the picker has one choice and the tap is
        // answered with a toast.
        StubServer.clearRoles(DEMO);
        StubServer.addRole(DEMO, "机构管理员", "1", 1, 1, "notary-0001");
        HomeActivity home = loginDemo();
        waitUntil("office", () -> "示例市第一公证处".equals(text(home.getWindow().getDecorView(), R.id.spinner)));
        home.findViewById(R.id.spinner).performClick();
        assertEquals("当前角色只有一个合作公证处", toast());
    }

    @Test
    public void refreshLocationTakesTheDevicesFix() throws Exception {
        HomeActivity home = loginDemo();
        View refresh = home.findViewById(R.id.home_refresh_layout);
        refresh.performClick();
        fix(0, "示例市中心大道100号");
        assertEquals("示例市中心大道100号", text(home.getWindow().getDecorView(), R.id.home_address_tv));
        assertEquals("示例市中心大道100号", AppConfig.address);
        assertEquals(39.908, AppConfig.lat, 1e-9);
        assertEquals(116.397, AppConfig.lng, 1e-9);
        // After a refresh the refresh area stays disabled until 5 s of looper time have passed.
        assertFalse("locked for 5 s", refresh.isEnabled());
        later(5000);
        assertTrue(refresh.isEnabled());

        refresh.performClick();
        // A nonzero error code with no address drives the failure branch: a toast and a hint in
        // place of the address.
        fix(12, null);
        assertEquals("定位刷新失败", toast());
        assertEquals("定位失败,点击刷新获取地理位置", text(home.getWindow().getDecorView(), R.id.home_address_tv));
    }

    /** Hands in what zxing's scanner returns for a code. */
    private static void scan(HomeActivity home, String contents) {
        // Lets delayed work from an earlier tap finish before the scan button is tapped again.
        later(3000);
        home.findViewById(R.id.home_scan).performClick();
        Intent scanner = shadowOf(home).getNextStartedActivity();
        // Built the way zxing's scanner returns a result: the text under Intents.Scan.RESULT and
        // the format under RESULT_FORMAT.
        Intent result = new Intent(Intents.Scan.ACTION);
        result.putExtra(Intents.Scan.RESULT, contents);
        result.putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE");
        // Delivers the result to the request the scan tap started, so the activity's result
        // handling routes the code.
        shadowOf(home).receiveResult(scanner, Activity.RESULT_OK, result);
    }

    @Test
    public void scannedCodesOpenTheirScreens() {
        // An order and its certificate are created on the stub server first, so the order and
        // certificate codes below refer to real records.
        String order = StubServer.putOrder(DEMO, 1, 1, 2);
        String certificate = StubServer.certify(order);
        HomeActivity home = loginDemo();

        // A blockchain scan link carries its id query value over as the "hash" extra of
        // AreaActivity.
        scan(home, "http://127.0.0.1/h5/blockchainScanCode?id=abc123");
        assertEquals("abc123", started(home, AreaActivity.class).getStringExtra("hash"));
        // JSON with an orderGuid opens the order detail with comeFrom 1; JSON with a unitGuid
        // opens a screen chosen by type: 1 certificate, 2 blockchain, 3 attachment preview.
        scan(home, "{\"orderGuid\":\"" + order + "\"}");
        Intent detail = started(home, OrderDetailActivity.class);
        assertEquals(order, detail.getStringExtra("unitGuid"));
        assertEquals(1, detail.getIntExtra("comeFrom", 0));
        scan(home, "{\"unitGuid\":\"" + certificate + "\",\"type\":1}");
        assertEquals(certificate, started(home, NotarialCertificateActivity.class).getStringExtra("unitGuid"));
        scan(home, "{\"unitGuid\":\"" + certificate + "\",\"type\":2}");
        started(home, BlockchainActivity.class);
        scan(home, "{\"unitGuid\":\"" + certificate + "\",\"type\":3}");
        started(home, AttachmentPreviewActivity.class);

        // An unknown certificate id is looked up on the server and reported by toast, with no
        // screen opened.
        scan(home, "{\"unitGuid\":\"no-such-certificate\",\"type\":1}");
        waitToast("公证书不存在");
        // Text that is neither a known link nor known JSON is refused with a dialog.
        scan(home, "WIFI:S:cafe;;");
        Dialog refused = dialogWith(R.id.center_btn);
        assertEquals("非系统内二维码不支持识别处理,请确认二维码来源合法有效", text(refused.getWindow().getDecorView(), R.id.content));
        assertTrue(refused.isShowing());
    }

    @Test
    public void homeLinksOpenTheirPages() {
        HomeActivity home = loginDemo();
        home.findViewById(R.id.chargeDescription).performClick();
        started(home, DescriptionActivity.class);
        home.findViewById(R.id.home_help).performClick();
        started(home, HelpActivity.class);
        home.findViewById(R.id.operationGuide).performClick();
        started(home, AreaActivity.class);
    }

    @Test
    public void photoTileRemindsOfSpaceAndLocationThenChecksTheEnvironment() throws Exception {
        // The disk is registered with 8 GiB free.
        HomeActivity home = home(8L << 30);
        home.findViewById(R.id.takePhoto).performClick();
        Dialog remind = dialogWith(R.id.center_bt);
        View root = remind.getWindow().getDecorView();
        assertEquals(home.getString(R.string.home_takephoto_remind_space), text(root, R.id.txtContext));
        // The space line starts with 10.00G, the enterprise space the mine page shows for the demo
        // user, not the 8 GiB registered on the disk.
        assertTrue(text(root, R.id.remind_spcae), text(root, R.id.remind_spcae).startsWith("剩余10.00G"));
        // A fix that arrives while the reminder is open updates its address line.
        fix(0, "示例市中心大道100号");
        assertEquals("示例市中心大道100号", text(root, R.id.remind_adress));
        root.findViewById(R.id.center_bt).performClick();
        // A second fix is needed after the confirm, before the environment check is started.
        fix(0, "示例市中心大道100号");
        Intent check = started(home, EnvironmentCheckActivity.class);
        assertEquals("拍照", check.getStringExtra("type"));
        assertEquals(1, check.getIntExtra("intType", 0));
    }

    @Test
    public void tilesAreRefusedWithoutRoomOrWhileRecording() throws Exception {
        // With only 512 MiB free, the video tile's reminder leads to a refusal toast.
        HomeActivity home = home(512L << 20);
        home.findViewById(R.id.takeVideo).performClick();
        dialogWith(R.id.center_bt).findViewById(R.id.center_bt).performClick();
        waitToast("存储空间不足，无法进行存证");

        // Space whose end time is already 1 s in the past makes the sound tile show the overdue
        // dialog.
        StubServer.setSpace(DEMO, 10L << 20, System.currentTimeMillis() - 1000);
        later(3000);
        home.findViewById(R.id.takeSound).performClick();
        assertEquals(home.getString(R.string.space_overdue), text(dialogWith(R.id.sure).getWindow().getDecorView(), R.id.title));

        // With recording flagged, the photo tile is refused by toast before any reminder opens.
        FloatingService.isStarting = true;
        later(3000);
        home.findViewById(R.id.takePhoto).performClick();
        assertEquals("正在录屏中  请结束录屏后再操作", toast());
    }

    @Test
    public void videoAndScreenTilesEndOnTheEnvironmentCheck() throws Exception {
        HomeActivity home = home(8L << 30);
        home.findViewById(R.id.takeVideo).performClick();
        Dialog remind = dialogWith(R.id.center_bt);
        fix(0, "示例市中心大道100号");
        remind.findViewById(R.id.center_bt).performClick();
        Intent video = started(home, EnvironmentCheckActivity.class);
        assertEquals("录像", video.getStringExtra("type"));
        assertEquals(2, video.getIntExtra("intType", 0));

        // Lets the click guard and the delayed work from the video tile pass before the screen
        // tile is tapped.
        later(3000);
        home.findViewById(R.id.takeScreen).performClick();
        fix(0, "示例市中心大道100号");
        Intent consent = shadowOf(home).getNextStartedActivity();
        assertNotNull("screen capture consent asked", consent);
        // Overlay drawing is allowed before the consent result comes in, so the flow goes on to
        // the reminder dialog.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        shadowOf(home).receiveResult(consent, Activity.RESULT_OK, new Intent("consent"));
        // After the consent, the reminder's confirm is followed by a microphone question; its left
        // button is taken here.
        dialogWith(R.id.center_bt).findViewById(R.id.center_bt).performClick();
        Dialog mic = dialogWith(R.id.btn_left);
        mic.findViewById(R.id.btn_left).performClick();
        Intent screen = started(home, EnvironmentCheckActivity.class);
        assertEquals("录屏", screen.getStringExtra("type"));
        assertEquals(3, screen.getIntExtra("intType", 0));
        // The consent's result code and data Intent are passed on to the environment check as
        // "code" and "data".
        assertEquals(Activity.RESULT_OK, screen.getIntExtra("code", 0));
        assertEquals("consent", ((Intent) screen.getParcelableExtra("data")).getAction());
    }

    @Test
    public void tilesAskForRealNameFirst() {
        // A fresh user with no real-name check done.
        StubServer.addUser("13900000009", "Test1234");
        HomeActivity home = login("13900000009", "Test1234");
        home.findViewById(R.id.takePhoto).performClick();
        assertEquals(home.getString(R.string.goto_realname), toast());
        // The real-name screen opens only after a delay, so looper time is run first.
        later(1000);
        assertEquals("onlyFinish", started(home, RealNameAuthActivity.class).getStringExtra("intentFlag"));
    }
    @Test
    public void minePageShowsTheUserTheirSpaceAndTheServiceNumber() {
        HomeActivity home = loginDemo();
        home.findViewById(R.id.item_mine).performClick();
        View page = home.getWindow().getDecorView();
        // The phone number is shown with its middle digits masked.
        assertEquals("演示用户  138****0000", text(page, R.id.mine_name_phone));
        home.findViewById(R.id.mineNameRl).performClick();
        Dialog identity = dialogWith(R.id.txtId);
        assertEquals("演示用户", text(identity.getWindow().getDecorView(), R.id.txtName));
        assertEquals("1101**********1234", text(identity.getWindow().getDecorView(), R.id.txtId));
        identity.dismiss();

        home.findViewById(R.id.mineSpace).performClick();
        Dialog space = dialogWith(R.id.txtcomm);
        assertEquals("企业空间：  10.00G", text(space.getWindow().getDecorView(), R.id.txtName));
        assertEquals("剩余时间：  365天", text(space.getWindow().getDecorView(), R.id.txtcomm));
        space.dismiss();
        // With the space cleared to zero, the same tap reports that no enterprise space is bound.
        StubServer.setSpace(DEMO, 0, 0);
        // Lets the tap guard pass so the second tap on the space row is accepted.
        later(1000);
        home.findViewById(R.id.mineSpace).performClick();
        waitToast("暂未绑定企业空间");

        home.findViewById(R.id.minePhoneRl).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Dialling goes through ACTION_DIAL with the service number from resources, so no call is
        // placed directly.
        assertEquals(Uri.parse("tel:" + home.getString(R.string.phone)), dial.getData());
    }

    @Test
    public void avatarIsUploadedAndKept() throws Exception {
        // Cleared so the wait below can see only the URL set by this upload.
        AppConfig.headerIcon = null;
        HomeActivity home = loginDemo();
        home.findViewById(R.id.item_mine).performClick();
        // the picture the device's picker hands back
        File picture = new File(home.getCacheDir(), "face.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        home.findViewById(R.id.mineHeader).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitUntil("new avatar", () -> AppConfig.headerIcon != null);
        // The uploaded avatar URL lies under the server's files path, made by replacing "/api" in
        // SERVICE_PATH with "/files/".
        assertTrue(AppConfig.headerIcon, AppConfig.headerIcon.startsWith(AppConfig.SERVICE_PATH.replace("/api", "/files/")));
        // Fetching the URL and comparing byte counts shows the server kept the whole file.
        try (java.io.InputStream in = new java.net.URL(AppConfig.headerIcon).openStream()) {
            assertEquals(picture.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void roleSwitchesBetweenInstitutionAndPersonal() throws Exception {
        HomeActivity home = loginDemo();
        home.findViewById(R.id.item_mine).performClick();
        home.findViewById(R.id.switch_role).performClick();
        // From the institution role, one switch moves to personal, where userType is 2 and the
        // institution area is hidden.
        waitToast("切换成功");
        assertEquals(2, SPMgr.getInstance(home).getIntElement("userType"));
        assertEquals(View.GONE, home.findViewById(R.id.jigouUser).getVisibility());
        // Cleared so that the next wait needs a new "切换成功" toast rather than the one already
        // shown.
        ShadowToast.reset();
        Thread.sleep(MyOnclickClickListener.MIN_CLICK_DELAY_TIME); // the button takes one tap in 1.5 s
        home.findViewById(R.id.switch_role).performClick();
        waitToast("切换成功");
        assertEquals(1, SPMgr.getInstance(home).getIntElement("userType"));
        // Switching back restores userType 1 and the role's office notary-0001.
        assertEquals("notary-0001", SPMgr.getInstance(home).getElement("NotaryID"));
    }

    @Test
    public void switchingToARoleWithoutRealNameAsksForIt() {
        StubServer.clearRoles(DEMO);
        StubServer.addRole(DEMO, "机构管理员", "1", 1, 1, "notary-0001", "notary-0002");
        // The second role has no offices; switching to it opens real-name auth flagged as coming
        // from a switch.
        StubServer.addRole(DEMO, "普通角色", "0", 1, 0);
        HomeActivity home = loginDemo();
        home.findViewById(R.id.item_mine).performClick();
        home.findViewById(R.id.switch_role).performClick();
        assertTrue(started(home, RealNameAuthActivity.class).getBooleanExtra("fromSwitch", false));
        // The switch does not take effect while real-name auth is pending, so userType stays at
        // the institution value 1.
        assertEquals(1, SPMgr.getInstance(home).getIntElement("userType"));
    }
}
