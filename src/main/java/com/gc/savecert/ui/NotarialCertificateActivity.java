/*
 * Shows a notarial certificate for the unitGuid passed in the launching intent, in two tabs: a
 * list of page images and a single verification image. It also lets the user download the
 * certificate's attachment. Each onResume runs loadData, which sends two form requests: the first
 * fills a RecyclerView through FilmReviewAdapter, the second loads an image URL into ivImage, and
 * both end by re-applying the tab chosen by flag. Tapping the download row calls downLoad, which
 * fetches an EleBookBean and offers to copy its URL or download it. Downloading passes through
 * storage permission, a two-second throttle, initDownloadDialog, showDownLoadDialog and finally
 * resumeOrStartDownload. Downloaded byte counts are kept in SPMgr under completeFileName, so a
 * later attempt or a network-restored EventBus event can continue from the saved offset.
 */
package com.gc.savecert.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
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
import com.gc.savecert.utils.DpUtil;
import com.gc.savecert.utils.GlideUtils;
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

/**公证证书查看
 */
public class NotarialCertificateActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = NotarialCertificateActivity.class.getSimpleName();
    private RelativeLayout no_order_layout;
    private SwipeRefreshLayout swipeRefreshLayout;
    protected boolean isRefreshing = false;
    protected boolean isLoadMore = false;
    private int limit = 5;
    private int currentPage = 1;
    /**
     * Set only by onClick and read at the end of both loadData callbacks, so the selected tab is
     * restored after every reload.
     */
    private int flag = 1;//1 公证证书  2 存证存证
    private RecyclerView orderRecycler;
    private LinearLayout search_layout;
    private RelativeLayout rnlDownload;
    private TextView tvNotarial;
    private TextView tvVerify;
    private ImageView ivImage;
    LinearLayoutManager managerd;
    /**
     * Replaced as a whole by each successful list response rather than appended to.
     */
    private ArrayList<FilmReviewInfo> filmReviewInfos;
    private FilmReviewAdapter filmReviewAdapter;
    private HttpAction httpAction;
    /**
     * Key sent with every request here; read once from the intent in initViewsAndEvents, and null
     * if the extra is absent.
     */
    private String unitGuid;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }

    };

    /**
     * Rebuilt by each initDownloadDialog call; showDownLoadDialog shows it, so initDownloadDialog
     * must have run first.
     */
    private Dialog myDialog;
    long refreshTime = 0;
    /**
     * Time of the last accepted download start, compared in downLoad to refuse another start
     * within 2000 ms.
     */
    long time = 0;
    /**
     * 是否可以下载文件
     */
    boolean canDownload = true;
    /**
     * Copied from the EleBookBean just before initDownloadDialog; showDownLoadDialog and
     * resumeOrStartDownload read them from here.
     */
    String fileUrl;
    String fileName;
    /**
     * Full path of the target file, set by showDownLoadDialog; it stays null until a download
     * passes its checks, which onMessageEvent uses to decide whether to resume.
     */
    private String filePath;
    String fileType;
    // 文件大小（KB）
    long fileSize;
    //执行创建dialog内容
    ProgressBar progressbar;
    /**
     * These views belong to the current dialog and are reassigned by each initDownloadDialog, so
     * download callbacks update whichever dialog was built last.
     */
    TextView progressbar_text;
    TextView fileDownloadInfo;
    LinearLayout downloading;
    RelativeLayout download_success;
    TextView download_path;

    /**
     * Created lazily on the first download and reused afterwards; the dialog buttons and
     * onMessageEvent call stop() or destroy() on it.
     */
    private OkHttpDownUtil okHttpDownUtil = null;
    /** 用一个属性记录文件的总长度 */
    private long mTotalSize = 0;
    /**
     * 下载文件的完整文件名，也用作记录下载进度的键
     */
    private String completeFileName;

    /**
     * Makes saveDir with any missing parents; when mkdirs returns false, as it does for a folder
     * that already exists, createNewFile is tried, which leaves an existing path unchanged. The
     * absolute path is returned either way.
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
     * 恢复下载
     */
    private void resumeOrStartDownload() {
        // Progress is keyed by completeFileName, so two downloads with the same name and type
        // share one saved offset.
        long currentDownLoadSize = SPMgr.getInstance(NotarialCertificateActivity.this).getLongElement(completeFileName);//当前下载量
        Log.e("Test", "当前下载==" + currentDownLoadSize);
        // fileSize is in KB, so 2048 KB gives 2,097,152 bytes, the total used for every percentage
        // below.
        final long mTotalLength = fileSize * 1024;
        // Progress is read from SPMgr under completeFileName. A stored value of -1, one at or
        // above the total, or a file missing from this folder (a new day's folder) discards the
        // file and starts again from offset 0. Only a positive count below the total resumes from
        // that offset.
        if (currentDownLoadSize < mTotalLength && currentDownLoadSize != -1 && new File(filePath).exists()) {
            if (currentDownLoadSize > 0 && currentDownLoadSize < mTotalLength) {
                Log.d("Test", "恢复下载");
                // Multiplies before dividing to keep integer precision, in long arithmetic before
                // the cast: 524,288 of 2,097,152 bytes gives 52,428,800 / 2,097,152 = 25%.
                progressbar.setProgress(((int) ((currentDownLoadSize * 100) / mTotalLength)));//mTotalLength已经乘以一个1024了
                progressbar_text.setText((int) ((currentDownLoadSize * 100) / mTotalLength) + "%");
                fileDownloadInfo.setText("文件总大小" + NetUtil.byteToMBUp(mTotalLength) + ",已下载 " + NetUtil.byteToMBUp(currentDownLoadSize));
                if (okHttpDownUtil == null) {
                    okHttpDownUtil = new OkHttpDownUtil(NotarialCertificateActivity.this);
                }
                // Hands resumeNull the URL, the existing file, the saved offset and the byte
                // total, so the transfer continues from currentDownLoadSize.
                okHttpDownUtil.resumeNull(fileUrl, new File(filePath), currentDownLoadSize, mTotalLength, new HttpDownListener() {
                    @Override
                    public void onFailure(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response, long mTotalLength, long mAlreadyDownLength) {
                        // Progress updates are posted with runOnUiThread so the views change on
                        // the main thread whichever thread reports them.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reported counts can reach or pass the total, so the bar and the
                                // label are both capped at 100.
                                int progress = (int) ((mAlreadyDownLength * 100) / mTotalLength);
                                progressbar.setProgress(progress >= 100 ? 100 : progress);
                                progressbar_text.setText((progress >= 100 ? 100 : progress) + "%");
                                fileDownloadInfo.setText("文件总大小" + NetUtil.byteToMBUp(mTotalLength) + ",已下载 " + NetUtil.byteToMBUp(mAlreadyDownLength));
                                // A count within 1024 bytes of the total counts as finished: with
                                // a total of 2,097,152, a count of 2,096,200 gives 2,097,224 and
                                // switches the dialog to its success view.
                                if (mAlreadyDownLength + 1024 >= mTotalLength) {
                                    downloading.setVisibility(View.GONE);
                                    download_success.setVisibility(View.VISIBLE);
                                    // Shows the path from its "Android" segment onward behind a
                                    // phone-storage label; a path without that segment leaves the
                                    // location text as it was.
                                    if (!TextUtils.isEmpty(filePath) && filePath.indexOf("Android") >= 0) {
                                        String downPath = "手机存储" + File.separator + filePath.substring(filePath.indexOf("Android"), filePath.length());
                                        download_path.setText("文件位置:\n" + downPath);
                                    }
                                }
                            }
                        });

                    }

                    @Override
                    public void onFailure(final Call call, final Exception e, final long totalLength) {
                        // Failures whose message is exactly "Socket closed" or "Socket is closed"
                        // are dropped without saving an offset or showing a toast.
                        if (!"Socket closed".equals(e.getMessage()) && !"Socket is closed".equals(e.getMessage())) {
                            // This failure callback runs off the main thread, so the toast is
                            // posted to the UI thread.
                            Log.e("Test", "e.getMessage()===" + e.getMessage());
                            // A false ping is taken as lost connectivity, so the offset is stored
                            // for a later resume; if the network answers, the failure is reported
                            // with a toast instead.
                            if (!NetUtil.ping()) { //确定是网络异常的时候才存储长度
                                SPMgr.getInstance(NotarialCertificateActivity.this).putLongElement(completeFileName, currentDownLoadSize);
                            } else {
                                runOnUiThread(() -> Toasty.error(NotarialCertificateActivity.this, "下载失败").show());
                            }
                        }
                    }
                });
            }
        } else {
            // Fresh start: any partial file is deleted so the new transfer writes the file from
            // byte 0.
            File saveFile = new File(filePath);
            if (saveFile.exists()) {
                saveFile.delete();
            }
            SPMgr.getInstance(NotarialCertificateActivity.this).removeElement(unitGuid);
            if (okHttpDownUtil == null) {
                okHttpDownUtil = new OkHttpDownUtil(NotarialCertificateActivity.this);
            }
            progressbar.setProgress(0);
            progressbar_text.setText("0%");
            fileDownloadInfo.setText("文件总大小" + NetUtil.byteToMBUp(mTotalLength) + ",已下载 " + 0 + "M");
            // Starts a full download at offset 0L, with the same progress display and completion
            // rule as the resume branch.
            okHttpDownUtil.getRenewalDownRequest(fileUrl, mTotalLength, new File(filePath), 0L, new HttpDownListener() {
                @Override
                public void onFailure(Call call, Exception e) {

                }

                @Override
                public void onResponse(Call call, Response response, long mTotalLength, long mAlreadyDownLength) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int progress = (int) ((mAlreadyDownLength * 100) / mTotalLength);
                            progressbar.setProgress(progress >= 100 ? 100 : progress);
                            progressbar_text.setText((progress >= 100 ? 100 : progress) + "%");
                            fileDownloadInfo.setText("文件总大小" + NetUtil.byteToMBUp(mTotalLength) + ",已下载 " + NetUtil.byteToMBUp(mAlreadyDownLength));
                            if (mAlreadyDownLength + 1024 >= mTotalLength) {
                                downloading.setVisibility(View.GONE);
                                download_success.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(filePath) && filePath.indexOf("Android") >= 0) {
                                    String downPath = "手机存储" + File.separator + filePath.substring(filePath.indexOf("Android"), filePath.length());
                                    download_path.setText("文件位置:\n" + downPath);
                                }

                            }

                        }
                    });
                }


                @Override
                public void onFailure(final Call call, final Exception e, final long totalLength) {
                    Log.e("Test", e.getMessage() + "e.getMessage()");
                    // Same failure rule as the resume path: closed-socket messages are ignored, an
                    // unreachable network stores currentDownLoadSize, and any other failure shows
                    // a toast.
                    if (!"Socket closed".equals(e.getMessage()) && !"Socket is closed".equals(e.getMessage())) {
                        if (!NetUtil.ping()) { //确定是网络异常的时候才存储长度
                            SPMgr.getInstance(NotarialCertificateActivity.this).putLongElement(completeFileName, currentDownLoadSize);
                        } else {
                            runOnUiThread(() -> Toasty.error(NotarialCertificateActivity.this, "下载失败").show());
                        }
                    }
                }
            });
        }
    }

    /**
     * 创建showDownLoad的dialog
     */
    final void initDownloadDialog() {
        // 创建对话框创建器
        myDialog = DialogUtils.getInstance().getCenterDialog(AppManager.getAppManager().currentActivity(), R.layout.download_detail_dialog);
        // Touches outside the dialog, and the back key through isBackKeyPressed, both leave it
        // open, so only its own buttons close it.
        myDialog.setCanceledOnTouchOutside(false);
        TextView downloadStop = (TextView) myDialog.findViewById(R.id.download_dialog_stop);
        View viewDivider = (View) myDialog.findViewById(R.id.view_divider);
        TextView downloadCancel = (TextView) myDialog.findViewById(R.id.download_dialog_cancel);
        progressbar = (ProgressBar) myDialog.findViewById(R.id.download_progress_bar);
        progressbar_text = (TextView) myDialog.findViewById(R.id.download_progress_text);
        fileDownloadInfo = (TextView) myDialog.findViewById(R.id.fileDownloadInfo);
        download_path = (TextView) myDialog.findViewById(R.id.download_path);
        Button download_known = (Button) myDialog.findViewById(R.id.download_known);
        downloading = (LinearLayout) myDialog.findViewById(R.id.downloading);
        download_success = (RelativeLayout) myDialog.findViewById(R.id.download_success);
        viewDivider.setVisibility(View.GONE);
        // The stop control and its divider are hidden, leaving cancel as the only action while
        // downloading, though the stop listener below stays attached.
        downloadStop.setVisibility(View.GONE);
        myDialog.setOnKeyListener((dialogInterface, i, keyEvent) -> isBackKeyPressed(dialogInterface, i, keyEvent));
        downloadStop.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                // Unlike cancel, stop neither deletes the file nor clears the saved offset.
                if (okHttpDownUtil != null) {
                    okHttpDownUtil.stop();
                }
                if (null != myDialog && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
            }
        });
        downloadCancel.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                // Cancel discards everything: the partial file is deleted, the downloader
                // destroyed and the dialog closed.
                File saveFile = new File(filePath);
                if (saveFile.exists()) {
                    saveFile.delete();
                }
                if (okHttpDownUtil != null) {
                    okHttpDownUtil.destroy();
                }
                if (null != myDialog && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
                // The saved offset is cleared 500 ms after the rest rather than at once, so an
                // offset stored within that window by the download being torn down is wiped too,
                // and the next attempt starts from 0.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("11111", "111111111111111");
                        SPMgr.getInstance(NotarialCertificateActivity.this).removeElement(completeFileName);
                    }
                }, 500);
            }
        });

        // Closes the dialog from its success view once the download has finished.
        download_known.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                if (null != myDialog && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
            }
        });
    }

    /**
     * 拦截对话框的返回键
     */
    private static boolean isBackKeyPressed(DialogInterface dialog, int keyCode,
                                    KeyEvent event) {
        // Consumes back-key events so the dialog ignores back; returning false lets every other
        // key take its default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 按返回键 页面操作
            return true;
        }
        return false;
    }

    /**
     * Highlights the notarial tab, shows the page list and hides the single image; showVerifyTab
     * below does the mirror image of this.
     */
    private void showNotarialTab() {
        tvNotarial.setBackgroundResource(R.drawable.shape_border_gray_4e72fa);
        tvNotarial.setTextColor(Color.parseColor("#ffffff"));

        tvVerify.setBackgroundResource(R.drawable.shape_border_gray_white);
        tvVerify.setTextColor(Color.parseColor("#333333"));

        orderRecycler.setVisibility(View.VISIBLE);
        ivImage.setVisibility(View.GONE);
    }

    private void showVerifyTab() {
        tvVerify.setBackgroundResource(R.drawable.shape_border_gray_4e72fa);
        tvVerify.setTextColor(Color.parseColor("#ffffff"));

        tvNotarial.setBackgroundResource(R.drawable.shape_border_gray_white);
        tvNotarial.setTextColor(Color.parseColor("#333333"));

        orderRecycler.setVisibility(View.GONE);
        ivImage.setVisibility(View.VISIBLE);
    }

    /**
     * Debounces taps: the view ignores clicks for 1000 ms, then a Handler post makes it clickable
     * again.
     */
    public void disabledView(final View v) {
        v.setClickable(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, 1000);
    }

    public void downLoad(){
        // Asks the server for this unitGuid's attachment; the response's data string is parsed as
        // a JSON EleBookBean.
        HttpParams params = new HttpParams();
        params.put("unitGuid",unitGuid);
        httpAction.getFrom(true, "", ConfigUtil.DOWNLOAD_CERTIFICATE_ANNEX, params, new OnRequestListener<BaseResponseBean>() {

            @Override
            public void requestSuccess(BaseResponseBean data) {
                // An empty data string ends here with no message, and failed requests do too,
                // since their callbacks are empty.
                if (!TextUtils.isEmpty(data.getData())) {
                    EleBookBean eleBookBean=new Gson().fromJson(data.getData(), EleBookBean.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // In the popup, cancel copies the URL to the clipboard and confirm
                            // starts the download path.
                            PopwindowUtil.showDownloadOrCopy(NotarialCertificateActivity.this, eleBookBean.getUrl(),new PopwindowUtil.ConfirmClickInterface() {
                                @Override
                                public void onCancel() {
                                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData mClipData = ClipData.newPlainText("label", eleBookBean.getUrl());
                                    cmb.setPrimaryClip(mClipData);
                                    Toasty.info(NotarialCertificateActivity.this, "复制成功").show();
                                    dismissDialog();
                                }
                                @Override
                                public void onConfirm() {
                                    dismissDialog();
                                    // Storage permission comes first; if it is refused, the
                                    // callback returns without any message.
                                    PermissionTool.getInstance().requestPermission(NotarialCertificateActivity.this, CommonUtil.STORAGE_PERSSION, new PermissionTool.IPermissionsCallBck() {
                                        @Override
                                        public void premissionsCallback(boolean flag) {
                                            if (!flag) {
                                                return;
                                            }
                                            // Drops a start within 2000 ms of the previous one, or
                                            // any start while canDownload is false; for example a
                                            // tap 1,500 ms after the last accepted start is
                                            // ignored.
                                            if ((System.currentTimeMillis() - time <= 2000) || !canDownload) {
                                                return;
                                            } else {
                                                // The time is recorded before the work starts, so
                                                // even a failing attempt blocks another one for two
                                                // seconds.
                                                time = System.currentTimeMillis();
                                                try {
                                                    // The bean fields must be copied before
                                                    // initDownloadDialog and showDownLoadDialog run,
                                                    // because both read them.
                                                    fileUrl=eleBookBean.getUrl();
                                                    fileType=eleBookBean.getType();
                                                    fileName=eleBookBean.getFileName();
                                                    fileSize=eleBookBean.getFileSize();
                                                    initDownloadDialog();
                                                    showDownLoadDialog();
                                                } catch (Exception e) {
                                                    Toasty.error(NotarialCertificateActivity.this, "下载失败").show();
                                                    MobclickAgent.reportError(NotarialCertificateActivity.this, e);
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

            @Override
            public void requestFailed(int code, String message) {

            }

            @Override
            public void requestFinish() {

            }
        });
    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_notarial_certificate;
    }

    @Override
    protected void initViewsAndEvents() {
        // Joins the network events of onMessageEvent, as EnvironmentCheckActivity does.
        if (isUseEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initTitle(1,"预览","");
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        unitGuid = getIntent().getStringExtra("unitGuid");
        httpAction = new HttpAction().getInstance(getApplicationContext());
        rnlDownload = findViewById(R.id.rnl_download);
        orderRecycler = findViewById(R.id.orderRecycler);
        search_layout = findViewById(R.id.search_layout);
        tvNotarial = findViewById(R.id.tv_notarial);
        tvVerify = findViewById(R.id.tv_verify);
        ivImage = findViewById(R.id.iv_img);
        no_order_layout = findViewById(R.id.no_order_layout);

        rnlDownload.setOnClickListener(this);
        tvNotarial.setOnClickListener(this);
        tvVerify.setOnClickListener(this);
        // initdata needs orderRecycler found first, since it sets its layout manager; the list
        // data arrives later from loadData in onResume.
        initdata();
        // Pull-to-refresh reruns both requests in loadData.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

    }

    public void initdata() {
        // Keeps an existing list if there is one, but always replaces the layout manager.
        if (filmReviewInfos == null) {
            filmReviewInfos = new ArrayList<>();
        }
        managerd = new LinearLayoutManager(this);
        managerd.setOrientation(OrientationHelper.VERTICAL);
        orderRecycler.setLayoutManager(managerd);
    }

    public void loadData() {
        // Shows the progress view once; only the second request's callbacks hide it, so it stays
        // up until the certificate URL request ends.
        showProgress("");
        HttpParams params = new HttpParams();
        params.put("unitGuid", unitGuid);
        // First request: its data string is parsed as a JSON array of FilmReviewInfo for the page
        // list.
        httpAction.postForm(false,"", ConfigUtil.NOTARIZATIONGENERATE_PDF_TO_IMG, params, new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestSuccess(BaseResponseBean data) {
                if(!TextUtils.isEmpty(data.getData())){
                    // Replaces the list; the adapter is created once and later receives each new
                    // list through setmList.
                    filmReviewInfos= new Gson().fromJson(data.getData(),new TypeToken<List<FilmReviewInfo>>(){}.getType());
                    if (filmReviewAdapter==null) {
                        filmReviewAdapter=new FilmReviewAdapter(NotarialCertificateActivity.this,filmReviewInfos);
                    }else {
                        filmReviewAdapter.setmList(filmReviewInfos);
                    }
                    orderRecycler.setAdapter(filmReviewAdapter);
                    filmReviewAdapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    // An empty array shows the no-data layout in place of the list, before the tab
                    // call below sets list and image visibility again for the selected tab.
                    if (filmReviewInfos.size() > 0) {
                        no_order_layout.setVisibility(View.GONE);
                        orderRecycler.setVisibility(View.VISIBLE);
                    } else {
                        no_order_layout.setVisibility(View.VISIBLE);
                        orderRecycler.setVisibility(View.GONE);
                    }

                    if (flag == 1) {
                        showNotarialTab();
                    } else {
                        showVerifyTab();
                    }
                }
            }
            @Override
            public void requestFailed(int code, String message) {
                swipeRefreshLayout.setRefreshing(false);
                toastErro(message);
            }

            @Override
            public void requestFinish() {
            }
        });


        // Second request, sent without waiting for the first and with the same params; its data
        // string is the image URL for the verify tab.
        httpAction.postForm(false, "", ConfigUtil.GET_CERTIFICATE_URL, params, new OnRequestListener<BaseResponseBean>() {

            @Override
            @RequiresApi(api = 24)
            public void requestSuccess(BaseResponseBean data) {
                hideProgress();
                swipeRefreshLayout.setRefreshing(false);
                if (data != null) {
                    final String url = data.getData();
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            Glide.with(NotarialCertificateActivity.this)
                                    .asBitmap()
                                    .load(url)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            int w = resource.getWidth();
                                            int h = resource.getHeight();
                                            // Landscape images are sized to the screen width less
                                            // 20 dp, keeping their aspect ratio: a 1200x800 bitmap
                                            // on a 1080 px screen at 3x density is 1020 px wide
                                            // and 800*1020/1200 = 680 px high. Portrait and square
                                            // images keep the layout's own size.
                                            if(w > h){
                                                int screenWidth = AppManager.getAppManager().currentActivity().getWindowManager().getDefaultDisplay().getWidth()-DpUtil.dp2px(20);
                                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, (h*screenWidth)/w);
                                                ivImage.setLayoutParams(lp);
                                            }
                                            // The bitmap above is only used for measuring; the
                                            // image itself is displayed from the URL through
                                            // GlideUtils.
                                            GlideUtils.displayBackgroundWithNoCache(NotarialCertificateActivity.this, ivImage, url);
                                        }
                                    });
                        } catch (Exception e) {
                            // If the Glide call throws, the image is still shown, just without the
                            // sizing step.
                            Log.d("TAG", e.getMessage());
                            GlideUtils.displayBackgroundWithNoCache(NotarialCertificateActivity.this, ivImage, url);

                        }

                    }
                }

                if (flag == 1) {
                    showNotarialTab();
                } else {
                    showVerifyTab();
                }
            }

            @Override
            public void requestFailed(int code, String message) {
                hideProgress();
                swipeRefreshLayout.setRefreshing(false);
                toastErro(message);
            }

            @Override
            public void requestFinish() {
                hideProgress();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every tapped view is locked for a second before its action runs.
        disabledView(v);
        switch (v.getId()) {
            case R.id.rnl_download:
                disabledView(v);
                downLoad();
                break;

            case R.id.tv_notarial:
                // Storing the tab in flag lets loadData's callbacks restore it after a reload.
                flag = 1;
                showNotarialTab();
                break;

            case R.id.tv_verify:
                flag = 2;
                showVerifyTab();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Unregisters from EventBus before the base teardown; the adapter is released afterwards,
        // and only if loadData ever built one.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
        if(filmReviewAdapter!=null){
            filmReviewAdapter.releaseAll();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetworkEventBusType event) {
        if (event != null) {
            // Type 0 means no network: the user is told, and any running download is stopped.
            if (event.getType() == 0) {//无网络
                Log.e("Test", "当前无网络");
                Toasty.info(NotarialCertificateActivity.this, "网络异常").show();
                if (okHttpDownUtil != null) {
                    okHttpDownUtil.stop();
                }
            } else if (event.getType() == 1 && filePath != null) {
                Log.e("Test", "恢复网络");
                resumeOrStartDownload();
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
        // Reloads both the list and the image each time the activity comes to the front, including
        // the first time.
        loadData();
        super.onResume();

    }

    /**
     * 判断是下载　还是继续下载
     */
    public void showDownLoadDialog() {
        // An empty URL aborts before any folder or dialog work and leaves canDownload true.
        if (TextUtils.isEmpty(fileUrl)) {
            Toasty.error(NotarialCertificateActivity.this, "未获取到更新下载地址").show();
            canDownload=true;
            return;
        }
        try {
            // Files go under the app's external files folder, in a fixed subfolder and then a
            // folder named from DateUtil.getTimeNowDD(), so each such value gets its own folder.
            String fileTempSuffix = DateUtil.getTimeNowDD();
            String saveDir = getExternalFilesDir(null).getAbsolutePath() + "/易存链/";
            File file = new File(saveDir);
            // mkdir makes only the fixed subfolder; isExistDir then makes the dated folder inside
            // it.
            file.mkdir();
            String  saveDir2 = isExistDir(saveDir + fileTempSuffix);
            // The name and size checks return with a toast but without showing the dialog that was
            // already built.
            if (TextUtils.isEmpty(fileName)) {
                Toasty.error(NotarialCertificateActivity.this, "文件名称为空").show();
                return;
            }
            if(fileSize==0){
                Toasty.error(NotarialCertificateActivity.this, "文件大小为0,无法下载").show();
                return;
            }
            // Name and type are joined with no separator, and the result serves as both the file
            // name on disk and the progress key.
            completeFileName = fileName+fileType;
            filePath = saveDir2 + "/" + completeFileName;
            myDialog.show();
            resumeOrStartDownload();
        } catch (Exception ex) {
            Toasty.error(NotarialCertificateActivity.this, "下载失败，请稍后重试").show();
            canDownload = true;
        }
    }
}
