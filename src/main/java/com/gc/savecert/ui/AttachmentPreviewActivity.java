/*
 * Shows the list of items for the unitGuid passed in the intent, and downloads that unit's
 * attachment to app storage with progress that can be resumed. The list is fetched by loadData on
 * every resume and on pull-to-refresh, then parsed with Gson into a fresh FilmReviewAdapter. The
 * download button fetches the attachment details and offers a copy-link or download popup. After
 * storage permission is granted, showDownloadDialog binds the progress views and then
 * showDownLoadDialog builds filePath and calls startOrResumeDownload. That method reads saved
 * progress from SPMgr under completeFileName, and EventBus network events stop or resume the same
 * OkHttpDownUtil instance.
 */
package com.gc.savecert.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.adapter.FilmReviewAdapter;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.bean.EleBookBean;
import com.gc.savecert.bean.FilmReviewInfo;
import com.gc.savecert.bean.NetworkEventBusType;
import com.gc.savecert.http.DownLoad.HttpDownListener;
import com.gc.savecert.http.DownLoad.OkHttpDownUtil;
import com.gc.savecert.http.HttpAction;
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
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.model.HttpParams;
import com.umeng.analytics.MobclickAgent;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文件预览
 */
public class AttachmentPreviewActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Tag for the lifecycle log lines in onDestroy, onPause and onResume.
     */
    private static final String TAG = AttachmentPreviewActivity.class.getSimpleName();

    private SwipeRefreshLayout swipeRefreshLayout;
    private FilmReviewAdapter filmReviewAdapter;
    /**
     * Created empty in initdata if still null, then replaced by the parsed server list on each
     * successful load.
     */
    private ArrayList<FilmReviewInfo> filmReviewInfos;
    LinearLayoutManager managerd;
    private RecyclerView orderRecycler;// 订单
    private ImageView ivImage;
    private RelativeLayout no_order_layout;// 无数据
    /**
     * Filled from the EleBookBean in the permission callback just before the dialogs open;
     * completeFileName is fileName followed by fileType.
     */
    String fileUrl, fileType, fileName;
    private HttpAction httpAction;
    /**
     * Attachment size as reported by the server; startOrResumeDownload multiplies it by 1024 to
     * get the total it compares stored progress against.
     */
    long fileSize;
    /**
     * Read from the intent extra "unitGuid" and sent as the only parameter of both the list
     * request and the attachment request.
     */
    private String unitGuid;
    private RelativeLayout rnlDownload;
    /**
     * 开始下载，取消下载
     **/
    private Dialog myDialog;
    /**
     * 进度条、当前进度、文件大小+已下载大小
     **/
    ProgressBar progressbar;
    /**
     * 进度百分比
     **/
    TextView progressbar_text, fileDownloadInfo, download_path;
    /**
     * 下载中、下载完成
     **/
    LinearLayout downloading;
    /**
     * Shown in place of the downloading layout once a progress callback finds the download
     * complete.
     */
    RelativeLayout download_success;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

        }
    };

    /**
     * Tries mkdirs first; when that returns false because the path exists or cannot be made,
     * createNewFile is called, which leaves an existing path untouched. The absolute path is
     * returned in every case, and an IOException goes back to the catch in showDownLoadDialog.
     */
    private String isExistDir(String saveDir) throws IOException {
        // 下载位置
        File downloadFile = new File(saveDir);
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        String savePath = downloadFile.getAbsolutePath();

        return savePath;
    }

    /**
     * Time of the last accepted download start; the permission callback refuses a new start within
     * 2000 ms of it. Starting at 0 lets the first tap through.
     */
    long time = 0;
    boolean canDownload = true;
    /**
     * completeFileName doubles as the SPMgr key for saved progress, so two attachments with the
     * same name and type share one progress entry.
     */
    private String completeFileName, filePath;

    /**
     * 开始或者恢复下载
     */
    private void startOrResumeDownload() {
        /**
         * 开始或者恢复下载
         */
        long now_size = SPMgr.getInstance(AttachmentPreviewActivity.this).getLongElement(completeFileName);
        Log.e("Test", "当前下载==" + now_size);
        // Total used for resume checks and percentages, e.g. fileSize 2048 gives 2,097,152.
        long toatl_size = fileSize * 1024;
        // Resuming needs a stored size above 0 and below the total, and the file itself. A stored
        // -1, a size that already reaches the total, or a missing file takes the else branch and
        // starts again from zero.
        if (now_size < toatl_size && now_size != -1 && new File(filePath).exists()) {
            // A stored 0 passes the outer test but not this one, so neither the resume path nor
            // the restart path runs and no request is made.
            if (now_size > 0 && now_size < toatl_size) {
                //之前下载中断，继续下载
                Log.d("Test", "恢复下载");
                // Restores the bar before any data arrives, e.g. 1,048,576 of 2,097,152 gives
                // 1,048,576 * 100 / 2,097,152 = 50.
                progressbar.setProgress((int) (now_size * 100 / toatl_size));
                String do_percent = (now_size * 100 / toatl_size) + "%";
                progressbar_text.setText(do_percent);
                String dis = "文件总大小" + NetUtil.byteToMBUp(toatl_size) + ",已下载 " + NetUtil.byteToMBUp(now_size);
                fileDownloadInfo.setText(dis);
                // Created once and reused, so the stop and cancel buttons and the network-lost
                // event all act on the same downloader.
                if (okHttpDownUtil == null) {
                    okHttpDownUtil = new OkHttpDownUtil(this);
                }

                // Continues writing into the existing file from now_size bytes onward, with the
                // full total passed along.
                okHttpDownUtil.resumeNull(fileUrl, new File(filePath), now_size, toatl_size, new HttpDownListener() {
                    @Override
                    public void onFailure(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response, long total_size, long mAlreadyDownLength) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Callbacks arrive off the UI thread, hence runOnUiThread. The
                                // percent is capped at 100 because the downloaded count can exceed
                                // the expected total.
                                int progress = (int) (mAlreadyDownLength * 100 / total_size);
                                progressbar.setProgress(progress > 100 ? 100 : progress);
                                progressbar_text.setText((progress > 100 ? 100 : progress) + "%");
                                String info = "文件总大小" + NetUtil.byteToMBUp(total_size) + ",已下载 " + NetUtil.byteToMBUp(mAlreadyDownLength);
                                fileDownloadInfo.setText(info);
                                // Counts the download as finished within 1024 bytes of the total,
                                // e.g. 2,096,200 + 1024 = 2,097,224 >= 2,097,152 switches to the
                                // success layout.
                                if (mAlreadyDownLength + 1024 >= total_size) {
                                    downloading.setVisibility(View.GONE);
                                    download_success.setVisibility(View.VISIBLE);
                                    // Shows the path from its "Android" segment onward under a
                                    // phone-storage label; a path without that segment leaves
                                    // download_path as the layout sets it.
                                    if (!TextUtils.isEmpty(filePath) && filePath.indexOf("Android") >= 0) {
                                        String ss = filePath.substring(filePath.indexOf("Android"), filePath.length());
                                        String files = "手机存储" + File.separator + ss;
                                        download_path.setText("文件位置:\n" + files);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call call, Exception e, long tempSize) {

                        // Failures with the message "Socket closed" or "Socket is closed" are
                        // ignored. Any other failure either saves progress or shows a toast,
                        // depending on the ping.
                        if ("Socket closed".equals(e.getMessage()) || "Socket is closed".equals(e.getMessage())) {
                        } else {
                            // This callback runs on a thread without a Looper, so the toast is
                            // posted to the UI thread.
                            Log.e("Test", "e.getMessage()===" + e.getMessage());
                            // When the ping fails, the value saved is now_size as read at the
                            // start of this call, not tempSize. A later network-restored event
                            // resumes from that value.
                            if (!NetUtil.ping()) {
                                SPMgr.getInstance(AttachmentPreviewActivity.this).putLongElement(completeFileName, now_size);
                            } else {
                                runOnUiThread(() -> Toasty.error(AttachmentPreviewActivity.this, "下载失败").show());
                            }
                        }
                    }
                });
            }
        } else {
            /**
             * 重新下载
             */
            /**1.删除File文件**/
            File fildedl = new File(filePath);
            if (fildedl.exists()) {
                fildedl.delete();
            }
            /**2.删除进度**/
            SPMgr.getInstance(AttachmentPreviewActivity.this).removeElement(unitGuid);
            /**3.开始重新下载**/
            if (okHttpDownUtil == null) {
                okHttpDownUtil = new OkHttpDownUtil(this);
            }
            // Resets the bar and text, since the dialog views may still show an earlier attempt.
            progressbar.setProgress(0);
            progressbar_text.setText("0%");
            String info = "文件总大小" + NetUtil.byteToMBUp(toatl_size) + ",已下载 0M";
            fileDownloadInfo.setText(info);
            // Starts a fresh request at offset 0, with the same progress and completion handling
            // as the resume path.
            okHttpDownUtil.getRenewalDownRequest(fileUrl, toatl_size, new File(filePath), 0l, new HttpDownListener() {
                @Override
                public void onFailure(Call call, Exception e) {

                }

                @Override
                public void onResponse(Call call, Response response, long total_size, long mAlreadyDownLength) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int progress = (int) (mAlreadyDownLength * 100 / total_size);
                            progressbar.setProgress(progress > 100 ? 100 : progress);
                            progressbar_text.setText((progress > 100 ? 100 : progress) + "%");
                            String info = "文件总大小" + NetUtil.byteToMBUp(total_size) + ",已下载 " + NetUtil.byteToMBUp(mAlreadyDownLength);
                            fileDownloadInfo.setText(info);
                            if (mAlreadyDownLength + 1024 >= total_size) {
                                downloading.setVisibility(View.GONE);
                                download_success.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(filePath) && filePath.indexOf("Android") >= 0) {
                                    String ss = filePath.substring(filePath.indexOf("Android"), filePath.length());
                                    String files = "手机存储" + File.separator + ss;
                                    download_path.setText("文件位置:\n" + files);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Call call, Exception e, long tempSize) {
                    Log.e("Test", e.getMessage() + "e.getMessage()");
                    if ("Socket closed".equals(e.getMessage()) || "Socket is closed".equals(e.getMessage())) {
                    } else {
                        if (!NetUtil.ping()) {
                            // As on the resume path, the stored value is now_size read when this
                            // call began, which here is whatever sat under completeFileName.
                            SPMgr.getInstance(AttachmentPreviewActivity.this).putLongElement(completeFileName, now_size);
                        } else {
                            runOnUiThread(() -> Toasty.error(AttachmentPreviewActivity.this, "下载失败").show());
                        }
                    }
                }
            });
        }
    }


    /**
     * Builds the dialog on AppManager's current activity and stores its progress views in fields.
     * It must run before startOrResumeDownload, which writes to those fields and would fail on
     * null views otherwise. The stop button and its divider are hidden, so cancel and the finish
     * button are the only ways out.
     */
    final void showDownloadDialog() {
        myDialog = DialogUtils.getInstance().getCenterDialog(AppManager.getAppManager().currentActivity(), R.layout.download_detail_dialog);
        myDialog.setCanceledOnTouchOutside(false); //设置点击页面其他地方不取消弹窗
        TextView btn_stop = myDialog.findViewById(R.id.download_dialog_stop);
        View view_divider = myDialog.findViewById(R.id.view_divider);
        TextView btn_cancel = myDialog.findViewById(R.id.download_dialog_cancel);
        progressbar = myDialog.findViewById(R.id.download_progress_bar);
        progressbar_text = myDialog.findViewById(R.id.download_progress_text);
        fileDownloadInfo = myDialog.findViewById(R.id.fileDownloadInfo);
        download_path = myDialog.findViewById(R.id.download_path);
        Button download_known = myDialog.findViewById(R.id.download_known);
        downloading = myDialog.findViewById(R.id.downloading);
        download_success = myDialog.findViewById(R.id.download_success);
        view_divider.setVisibility(View.GONE);
        btn_stop.setVisibility(View.GONE);
        // Consuming the back key means the dialog closes only through its buttons.
        myDialog.setOnKeyListener((dialog, keyCode, event) -> isBackKey(dialog, keyCode, event));
        /**暂停**/
        btn_stop.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                // Stop halts the transfer but keeps the file and the saved progress, so a later
                // start can resume.
                if (okHttpDownUtil != null) {
                    okHttpDownUtil.stop();
                }
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
            }
        });
        /**取消**/
        btn_cancel.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                //1.删除文件
                File filec = new File(filePath);
                if (filec.exists()) {
                    filec.delete();
                }
                //2.关闭下载
                if (okHttpDownUtil != null) {
                    okHttpDownUtil.destroy();
                }
                //3.关闭对话框
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
                //4.移除进度
                Handler handler = new Handler();
                // The progress entry is removed 500 ms after the preceding steps have been issued,
                // not at once.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Log.d("11111", "111111111111111");
                        SPMgr.getInstance(AttachmentPreviewActivity.this).removeElement(completeFileName);
                    }
                }, 500);  //延迟0.5秒
            }
        });
        /**下载完成后关闭对话框**/
        download_known.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
            }
        });
    }


    /**
     * 拦截返回键
     */
    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true marks the back press as handled, so the dialog stays open; every other
        // key returns false and gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//捕获返回按钮
            return true;//自己处理
        } else {
            return false;
        }
    }


    @Override
    protected int getContentViewLayoutID() {
        // Layout with the swipe-refresh list, the hidden image, the hidden tab row and the
        // download button.
        return R.layout.activity_notarial_certificate;
    }

    @Override
    protected void initViewsAndEvents() {
        // Joins the network events of onMessageEvent, as EnvironmentCheckActivity does.
        if (isUseEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initTitle(1, "预览", "");
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        unitGuid = getIntent().getStringExtra("unitGuid");
        // Shared request helper, built with the application context; both loadData and downLoad
        // send their requests through it.
        httpAction = new HttpAction().getInstance(getApplicationContext());
        rnlDownload = findViewById(R.id.rnl_download);
        orderRecycler = findViewById(R.id.orderRecycler);
        ivImage = findViewById(R.id.iv_img);
        // The image view and the tab row are hidden because this screen uses only the list and the
        // download button.
        ivImage.setVisibility(View.GONE);
        findViewById(R.id.lnl_tab).setVisibility(View.GONE);
//        设置监听
        rnlDownload.setOnClickListener(this);
        // Only the layout manager is set here. The adapter is attached later by loadData, which
        // onResume calls.
        initdata();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }


    public void initdata() {

        // Keeps an existing list if one was already loaded; loadData replaces it anyway.
        if (filmReviewInfos == null) {
            filmReviewInfos = new ArrayList<>();
        }
        managerd = new LinearLayoutManager(this);
        managerd.setOrientation(RecyclerView.VERTICAL);
        orderRecycler.setLayoutManager(managerd);
    }

    public void loadData() {
        // requestFinish hides the progress indicator. Only a failure or a non-empty success stops
        // the swipe spinner; a success with empty data leaves it as it is.
        showProgress("");
        HttpParams params = new HttpParams();
        params.put("unitGuid", unitGuid);
        httpAction.getFrom(false, "",
                ConfigUtil.LIST_QR_CODE_URL_TO_IMG_BY_QRCODE_ID, params, new OnRequestListener<BaseResponseBean>() {
                    @Override
                    public void requestFailed(int requestCode, String str) {
                        hideProgress();
                        swipeRefreshLayout.setRefreshing(false);
                        toastErro(str);
                    }

                    @Override
                    public void requestFinish() {
                        hideProgress();
                    }

                    @Override
                    public void requestSuccess(BaseResponseBean result) {
                        hideProgress();
                        if (!TextUtils.isEmpty(result.getData())) {
                            filmReviewInfos = new Gson().fromJson(result.getData(),
                                    new TypeToken<List<FilmReviewInfo>>() {
                                    }.getType());
                            // The adapter is created anew with each list that is loaded.
                            if (filmReviewAdapter != null) {
                                // The old adapter is released before it is replaced, as onDestroy
                                // does for the current one.
                                filmReviewAdapter.releaseAll();
                            }
                            filmReviewAdapter = new FilmReviewAdapter(AttachmentPreviewActivity.this,
                                    filmReviewInfos);
                            orderRecycler.setAdapter(filmReviewAdapter);
                            filmReviewAdapter.notifyDataSetChanged();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Blocks further clicks on the view for one second.
        disabledView(v);
        if (v.getId() == R.id.rnl_download) {
            disabledView(v);
            downLoad();
        }
    }

    // 防止重复点击
    public void disabledView(final View v) {
        // Clickability is restored by a runnable posted 1000 ms later on the main-thread Handler.
        v.setClickable(false);
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                v.setClickable(true);
            }
        };
        handler.postDelayed(r, 1000);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Unregisters before super.onDestroy so no network event reaches a destroyed activity;
        // adapter resources are released afterward.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        if (filmReviewAdapter != null) {
            filmReviewAdapter.releaseAll();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetworkEventBusType message) {
        // Type 0 pauses an active download through stop, keeping its progress. Type 1 resumes only
        // if filePath has been set, i.e. a download was prepared in this activity.
        if (message != null) {
            if (message.getType() == 0) {
                Log.e("Test", "当前无网络");
                Toasty.info(AttachmentPreviewActivity.this, "网络异常").show();
                if (okHttpDownUtil != null) {
                    okHttpDownUtil.stop();
                }
            } else if (message.getType() == 1) {
                Log.e("Test", "恢复网络");
                if (!TextUtils.isEmpty(filePath)) {
                    startOrResumeDownload();
                }
            }
        }
    }


    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        // Runs on every resume, including the first one after initViewsAndEvents, so returning to
        // the screen refetches the list.
        loadData();
        super.onResume();
    }

    /**
     * Fetches the attachment's URL, type, name and size, then lets the user copy the URL or
     * download the file. Failures of this request are silently ignored.
     */
    public void downLoad() {
        HttpParams params = new HttpParams();
        params.put("unitGuid", unitGuid);
        httpAction.getFrom(true, "", ConfigUtil.DOWNLOAD_QR_CODE_ANNEXS, params, new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestFailed(int requestCode, String str) {
            }

            @Override
            public void requestFinish() {
            }

            @Override
            public void requestSuccess(BaseResponseBean result) {
                if (!TextUtils.isEmpty(result.getData())) {
                    EleBookBean eleBookBean = new Gson().fromJson(result.getData(), EleBookBean.class);

                    // The popup is opened on the UI thread whatever thread delivers the success
                    // callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PopwindowUtil.showDownloadOrCopy(AttachmentPreviewActivity.this, eleBookBean.getUrl(),
                                    new PopwindowUtil.ConfirmClickInterface() {
                                        @Override
                                        public void onCancel() {
                                            //                                            复制到粘贴板
                                            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                            // 将文本内容放到系统剪贴板里。
                                            cm.setPrimaryClip(ClipData.newPlainText("label", eleBookBean.getUrl()));
                                            Toasty.info(AttachmentPreviewActivity.this, "复制成功").show();
                                            dismissDialog();
                                        }

                                        @Override
                                        public void onConfirm() {
                                            dismissDialog();
                                            // Download choice: asks for both external-storage
                                            // permissions, and a refusal of either one ends the
                                            // flow with nothing shown.
                                            PermissionTool.getInstance().requestPermission(AttachmentPreviewActivity.this, CommonUtil.STORAGE_PERSSION, new PermissionTool.IPermissionsCallBck() {

                                                @Override
                                                public void premissionsCallback(boolean isAllAgree) {
                                                    if (!isAllAgree) {
                                                        return;
                                                    }

                                                    // Accepts a start only if more than 2000 ms have
                                                    // passed since the last one and canDownload is true.
                                                    // This keeps a repeated confirm from opening a
                                                    // second dialog and request.
                                                    if ((System.currentTimeMillis() - time) > 2 * 1000 && canDownload) {
                                                        time = System.currentTimeMillis();
                                                        try {
                                                            fileUrl = eleBookBean.getUrl();
                                                            fileType = eleBookBean.getType();
                                                            fileName = eleBookBean.getFileName();
                                                            fileSize = eleBookBean.getFileSize();
                                                            // The order matters: showDownloadDialog creates
                                                            // myDialog and its views, which showDownLoadDialog
                                                            // then shows and feeds with progress. Any exception
                                                            // here is reported through MobclickAgent and shown
                                                            // as a failure toast.
                                                            showDownloadDialog();
                                                            showDownLoadDialog();
                                                        } catch (Exception e) {
                                                            Toasty.error(AttachmentPreviewActivity.this, "下载失败").show();
                                                            MobclickAgent.reportError(AttachmentPreviewActivity.this, e);
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                }
                                            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                        }
                                    });
                        }
                    });

                }
            }
        });
    }

//      ====================================下载区域==========================================

    /**
     * 文件总大小,字节
     **/
    private long mTotalSize = 0;
    /**
     * OkHttp下载工具类
     **/
    private OkHttpDownUtil okHttpDownUtil = null;

    public void showDownLoadDialog() {
        // An empty URL stops here with canDownload set back to true, before any directory is
        // created.
        if (TextUtils.isEmpty(fileUrl)) {
            Toasty.error(AttachmentPreviewActivity.this, "未获取到更新下载地址").show();
            canDownload = true;
            return;
        }
        try {
            String timeNow = DateUtil.getTimeNowDD();
            // Files go under the app's external files directory. If getExternalFilesDir returns
            // null, the call throws and the catch below shows the failure toast.
            String dirPath = getExternalFilesDir(null).getAbsolutePath() + "/易存链/";
            new File(dirPath).mkdir();
            String saveDir;
            // Each day's downloads go in a subfolder named from DateUtil.getTimeNowDD.
            saveDir = isExistDir(dirPath + timeNow);

            if (TextUtils.isEmpty(fileName)) {
                Toasty.error(AttachmentPreviewActivity.this, "文件名称为空").show();
                return;
            }
            // A zero size is refused, because every percentage divides by the total derived from
            // it.
            if (fileSize == 0) {
                Toasty.error(AttachmentPreviewActivity.this, "文件大小为0,无法下载").show();
                return;
            }
            completeFileName = fileName + fileType;
            // Canonical paths resolve any ".." segments in the name. A name such as "../x"
            // resolves outside saveDir, fails the prefix test and is refused.
            String baseDir = new File(saveDir).getCanonicalPath();
            String targetPath = new File(saveDir, completeFileName).getCanonicalPath();
            if (!targetPath.startsWith(baseDir + File.separator)) {
                Toasty.error(AttachmentPreviewActivity.this, "下载失败，请稍后重试").show();
                canDownload = true;
                return;
            }
            // Built from the saveDir string, not the canonical one; the file is checked and
            // deleted at this path by startOrResumeDownload and the cancel button.
            filePath = saveDir + "/" + completeFileName;

            // The dialog is shown before the download starts, so the first progress callback finds
            // the views on screen.
            myDialog.show();
            startOrResumeDownload();
        } catch (Exception e) {
            Toasty.error(AttachmentPreviewActivity.this, "下载失败，请稍后重试").show();
            canDownload = true;
        }
    }
}
