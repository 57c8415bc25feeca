/*
 * Robolectric tests that drive the order screens against StubServer. Each test seeds orders with
 * StubServer.putOrder and logs in as the demo account. It then taps through HomeActivity's order
 * tab, OrderDetailActivity, OrderActivity, PaySuccessActivity and InvalidOrderActivity, and checks
 * both what the screens show and the status StubServer.orderStatus reports afterwards. server()
 * and stopServer() bracket every test, and server() also clears static flags that could keep a
 * previous test's values. Helpers wait for list loads, scroll rows into view, find label-only
 * dialog views by text and drag the time picker. Others walk view trees and folders, play both
 * ends of a WeChat payment, and write local evidence records to start the give-up and
 * resumed-upload flows.
 */
package com.gc.savecert.jobs;

import static com.gc.savecert.AppTestSupport.findText;
import static com.gc.savecert.AppTestSupport.loginDemo;
import static com.gc.savecert.AppTestSupport.next;
import static com.gc.savecert.AppTestSupport.startServer;
import static com.gc.savecert.AppTestSupport.started;
import static com.gc.savecert.AppTestSupport.text;
import static com.gc.savecert.AppTestSupport.waitToast;
import static com.gc.savecert.AppTestSupport.waitUntil;
import static com.gc.savecert.jobs.HomeJobsTest.dialogWith;
import static com.gc.savecert.jobs.HomeJobsTest.later;
import static com.gc.savecert.jobs.HomeJobsTest.popup;
import static com.gc.savecert.jobs.HomeJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import com.tencent.mm.opensdk.constants.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gc.savecert.MyView.MyPopwindow;
import com.gc.savecert.MyView.PickerView;
import com.gc.savecert.MyView.TakePhotoPopWin;
import com.gc.savecert.R;
import com.gc.savecert.AppApplication;
import com.gc.savecert.RequestInterface.UploadInterface;
import com.gc.savecert.bean.MovInfo;
import com.gc.savecert.bean.OderBean;
import com.gc.savecert.database.SQLiteDatabaseHelper;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.stubserver.StubServer;
import com.gc.savecert.ui.HomeActivity;
import com.gc.savecert.ui.InvalidOrderActivity;
import com.gc.savecert.ui.OrderActivity;
import com.gc.savecert.ui.OrderDetailActivity;
import com.gc.savecert.ui.PaySuccessActivity;
import com.gc.savecert.ui.fragment.OrderFragment;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.FileUtil;
import com.gc.savecert.utils.MyOnclickClickListener;
import com.gc.savecert.utils.SPMgr;
import com.gc.savecert.utils.WechatPay;
import com.gc.savecert.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** My orders: list and filters, exports, ordering and paying, order detail, invalid orders, resumed uploads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class OrderJobsTest {
    /**
     * Account key passed to every StubServer call that seeds orders, roles or space in these
     * tests.
     */
    private static final String DEMO = "13800000000";
    /** The certificate WeChat's app is signed with, as the WeChat SDK checks it on the device. */
    private static final String WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302"
            + "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355"
            + "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564"
            + "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f"
            + "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17"
            + "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f"
            + "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f"
            + "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047"
            + "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504"
            + "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13"
            + "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859"
            + "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355"
            + "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c"
            + "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad"
            + "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e"
            + "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * Runs before each test, so every test starts from a running server, cleared static flags and
     * granted storage permissions.
     */
    @Before
    public void server() {
        startServer();
        // waitFor only passes once this flag is false, so a value left true by an earlier test
        // would make every list wait time out.
        OrderFragment.isLoadingOrderData = false;
        OrderDetailActivity.callback = false;
        // pausedUploadResumesFromTheListSkippingSavedParts sets isStopMain to true from its
        // progress callback; clearing both stop flags here keeps a later test's uploads from
        // stopping at their first progress report.
        HttpAction.isStopMain = false;
        HttpAction.isStopContinue = false;
        // The zip, PDF and evidence downloads all write files, so the storage permissions are
        // granted up front and no permission prompt interrupts those flows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Pairs with startServer in server(), so each test gets its own server start and stop.
     */
    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** Home on the order tab, once the list has loaded. */
    private static HomeActivity orders(int rows) {
        // The rows argument is the exact count expected after the order tab loads; a different
        // count makes waitFor time out instead of returning early.
        HomeActivity home = loginDemo();
        home.findViewById(R.id.item_order).performClick();
        waitFor(home, rows);
        return home;
    }

    private static RecyclerView list(HomeActivity home) {
        return home.findViewById(R.id.orderRecycler);
    }

    private static void waitFor(HomeActivity home, int rows) {
        // All three conditions are needed: loading finished, the adapter attached, and its count
        // equal to rows. A count that overshoots never matches, so a wrong expectation fails here
        // rather than later.
        waitUntil(rows + " rows", () -> !OrderFragment.isLoadingOrderData && list(home).getAdapter() != null
                && list(home).getAdapter().getItemCount() == rows);
    }

    /** The row at this position, scrolled into view. */
    private static View row(HomeActivity home, int position) {
        RecyclerView list = list(home);
        // scrollToPosition only asks for a layout; later(10) lets that layout pass run so the view
        // holder for the position exists before it is looked up.
        list.scrollToPosition(position);
        later(10);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A null holder means the row was never laid out; asserting here gives a named failure
        // instead of a NullPointerException on itemView.
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static List<View> all(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        // Depth-first and root first, so the list follows the order of the view tree; pickTime
        // relies on this by taking the first PickerView as the year wheel.
        if (type.isInstance(root)) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The text view showing exactly this text in the dialog (the app's code-built dialogs have no ids). */
    private static View labelled(Dialog dialog, String label) {
        View v = findText(dialog.getWindow().getDecorView(), label);
        // Throwing AssertionError makes a missing label fail the test at the lookup, with the
        // label in the message.
        if (v == null) throw new AssertionError("no " + label);
        return v;
    }

    /** Picks a time on the app's time picker: the year wheel dragged down by some rows, then 确定. */
    private static void pickTime(View button, int yearsBack) {
        button.performClick();
        // The picker is taken from the latest dialog, so no other dialog may open between the
        // click and this lookup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        later(10);
        PickerView year = (PickerView) all(dialog.getWindow().getDecorView(), PickerView.class).get(0);
        if (yearsBack > 0) {
            // Treats the wheel as five rows tall. For a 500 px wheel a row is 100 px, and
            // yearsBack 2 drags from y 10 to y 210, moving the wheel down two rows.
            float row = year.getHeight() / 5f;
            long t = SystemClock.uptimeMillis();
            // All three events share one timestamp and the same x, so the wheel sees a straight
            // vertical drag and nothing else.
            year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10 + row * yearsBack, 0));
            year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10 + row * yearsBack, 0));
            // Gives the wheel time to settle on the new row before 确定 reads its value; with
            // yearsBack 0 the drag is skipped and the shown year is kept.
            later(300);
        }
        labelled(dialog, "确定").performClick();
    }

    @Test
    public void ordersAreListedFilteredSearchedAndReset() {
        // The last putOrder argument is the status that StubServer.orderStatus later reports; both
        // orders here start with status 2, which the list shows as 已完成.
        StubServer.putOrder(DEMO, 1, 1, 2);
        StubServer.putOrder(DEMO, 1, 2, 2);
        HomeActivity home = orders(2);
        View page = home.getWindow().getDecorView();
        assertEquals("已完成", text(row(home, 0), R.id.uploading));

        home.findViewById(R.id.selectType).performClick();
        // Confirming the type picker without moving it picks 拍照, which leaves one of the two
        // seeded orders.
        labelled(dialogWith(R.id.picker_select_item), "确定").performClick();
        waitFor(home, 1);
        assertEquals("拍照", text(page, R.id.selectType));
        assertEquals("拍照", text(row(home, 0), R.id.order_item_type));

        // Reset brings back both rows and the 取证方式 placeholder on the type button.
        home.findViewById(R.id.reset).performClick();
        waitFor(home, 2);
        assertEquals("取证方式", text(page, R.id.selectType));
        // The first row's order number is reused as the search text, so the search must narrow the
        // list to exactly that order.
        String number = text(row(home, 0), R.id.order_item_number);
        ((EditText) home.findViewById(R.id.order_number_search)).setText(number);
        home.findViewById(R.id.search).performClick();
        waitFor(home, 1);
        assertEquals(number, text(row(home, 0), R.id.order_item_number));
        ((EditText) home.findViewById(R.id.order_number_search)).setText("YCL-none");
        home.findViewById(R.id.search).performClick();
        waitFor(home, 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_order_layout).getVisibility());

        home.findViewById(R.id.reset).performClick();
        waitFor(home, 2);
        // This order is added after the list has loaded, so only a refresh can bring the count to
        // 3.
        StubServer.putOrder(DEMO, 1, 4, 2);
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(home, 3);
    }

    @Test
    public void timeFilterWantsTheEndAfterTheStart() {
        StubServer.putOrder(DEMO, 1, 1, 2);
        HomeActivity home = orders(1);
        View page = home.getWindow().getDecorView();
        // The start time goes one year back; the button then shows the picked time, ending in
        // ":00".
        pickTime(home.findViewById(R.id.selectTime), 1);
        waitFor(home, 1);
        assertTrue(text(page, R.id.selectTime).endsWith(":00"));
        // Two years back is earlier than the start, so the end is refused with a toast and the
        // button keeps its 结束时间 placeholder.
        pickTime(home.findViewById(R.id.selectEndTime), 2);
        assertEquals("结束时间必须在开始时间之后", toast());
        assertEquals("结束时间", text(page, R.id.selectEndTime));
        // Leaving the year unchanged puts the end after the start, so it is accepted and the list
        // reloads.
        pickTime(home.findViewById(R.id.selectEndTime), 0);
        waitFor(home, 1);
        assertTrue(text(page, R.id.selectEndTime).endsWith(":00"));
    }

    @Test
    public void theNextPageOfThirtyLoadsAtTheEnd() {
        // 31 orders are one more than a page: the first load shows 30 rows.
        for (int i = 0; i < 31; i++) StubServer.putOrder(DEMO, 1, 1, 2);
        HomeActivity home = orders(30);
        // Scrolling to row 29, the last of the first page, triggers loading the next page, which
        // brings in the 31st order.
        row(home, 29);
        waitFor(home, 31);
    }
    @Test
    public void notarizationBookIsAppliedForOnChosenOrders() {
        String first = StubServer.putOrder(DEMO, 1, 1, 2);
        String second = StubServer.putOrder(DEMO, 1, 2, 2);
        // The third order has status 1, unlike the two status-2 orders that can be chosen.
        StubServer.putOrder(DEMO, 1, 1, 1);
        HomeActivity home = orders(3);
        // tv_choose turns on selection mode; exporting with nothing chosen is refused with a
        // toast.
        home.findViewById(R.id.tv_choose).performClick();
        home.findViewById(R.id.tv_export).performClick();
        assertEquals("请先选择订单", toast());
        // Row 0 is refused as unpaid, so the status-1 order, the last one put, sits at the top of
        // the list.
        row(home, 0).findViewById(R.id.iv_checkstatus).performClick();
        assertEquals("请选择已支付订单", toast());
        row(home, 1).findViewById(R.id.iv_checkstatus).performClick();
        row(home, 2).findViewById(R.id.iv_checkstatus).performClick();
        home.findViewById(R.id.tv_export).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog is code-built, so its button is found by its 确认 text.
        labelled(confirm, "确认").performClick();
        waitToast("提交成功");
        // Both chosen orders move to status 7 on the server, and after the reload the list shows
        // 制证中 for them.
        assertEquals(Integer.valueOf(7), StubServer.orderStatus(first));
        assertEquals(Integer.valueOf(7), StubServer.orderStatus(second));
        waitFor(home, 3);
        assertEquals("制证中", text(row(home, 1), R.id.uploading));
    }

    @Test
    public void evidenceReportsOfUpToTenOrdersAreDownloadedAsOneZip() throws Exception {
        for (int i = 0; i < 11; i++) StubServer.putOrder(DEMO, 1, 1, 2);
        HomeActivity home = orders(11);
        // btn_out_elbook switches the export to evidence reports, and its label changes to 存证报告.
        home.findViewById(R.id.btn_out_elbook).performClick();
        assertEquals("存证报告", text(home.getWindow().getDecorView(), R.id.btn_out_elbook));
        home.findViewById(R.id.tv_choose).performClick();
        // Eleven taps on eleven rows: the eleventh is refused with a toast, so exactly ten orders
        // stay chosen.
        for (int i = 0; i < 11; i++) row(home, i).findViewById(R.id.iv_checkstatus).performClick();
        assertEquals("最多只能选择10条订单", toast());
        home.findViewById(R.id.tv_export).performClick();
        Dialog download = dialogWith(R.id.download_success);
        waitUntil("downloaded", () -> download.findViewById(R.id.download_success).getVisibility() == View.VISIBLE);
        // getExternalFilesDir(null) is the app's files folder; going two parents up searches every
        // app folder beside it for the saved zip.
        File zip = find(home.getExternalFilesDir(null).getParentFile().getParentFile(), ".zip");
        assertNotNull("zip saved", zip);
        try (java.util.zip.ZipFile entries = new java.util.zip.ZipFile(zip)) {
            // Ten entries, one per chosen order, shows that the capped selection of ten is what
            // got downloaded.
            assertEquals(10, entries.size());
        }
        // Closing the download dialog reloads the list, which still holds all 11 orders.
        download.findViewById(R.id.download_known).performClick();
        waitFor(home, 11);
    }

    private static File find(File dir, String suffix) {
        // listFiles returns null for a folder that is missing or not a directory, so that case
        // gives null instead of failing.
        File[] files = dir.listFiles();
        if (files == null) return null;
        for (File f : files) {
            // Depth-first, returning the first file whose name ends with the suffix. A full file
            // name also works as the suffix, as the resumed-download test uses it.
            File hit = f.isDirectory() ? find(f, suffix) : (f.getName().endsWith(suffix) ? f : null);
            if (hit != null) return hit;
        }
        return null;
    }
    private static HomeActivity personalOrders(int rows) {
        // Replaces the demo account's roles with a single one before the order tab opens, so the
        // list and confirm page run under that role.
        StubServer.clearRoles(DEMO);
        StubServer.addRole(DEMO, "普通角色", "0", 1, 1);
        return orders(rows);
    }

    /** The confirm page the first row's 提交 opens, once it shows its 3 years. */
    private static OrderActivity confirmFirst(HomeActivity home) {
        row(home, 0).findViewById(R.id.commit_order).performClick();
        OrderActivity confirm = next(home, OrderActivity.class);
        // The confirm page fills its year field once its data arrives; waiting for "3" ensures the
        // amount and buttons are ready before a test reads or taps them.
        waitUntil("fee", () -> "3".equals(text(confirm.getWindow().getDecorView(), R.id.order_year)));
        return confirm;
    }

    /** Picks a way to pay on the app's pay chooser (R.id.ll Alipay, R.id.ls WeChat). */
    private static void choosePay(int way) {
        // The chooser is the latest popup; a different popup type fails the assertion instead of
        // tapping a wrong view.
        PopupWindow chooser = popup();
        assertTrue(chooser instanceof TakePhotoPopWin);
        // Tapping the way first and pay_sure second is the order the chooser needs, since pay_sure
        // acts on the chosen way.
        chooser.getContentView().findViewById(way).performClick();
        chooser.getContentView().findViewById(R.id.pay_sure).performClick();
    }

    @Test
    public void freeInstitutionOrderIsConfirmedToTheResultPage() {
        // The status-6 order on the default role is confirmed for free: the amount is ¥ 0 and no
        // chooser opens.
        String order = StubServer.putOrder(DEMO, 1, 1, 6);
        HomeActivity home = orders(1);
        OrderActivity confirm = confirmFirst(home);
        View page = confirm.getWindow().getDecorView();
        assertEquals("¥ 0", text(page, R.id.order_amount));
        // The add button leaves 3 years unchanged for this order, so both the years and the amount
        // stay fixed.
        confirm.findViewById(R.id.order_add_bt).performClick();
        assertEquals("years are fixed", "3", text(page, R.id.order_year));
        confirm.findViewById(R.id.order_sure).performClick();
        PaySuccessActivity result = next(confirm, PaySuccessActivity.class);
        View done = result.getWindow().getDecorView();
        waitUntil("result", () -> "存证成功!".equals(text(done, R.id.pay_result)));
        // The server now holds status 2, the same status that the list shows as 已完成.
        assertEquals(Integer.valueOf(2), StubServer.orderStatus(order));
        assertTrue(text(done, R.id.pay_number).startsWith("YCL"));
        assertEquals("示例市第一公证处", text(done, R.id.pay_acount));
        assertEquals("拍照", text(done, R.id.pay_type));
        assertTrue(text(done, R.id.pay_data), text(done, R.id.pay_data).contains(" ~ "));
        result.findViewById(R.id.pay_look).performClick();
        // pay_look downloads the report as a PDF somewhere under the app folders, and the PDF view
        // becomes visible.
        waitUntil("report", () -> find(result.getExternalFilesDir(null).getParentFile().getParentFile(), ".pdf") != null);
        assertEquals(View.VISIBLE, result.findViewById(R.id.pay_show_pdf).getVisibility());
    }

    @Test
    public void personalOrderIsPricedByTheYearAndGoesToPaying() {
        String order = StubServer.putOrder(DEMO, 2, 1, 6);
        HomeActivity home = personalOrders(1);
        OrderActivity confirm = confirmFirst(home);
        View page = confirm.getWindow().getDecorView();
        // Under the single role the fee is ¥ 1.0 per year: 3 years give ¥ 3.0 and 4 years give ¥
        // 4.0.
        assertEquals("¥ 3.0", text(page, R.id.order_amount));
        // The minus button stops at 3 years, so the first press changes nothing.
        confirm.findViewById(R.id.order_minus_bt).performClick();
        assertEquals("at least 3 years", "3", text(page, R.id.order_year));
        confirm.findViewById(R.id.order_add_bt).performClick();
        assertEquals("4", text(page, R.id.order_year));
        assertEquals("¥ 4.0", text(page, R.id.order_amount));
        confirm.findViewById(R.id.order_sure).performClick();
        waitUntil("pay chooser", () -> popup() instanceof TakePhotoPopWin && popup().isShowing());
        // Opening the chooser does not change the order; it stays at status 1 until a payment is
        // confirmed.
        assertEquals(Integer.valueOf(1), StubServer.orderStatus(order));

        // a cancelled WeChat pay: the result page shows the failure and the time left to pay
        payInWeChat(confirm);
        // errCode -2 is what this test sends for a cancelled payment; the entry page then opens
        // the result page in its failure state.
        answerFromWeChat(confirm, -2);
        later(500);
        PaySuccessActivity result = next(confirm, PaySuccessActivity.class);
        View failed = result.getWindow().getDecorView();
        waitUntil("failure", () -> "支付失败!".equals(text(failed, R.id.pay_result)));
        assertEquals(View.VISIBLE, result.findViewById(R.id.pay_failed).getVisibility());
        // The failure page shows a notice about the time left to pay, starting with the asserted
        // text.
        assertTrue(text(failed, R.id.pay_last_time), text(failed, R.id.pay_last_time).startsWith("请在2"));
        // With no payment there is no storage end date, so the date field stays empty and the
        // server status stays 1.
        assertEquals("no end date yet", "", text(failed, R.id.pay_data));
        assertEquals(Integer.valueOf(1), StubServer.orderStatus(order));
    }

    @Test
    public void fullEnterpriseSpaceRefusesTheOrder() {
        // 86,400,000 ms is 24 hours, so the space set here ends one day from now.
        StubServer.setSpace(DEMO, 1, System.currentTimeMillis() + 86_400_000L);
        StubServer.putOrder(DEMO, 1, 1, 2);
        // This status-6 order, put last, is the top row that confirmFirst opens.
        String order = StubServer.putOrder(DEMO, 1, 1, 6);
        HomeActivity home = orders(2);
        OrderActivity confirm = confirmFirst(home);
        confirm.findViewById(R.id.order_sure).performClick();
        // The refusal comes as a dialog; its sure button leads back to HomeActivity, and the order
        // keeps status 6.
        dialogWith(R.id.sure).findViewById(R.id.sure).performClick();
        started(confirm, HomeActivity.class);
        assertEquals(Integer.valueOf(6), StubServer.orderStatus(order));
    }

    @Test
    public void orderNearItsEndIsRenewedFromTheList() {
        // Status 3 is shown in the list as 待续费, and the row's pay button opens the renewal.
        String order = StubServer.putOrder(DEMO, 1, 1, 3);
        HomeActivity home = orders(1);
        View row = row(home, 0);
        assertEquals("待续费", text(row, R.id.uploading));
        row.findViewById(R.id.order_item_pay).performClick();
        OrderActivity renew = next(home, OrderActivity.class);
        // The renewal confirm page shows ¥ 0 once its data arrives; confirming goes straight to
        // the result page.
        waitUntil("fee", () -> "¥ 0".equals(text(renew.getWindow().getDecorView(), R.id.order_amount)));
        renew.findViewById(R.id.order_sure).performClick();
        next(renew, PaySuccessActivity.class);
        // The renewed order moves to status 2 on the server.
        assertEquals("renewed past 30 days", Integer.valueOf(2), StubServer.orderStatus(order));
    }

    @Test
    public void payWithoutThePaymentAppLeavesTheOrderUnpaid() {
        String order = StubServer.putOrder(DEMO, 2, 1, 1);
        HomeActivity home = personalOrders(1);
        // A status-1 order under the single role offers 立即支付 on its row.
        assertEquals("立即支付", text(row(home, 0), R.id.order_item_pay));
        row(home, 0).findViewById(R.id.order_item_pay).performClick();
        // With no payment app installed, each way only shows an install toast. The chooser is
        // reopened from the row for the second way.
        choosePay(R.id.ll);
        waitToast("请先安装支付宝");
        row(home, 0).findViewById(R.id.order_item_pay).performClick();
        choosePay(R.id.ls);
        waitToast("请先安装微信");
        // Neither failed attempt changes the order, which stays at status 1.
        assertEquals(Integer.valueOf(1), StubServer.orderStatus(order));
    }

    @Test
    public void weChatPayShowsSuccessOnceTheServerHasThePayment() throws Exception {
        String order = StubServer.putOrder(DEMO, 2, 1, 1);
        HomeActivity home = personalOrders(1);
        row(home, 0).findViewById(R.id.order_item_pay).performClick();
        payInWeChat(home);
        // Opening WeChat alone does not pay: a second later the server still holds status 1.
        later(1000);
        assertEquals("unpaid until the provider says so", Integer.valueOf(1), StubServer.orderStatus(order));
        // markPaid marks the order as paid on the server, as it would be once payment arrives
        // there; it must return true before the answer is delivered.
        assertTrue(StubServer.markPaid(order));
        // errCode 0 is the success answer; the entry page then opens the result page, which checks
        // the server and shows 支付成功!.
        answerFromWeChat(home, 0);
        later(500);
        PaySuccessActivity result = next(home, PaySuccessActivity.class);
        View done = result.getWindow().getDecorView();
        waitUntil("paid", () -> "支付成功!".equals(text(done, R.id.pay_result)));
        assertEquals(Integer.valueOf(2), StubServer.orderStatus(order));
    }
    /** Pays on the pay chooser with WeChat's app, installed on the device, which the app then opens. */
    private static void payInWeChat(Activity screen) {
        // A package record built by hand and installed into Robolectric's package manager; the
        // WeChat SDK looks up this package when the app asks for the payment app.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The signature is made from the certificate constant, which gives the installed package
        // the signing certificate the class comment describes.
        weChat.signatures = new Signature[]{new Signature(WECHAT_CERTIFICATE)};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        // Build here is the WeChat SDK's constants class, not android.os.Build, so the meta data
        // reports the SDK version this app is built against.
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        // Installing the package is what separates this path from
        // payWithoutThePaymentAppLeavesTheOrderUnpaid, where the same tap only shows an install
        // toast.
        shadowOf(screen.getPackageManager()).installPackage(weChat);
        choosePay(R.id.ls);
        waitUntil("WeChat opened", () -> shadowOf(screen).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off the queue, so a later next() or started()
        // call sees the activity started after it.
        assertEquals("com.tencent.mm", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());
    }

    /** WeChat's app answers the pay request by opening the entry page with its result. */
    private static void answerFromWeChat(Activity screen, int errCode) {
        PayResp resp = new PayResp();
        // Tests send 0 for a completed payment and -2 for a cancelled one.
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // toBundle writes the response fields into the extras, which the entry page reads back as
        // the pay result.
        resp.toBundle(extras);
        // The content string carries the app's own WechatPay.appId, so the answer is addressed to
        // this app.
        String content = "weixin://sendresp?appid=" + WechatPay.appId;
        Intent answer = new Intent(screen, WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, Build.SDK_INT, "com.tencent.mm"));
        // setup takes the entry page through create, start and resume, so it handles the answer
        // intent just as an incoming launch would.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
    }

    /** The order detail as the list opens it. */
    private static OrderDetailActivity detail(String order) {
        // Opened directly with the order's unitGuid and invalid set to true. The one status-4 case
        // in detailOffersWhatTheStatusAllows leaves out invalid and gets the expired toast.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("unitGuid", order).putExtra("invalid", true)).setup().get();
        // An empty file name means the detail has not loaded yet, so the wait ends once the
        // server's data is on screen.
        waitUntil("detail", () -> !text(detail.getWindow().getDecorView(), R.id.orderFileName).isEmpty());
        return detail;
    }

    @Test
    public void detailOffersWhatTheStatusAllows() {
        String recorded = StubServer.putOrder(DEMO, 1, 1, 0);
        String uploaded = StubServer.putOrder(DEMO, 1, 2, 6);
        String toPay = StubServer.putOrder(DEMO, 2, 1, 1);
        String done = StubServer.putOrder(DEMO, 1, 1, 2);
        String ending = StubServer.putOrder(DEMO, 1, 4, 3);
        String abandoned = StubServer.putOrder(DEMO, 1, 1, 4);
        // Only a login is needed here: every detail page is opened directly from its unitGuid, not
        // through the list.
        loginDemo();

        OrderDetailActivity d = detail(recorded);
        // Status 0 offers giving up but hides the submit button.
        assertEquals(View.VISIBLE, d.findViewById(R.id.order_givup).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.order_commit).getVisibility());

        d = detail(uploaded);
        assertEquals(View.VISIBLE, d.findViewById(R.id.order_givup).getVisibility());
        // Status 6 offers both. Submitting starts OrderActivity with the same order passed as the
        // serializable "order" extra.
        d.findViewById(R.id.order_commit).performClick();
        assertEquals(uploaded, ((OderBean) started(d, OrderActivity.class).getSerializableExtra("order")).getUnitGuid());

        d = detail(toPay);
        // Status 1 shows the pay notice, ending with 内完成支付, and its pay button opens the pay
        // chooser.
        assertEquals(View.VISIBLE, d.findViewById(R.id.itemPay_layout).getVisibility());
        assertTrue(text(d.getWindow().getDecorView(), R.id.itemPayContent).endsWith("内完成支付"));
        d.findViewById(R.id.orderPay).performClick();
        assertTrue(popup() instanceof TakePhotoPopWin && popup().isShowing());

        OrderDetailActivity report = detail(done);
        // Status 2 shows the report button, which opens the PDF view and downloads the report
        // file.
        assertEquals(View.VISIBLE, report.findViewById(R.id.seeOrderRepeat).getVisibility());
        report.findViewById(R.id.seeOrderRepeat).performClick();
        assertEquals(View.VISIBLE, report.findViewById(R.id.pay_show_pdf).getVisibility());
        waitUntil("report", () -> find(report.getExternalFilesDir(null).getParentFile().getParentFile(), ".pdf") != null);

        d = detail(ending);
        // Status 3 shows the renewal notice. Renewing starts OrderActivity with certificatePayType
        // 2 on the passed order.
        assertTrue(text(d.getWindow().getDecorView(), R.id.xufei).endsWith("如需继续保存，请及时续费"));
        d.findViewById(R.id.orderRenew).performClick();
        assertEquals(2, ((OderBean) started(d, OrderActivity.class).getSerializableExtra("order")).getCertificatePayType());

        // Status 4, opened without the invalid extra, only shows the 订单已过期 toast.
        Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("unitGuid", abandoned)).setup();
        waitToast("订单已过期");
    }

    @Test
    public void evidenceFileIsRenamedWithinTheRules() throws Exception {
        String order = StubServer.putOrder(DEMO, 1, 1, 2);
        loginDemo();
        OrderDetailActivity d = detail(order);
        d.findViewById(R.id.orderFileName).performClick();
        Dialog rename = dialogWith(R.id.rename_edt);
        EditText name = rename.findViewById(R.id.rename_edt);
        // The rename field refuses "bad-name" entirely, hyphen included, so it stays empty and
        // confirming asks for a name.
        name.setText("bad-name");
        assertEquals("refused whole", "", name.getText().toString());
        rename.findViewById(R.id.sure).performClick();
        assertEquals("请输入新的文件名称", toast());
        Thread.sleep(MyOnclickClickListener.MIN_CLICK_DELAY_TIME); // the button takes one tap in 1.5 s
        // The underscore name is accepted but cut to 15 characters: 公证 counts as two, so the text
        // ends at 202.
        name.setText("公证_Evidence_2024_extra");
        assertEquals("at most 15", "公证_Evidence_202", name.getText().toString());
        rename.findViewById(R.id.sure).performClick();
        waitToast("修改成功");
        assertEquals("公证_Evidence_202", text(d.getWindow().getDecorView(), R.id.orderFileName));
        // Opening a fresh detail for the same order shows the new name, so the rename reached the
        // server and was not just kept on screen.
        assertEquals("公证_Evidence_202", text(detail(order).getWindow().getDecorView(), R.id.orderFileName));
    }

    @Test
    public void evidenceIsPreviewedAfterTheViewCode() {
        String photo = StubServer.putOrder(DEMO, 1, 1, 2);
        String video = StubServer.putOrder(DEMO, 1, 2, 2);
        loginDemo();
        OrderDetailActivity d = detail(photo);
        // The view count starts at 0 and goes to 1 once a preview has been shown and closed.
        assertTrue(text(d.getWindow().getDecorView(), R.id.tv_view_code_content).contains("0"));
        d.findViewById(R.id.tv_view_code).performClick();
        // The photo preview counts as open when the popup is a MyPopwindow or any popup holding
        // down_load.
        waitUntil("preview", () -> popup() instanceof MyPopwindow || (popup() != null && popup().getContentView().findViewById(R.id.down_load) != null));
        PopupWindow preview = popup();
        assertTrue(preview.isShowing());
        preview.dismiss();
        waitUntil("viewed once", () -> text(d.getWindow().getDecorView(), R.id.tv_view_code_content).contains("1"));

        OrderDetailActivity v = detail(video);
        v.findViewById(R.id.tv_view_code).performClick();
        // The video order's preview shows its show_video view.
        waitUntil("video", () -> popup() != null && popup().isShowing() && popup().getContentView().findViewById(R.id.down_load) != null);
        assertEquals(View.VISIBLE, popup().getContentView().findViewById(R.id.show_video).getVisibility());
    }

    @Test
    public void fileEvidenceIsDownloadedAndABrokenDownloadResumes() throws Exception {
        String order = StubServer.putOrder(DEMO, 1, 5, 2);
        loginDemo();
        OrderDetailActivity d = detail(order);
        // The server cuts every download after 20,480 bytes, so the first attempt stalls partway.
        StubServer.dropDownloadsAfter(20 * 1024);
        d.findViewById(R.id.tv_view_code).performClick();
        // btn_ok confirms the download prompt that tv_view_code opens for this order's file
        // evidence.
        dialogWith(R.id.btn_ok).findViewById(R.id.btn_ok).performClick();
        Dialog first = dialogWith(R.id.download_dialog_stop);
        // The saved zip is named from the file name, a "+" and the order number; the same string
        // is the key under which SPMgr keeps the bytes already saved.
        String name = text(d.getWindow().getDecorView(), R.id.orderFileName) + "+" + text(d.getWindow().getDecorView(), R.id.orderNumTv) + ".zip";
        // The first attempt stalls at 41%, which is where the 20,480 bytes that got through leave
        // the progress text.
        waitUntil("stalled", () -> "41%".equals(text(first.getWindow().getDecorView(), R.id.download_progress_text)));
        first.findViewById(R.id.download_dialog_stop).performClick();
        // Stopping keeps the 20,480 saved bytes under the file's key, which is what the second
        // attempt resumes from.
        waitUntil("kept", () -> SPMgr.getInstance(d).getLongElement(name) == 20 * 1024);

        // -1 lifts the cut, so the second attempt can finish.
        StubServer.dropDownloadsAfter(-1);
        d.findViewById(R.id.tv_view_code).performClick();
        dialogWith(R.id.btn_ok).findViewById(R.id.btn_ok).performClick();
        Dialog second = dialogWith(R.id.download_dialog_stop);
        // The second dialog never shows 0%, so it starts from the saved bytes instead of from
        // scratch.
        assertTrue(text(second.getWindow().getDecorView(), R.id.download_progress_text), !"0%".equals(text(second.getWindow().getDecorView(), R.id.download_progress_text)));
        waitUntil("downloaded", () -> second.findViewById(R.id.download_success).getVisibility() == View.VISIBLE);
        File file = find(d.getExternalFilesDir(null), name);
        assertNotNull(file);
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file)) {
            // The finished zip holds evidence.bin at its full 49,152 bytes (48 × 1024), so the
            // resumed parts join into the whole file.
            assertEquals("resumed file is whole", 48 * 1024, zip.getEntry("evidence.bin").getSize());
        }
    }
    /** The evidence the capture screens record locally for an order (file and upload record). */
    private static MovInfo recorded(HomeActivity home, String order, int bytes) throws Exception {
        // The evidence file is named after the order and written to the app's files folder, where
        // the upload and give-up flows read it.
        File file = new File(home.getExternalFilesDir(null), order + ".jpg");
        byte[] data = new byte[bytes];
        // Seed 7 makes the bytes, and so the MD5, the same on every run.
        new java.util.Random(7).nextBytes(data);
        java.nio.file.Files.write(file.toPath(), data);
        MovInfo info = new MovInfo();
        info.orderid = order;
        info.fileName = file.getPath();
        info.size = bytes;
        info.md5 = FileUtil.getFileMD5(file.getPath());
        info.type = "拍照";
        info.durTime = "00:00:00";
        // Inserting the record into the local database is what the give-up and resumed-upload
        // flows later find by order id.
        new SQLiteDatabaseHelper(home).Insert(info);
        return info;
    }

    @Test
    public void givenUpOrderIsAbandonedAndItsLocalRecordDropped() throws Exception {
        String order = StubServer.putOrder(DEMO, 1, 1, 6);
        HomeActivity home = orders(1);
        // A local record is written first, so the test can check that giving up removes it along
        // with the server order.
        recorded(home, order, 1024);
        OrderDetailActivity d = detail(order);
        d.findViewById(R.id.order_givup).performClick();
        // btn_right confirms giving up in the dialog. The order goes to status 4, its local record
        // is deleted, and the detail page closes.
        dialogWith(R.id.btn_right).findViewById(R.id.btn_right).performClick();
        waitUntil("abandoned", () -> Integer.valueOf(4).equals(StubServer.orderStatus(order)));
        waitUntil("record gone", () -> new SQLiteDatabaseHelper(home).query(order) == null);
        later(500);
        assertTrue(d.isFinishing());

        // The second order is given up from the confirm page instead: order_left brings up the
        // same dialog and then returns to HomeActivity.
        String other = StubServer.putOrder(DEMO, 1, 1, 6);
        home.findViewById(R.id.reset).performClick();
        waitFor(home, 1);
        row(home, 0).findViewById(R.id.commit_order).performClick();
        OrderActivity confirm = next(home, OrderActivity.class);
        confirm.findViewById(R.id.order_left).performClick();
        dialogWith(R.id.btn_right).findViewById(R.id.btn_right).performClick();
        started(confirm, HomeActivity.class);
        assertEquals(Integer.valueOf(4), StubServer.orderStatus(other));
    }

    @Test
    public void invalidOrdersAreListedApart() {
        // Only the status-2 order stays in the main list; the status-4 and status-5 orders show
        // only on the invalid-orders page.
        StubServer.putOrder(DEMO, 1, 1, 2);
        StubServer.putOrder(DEMO, 1, 1, 4);
        StubServer.putOrder(DEMO, 1, 2, 5);
        HomeActivity home = orders(1);
        home.findViewById(R.id.invalidOrder).performClick();
        InvalidOrderActivity invalid = next(home, InvalidOrderActivity.class);
        RecyclerView list = invalid.findViewById(R.id.orderRecycler);
        waitUntil("invalid orders", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        later(10);
        // Both invalid rows show the status image, and the second has no look button.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.order_image_statu).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.order_item_look).getVisibility());
    }

    @Test
    public void pausedUploadResumesFromTheListSkippingSavedParts() throws Exception {
        String order = StubServer.putOrder(DEMO, 1, 1, 0);
        HomeActivity home = orders(1);
        // 6 MiB of evidence, more than one 5 MB part, so the upload needs at least two parts.
        MovInfo info = recorded(home, order, 6 * 1024 * 1024);
        // the capture screen's upload, paused by the user once the first 5 MB part is stored
        boolean[] configured = {false};
        // The storage settings are fetched before getOosClient() is used below; the wait on
        // configured keeps the upload from starting without them.
        CommonUtil.queryOssConfig(home, new CommonUtil.IOssConfigListener() {
            public void getOssConfigFail() {
            }

            public void getOssConfigSuccess() {
                configured[0] = true;
            }
        });
        waitUntil("storage settings", () -> configured[0]);
        boolean[] failed = {false};
        new HttpAction(home).uploadTyys(order + ".jpg", info, AppApplication.instance.getOosClient(), "拍照", new Thread(), true,
                new UploadInterface() {
                    public void success(String obAnnex, String obAnnexID, String hash) {
                    }

                    public void progress(int pro, long updateSize, long totalSize) {
                        // Setting the stop flag at the first progress report pauses the upload
                        // once the first part is stored, as the user pausing on the capture screen
                        // would.
                        HttpAction.isStopMain = true;
                    }

                    public void failed(String fail, String error) {
                        failed[0] = true;
                    }
                });
        // partNumber 2 in the local record shows one part is stored and the next to send is part
        // 2; failed staying false shows the stop counted as a pause, not a failure.
        waitUntil("paused", () -> new SQLiteDatabaseHelper(home).query(order).partNumber == 2);
        assertTrue(!failed[0]);

        home.findViewById(R.id.reset).performClick();
        waitFor(home, 1);
        // Resuming from the list's upload button picks up the local record and skips the stored
        // part.
        row(home, 0).findViewById(R.id.upload_order_file).performClick();
        Dialog upload = dialogWith(R.id.upload_progress_text);
        // The stored 5 MB counts as sent, so progress opens at 83: 5,242,880 of 6,291,456 bytes is
        // 83.3%, cut to 83.
        assertEquals("the stored part counts as sent", 83, ((android.widget.ProgressBar) upload.findViewById(R.id.upload_progress_bar)).getProgress());
        waitUntil("uploaded", () -> upload.findViewById(R.id.upload_success).getVisibility() == View.VISIBLE);
        later(2000);
        // After the upload the order is submitted to the server as status 6, and the local record
        // keeps the file's original MD5.
        waitUntil("submitted", () -> Integer.valueOf(6).equals(StubServer.orderStatus(order)));
        assertEquals(info.md5, new SQLiteDatabaseHelper(home).query(order).md5);
    }
}
