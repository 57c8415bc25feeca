/*
 * Drives the account screens the way a user would, against StubServer. It covers privacy and
 * foreground-service consent, the update offered before login, SMS codes, login by password or by
 * code, session and device conflicts, routing by roles, registration, password reset, the
 * agreement page, token expiry, logout and cancelling the account. Each test starts with a fresh
 * server, a new HttpAction instance and the device id device-a. The helpers at the bottom type
 * into views, click, and find dialogs and toasts, while the looper-driven waits come from
 * AppTestSupport. Assertions read both the screens and StubServer's state: SMS codes, sessions and
 * the bound device.
 */
package com.gc.savecert.jobs;

import static com.gc.savecert.AppTestSupport.next;
import static com.gc.savecert.AppTestSupport.startServer;
import static com.gc.savecert.AppTestSupport.started;
import static com.gc.savecert.AppTestSupport.waitToast;
import static com.gc.savecert.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.gc.savecert.AppTestSupport;
import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.R;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.service.FloatingService;
import com.gc.savecert.service.MemoryInfoService;
import com.gc.savecert.stubserver.StubServer;
import com.gc.savecert.ui.ForgetPsdActivity;
import com.gc.savecert.ui.HomeActivity;
import com.gc.savecert.ui.LoginActivity;
import com.gc.savecert.ui.MineSettingActivity;
import com.gc.savecert.ui.PersonalSettingActivity;
import com.gc.savecert.ui.RegisterActivity;
import com.gc.savecert.ui.ServiceAgreementActivity;
import com.gc.savecert.utils.CrashHandler;
import com.gc.savecert.utils.MyOnclickClickListener;
import com.gc.savecert.utils.SPMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Start and account jobs, from the login screen against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The seeded demo account's login name; its password is Test1234.
     */
    static final String DEMO = "13800000000";

    @Before
    public void server() {
        startServer();
        // HttpAction's shared instance would otherwise keep the Application of an earlier test.
        freshHttpAction();
        // The device id the app reads; StubServer.deviceMac later shows which one the server
        // bound.
        device("device-a");
    }

    @After
    public void stopServer() {
        // click sets this static to 0; restoring it keeps that change from reaching other tests in
        // the JVM.
        MyOnclickClickListener.MIN_CLICK_DELAY_TIME = 1500;
        StubServer.stop();
    }

    // ---- privacy consent ----

    @Test
    public void privacyLinksOpenTheirPagesAndConsentStartsTheSdk() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Found by its title among the showing dialogs; without stored consent, the login screen
        // shows it when created.
        Dialog privacy = dialogWith("易存链隐私政策");
        TextView body = privacy.findViewById(R.id.txt_title);
        clickLink(body, "《隐私政策》");
        // The privacy link opens MineSettingActivity with keyword 1.
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(MineSettingActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(1, page.getIntExtra("keyword", 0));
        clickLink(body, "《服务协议》");
        assertStarted(ServiceAgreementActivity.class, shadowOf(login).getNextStartedActivity());

        // Cleared so the assertion below proves that agreeing installs CrashHandler; the finally
        // puts the runner's handler back.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Thread.setDefaultUncaughtExceptionHandler(null);
            privacy.findViewById(R.id.btn_right).performClick(); // 同意
            // Agreeing stores is_launch, the flag that openLogin sets directly in later tests.
            assertTrue(SPMgr.getInstance(login).getBooleanElement("is_launch"));
            assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
            assertFalse(privacy.isShowing());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // A second login screen after consent shows no dialog; dialogWith only looks at dialogs
        // still showing, and the first one was dismissed.
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertNull("asked once only", dialogWith("易存链隐私政策"));
    }

    @Test
    public void refusingPrivacyClosesTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Refusing finishes the screen and stores nothing.
        dialogWith("易存链隐私政策").findViewById(R.id.btn_left).performClick(); // 拒绝
        assertTrue(login.isFinishing());
        assertFalse(SPMgr.getInstance(login).getBooleanElement("is_launch"));
    }

    // ---- foreground-service consent ----

    @Test
    public void foregroundServiceConsentIsAskedUntilGiven() {
        SPMgr sp = SPMgr.getInstance(RuntimeEnvironment.getApplication());
        // The flag that makes the login screen ask.
        sp.putBooleanElement("isNeedShowMemoryForeNotification", true); // as the launch screen leaves it
        openLogin();
        dialogWith("前台服务权限").findViewById(R.id.btn_left).performClick(); // 拒绝
        // getNextStartedService also consumes the request, so each later check sees only new
        // starts.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        openLogin();
        dialogWith("前台服务权限").findViewById(R.id.btn_right).performClick(); // 同意
        assertStarted(MemoryInfoService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Consent clears the flag, so the third opening below starts the service without asking.
        assertFalse(sp.getBooleanElement("isNeedShowMemoryForeNotification"));

        openLogin();
        assertNull(dialogWith("前台服务权限"));
        assertStarted(MemoryInfoService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    // ---- upgrade before login ----

    @Test
    public void newerEditionIsOfferedDownloadedAndInstalled() throws Exception {
        // The download is only compared by length below, so any bytes can serve as the package.
        byte[] apk = "savecert 9.9.9 package".getBytes("UTF-8");
        // StubServer now offers edition 9.9.9 with these notes and these bytes.
        StubServer.setLatestEdition("9.9.9", "修复若干问题", apk);
        LoginActivity login = openLogin();
        fillPassword(login, DEMO, "Test1234");
        click(login, R.id.loginBt);
        waitUntil("update dialog", () -> dialogWith("修复若干问题") != null);
        // The login stops at the update dialog: no HomeActivity is requested.
        assertNull("login waits for the update", shadowOf(login).peekNextStartedActivity());

        click(textView(dialogWith("发现新版本"), "立即更新"));
        // Installing from this app is not allowed yet: its settings page comes first.
        ShadowActivity.IntentForResult settings = shadowOf(login).getNextStartedActivityForResult();
        // The answer for request code 123 is delivered below, after installs have been allowed,
        // and the download then goes on.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(123, settings.requestCode);
        // Allowed before the result arrives, so the app sees installs permitted when it handles
        // it.
        shadowOf(login.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(login).receiveResult(settings.intent, Activity.RESULT_OK, null);

        // The package manager's part: it reads the downloaded archive as this app, same signature.
        File file = awaitDownload(login.getFilesDir(), apk.length);
        // The installed app and the archive get the same arbitrary signature, so a comparison of
        // the two matches.
        Signature signature = new Signature("0102030405");
        shadowOf(login.getPackageManager()).getInternalMutablePackageInfo(login.getPackageName()).signatures =
                new Signature[]{signature};
        PackageInfo archive = new PackageInfo();
        archive.packageName = login.getPackageName();
        archive.signatures = new Signature[]{signature};
        shadowOf(login.getPackageManager()).setPackageArchiveInfo(file.getPath(), archive);

        // Idling the looper now lets the app check the archive and ask for the installer.
        waitUntil("installer", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is shared through the app's FileProvider authority, with read permission
        // granted to whichever app handles the intent.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.gc.savecert.fileprovider", install.getData().getAuthority());
        assertEquals(file.getName(), install.getData().getLastPathSegment());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    // ---- SMS code ----

    @Test
    public void smsCodeChecksThePhoneThenCountsDownOnEveryScreen() {
        LoginActivity login = openLogin();
        // Switches the login screen to SMS-code mode, where the phone field is userYzmName.
        click(login, R.id.yzmLogin);
        click(login, R.id.buttonCode);
        assertToast("请输入手机号");
        // Seven digits fail the number check locally, without a request.
        type(login, R.id.userYzmName, "1380000");
        click(login, R.id.buttonCode);
        assertToast("请输入正确的手机号");
        type(login, R.id.userYzmName, DEMO);
        click(login, R.id.buttonCode);
        // Right after the click, the button is disabled and shows a countdown ending in "s后重发".
        assertCountdown(login);
        // The code reaches StubServer through the same V3 request path as every other request.
        waitUntil("code for login", () -> StubServer.smsCode(DEMO) != null);

        click(login, R.id.registerAccount);
        RegisterActivity register = next(login, RegisterActivity.class);
        // Eleven digits, yet refused, so the check covers more than the length.
        type(register, R.id.userName, "12345678901");
        click(register, R.id.buttonCode);
        assertToast("请输入正确的手机号");
        type(register, R.id.userName, "13911112222");
        click(register, R.id.buttonCode);
        assertCountdown(register);
        waitUntil("code for register", () -> StubServer.smsCode("13911112222") != null);

        // The login screen still works after next built RegisterActivity; its forget link opens
        // ForgetPsdActivity.
        click(login, R.id.forgetPsd);
        ForgetPsdActivity forget = next(login, ForgetPsdActivity.class);
        click(forget, R.id.buttonCode);
        assertToast("请输入手机号");
        StubServer.addUser("13922223333", "Abcd1234");
        type(forget, R.id.userName, "13922223333");
        click(forget, R.id.buttonCode);
        assertCountdown(forget);
        waitUntil("code for reset", () -> StubServer.smsCode("13922223333") != null);
    }

    // ---- login with name and password ----

    @Test
    public void passwordLoginChecksNamePasswordAgreementInOrder() {
        LoginActivity login = openLogin();
        // A name of only spaces counts as no name, so the name is trimmed before the check.
        type(login, R.id.userName, "  ");
        click(login, R.id.loginBt);
        assertToast("请输入登录名");
        type(login, R.id.userName, DEMO);
        click(login, R.id.loginBt);
        assertToast("请输入密码");
        // Name and password are given, but the agreement box is still clear.
        type(login, R.id.userPsd, "Test1234");
        click(login, R.id.loginBt);
        assertToast("请同意服务协议");
        ((CheckBox) login.findViewById(R.id.userAgreement)).setChecked(true);
        type(login, R.id.userPsd, "Test12345");
        click(login, R.id.loginBt);
        // The wrong password passes the local checks and is refused by the server.
        waitToast("账号或密码错误");

        type(login, R.id.userPsd, "Test1234");
        click(login, R.id.loginBt);
        // home waits for the HomeActivity request; an update dialog would have held it back.
        home(login); // no newer edition: the login went on
        // The session token is kept in memory and in preferences, together with the login name.
        assertFalse(AppConfig.token.isEmpty());
        assertEquals(AppConfig.token, SPMgr.getInstance(login).getElement("token"));
        assertEquals(DEMO, SPMgr.getInstance(login).getElement("loginName"));
    }

    // ---- login with phone and SMS code ----

    @Test
    public void smsLoginChecksTheCodeThenLogsIn() {
        LoginActivity login = openLogin();
        click(login, R.id.yzmLogin);
        ((CheckBox) login.findViewById(R.id.userAgreement)).setChecked(true);
        type(login, R.id.userYzmName, DEMO);
        click(login, R.id.buttonCode);
        waitUntil("code sent", () -> StubServer.smsCode(DEMO) != null);
        // Five digits fail the local six-digit check without a request.
        type(login, R.id.userYzmPwd, "12345");
        click(login, R.id.loginBt);
        assertToast("请输入正确的验证码");
        String code = StubServer.smsCode(DEMO);
        // Always a six-digit code other than the real one: a real code of "000000" gives "000001",
        // and anything else gives "000000".
        type(login, R.id.userYzmPwd, code.equals("000000") ? "000001" : "000000");
        click(login, R.id.loginBt);
        waitToast("验证码错误或已过期");
        type(login, R.id.userYzmPwd, code);
        click(login, R.id.loginBt);
        home(login);
        // Exactly one server session exists after the code login.
        assertEquals(1, StubServer.sessions(DEMO));
    }

    // ---- session conflict ----

    @Test
    public void accountLoggedInElsewhereIsAskedThenForced() {
        // The first login runs on device-a; the device id then changes for the second.
        home(loginWith(openLogin(), DEMO, "Test1234"));
        device("device-b");
        LoginActivity login = loginWith(openLogin(), DEMO, "Test1234");
        // The server reports a live session elsewhere, and the app asks before going on.
        Dialog conflict = waitDialog("检测到您的账号已在其他端登录，是否要继续登录？");
        conflict.findViewById(R.id.btn_left).performClick(); // 取消
        assertFalse(conflict.isShowing());
        assertNull(shadowOf(login).peekNextStartedActivity());
        // Cancelling leaves the first session alone.
        assertEquals(1, StubServer.sessions(DEMO));

        // The same login is sent again; this time the right button forces it.
        click(login, R.id.loginBt);
        waitDialog("检测到您的账号已在其他端登录，是否要继续登录？").findViewById(R.id.btn_right).performClick(); // 登录
        // device-b also differs from the bound device-a, so a second dialog with the logingOn
        // button follows.
        waitDialog(null, R.id.logingOn).findViewById(R.id.logingOn).performClick(); // a new device too
        home(login);
        // Forcing replaces the old session rather than adding one, and rebinds the account to
        // device-b.
        assertEquals(1, StubServer.sessions(DEMO));
        assertEquals("device-b", StubServer.deviceMac(DEMO));
    }

    // ---- routing by roles ----

    @Test
    public void plainAccountGoesHomeAsIndividual() {
        StubServer.addUser("13911112222", "Abcd1234");
        LoginActivity login = loginWith(openLogin(), "13911112222", "Abcd1234");
        Intent home = home(login);
        // Without an institution role, the intent carries no office lists and userType 2 is
        // stored.
        assertFalse(home.hasExtra("nameList"));
        assertEquals(2, SPMgr.getInstance(login).getIntElement("userType"));
    }

    @Test
    public void institutionRolesGoHomeWithTheirNotaryOffices() {
        // One institution role: its first office.
        StubServer.addUser("13911112222", "Abcd1234");
        StubServer.clearRoles("13911112222");
        // One role whose offices are notary-0002 and then notary-0001; only the first is passed
        // on.
        StubServer.addRole("13911112222", "机构管理员", "1", 1, 1, "notary-0002", "notary-0001");
        LoginActivity login = loginWith(openLogin(), "13911112222", "Abcd1234");
        Intent home = home(login);
        assertEquals(Arrays.asList("示例市第二公证处"), home.getStringArrayListExtra("nameList"));
        assertEquals(Arrays.asList("notary-0002"), home.getStringArrayListExtra("idList"));
        assertEquals(1, SPMgr.getInstance(login).getIntElement("userType"));

        // Several institution roles: all their offices, the first one chosen.
        StubServer.addUser("13922223333", "Abcd1234");
        StubServer.clearRoles("13922223333");
        StubServer.addRole("13922223333", "机构管理员", "1", 1, 1, "notary-0001");
        StubServer.addRole("13922223333", "机构经办人", "1", 1, 1, "notary-0002", "notary-0001");
        home = home(loginWith(openLogin(), "13922223333", "Abcd1234"));
        // Offices from all roles, in order of first appearance and each only once: notary-0001
        // from the first role, then notary-0002; the second role's notary-0001 isn't repeated.
        assertEquals(Arrays.asList("示例市第一公证处", "示例市第二公证处"), home.getStringArrayListExtra("nameList"));
        // The first office becomes the current one in preferences.
        assertEquals("notary-0001", SPMgr.getInstance(login).getElement("NotaryID"));

        // The seed: an institution role and a plain one.
        home = home(loginWith(openLogin(), DEMO, "Test1234"));
        // The seeded account takes the same path, with both of its offices.
        assertEquals(Arrays.asList("notary-0001", "notary-0002"), home.getStringArrayListExtra("idList"));
    }

    @Test
    public void accountsWithoutUsableRoleStayOnLogin() {
        StubServer.addUser("13911112222", "Abcd1234");
        StubServer.clearRoles("13911112222");
        LoginActivity login = loginWith(openLogin(), "13911112222", "Abcd1234");
        // With no role at all, the app shows this dialog instead of starting home.
        Dialog notPartner = waitDialog("您所在的机构暂未与本平台合作，请联系您所在的机构解决当前疑问");
        assertEquals("退出", ((TextView) notPartner.findViewById(R.id.btn_ok)).getText().toString());
        notPartner.findViewById(R.id.btn_ok).performClick();
        assertFalse(notPartner.isShowing());
        // 退出 only closes the dialog; the login screen stays open for another try.
        assertFalse(login.isFinishing());

        // With only this role, the next login ends in the disabled toast.
        StubServer.addRole("13911112222", "普通角色", "0", 0, 0);
        click(login, R.id.loginBt);
        waitToast("该账号已被禁用");

        // Added beside the earlier role, this role changes the toast to 该账号不可用.
        StubServer.addRole("13911112222", "机构管理员", "1", 0, 1, "notary-0001");
        click(login, R.id.loginBt);
        waitToast("该账号不可用");
        assertNull(shadowOf(login).peekNextStartedActivity());

        // an enabled institution role without any notary office, beside a disabled plain one
        StubServer.clearRoles("13911112222");
        StubServer.addRole("13911112222", "机构管理员", "1", 1, 1);
        StubServer.addRole("13911112222", "普通角色", "0", 0, 0);
        click(login, R.id.loginBt);
        // The outcome matches the no-role case: the dialog, and no activity requested.
        waitDialog("您所在的机构暂未与本平台合作，请联系您所在的机构解决当前疑问");
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void aRotatedLoginPageIsBuiltAgainInPlace() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // recreate destroys and rebuilds the activity as a configuration change does; the rebuilt
        // login screen must neither finish nor start another screen.
        login.recreate();
        assertFalse(login.get().isFinishing());
        assertNotNull(login.get().findViewById(R.id.loginBt));
        assertNull(shadowOf(login.get()).peekNextStartedActivity());
    }

    // ---- device binding ----

    @Test
    public void firstDeviceIsRegisteredAnotherIsAskedAndLogingOutStops() {
        home(loginWith(openLogin(), DEMO, "Test1234"));
        // The first login binds the account to device-a.
        assertEquals("device-a", StubServer.deviceMac(DEMO));

        StubServer.expireTokens(DEMO); // no live session elsewhere: only the device differs
        device("device-b");
        LoginActivity login = loginWith(openLogin(), DEMO, "Test1234");
        // Only the device differs, so the app shows the device dialog, found by its logingOut
        // button.
        Dialog changed = waitDialog(null, R.id.logingOut);
        changed.findViewById(R.id.logingOut).performClick();
        waitToast("已取消设备登录");
        assertFalse(changed.isShowing());
        assertNull(shadowOf(login).peekNextStartedActivity());
        // Declining leaves the binding on device-a and starts nothing.
        assertEquals("device-a", StubServer.deviceMac(DEMO));
    }

    // ---- register ----

    @Test
    public void registerChecksEachFieldThenTheNewAccountLogsIn() {
        LoginActivity login = openLogin();
        click(login, R.id.registerAccount);
        RegisterActivity register = next(login, RegisterActivity.class);
        // Each row holds mobile, code, password, confirmation and the expected toast. Each row
        // corrects the previous row's fault to reach the next check, so the rows also pin the
        // order of the local checks. Row 4's "Abc123" has six characters, under 8. Row 5's
        // "abcd1234" differs from the accepted "Abcd1234" only in the case of its first letter.
        String[][] steps = {
                {"", "", "", "", "请完善注册信息"},
                {"1391111222", "123456", "Abcd1234", "Abcd1234", "请输入正确的手机号"},
                {"13911112222", "12345", "Abcd1234", "Abcd1234", "请输入6位数验证码"},
                {"13911112222", "123456", "Abc123", "Abc123", "请输入8~18位密码"},
                {"13911112222", "123456", "abcd1234", "abcd1234", "密码格式不正确"},
                {"13911112222", "123456", "Abcd1234", "Abcd12345", "两次密码不一致"},
                {"13911112222", "123456", "Abcd1234", "Abcd1234", "请同意服务协议"},
        };
        for (String[] s : steps) {
            fillRegister(register, s[0], s[1], s[2], s[3]);
            click(register, R.id.registerBt);
            assertToast(s[4]);
        }
        ((CheckBox) register.findViewById(R.id.userAgreement)).setChecked(true);
        click(register, R.id.registerBt);
        // All local checks pass, but 123456 was never sent, so the server refuses it.
        waitToast("验证码错误或已过期");

        // Now a real code is requested, read from StubServer and typed in.
        click(register, R.id.buttonCode);
        waitUntil("code", () -> StubServer.smsCode("13911112222") != null);
        fillRegister(register, "13911112222", StubServer.smsCode("13911112222"), "Abcd1234", "Abcd1234");
        click(register, R.id.registerBt);
        waitToast("注册成功");
        // A successful registration closes the screen, and the new account then logs in from a
        // fresh login screen.
        assertTrue(register.isFinishing());

        home(loginWith(openLogin(), "13911112222", "Abcd1234"));
    }

    // ---- reset password ----

    @Test
    public void forgottenPasswordIsResetThenTheNewOneLogsIn() {
        StubServer.addUser("13911112222", "Abcd1234");
        LoginActivity login = openLogin();
        click(login, R.id.forgetPsd);
        ForgetPsdActivity forget = next(login, ForgetPsdActivity.class);
        click(forget, R.id.registerBt);
        // Empty fields are caught first.
        assertToast("请完善信息");
        fillRegister(forget, "13911112222", "123456", "Abcd12345", "Abcd1234");
        click(forget, R.id.registerBt);
        // The mismatch is refused locally, before any code exists.
        assertToast("两次密码不一致");

        click(forget, R.id.buttonCode);
        waitUntil("code", () -> StubServer.smsCode("13911112222") != null);
        fillRegister(forget, "13911112222", StubServer.smsCode("13911112222"), "Wxyz5678", "Wxyz5678");
        ((CheckBox) forget.findViewById(R.id.userAgreement)).setChecked(true);
        click(forget, R.id.registerBt);
        waitToast("密码已重置");
        assertTrue(forget.isFinishing());

        // After the reset, the old password no longer works and the new one does.
        LoginActivity again = loginWith(openLogin(), "13911112222", "Abcd1234");
        waitToast("账号或密码错误");
        type(again, R.id.userPsd, "Wxyz5678");
        click(again, R.id.loginBt);
        home(again);
    }

    // ---- service agreement ----

    @Test
    public void serviceAgreementShowsItsPageOrTheNoNetworkView() throws Exception {
        LoginActivity login = openLogin();
        click(login, R.id.agreement_text);
        ServiceAgreementActivity page = next(login, ServiceAgreementActivity.class);
        // The title is searched with a substring match.
        assertNotNull(textView(page.getWindow().getDecorView(), "服务协议"));
        WebView web = page.findViewById(R.id.privacy_web);
        assertEquals(AppConfig.serverAddress + "/yclfwxy.html", shadowOf(web).getLastLoadedUrl());
        // Fetches the same URL for real from StubServer, which serves the agreement page.
        try (java.io.InputStream served = new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            assertTrue(new String(served.readAllBytes(), StandardCharsets.UTF_8).contains("<title>服务协议</title>"));
        }
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // A dynamic proxy fills in WebResourceRequest: boolean methods such as isForMainFrame
        // answer true, getUrl returns the loaded URL, getMethod returns "GET" and everything else
        // returns null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getReturnType() == boolean.class ? true
                        : m.getReturnType() == Uri.class ? url : m.getName().equals("getMethod") ? "GET" : null);
        WebResourceError error = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        // Called directly, as WebView would call it on a failed main-frame load; the page then
        // hides the WebView and shows the no-network view.
        shadowOf(web).getWebViewClient().onReceivedError(web, request, error); // the page cannot be reached
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rnl_no_net).getVisibility());
    }

    // ---- expired token; logout ----

    @Test
    public void expiredTokenToastsAndReturnsToLogin() {
        home(loginWith(openLogin(), DEMO, "Test1234"));
        // From here on, the server treats the saved token as expired.
        StubServer.expireTokens(DEMO);
        click(settings(), R.id.personal_login_out);
        waitToast("登录已失效，请重新登录");
        // The app shows two toasts and this one isn't the latest, so showedToast, which searches
        // all of them, is used.
        assertTrue(ShadowToast.showedToast("Token已过期,请重新登录"));
        // The login screen is requested through the Application, not through the settings
        // activity.
        assertStarted(LoginActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void logoutEndsTheSessionUnlessTheScreenIsRecorded() {
        LoginActivity login = loginWith(openLogin(), DEMO, "Test1234");
        home(login);
        Activity settings = settings();
        // A static flag the settings screen reads; the finally resets it so later tests aren't
        // blocked.
        FloatingService.isStarting = true; // a screen recording runs
        try {
            click(settings, R.id.personal_login_out);
            assertToast("正在录屏中  请结束录屏后再操作");
        } finally {
            FloatingService.isStarting = false;
        }
        // The blocked logout never reached the server.
        assertEquals(1, StubServer.sessions(DEMO));

        click(settings, R.id.personal_login_out);
        LoginActivity back = next(settings, LoginActivity.class);
        // The logout ended the server session and finished the old login screen.
        assertEquals(0, StubServer.sessions(DEMO));
        assertTrue(login.isFinishing());
        // The new login screen fills in the last login name.
        assertEquals(DEMO, ((EditText) back.findViewById(R.id.userName)).getText().toString());
    }

    // ---- cancel the account ----

    @Test
    public void cancellingNeedsThePasswordThenClearsEverything() {
        StubServer.addUser("13911112222", "Abcd1234");
        home(loginWith(openLogin(), "13911112222", "Abcd1234"));
        Activity settings = settings();
        // The cancel button is visible for this account.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_unregister).getVisibility());
        click(settings, R.id.btn_unregister);
        dialogWith("你确定需要注销账号吗？注销后，账号下所有信息都会被永久清除！")
                .findViewById(R.id.btn_right).performClick(); // 确认
        // The password dialog has no fixed text, so it is found by its userPsd view.
        Dialog password = dialogWith(null, R.id.userPsd);
        click(password.findViewById(R.id.btn_right));
        // An empty password is refused locally.
        assertToast("请输入登录密码");
        ((EditText) password.findViewById(R.id.userPsd)).setText("Abcd9999");
        click(password.findViewById(R.id.btn_right));
        waitToast("密码错误");
        ((EditText) password.findViewById(R.id.userPsd)).setText("Abcd1234");
        click(password.findViewById(R.id.btn_right));
        waitToast("注销成功！期待您的下次使用");
        // The move to the login screen comes after a delay; advancing the looper clock by one
        // second runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertStarted(LoginActivity.class, shadowOf(settings).getNextStartedActivity());
        // The saved token is cleared and the server session is gone.
        assertEquals("", SPMgr.getInstance(settings).getElement("token"));
        assertEquals(0, StubServer.sessions("13911112222"));

        loginWith(openLogin(), "13911112222", "Abcd1234");
        // The account no longer exists on the server, so its old password doesn't log in.
        waitToast("账号或密码错误");
    }

    // ---- steps ----

    /** The login screen as a later start shows it: privacy consent given before. */
    static LoginActivity openLogin() {
        // Setting is_launch before creating the screen skips the privacy dialog.
        SPMgr.getInstance(RuntimeEnvironment.getApplication()).putBooleanElement("is_launch", true);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static LoginActivity loginWith(LoginActivity login, String name, String password) {
        // The agreement box is ticked too, so only server-side results remain.
        fillPassword(login, name, password);
        ((CheckBox) login.findViewById(R.id.userAgreement)).setChecked(true);
        click(login, R.id.loginBt);
        return login;
    }

    static void fillPassword(LoginActivity login, String name, String password) {
        type(login, R.id.userName, name);
        type(login, R.id.userPsd, password);
    }

    static void fillRegister(Activity screen, String mobile, String code, String password, String confirm) {
        type(screen, R.id.userName, mobile);
        type(screen, R.id.userYzmPwd, code);
        type(screen, R.id.userPsd, password);
        type(screen, R.id.userConfirmPsd, confirm);
    }

    /** The home screen the login opened (not created: its own jobs are tested elsewhere). */
    static Intent home(Activity login) {
        // Only the request is checked; HomeActivity isn't created.
        return started(login, HomeActivity.class);
    }

    /** As in a new process: HttpAction's shared instance is made again, with this test's application. */
    static void freshHttpAction() {
        try {
            // The private static field is cleared by reflection, so the next use of HttpAction
            // builds a new instance with the current Application.
            Field instance = HttpAction.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Activity settings() {
        return Robolectric.buildActivity(PersonalSettingActivity.class).setup().get();
    }

    /** The update file once fully written (the main looper stays paused, so nothing reads it yet). */
    static File awaitDownload(File dir, long length) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            // Exactly one .apk of the expected length counts as finished; a file still being
            // written is shorter.
            File[] files = dir.listFiles((d, name) -> name.endsWith(".apk"));
            if (files != null && files.length == 1 && files[0].length() == length) return files[0];
            Thread.sleep(20);
        }
        // Fails after 20 seconds without a complete file.
        throw new AssertionError("no download");
    }

    static void device(String id) {
        // The app reads the device id from Settings.Secure.ANDROID_ID, so writing it here changes
        // the device the server sees.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, id);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    /** A click after the 1.5 s a person takes anyway (MyOnclickClickListener ignores quicker ones). */
    static void click(View view) {
        // Stays 0 until @After restores 1500.
        MyOnclickClickListener.MIN_CLICK_DELAY_TIME = 0;
        view.performClick();
    }

    static void assertStarted(Class<?> expected, Intent intent) {
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    static void assertToast(String text) {
        // Only the latest toast is compared, and no looper is run, so this suits messages the
        // click shows synchronously.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    static void assertCountdown(Activity screen) {
        TextView button = screen.findViewById(R.id.buttonCode);
        assertFalse(button.isEnabled());
        // If the suffix is missing, the failure message shows the button's text.
        assertTrue(button.getText().toString(), button.getText().toString().endsWith("s后重发"));
    }

    static void clickLink(TextView text, String label) {
        Spanned spanned = (Spanned) text.getText();
        int at = spanned.toString().indexOf(label);
        // The span must cover the label's position; the assertion, with the label as its message,
        // fails on zero or several spans.
        ClickableSpan[] spans = spanned.getSpans(at, at + label.length(), ClickableSpan.class);
        assertEquals(label, 1, spans.length);
        // onClick is called directly, as a tap on the link would call it.
        spans[0].onClick(text);
    }

    static Dialog waitDialog(String text) {
        return waitDialog(text, 0);
    }

    static Dialog waitDialog(String text, int viewId) {
        waitUntil("dialog " + text + " " + viewId, () -> dialogWith(text, viewId) != null);
        return dialogWith(text, viewId);
    }

    static Dialog dialogWith(String text) {
        return dialogWith(text, 0);
    }

    /** The newest showing dialog that shows this text, or holds this view. */
    static Dialog dialogWith(String text, int viewId) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first, skipping dismissed dialogs: when text is given, a TextView containing it
        // decides, otherwise the view id does.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (!d.isShowing()) continue;
            View root = d.getWindow().getDecorView();
            if (text != null ? textView(root, text) != null : root.findViewById(viewId) != null) return d;
        }
        return null;
    }

    static TextView textView(Dialog dialog, String text) {
        return textView(dialog.getWindow().getDecorView(), text);
    }

    /** A TextView whose text holds this text. */
    static TextView textView(View view, String text) {
        // A substring match, unlike AppTestSupport.findText, which needs the exact text.
        return AppTestSupport.textView(view, t -> t.contains(text));
    }
}
