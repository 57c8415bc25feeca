/*
 * Shows an electronic notarial certificate or one of its attachments in a WebView, and lets the
 * page start a resumable file download through a JavaScript bridge. initViewsAndEvents loads the
 * page and registers MyInterface. A download request from the page reaches testDownLoad, which
 * offers copy or download, asks for storage permission, and then calls initDownloadDialog and
 * showDownLoadDialog in that order. showDownLoadDialog fixes the target path and hands off to
 * resumeDownload, which either restarts or continues from a size saved under completeFileName.
 * Transfer callbacks update the dialog on the UI thread, and network events arriving over EventBus
 * stop or resume the transfer.
 */
package com.gc.savecert.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.R;
import com.gc.savecert.bean.EleBookBean;
import com.gc.savecert.bean.NetworkEventBusType;
import com.gc.savecert.http.DownLoad.HttpDownListener;
import com.gc.savecert.http.DownLoad.OkHttpDownUtil;
import com.gc.savecert.utils.AppManager;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.DateUtil;
import com.gc.savecert.utils.DialogUtils;
import com.gc.savecert.utils.MyOnclickClickListener;
import com.gc.savecert.utils.NetUtil;
import com.gc.savecert.utils.PermissionTool;
import com.gc.savecert.utils.PopwindowUtil;
import com.gc.savecert.utils.SPMgr;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*******************************************************************
 ** 说明:电子文书web页面
 ***********************************************************************/

public class WebViewActivity extends BaseActivity {
    /**
     * Log tag shared by every log call in the activity and in its bridge class.
     */
    private final String TAG = "Test";
    ProgressBar progressbar;
    TextView progressbar_text;
    TextView fileDownloadInfo;
    private ProgressBar downloadProgress;
    private TextView downloadProgressText;
    private LinearLayout progressLayout;
    private LinearLayout downloadSuccessLayout;
    private TextView downloadSuccess;
    private Button btnCancel;
    private Button downloadsure;
    private Button btnPause;
    private WebView webView;
    /**
     * Message codes understood by mHandler; they are only compared with msg.what.
     */
    private final int DOWN_ING = 1;
    private final int DOWN_SUCCESS = 2;
    private final int DOWN_FAILED = 3;
    /**
     * Time in milliseconds of the last accepted download click, used for the two-second throttle
     * in testDownLoad.
     */
    private long time = 0;
    /**
     * When false, a permitted download click is dropped; the failure paths of showDownLoadDialog
     * set it back to true.
     */
    private boolean canDownload = true;
    /**
     * Path segment appended to AppConfig.scanUrl to load the certificate page when type is 1.
     */
    private String serviceName = "notarialCertificate";
    private String previewServiceName = "attachmentPreview";//附件预览
    /**
     * Guid passed in by the starting Intent; it is sent to the page as a query parameter and also
     * used as a preference key in some reset paths.
     */
    private String unitGuid = "";
    /*********************
     * 类型：
     * 1：电子公证书
     * 3：预览附件
     *********************/
    private int type = 1;
    /**
     * Dialog built by Mydialog; onDestroy and the DOWN_FAILED case dismiss it if it is showing.
     */
    private Dialog dialog = null;
    /**
     * Last download description parsed from the page's JSON; the popup callbacks read from it, so
     * a newer click replaces it.
     */
    private EleBookBean eleBookBean = null;
    /**
     * Size reported by the page; resumeDownload multiplies it by 1024 and treats the result as a
     * byte count.
     */
    private long fileSize;
    private String fileUrl;
    private String fileType;
    private String fileName;
    /**
     * File name plus type; it is both the saved file's name and the preference key that holds the
     * resumable byte count.
     */
    private String completeFileName;
    /**
     * Full local path of the file being downloaded, set only by showDownLoadDialog.
     */
    private String filePath;
    TextView download_path;
    RelativeLayout download_success;
    LinearLayout downloading;
    /**
     * Dialog built by initDownloadDialog; resumeDownload and its callbacks write into the views
     * found inside it.
     */
    private Dialog myDialog;
    private TextView tvDownloadSize;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the UI thread and may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // arg1 carries a percentage; any value above 99 is shown as 100%.
                case DOWN_ING:
                    downloadProgress.setProgress(msg.arg1);
                    downloadProgressText.setText(msg.arg1 + "%");
                    if (msg.arg1 > 99) {
                        downloadProgressText.setText("100%");
                        tvDownloadSize.setText("文件总大小" + String.valueOf(953) + "M" + "，已下载" + String.valueOf(953) + "M");
                    } else {
                        downloadProgressText.setText(msg.arg1 + "%");
                        Log.e(TAG,"已下载"+"msg.arg1"+msg.arg1+"=="+(int) (msg.arg1 / 100.0 * 999999999) );
                        tvDownloadSize.setText("文件总大小" + String.valueOf(953) + "M" + "，已下载" + String.valueOf((int) (msg.arg1 / 100.0 * 999999999) / (1024 * 1024)) + "M");
                    }
                    tvDownloadSize.setVisibility(View.VISIBLE);
                    break;
                // obj is appended to a fixed storage prefix to show where the file was saved.
                case DOWN_SUCCESS:
                    progressLayout.setVisibility(View.GONE);
                    tvDownloadSize.setVisibility(View.GONE);
                    downloadSuccessLayout.setVisibility(View.VISIBLE);
                    downloadSuccess.setText("文件路径：" + "/内部存储/易存链" + msg.obj.toString());
                    break;
                case DOWN_FAILED:
                    //下载失败
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toasty.error(WebViewActivity.this, "下载失败").show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Created lazily by resumeDownload and reused across restarts; stop, destroy and network
     * events all act on this one instance.
     */
    private OkHttpDownUtil okHttpDownUtil = null;//下载的工具类
    /**
     * Only read by Mydialog to print the total size.
     */
    private long mTotalSize = 0;//文件大小


    //判断目标文件是否位于指定文件夹内
    private static boolean isInsideDir(File dir, File target) throws IOException {
        // The separator is added so that a sibling whose name merely starts the same does not
        // pass: with dir /a/b, the target /a/bc/x gives /a/bc/x, which does not start with /a/b/,
        // so the result is false.
        String base = dir.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(base);
    }

    //判断该文件夹是否存在,可以嵌套判断
    private String isExistDir(String saveDir) throws IOException {
        // 下载位置
        File downloadFile = new File(saveDir);
        // mkdirs returns false when the path already exists, in which case createNewFile is tried
        // on the same path; the absolute path is returned either way.
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        String savePath = downloadFile.getAbsolutePath();
        return savePath;
    }

    //==================================================================================//
    //============================下载逻辑部分(begin)======================================//
    //==================================================================================//

    //判断状态断点续传，还是重新下载
    private void resumeDownload() {


        // The saved byte count from an earlier attempt is looked up under completeFileName, so one
        // entry is kept per file name.
        long currentSzie = SPMgr.getInstance(this).getLongElement(completeFileName);//以前下载的大小
        Log.e(TAG, "当前下载==" + currentSzie);


        // For example, a fileSize of 2048 gives a total of 2,097,152, which is then passed to
        // NetUtil.byteToMBUp as bytes.
        long totalSzie = fileSize * 1024;

        // A missing entry reads as -1. A saved size at or past the total, or a missing file, also
        // restarts from zero, and the partial file is deleted first.
        if (currentSzie >= totalSzie || currentSzie == -1 || !new File(filePath).exists()) {//当前的大小不存在的话，视为没有下载过。
            // Deletes any partial file so the restart writes from offset 0 into an empty file.
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            SPMgr.getInstance(this).removeElement(unitGuid);
            if (okHttpDownUtil == null) {
                okHttpDownUtil = new OkHttpDownUtil(this);
            }
            progressbar.setProgress(0);
            progressbar_text.setText("0%");
            fileDownloadInfo.setText("文件总大小" + NetUtil.byteToMBUp(totalSzie) + ",已下载 0M");
            // Starts a transfer from byte 0 into filePath; the listener below receives progress,
            // and the two-argument onFailure is left empty.
            okHttpDownUtil.getRenewalDownRequest(fileUrl, totalSzie, new File(filePath), 0, new HttpDownListener() {
                @Override
                public void onFailure(Call call, Exception e) {

                }

                @Override
                public void onResponse(Call call, Response response, final long mTotalLength, final long mAlreadyDownLength) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The product is taken in long arithmetic before dividing; with
                            // 524,288 of 1,048,576 bytes the result is 50, and any overshoot is
                            // shown as 100.
                            int progress = (int) (100 * mAlreadyDownLength / mTotalLength);
                            progressbar.setProgress(progress < 100 ? progress : 100);
                            progressbar_text.setText((progress < 100 ? progress : 100) + "%");
                            fileDownloadInfo.setText("文件总大小" + NetUtil.byteToMBUp(mTotalLength) + ",已下载 " + NetUtil.byteToMBUp(mAlreadyDownLength));
                            // A transfer counts as finished once it is within 1024 bytes of the
                            // total: 1,047,600 plus 1024 is at least 1,048,576, so the success
                            // panel replaces the progress panel.
                            if (mAlreadyDownLength + 1024 >= mTotalLength) {
                                downloading.setVisibility(View.GONE);
                                download_success.setVisibility(View.VISIBLE);
                                download_path.setText("文件位置：/内部存储/易存链" + filePath);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Call call, Exception e, long currentEslapsed) {
                    Log.e(TAG, e.getMessage() + "e.getMessage()");
                    // Failures whose message is exactly "Socket closed" or "Socket is closed" are
                    // ignored without a toast or a saved size.
                    if (!"Socket closed".equals(e.getMessage()) && !"Socket is closed".equals(e.getMessage())) {
                        // The listener runs off the main thread, so the toast is posted to the
                        // UI thread.
                        if (!NetUtil.ping()) {
                            // With no network, the size read when this method began is saved under
                            // completeFileName, so a later resume starts from that offset and not
                            // from the furthest byte received.
                            SPMgr.getInstance(WebViewActivity.this).putLongElement(completeFileName, currentSzie);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toasty.error(WebViewActivity.this, "下载失败").show();
                                }
                            });

                        }
                    }
                }
            });

            return;

        } else if (currentSzie > 0 && currentSzie < totalSzie) {
            // Reached only for a saved count strictly between 0 and the total with the file
            // present; a saved 0 with the file present matches neither branch, and no request
            // starts.
            Log.d(TAG, "恢复下载");
            // The 100l keeps the multiply in long; 3,000,000 of 10,000,000 gives 30.
            int progress = (int) ((100l * currentSzie) / totalSzie);

            progressbar.setProgress(progress);
            progressbar_text.setText(progress + "%");
            fileDownloadInfo.setText("文件总大小" + NetUtil.byteToMBUp(totalSzie) + ",已下载 " + NetUtil.byteToMBUp(currentSzie));

            if (okHttpDownUtil == null) {
                okHttpDownUtil = new OkHttpDownUtil(this);
            }

            // Continues from currentSzie into the same file; the callbacks below repeat the
            // restart branch's progress, completion and failure handling.
            okHttpDownUtil.resumeNull(fileUrl, new File(filePath), currentSzie, totalSzie, new HttpDownListener() {
                @Override
                public void onFailure(Call call, Exception e) {

                }

                @Override
                public void onResponse(Call call, Response response, final long mTotalLength, final long mAlreadyDownLength) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same long arithmetic and 100 cap as in the restart branch.
                            int progress = (int) (100 * mAlreadyDownLength / mTotalLength);
                            progressbar.setProgress(progress < 100 ? progress : 100);
                            progressbar_text.setText((progress < 100 ? progress : 100) + "%");
                            fileDownloadInfo.setText("文件总大小" + NetUtil.byteToMBUp(mTotalLength) + ",已下载 " + NetUtil.byteToMBUp(mAlreadyDownLength));
                            if (mAlreadyDownLength + 1024 >= mTotalLength) {
                                downloading.setVisibility(View.GONE);
                                download_success.setVisibility(View.VISIBLE);
                                download_path.setText("文件位置：/内部存储/易存链" + filePath);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Call call, Exception e, long currentEslapsed) {
                    if (!"Socket closed".equals(e.getMessage()) && !"Socket is closed".equals(e.getMessage())) {
                        Log.e(TAG, "e.getMessage()===" + e.getMessage());
                        // NetUtil.ping decides between saving the offset for a later resume and
                        // reporting the failure to the user.
                        if (!NetUtil.ping()) {
                            SPMgr.getInstance(WebViewActivity.this).putLongElement(completeFileName, currentSzie);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toasty.error(WebViewActivity.this, "下载失败").show();
                                }
                            });
                        }

                    }
                }
            });

        }
    }


    //下载进度dialog

    private void initDownloadDialog() {

        // The dialog is built on whatever AppManager reports as the current activity, and this
        // method replaces the fields it fills, so each call builds fresh views.
        myDialog = DialogUtils.getInstance().getCenterDialog(AppManager.getAppManager().currentActivity(), R.layout.download_detail_dialog);
        // Together with the key listener below, the dialog can only be closed through its own
        // buttons.
        myDialog.setCanceledOnTouchOutside(false);
        TextView btn_import = (TextView) myDialog.findViewById(R.id.download_dialog_stop);
        View view_divider = myDialog.findViewById(R.id.view_divider);

        TextView btn_cancle = (TextView) myDialog.findViewById(R.id.download_dialog_cancel);

        progressbar = (ProgressBar) myDialog.findViewById(R.id.download_progress_bar);
        progressbar_text = (TextView) myDialog.findViewById(R.id.download_progress_text);

        fileDownloadInfo = (TextView) myDialog.findViewById(R.id.fileDownloadInfo);
        download_path = (TextView) myDialog.findViewById(R.id.download_path);
        Button know = (Button) myDialog.findViewById(R.id.download_known);
        downloading = (LinearLayout) myDialog.findViewById(R.id.downloading);
        download_success = (RelativeLayout) myDialog.findViewById(R.id.download_success);

        // The stop button and its divider are hidden, so the listener attached below is only
        // reachable if those views are shown again.
        view_divider.setVisibility(View.GONE);
        //开始暂停按钮
        btn_import.setVisibility(View.GONE);
        // Swallows the back key so the dialog stays up during a transfer.
        myDialog.setOnKeyListener((dialog, keyCode, event) -> {
            return isDownloadDialogBackKey(dialog, keyCode, event);
        });
        btn_import.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View view) {
                if (okHttpDownUtil != null) {
                    okHttpDownUtil.stop();
                }

                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }


            }
        });


        // Cancel discards all progress: it deletes the partial file, destroys the downloader,
        // closes the dialog and then clears the saved byte count.
        btn_cancle.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View view4) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                //点击取消，进度重置
                if (okHttpDownUtil != null) {
                    // The downloader is destroyed after the file is deleted; the saved size is
                    // cleared 500 ms later on a new Handler.
                    okHttpDownUtil.destroy();
                }

                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();

                }

                //文件删除，断点便无法传递

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("11111", "111111111111111");
                        // The key cleared here is completeFileName, the same key resumeDownload
                        // reads.
                        SPMgr.getInstance(WebViewActivity.this).removeElement(completeFileName);
                    }
                }, 500);
            }
        });


        // Only closes the dialog; it does not stop the downloader.
        know.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View view) {
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
            }
        });


    }

    //==================================================================================//
    //============================下载逻辑部分(end)======================================//
    //==================================================================================//

    //==================================================================================//
    //============================webview部分(begin)======================================//
    //==================================================================================//

    //webView是否使用按返回键
    private static boolean isWebDialogBackKey(DialogInterface dialog, int keyCode,
                                              KeyEvent event) {
        // Returning true marks the back key as handled, so the dialog is not dismissed by it;
        // every other key falls through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 这里屏蔽系统的回退按钮
            return true;
        } else {// 默认返回false
            return false;
        }
    }

    /**
     * Same rule as isWebDialogBackKey, used by the download dialog.
     */
    private static boolean isDownloadDialogBackKey(DialogInterface dialog, int keyCode,
                                                   KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 这里屏蔽系统的回退按钮
            return true;
        } else {// 默认返回false
            return false;
        }
    }

    /**
     * Builds the dialog once and reuses it, but looks up its views again and resets them on every
     * call.
     */
    public void Mydialog() {
        if (dialog == null) {
            dialog = DialogUtils.getInstance().getCenterDialog(this, R.layout.web_download_layout);
        }
        progressLayout = (LinearLayout) dialog.findViewById(R.id.web_progress_layout);
        downloadProgress = (ProgressBar) dialog.findViewById(R.id.web_download_progress);
        downloadProgressText = (TextView) dialog.findViewById(R.id.web_download_progress_text);
        downloadSuccessLayout = (LinearLayout) dialog.findViewById(R.id.web_download_success_layout);
        downloadSuccess = (TextView) dialog.findViewById(R.id.web_download_success);
        downloadsure = (Button) dialog.findViewById(R.id.downloadsure);
        btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        // Resets to the in-progress state: progress panel shown at 0%, success panel hidden and
        // emptied.
        progressLayout.setVisibility(View.VISIBLE);
        downloadProgress.setProgress(0);
        downloadProgressText.setText("0%");
        tvDownloadSize.setText("文件总大小" + NetUtil.byteToMBUp(mTotalSize) + ",已下载 " + "0M");
        downloadSuccessLayout.setVisibility(View.GONE);
        downloadSuccess.setText("");
        downloadsure.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                if (dialog != null&&dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // Pausing stops the downloader without deleting the file, so a later start can continue
        // from the saved offset.
        btnPause.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                    if (okHttpDownUtil != null) {
                        okHttpDownUtil.stop();
                    }

                    if (dialog != null&&dialog.isShowing()) {
                        dialog.dismiss();
                    }
            }
        });
        // Unlike pause, cancel deletes the partial file when a path is set, destroys the
        // downloader and closes the dialog.
        btnCancel.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                if(!TextUtils.isEmpty(filePath)){
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                //点击取消，进度重置
                if (okHttpDownUtil != null) {
                    okHttpDownUtil.destroy();
                }

                if (dialog != null&&dialog.isShowing()) {
                    dialog.dismiss();
                }

                //文件删除，断点便无法传递
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("11111", "111111111111111");
                        // This reset clears the entry stored under unitGuid.
                        SPMgr.getInstance(WebViewActivity.this).removeElement(unitGuid);
                    }
                }, 500);
            }
        });
        // Back is swallowed here too, so only the dialog's buttons close it.
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            return isWebDialogBackKey(dialog, keyCode, event);
        });
        dialog.show();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.mywebview_layout;
    }

    @Override
    protected void initViewsAndEvents() {
        // Both values come from the starting Intent; a missing type reads as 0.
        unitGuid = getIntent().getStringExtra("unitGuid");
        type = getIntent().getIntExtra("type", 0);
        // Type 1 gets the certificate title; every other value, including 0, gets the attachment
        // title.
        if (type == 1) {
            //电子公证书
            initTitle(1, "电子公证书", "");
        } else {
            //电子公证书附件
            initTitle(1, "电子公证书附件", "");
        }
        webView = (WebView) findViewById(R.id.webview);
        WebView webView = this.webView;
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the page to call the bridge registered below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Hides scroll bars and the on-screen zoom buttons while keeping pinch zoom, then also
        // tries the reflection route in setZoomControlGone.
        setZoomViewInvisible(webSettings);
        setZoomControlGone(webView);

        MyInterface myInterface = new MyInterface(this);
        // The page calls the @JavascriptInterface methods of MyInterface through the global name
        // interfaceAndroid.
        webView.addJavascriptInterface(myInterface, "interfaceAndroid");

        // Only types 1 and 3 load a page; for any other type the WebView stays empty.
        if (type == 1) {
            webView.loadUrl(AppConfig.scanUrl + serviceName + "?unitGuid=" + unitGuid + "&device=android");
            Log.e(TAG + "==", AppConfig.scanUrl + serviceName + "?unitGuid=" + unitGuid + "&device=android");
        } else if (type == 3) {
            webView.loadUrl(AppConfig.scanUrl + previewServiceName + "?unitGuid=" + unitGuid + "&device=android");
            Log.e(TAG + "==", AppConfig.scanUrl + previewServiceName + "?unitGuid=" + unitGuid + "&device=android");
        }

        // The isRegistered check prevents registering twice, which EventBus rejects with an
        // exception.
        if (isUseEventBus()) {
            if (!EventBus.getDefault().isRegistered(this)) {
                //EventBus 解耦
                EventBus.getDefault().register(this);
            }
        }
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleanup runs after super.onDestroy: the web dialog is closed, pending progress messages
        // are dropped so they cannot touch views later, and the downloader is destroyed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (mHandler != null) {
            if (mHandler.hasMessages(DOWN_ING)) {
                mHandler.removeMessages(DOWN_ING);
            }
            if (mHandler.hasMessages(DOWN_SUCCESS)) {
                mHandler.removeMessages(DOWN_SUCCESS);
            }
            if (mHandler.hasMessages(DOWN_FAILED)) {
                mHandler.removeMessages(DOWN_FAILED);
            }
        }

        // Destroying here ends any transfer still running when the activity goes away.
        if (okHttpDownUtil != null) {
            okHttpDownUtil.destroy();

        }


        // Matches the registration in initViewsAndEvents so the bus keeps no reference to this
        // finished activity.
        if (isUseEventBus()) {
            if (EventBus.getDefault().isRegistered(this)) {

                EventBus.getDefault().unregister(this);
            }
        }
    }

    /**
     * Delivered on the main thread, so the toast and resumeDownload may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetworkEventBusType type) {

        if (type != null) {
            // Type 0 means the network was lost: the user is told and the downloader is stopped,
            // leaving the file for a later resume.
            if (type.getType() == 0) {
                Log.e(TAG, "当前无网络");
                Toasty.info(this, "网络异常").show();
                if (okHttpDownUtil != null) {
                    okHttpDownUtil.stop();
                }
            } else if (type.getType() == 1 && myDialog != null && myDialog.isShowing()
                    && downloading != null && downloading.getVisibility() == View.VISIBLE) {
                // A restored network resumes only while the download dialog is showing its
                // in-progress panel, not after the success panel has replaced it.
                Log.e(TAG, "恢复网络");
                resumeDownload();

            }
        }

    }

    /**
     * Built-in zoom is enabled for pinch gestures while setDisplayZoomControls(false) hides the
     * on-screen buttons.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setZoomViewInvisible(WebSettings webSettings) {
        // 设置滚动条不显示
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        //去除放大按钮
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
    }

    /**
     * 通过反射隐藏WebView的缩放按钮
     *
     * @param webView 需要隐藏缩放按钮的WebView
     */
    public void setZoomControlGone(View webView) {
        // Sets WebView's private mZoomButtonsController field to a controller whose zoom controls
        // are already hidden.
        Class classType;
        Field field;
        try {
            classType = WebView.class;
            // When WebView has no field by that name, NoSuchFieldException is caught below, and
            // the method only prints the stack trace.
            field = classType.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(webView);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                // The controller is stored on the given view, so the view must be a WebView for
                // the set to succeed.
                field.set(webView, mZoomButtonsController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bridge object exposed to the page; its methods are called off the UI thread, so anything
     * touching views goes through runOnUiThread.
     */
    class MyInterface {
        private final Context context;

        public MyInterface(Context context) {
            this.context = context;
        }

        /**
         * Lets the page close the activity.
         */
        @JavascriptInterface
        public void shouldFinish() {
            finish();
        }

        /**
         * 判断是否可以下载
         */
        @JavascriptInterface
        public void testDownLoad(final String json) {
            Log.d(TAG, "点击全部下载获取到的参数" + json);
            // Empty JSON and JSON that parses to null both end the call without showing anything.
            if (TextUtils.isEmpty(json)) {
                return;
            }

            eleBookBean = new Gson().fromJson(json, EleBookBean.class);

            if (eleBookBean == null) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The popup offers two actions: cancel copies the file URL to the clipboard,
                    // and confirm starts the permission and download path.
                    PopwindowUtil.showDownloadOrCopy(WebViewActivity.this, eleBookBean.getUrl(), new PopwindowUtil.ConfirmClickInterface() {
                        @Override
                        public void onCancel() {
                            //直接把文件路径复制进去
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            //普通文本的复制
                            ClipData clip = ClipData.newPlainText("label", eleBookBean.getUrl());
                            //把数据集设置（复制）到剪贴板
                            clipboard.setPrimaryClip(clip);
                            Toasty.info(WebViewActivity.this, "复制成功").show();
                            dismissDialog();
                        }

                        @Override
                        public void onConfirm() {
                            dismissDialog();
                            // The download runs only if both storage permissions are granted; a
                            // refusal just returns.
                            PermissionTool.getInstance().requestPermission(WebViewActivity.this, CommonUtil.STORAGE_PERSSION, new PermissionTool.IPermissionsCallBck() {
                                @Override
                                public void premissionsCallback(boolean isAllow) {
                                    //whether permission is allowed
                                    if (!isAllow) {
                                        return;
                                    }
                                    // Clicks less than 2000 ms after the last accepted one are
                                    // ignored, so a fast double tap starts one download.
                                    if (System.currentTimeMillis() - time > 2000) {
                                        if (!canDownload) {
                                            return;
                                        }
                                        // The timestamp is taken before the attempt, so a failed
                                        // attempt still blocks another for two seconds.
                                        time = System.currentTimeMillis();
                                        try {
                                            // The download fields are copied from the parsed bean
                                            // before the dialogs are built, since
                                            // showDownLoadDialog and resumeDownload read them.
                                            fileUrl = eleBookBean.getUrl();
                                            fileType = eleBookBean.getType();
                                            fileName = eleBookBean.getFileName();
                                            fileSize = eleBookBean.getFileSize();
                                            // initDownloadDialog must run first, because
                                            // showDownLoadDialog shows myDialog and resumeDownload
                                            // writes into its views.
                                            initDownloadDialog();
                                            showDownLoadDialog();
                                        } catch (Exception e) {
                                            // Any exception while preparing is reported to the
                                            // user and to the analytics agent.
                                            Toasty.error(WebViewActivity.this, "下载失败").show();
                                            MobclickAgent.reportError(WebViewActivity.this, e);
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");



                        }
                    });
                }
            });


        }
    }

    /**
     * Checks the URL, name and size, builds the target path, confirms it stays inside its folder,
     * then shows myDialog and calls resumeDownload.
     */
    public void showDownLoadDialog() {
        if (TextUtils.isEmpty(fileUrl)) {
            Toasty.error(this, "未获取到更新下载地址").show();
            canDownload = true;
            return;
        }
        try {

            // Each download goes into a subfolder named after this date string, under the app's
            // external files directory.
            String dateString = DateUtil.getTimeNowDD();

            // getExternalFilesDir can return null when storage is unavailable; the resulting
            // exception lands in the catch below.
            String filePathSave = getExternalFilesDir(null).getAbsolutePath() + "/易存链" + '/';
            File file = new File(filePathSave);
            file.mkdir();
            // This local filePath is the folder path and shadows the field, which is assigned the
            // full file path further down.
            String filePath = isExistDir(filePathSave + dateString);
            if (TextUtils.isEmpty(fileName)) {
                Toasty.error(this, "文件名称为空").show();
                return;
            }

            // A zero size is rejected because resumeDownload divides by the total derived from it.
            if (fileSize == 0) {
                Toasty.error(this, "文件大小为0,无法下载").show();
                return;
            }
            // The type is appended with no separator, so "report" and ".pdf" give "report.pdf"
            // only when the type carries its own dot.
            completeFileName = fileName + fileType;// 带有文件类型的完整文件名
            // Rejects names that resolve outside the date folder: a name of "../../x" resolves two
            // levels up and no longer starts with the folder path.
            if (!isInsideDir(new File(filePath), new File(filePath, completeFileName))) {
                Toasty.error(this, "下载失败，请稍后重试").show();
                return;
            }
            this.filePath = filePath + "/" + completeFileName;// 保存到本地的完整路径
            // The dialog is shown before resumeDownload so its progress views are on screen when
            // the first callback arrives.
            myDialog.show();
            resumeDownload();
        } catch (Exception e) {
            // Any failure re-enables downloading so the user can try again.
            Toasty.error(this, "下载失败，请稍后重试").show();
            canDownload = true;
        }
    }


}
