/*
 * Robolectric tests drive the blockchain verification, hash lookup and scanning screens, the chain
 * record list and detail, the notarial certificate page and its web-page bridge against a stub
 * HTTP server. Each test logs in the demo account, seeds the stub with completed orders and a
 * certificate, builds activities, taps their views, then polls with waitUntil until the
 * asynchronous responses reach the views. The private steps at the bottom pick files, feed scan
 * results back, open records, fetch the certificate annex and raw bytes, and search view trees by
 * text. State is shared through the stub server, SPMgr progress entries, the external files
 * folder, the clipboard and Robolectric's latest dialog and toast, so the order of steps inside a
 * test matters.
 */
package com.gc.savecert.jobs;

import static com.gc.savecert.AppTestSupport.loginDemo;
import static com.gc.savecert.AppTestSupport.next;
import static com.gc.savecert.AppTestSupport.startServer;
import static com.gc.savecert.AppTestSupport.text;
import static com.gc.savecert.AppTestSupport.waitToast;
import static com.gc.savecert.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gc.savecert.AppTestSupport;
import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.CommonInterface;
import com.gc.savecert.bean.NetworkEventBusType;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.stubserver.StubServer;
import com.gc.savecert.ui.AreaActivity;
import com.gc.savecert.ui.BlockchainActivity;
import com.gc.savecert.ui.BlockchainDetailActivity;
import com.gc.savecert.ui.NotarialCertificateActivity;
import com.gc.savecert.ui.OrderDetailActivity;
import com.gc.savecert.ui.WebViewActivity;
import com.gc.savecert.utils.DateUtil;
import com.gc.savecert.utils.SPMgr;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.lzy.okgo.model.HttpParams;
import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Blockchain checks and the notarial certificate: AreaActivity, Blockchain*, NotarialCertificate, WebView. */
@RunWith(RobolectricTestRunner.class)
public class ChainJobsTest {
    /**
     * Account the stub files every seeded order under; the chain record detail later shows it as
     * the app name.
     */
    private static final String DEMO = "13800000000";
    /**
     * UTF-8 bytes mixing Chinese and ASCII, so the evidence is multi-byte content; every seeded
     * order reuses the same bytes.
     */
    private static final byte[] EVIDENCE = "现场拍摄的存证文件内容 evidence bytes".getBytes(StandardCharsets.UTF_8);

    /**
     * A fresh stub server for each test, so orders and certificates seeded in one test never show
     * up in another.
     */
    @Before
    public void server() {
        startServer();
    }

    /**
     * Runs after every test, including the one that has already stopped the server partway through
     * to force a failed request.
     */
    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Covers the verification tab end to end: a match, a mismatch for a file the server holds but
     * the chain does not, and a request that gets no answer.
     */
    @Test
    public void verifyingAPickedFileComparesItWithTheChainRecords() throws Exception {
        loginDemo();
        String certificate = StubServer.certify(StubServer.addCompletedOrder(DEMO, "evidence.txt", EVIDENCE));
        AreaActivity area = Robolectric.buildActivity(AreaActivity.class).setup().get();
        TextView checkNow = area.findViewById(R.id.check_now);
        // Nothing has been picked yet, so the tap only raises a toast and sends no request.
        checkNow.performClick();
        assertEquals("请先上传文件", ShadowToast.getTextOfLatestToast());

        // the issued certificate PDF is itself on the chain
        byte[] pdf = get(JSON.parseObject(annexOf(area, certificate)).getString("url"));
        // The bytes come straight from the annex URL, so the picked file is exactly what the chain
        // recorded for the certificate.
        pick(area, "certificate.pdf", pdf);
        assertEquals("certificate.pdf", text(area, R.id.uploadfile_name));
        checkNow.performClick();
        // Verification is a network round trip, so the test polls until the result layout appears.
        waitUntil("verification", () -> area.findViewById(R.id.check_layout).getVisibility() == View.VISIBLE);
        // After a match the button reads 验证其他文件; after a mismatch it reads 重新验证 instead, so its
        // label depends on the outcome.
        assertEquals("验证其他文件", checkNow.getText().toString());
        assertTrue(text(area, R.id.check_reslutText).contains("一致，未被篡改"));

        checkNow.performClick(); // 验证其他文件
        // Tapping in the result state resets the screen: the upload area comes back and the result
        // is hidden.
        assertEquals(View.VISIBLE, area.findViewById(R.id.upload_file).getVisibility());
        assertEquals(View.GONE, area.findViewById(R.id.check_layout).getVisibility());
        // a picture uploaded to the server, never put on the chain
        byte[] picture = "an avatar, uploaded only".getBytes(StandardCharsets.UTF_8);
        // This file goes through the app's own image upload, so the server stores it but no chain
        // record exists for it.
        File uploaded = new File(area.getCacheDir(), "me.png");
        Files.write(uploaded.toPath(), picture);
        AtomicReference<String> answer = new AtomicReference<>();
        // The mismatch below therefore shows the comparison is made against chain records, not
        // merely against files the server holds.
        new HttpAction(area).postFile(ConfigUtil.PostImage, null, "file", List.of(uploaded), new CommonInterface() {
            public void success(String body) {
                answer.set(body);
            }

            public void failed(String msg) {
                answer.set(msg);
            }
        });
        // Both callbacks fill the reference, so the wait also ends on failure; the next assertion
        // then reports the failure text as its message.
        waitUntil("uploaded", () -> answer.get() != null);
        assertTrue(answer.get(), JSON.parseObject(answer.get()).getBooleanValue("success"));
        pick(area, "me.png", picture);
        checkNow.performClick();
        waitUntil("verification", () -> area.findViewById(R.id.check_layout).getVisibility() == View.VISIBLE);
        assertEquals("重新验证", checkNow.getText().toString());
        assertTrue(text(area, R.id.check_reslutText).contains("不一致，有可能被篡改"));

        // no answer from the server: nothing was compared, so nothing is called tampered with
        checkNow.performClick(); // 重新验证
        pick(area, "certificate.pdf", pdf);
        // The server is stopped only after the pick, so picking still works and only the
        // verification request goes unanswered.
        StubServer.stop();
        checkNow.performClick();
        // With no answer the result reads 未能完成比对, not the tampered-with text, because nothing was
        // compared.
        waitUntil("failed request", () -> text(area, R.id.check_reslutText).contains("未能完成比对"));
    }

    /**
     * Looks records up by transaction hash: an empty field, a hit, a miss, and a hash handed in by
     * intent extra.
     */
    @Test
    public void lookingUpATransactionHashShowsTheRecord() {
        loginDemo();
        String order = StubServer.addCompletedOrder(DEMO, "evidence.txt", EVIDENCE);
        // A real transaction hash is taken from the first chain record of the seeded order, opened
        // through its list.
        String hash = text(detailOfFirstRecord(order), R.id.area_transactionHash);
        AreaActivity area = searchTab();
        area.findViewById(R.id.query_now).performClick();
        // An empty hash field is refused with a toast, without any request.
        assertEquals("请输入存证交易哈希值", ShadowToast.getTextOfLatestToast());

        AreaActivity typed = searchTab(); // a fresh screen: the button takes one tap in 1.5 s
        ((EditText) typed.findViewById(R.id.hash_text)).setText(hash);
        typed.findViewById(R.id.query_now).performClick();
        waitUntil("record", () -> typed.findViewById(R.id.area_search_result).getVisibility() == View.VISIBLE);
        assertEquals(hash, text(typed, R.id.area_transactionHash));
        assertEquals("本地文件上传存证", text(typed, R.id.area_appname));
        assertEquals("文件名：evidence.txt", text(typed, R.id.area_type));
        // The file hash shown here has 32 characters, while the transaction hash on the record
        // detail has 64.
        assertEquals(32, text(typed, R.id.area_fileHash).length());
        // Back only hides the result and returns to the search tab; the activity stays open.
        typed.findViewById(R.id.back).performClick();
        assertEquals(View.GONE, typed.findViewById(R.id.area_search_result).getVisibility());
        assertEquals(View.VISIBLE, typed.findViewById(R.id.tab_two).getVisibility());

        AreaActivity unknown = searchTab();
        ((EditText) unknown.findViewById(R.id.hash_text)).setText("ab" + hash.substring(2));
        unknown.findViewById(R.id.query_now).performClick();
        // The miss is reported by a toast after the response arrives, so the test waits for the
        // toast instead of reading it at once.
        waitToast("未查询到相关信息");
        assertEquals(View.GONE, unknown.findViewById(R.id.area_search_result).getVisibility());

        // A code scanned on home hands the hash in as an extra.
        AreaActivity scanned = Robolectric.buildActivity(AreaActivity.class,
                new Intent().putExtra("hash", hash)).setup().get();
        // With a "hash" extra the lookup runs as the screen opens, with no tap needed.
        waitUntil("record", () -> hash.equals(text(scanned, R.id.area_transactionHash)));
    }

    /**
     * Each kind of scanned content takes its own route: a chain scan-code link, order JSON, a
     * foreign link, and a cancelled scan.
     */
    @Test
    public void scanningInAreaTakesEachRoute() {
        loginDemo();
        String order = StubServer.addCompletedOrder(DEMO, "evidence.txt", EVIDENCE);
        String hash = text(detailOfFirstRecord(order), R.id.area_transactionHash);
        // The camera permission is granted up front, so the scan button starts the scanner that
        // the scan step expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AreaActivity area = Robolectric.buildActivity(AreaActivity.class).setup().get();
        area.findViewById(R.id.title_two).performClick();

        // A link carrying blockchainScanCode?id= is read as a transaction hash and shown on the
        // search tab.
        scan(area, "https://chain.example/blockchainScanCode?id=" + hash);
        waitUntil("record", () -> hash.equals(text(area, R.id.area_transactionHash)));

        // JSON holding orderGuid opens the order detail with that guid as unitGuid and comeFrom
        // set to 1.
        scan(area, "{\"orderGuid\":\"" + order + "\"}");
        Intent detail = shadowOf(area).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(order, detail.getStringExtra("unitGuid"));
        assertEquals(1, detail.getIntExtra("comeFrom", 0));

        // Any other content raises a dialog, and its center button closes it.
        scan(area, "https://elsewhere.example/pay");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("非系统内二维码不支持识别处理，请确认二维码来源合法有效",
                ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.findViewById(R.id.center_btn).performClick();
        assertFalse(dialog.isShowing());

        // A null result is sent back as RESULT_CANCELED with no intent, which produces the 扫码取消
        // toast.
        scan(area, null);
        assertEquals("扫码取消", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Checks the chain record list of a certificate: its rows, pull-to-refresh, opening a detail,
     * and unknown guids.
     */
    @Test
    public void blockchainRecordsListRefreshAndOpenTheirDetail() {
        loginDemo();
        String order = StubServer.addCompletedOrder(DEMO, "evidence.txt", EVIDENCE);
        String certificate = StubServer.certify(order);
        BlockchainActivity list = Robolectric.buildActivity(BlockchainActivity.class,
                new Intent().putExtra("unitGuid", certificate).putExtra("type", 2)).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // A certificate over one order has three records, in this order: the proven file, the
        // certificate, and its attachment.
        waitUntil("records", () -> count(rows) == 3);
        assertEquals("被证明文件", rowText(rows, 0, R.id.tv_filetype));
        assertEquals("公证书", rowText(rows, 1, R.id.tv_filetype));
        assertEquals("公证书附件", rowText(rows, 2, R.id.tv_filetype));

        SwipeRefreshLayout refresh = list.findViewById(R.id.refreshLayout);
        // Setting the refreshing flag from code does not notify SwipeRefreshLayout's listener, so
        // the listener is read from its private field and called directly.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // The activity clears the flag once the reload lands; the count staying at 3 shows a
        // refresh replaces rows and does not append them.
        waitUntil("refreshed", () -> !refresh.isRefreshing());
        assertEquals(3, count(rows));

        // Row 1 is the certificate record, so its detail file name starts with 公证书.
        row(rows, 1).performClick();
        BlockchainDetailActivity detail = next(list, BlockchainDetailActivity.class);
        waitUntil("detail", () -> !text(detail, R.id.tv_filename).isEmpty());
        assertTrue(text(detail, R.id.tv_filename).startsWith("公证书"));
        assertEquals(DEMO, text(detail, R.id.area_appname));
        assertEquals(64, text(detail, R.id.area_transactionHash).length());

        // An unknown guid shows the empty layout on the list, while the detail screen reports it
        // with a toast.
        BlockchainActivity none = Robolectric.buildActivity(BlockchainActivity.class,
                new Intent().putExtra("unitGuid", "no-such-guid").putExtra("type", 2)).setup().get();
        waitUntil("empty view", () -> none.findViewById(R.id.no_order_layout).getVisibility() == View.VISIBLE);
        Robolectric.buildActivity(BlockchainDetailActivity.class, new Intent().putExtra("unitGuid", "no-such-guid")).setup();
        waitToast("区块链记录不存在");
    }

    /**
     * Checks the certificate page: its two tabs, the download popup's link, and copying that link
     * to the clipboard.
     */
    @Test
    public void certificatePagesAndImageOnTheirTabsAndTheLinkCopied() {
        loginDemo();
        String certificate = StubServer.certify(StubServer.addCompletedOrder(DEMO, "evidence.txt", EVIDENCE));
        NotarialCertificateActivity page = openCertificate(certificate);
        RecyclerView pages = page.findViewById(R.id.orderRecycler);
        // The adapter holds two pages for a certificate over a single order.
        assertEquals(2, pages.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, pages.getVisibility());
        // The tv_verify tab swaps the page list for the image; tv_notarial swaps it back.
        page.findViewById(R.id.tv_verify).performClick();
        assertEquals(View.GONE, pages.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_img).getVisibility());
        page.findViewById(R.id.tv_notarial).performClick();
        assertEquals(View.VISIBLE, pages.getVisibility());

        String url = offerDownload(page);
        // The link is built from SERVICE_PATH with "/api" replaced by "/files/"; for example a
        // path ending in host/api gives links starting host/files/.
        assertTrue(url.startsWith(AppConfig.SERVICE_PATH.replace("/api", "/files/")));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制链接");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds exactly the URL the popup showed, and a toast confirms the copy.
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        Robolectric.buildActivity(NotarialCertificateActivity.class,
                new Intent().putExtra("unitGuid", "no-such-guid").putExtra("type", 1)).setup();
        waitToast("公证书不存在");
    }

    /**
     * Follows a certificate download that stalls when the stub cuts it off, resumes on a network
     * event, and repeats whole.
     */
    @Test
    public void certificateDownloadPausesAndResumesWithTheNetwork() throws Exception {
        loginDemo();
        String[] orders = new String[4]; // a certificate of four pieces of evidence, over 2 KB
        for (int i = 0; i < orders.length; i++) orders[i] = StubServer.addCompletedOrder(DEMO, "evidence" + i + ".txt", EVIDENCE);
        // A certificate over four orders is large enough that the 500-byte cut falls well inside
        // the file.
        String certificate = StubServer.certify(orders);
        NotarialCertificateActivity page = openCertificate(certificate);
        // The annex's fileName plus type is both the saved file name and the key SPMgr keeps the
        // downloaded byte count under.
        JSONObject annex = JSON.parseObject(annexOf(page, certificate));
        String name = annex.getString("fileName") + annex.getString("type");
        // The full bytes are fetched before the cut is set, so they serve as the reference for the
        // finished file.
        byte[] pdf = get(offerDownload(page));
        StubServer.dropDownloadsAfter(500); // the network goes away mid-download
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "下载");
        Dialog progress = ShadowDialog.getLatestDialog();
        // The stored count stops at exactly the cut point, which proves progress is saved as bytes
        // arrive.
        waitUntil("partial download", () -> SPMgr.getInstance(page).getLongElement(name) == 500);

        // Network state arrives as an EventBus event; type 0 raises the 网络异常 toast.
        EventBus.getDefault().post(new NetworkEventBusType(0));
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        // The cut is lifted before type 1 is posted, so the resumed download can run to the end.
        StubServer.dropDownloadsAfter(-1);
        EventBus.getDefault().post(new NetworkEventBusType(1));
        // Success requires the view shown and the stored count equal to the full length; the byte
        // comparison then shows the resumed part joined on correctly.
        waitUntil("download done", () -> progress.findViewById(R.id.download_success).getVisibility() == View.VISIBLE
                && SPMgr.getInstance(page).getLongElement(name) == pdf.length);
        // Files land under the external files folder in 易存链, then a folder named for today's date,
        // then the annex name.
        File file = new File(page.getExternalFilesDir(null), "易存链/" + DateUtil.getTimeNowDD() + "/" + name);
        assertArrayEquals(pdf, Files.readAllBytes(file.toPath()));
        assertTrue(((TextView) progress.findViewById(R.id.download_path)).getText().toString()
                .startsWith("文件位置:\n手机存储/Android"));

        // downloaded again: the whole file is kept as it is
        progress.findViewById(R.id.download_known).performClick();
        // The file is already complete, and the byte comparison afterwards shows a second download
        // neither appends to it nor truncates it.
        offerDownload(page);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "下载");
        Dialog again = ShadowDialog.getLatestDialog();
        waitUntil("done again", () -> again.findViewById(R.id.download_success).getVisibility() == View.VISIBLE);
        assertArrayEquals(pdf, Files.readAllBytes(file.toPath()));

        // downloaded on another day, into that day's empty folder: the whole file again
        again.findViewById(R.id.download_known).performClick();
        // The file is deleted while SPMgr still records it as complete; the download must still
        // write the whole file again.
        Files.delete(file.toPath());
        Thread.sleep(2100); // past the page's two-second guard against a second tap
        offerDownload(page);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "下载");
        Dialog later = ShadowDialog.getLatestDialog();
        waitUntil("done later", () -> later.findViewById(R.id.download_success).getVisibility() == View.VISIBLE);
        assertArrayEquals(pdf, Files.readAllBytes(file.toPath()));
    }

    /**
     * Checks the web-view screens: the URL each type loads and the JavaScript bridge's download
     * and finish calls.
     */
    @Test
    public void certificateWebPagesUseTheBridge() throws Exception {
        loginDemo();
        String certificate = StubServer.certify(StubServer.addCompletedOrder(DEMO, "evidence.txt", EVIDENCE));
        // Type 3 loads attachmentPreview and type 1 loads notarialCertificate, each with the guid
        // and device=android.
        WebViewActivity attachments = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("unitGuid", certificate).putExtra("type", 3)).setup().get();
        assertEquals(AppConfig.scanUrl + "attachmentPreview?unitGuid=" + certificate + "&device=android",
                shadowOf((WebView) attachments.findViewById(R.id.webview)).getLastLoadedUrl());

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("unitGuid", certificate).putExtra("type", 1)).setup().get();
        WebView webView = web.findViewById(R.id.webview);
        assertEquals(AppConfig.scanUrl + "notarialCertificate?unitGuid=" + certificate + "&device=android",
                shadowOf(webView).getLastLoadedUrl());
        // The bridge is the object the activity registered under the name interfaceAndroid.
        Object bridge = shadowOf(webView).getJavascriptInterface("interfaceAndroid");
        // What the page hands over: the annex as the certificate service describes it.
        String annex = annexOf(web, certificate);
        JSONObject outside = JSON.parseObject(annex);
        // A file name starting with "../" points outside the download folder.
        outside.put("fileName", "../" + outside.getString("fileName"));
        // That altered annex goes through the attachments screen's bridge, and the download ends
        // in the failure toast.
        ReflectionHelpers.callInstanceMethod(shadowOf((WebView) attachments.findViewById(R.id.webview))
                .getJavascriptInterface("interfaceAndroid"), "testDownLoad",
                ReflectionHelpers.ClassParameter.from(String.class, outside.toJSONString()));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "下载");
        assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());

        // The real annex, passed as a JSON string exactly as the service returned it, goes through
        // the certificate screen's bridge.
        ReflectionHelpers.callInstanceMethod(bridge, "testDownLoad", ReflectionHelpers.ClassParameter.from(String.class, annex));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "下载");
        Dialog progress = ShadowDialog.getLatestDialog();
        JSONObject bean = JSON.parseObject(annex);
        byte[] pdf = get(bean.getString("url"));
        String name = bean.getString("fileName") + bean.getString("type");
        waitUntil("download done", () -> progress.findViewById(R.id.download_success).getVisibility() == View.VISIBLE
                && SPMgr.getInstance(web).getLongElement(name) == pdf.length);
        // The file path is recovered by removing the label prefix from the path text; this
        // screen's label differs from the certificate page's.
        File saved = new File(((TextView) progress.findViewById(R.id.download_path)).getText().toString()
                .replace("文件位置：/内部存储/易存链", ""));
        assertEquals(name, saved.getName());
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));

        // shouldFinish closes the activity hosting the web view.
        ReflectionHelpers.callInstanceMethod(bridge, "shouldFinish");
        assertTrue(web.isFinishing());
    }

    // ---- steps ----

    /** Writes the file where the picker starts, picks it there and hands the pick back to the screen. */
    private static void pick(AreaActivity area, String name, byte[] data) throws Exception {
        // The picker opens in this folder, so the file has to be written there before the picker
        // is built.
        File dir = new File(area.getExternalFilesDir(null), "易存链");
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), data);
        area.findViewById(R.id.upload_file).performClick();
        // The picker is built from the very intent the screen started, so its result matches that
        // request.
        Intent intent = shadowOf(area).getNextStartedActivityForResult().intent;
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
        ListView files = findListView(picker.getWindow().getDecorView());
        // Every list entry whose text equals the name is clicked; an entry that never matches
        // leaves the picker with no result set.
        for (int i = 0; i < files.getCount(); i++) {
            if (name.equals(files.getItemAtPosition(i))) {
                files.performItemClick(null, i, i);
            }
        }
        // The picker's result code and intent are delivered back to the screen as if the picker
        // had finished.
        shadowOf(area).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * A new screen switched to the search tab; a new one per use gets around the button's 1.5 s
     * tap guard.
     */
    private static AreaActivity searchTab() {
        AreaActivity area = Robolectric.buildActivity(AreaActivity.class).setup().get();
        area.findViewById(R.id.title_two).performClick();
        return area;
    }

    /**
     * Taps scan, checks the scanner was started with IntentIntegrator's request code, then answers
     * it the way the scanner would.
     */
    private static void scan(AreaActivity area, String contents) {
        area.findViewById(R.id.query_scan).performClick();
        ShadowActivity.IntentForResult started = shadowOf(area).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);
        // A null content stands for a cancelled scan: no intent and RESULT_CANCELED; otherwise
        // SCAN_RESULT is sent with RESULT_OK.
        Intent result = contents == null ? null : new Intent().putExtra("SCAN_RESULT", contents);
        shadowOf(area).receiveResult(started.intent, contents == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
    }

    /** The first record of a notarization, opened from its list as a person would. */
    private static BlockchainDetailActivity detailOfFirstRecord(String unitGuid) {
        BlockchainActivity list = Robolectric.buildActivity(BlockchainActivity.class,
                new Intent().putExtra("unitGuid", unitGuid).putExtra("type", 2)).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Rows arrive asynchronously, so the count is polled until at least one record has loaded.
        waitUntil("records", () -> count(rows) > 0);
        row(rows, 0).performClick();
        BlockchainDetailActivity detail = next(list, BlockchainDetailActivity.class);
        // The detail loads its own data after opening, so the hash is empty until the response
        // lands.
        waitUntil("detail", () -> !text(detail, R.id.area_transactionHash).isEmpty());
        return detail;
    }

    private static NotarialCertificateActivity openCertificate(String certificate) {
        NotarialCertificateActivity page = Robolectric.buildActivity(NotarialCertificateActivity.class,
                new Intent().putExtra("unitGuid", certificate).putExtra("type", 1)).setup().get();
        RecyclerView pages = page.findViewById(R.id.orderRecycler);
        // The page is ready once its adapter exists and its progress indicator is off.
        waitUntil("pages", () -> pages.getAdapter() != null && !page.getProgressStatus());
        return page;
    }

    /** Taps 下载 on the certificate screen; returns the link the download-or-copy popup offers. */
    private static String offerDownload(NotarialCertificateActivity page) {
        page.findViewById(R.id.rnl_download).performClick();
        // The popup is recognised by an exact 复制链接 label, which tells it apart from other dialogs
        // that may already be open.
        waitUntil("download popup", () -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制链接", true) != null);
        // The offered link is the first text in the popup starting with "http", or null if there
        // is none.
        return findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "http");
    }

    /**
     * Fetches the certificate annex description through the app's own HttpAction and returns the
     * response's "data" field as a JSON string.
     */
    private static String annexOf(Activity activity, String certificate) {
        AtomicReference<String> data = new AtomicReference<>();
        HttpParams params = new HttpParams();
        params.put("unitGuid", certificate);
        new HttpAction(activity).getFrom(false, "", ConfigUtil.DOWNLOAD_CERTIFICATE_ANNEX, params, new CommonInterface() {
            @Override
            public void success(String body) {
                // On success only the "data" field is kept; on failure the error message is
                // returned instead, so the wait ends either way.
                data.set(JSON.parseObject(body).getString("data"));
            }

            @Override
            public void failed(String msg) {
                data.set(msg);
            }
        });
        waitUntil("annex", () -> data.get() != null);
        return data.get();
    }

    /**
     * Reads the whole response body directly, bypassing the app's HTTP code, to give the reference
     * bytes for comparisons.
     */
    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    // ---- views ----

    private static int count(RecyclerView rv) {
        // Counts 0 while no adapter is set, so polling before the first response gives a count
        // rather than a null pointer.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private static View row(RecyclerView rv, int position) {
        // Nothing lays the list out in the test, so it is measured and laid out at 1080 by 4000 px
        // to create view holders.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        // A position beyond what fits in 4000 px has no holder, and the lookup would then fail.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView rv, int position, int id) {
        return ((TextView) row(rv, position).findViewById(id)).getText().toString();
    }

    private static void clickText(View root, String text) {
        View v = find(root, text, true);
        // Fails the test naming the missing text instead of throwing a null pointer on the click.
        assertTrue("no view with text " + text, v != null);
        v.performClick();
    }

    private static String findText(View root, String prefix) {
        // Matches by prefix, so a popup text such as a full URL is found from its start alone.
        TextView v = (TextView) find(root, prefix, false);
        return v == null ? null : v.getText().toString();
    }

    private static View find(View v, String text, boolean exact) {
        // Exact mode compares whole texts; otherwise the first text starting with the given string
        // matches.
        return AppTestSupport.textView(v, exact ? text::equals : t -> t.startsWith(text));
    }

    /**
     * Depth-first search that returns the first ListView under the view, or null if there is none.
     */
    private static ListView findListView(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
