/*
 * Runs the upload screen for a captured evidence file. It reads the file path, type, size, MD5 and
 * order GUID from the launching intent, and for userType 1 it first checks the remaining storage
 * space, then uploads the file and opens the order page. Type "1" (photo) goes through one image
 * post and opens OrderActivity straight away. Types "2", "3" and "4" first fetch the storage
 * config, then upload with uploadTyys, whose progress callbacks drive the bar and texts; on
 * success an OderSure request is posted, and on its success a success panel is shown and the order
 * page opens two seconds later. Most failure paths finish this activity and return to HomeActivity
 * with CLEAR_TOP. The back key is swallowed throughout, and a partial wake lock is held from
 * initViewsAndEvents until onDestroy.
 */
package com.gc.savecert.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gc.savecert.AppApplication;
import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.RequestInterface.UploadInterface;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.bean.GetSpaceBean;
import com.gc.savecert.bean.MovInfo;
import com.gc.savecert.bean.OderBean;
import com.gc.savecert.database.SQLiteDatabaseHelper;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.service.FloatingService;
import com.gc.savecert.utils.AppManager;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.DialogUtils;
import com.gc.savecert.utils.FileUtil;
import com.gc.savecert.utils.MyOnclickClickListener;
import com.gc.savecert.utils.NetUtil;
import com.gc.savecert.utils.SPMgr;
import com.gc.savecert.utils.TimeUtil;
import com.lzy.okgo.model.HttpParams;
import com.umeng.analytics.MobclickAgent;

/**
 * Description 上传中Activity(视频/图片/录音 上传)
 * PackageName com.gc.savecert.ui
 */
public class UploadActivity extends BaseActivity {

    private final String TAG = UploadActivity.class.getSimpleName();
    /**
     * first_step is the pre-upload panel, shown once the space check passes or is skipped;
     * second_step is the progress panel that onUpdateNowClick swaps in.
     */
    private LinearLayout first_step;
    private LinearLayout second_step;
    /**
     * update_now is made unclickable while a non-photo upload runs and clickable again in the
     * upload success and failure callbacks.
     */
    private Button update_now;
    private Button update_stop;

    /**
     * Hint next to the pause slider: hidden while the slider is dragged and in the merge stage,
     * shown again when a partial drag is released.
     */
    private TextView upload_show_bartext;
    private TextView upload_progress_text;
    private TextView fileUploadInfo;
    private ProgressBar upload_progress_bar;
    /**
     * Dragging this slider to its maximum pauses the upload by setting HttpAction.isStopMain and
     * returns home.
     */
    private SeekBar seek_upload_bar;

    /**
     * Success panel, made visible only after the OderSure request reports success.
     */
    private RelativeLayout upload_success;


    /**
     * Path from the "path" extra; its last "/" segment becomes the remote file name, and it is an
     * MD5 source when no MD5 was passed.
     */
    private String localpath = "";
    /**
     * Type code from the "type" extra; it selects the branch in getWay and is also parsed with
     * Integer.parseInt for certificateType, so it must be numeric.
     */
    private String type = "";
    /**
     * Size in bytes from the "filesize" extra, used only when no MovInfo extra is supplied.
     */
    private long filesize = 0;
    private String durTime = "";
    private static Animation operatingAnim;
    private Intent myIntent = null;
    /**
     * Order GUID from the "unitGuid" extra; sent as unitGuid and orderId, and used as the SPMgr
     * key that is removed once the evidence is confirmed.
     */
    private String unitGuids = "";
    private Thread thread = null;
    /**
     * MD5 passed in by the caller; when it is empty, the success paths compute an MD5 from the
     * file instead.
     */
    private String FileMd5 = "";
    /**
     * Latest byte counts reported by uploadTyys, written from the progress callback before the UI
     * update is posted.
     */
    private long currentUpdateSize = 0;
    private long totalUpdateSize = 0;

    /**
     * 获取视频 音频时长
     *
     * @param url
     * @return 返回毫秒
     */
    private long getMediaDuration(String url) {
        // Prepares synchronously so that getDuration can report milliseconds; an exception from
        // setDataSource or prepare is only logged, and the player is still queried and then
        // released.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(url);
            player.prepare();
        } catch (Exception e) {
            Log.d(TAG, "getDuration: " + e.toString());
        }
        long duration = player.getDuration();
        Log.d(TAG, "getDuration: " + duration);
        player.release();
        return duration;
    }

    /**
     * Handler on the main looper: message what == 1 toasts success, starts myIntent and finishes
     * this activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                //上传任务结束，开始存证任务
                toastInfo("上传成功");
                UploadActivity.this.startActivity(myIntent);
                finish();
            }
        }
    };

    /**
     * Set to the wall-clock time when a non-photo upload starts.
     */
    private long currenttime = 0;
    /**
     * Replaced in initViewsAndEvents by the "info" extra; info.size is in bytes and is divided by
     * 1024 wherever a KB fileSize is sent.
     */
    private MovInfo info = new MovInfo();

    private PowerManager pm = null;

    /**
     * Acquired in initViewsAndEvents and released in onDestroy; it stays null if acquiring failed.
     */
    private PowerManager.WakeLock wakelock = null;

    /**
     * Created only in the non-photo branch of getWay.
     */
    private SQLiteDatabaseHelper helper = null;


    /**
     * Pings before starting. When offline, it finishes and goes home; otherwise it clears
     * FloatingService.isStarting, swaps first_step for second_step and starts getWay.
     */
    private void onUpdateNowClick(View v) {
        if (!NetUtil.ping()) {
            toastErro("网络异常");
            // finish comes before startActivity, and CLEAR_TOP reuses an existing HomeActivity by
            // removing the activities above it.
            finish();
            Intent intent = new Intent(UploadActivity.this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            FloatingService.isStarting = false;
            first_step.setVisibility(View.GONE);
            second_step.setVisibility(View.VISIBLE);
            getWay();

        }
    }

    /**
     * Cancels before any upload: same state reset and home navigation as the offline case, with no
     * network call.
     */
    private void onUpdateStopClick(View v) {
        FloatingService.isStarting = false;
        finish();
        Intent intent = new Intent(UploadActivity.this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Returning true only for the back key consumes it, so the space-expired dialog cannot be
     * dismissed with back; other keys fall through to the dialog.
     */
    private static boolean isBackKeyForSpaceDialog(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    /**
     * Same rule for the insufficient-space dialog, which can then only close through its OK
     * button.
     */
    private static boolean isBackKeyForSizeDialog(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consuming back at dispatch stops it from reaching onKeyDown or a default finish, so the
        // user leaves only through the buttons, the slider or a callback.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.upload_layout;
    }


    /**
     * Asks the GetSpace endpoint whether the account's space can hold filesize bytes. Empty or
     * "null" data, or enough space, reveals first_step; an expired account gets dialog 1 and too
     * little space gets dialog 2. Every failure finishes and goes home.
     */
    public void getSpace(long filesize) {
        HttpParams params = new HttpParams();
        // The blocking progress dialog is hidden first in both requestFailed and requestSuccess.
        showProgress("等待上传");
        new HttpAction(this).getFrom(false, "等待上传", ConfigUtil.GetSpace, params,
                new OnRequestListener<BaseResponseBean>() {
                    @Override
                    public void requestFailed(int code, String message) {
                        hideProgress();
                        MobclickAgent.reportError(UploadActivity.this, "服务器异常-" + message);
                        toastErro("网络异常,上传已暂停");
                        finish();
                        Intent intent = new Intent(UploadActivity.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                    @Override
                    public void requestSuccess(BaseResponseBean responseBean) {
                        hideProgress();
                        if (responseBean.getCode() == 200) {
                            try {
                                // The literal string "null" is treated the same as missing data,
                                // meaning no space limit to check.
                                if (TextUtils.isEmpty(responseBean.getData()) || "null".equals(responseBean.getData())) {
                                    first_step.setVisibility(View.VISIBLE);
                                } else {
                                    GetSpaceBean data = JSON.parseObject(responseBean.getData(), GetSpaceBean.class);
                                    // Space is compared in KB and the dialog shows whole MB plus
                                    // one. Example: 5,242,880 bytes is 5120 KB; with
                                    // residualSpaceKB "5000", 5000 - 5120 = -120 ≤ 0, so
                                    // showSpace(2, 5 + 1 = 6) is called.
                                    if (data.getIsPast() == 1) {
                                        showSpace(1, filesize / 1024 / 1024 + 1);
                                    } else if (Long.parseLong(data.getResidualSpaceKB()) - filesize / 1024 <= 0) {
                                        //空间小于文件存证大小
                                        showSpace(2, filesize / 1024 / 1024 + 1);
                                    } else {
                                        first_step.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception e) {
                                // A JSON parse error or a non-numeric residualSpaceKB lands here
                                // and is handled like a network failure.
                                toastErro("网络异常,上传已暂停");
                                MobclickAgent.reportError(UploadActivity.this, e);
                                finish();
                                Intent intent = new Intent(UploadActivity.this, HomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }

                        } else {
                            // A code other than 200 is reported with that code, then the same
                            // pause-and-go-home path runs.
                            toastErro("网络异常,上传已暂停");
                            MobclickAgent.reportError(UploadActivity.this, "GetSpace接口返回参数异常-" + responseBean.getCode());
                            finish();
                            Intent intent = new Intent(UploadActivity.this, HomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void requestFinish() {

                    }
                });
    }

    /**
     * Upload label chosen in getWay from type and passed to uploadTyys.
     */
    String takeWay = "";
    boolean stop = false;


    /**
     * Branches on type: "1" does a single image post and opens the order page; "2", "3" and "4"
     * label takeWay, then fetch the storage config, upload with progress and confirm the order
     * before opening it. Only the second path calls OderSure.
     */
    public void getWay() {

        if ("1".equals(type)) {
            takeWay = "拍照";

            // Image upload progress is only logged; a failure toasts, finishes and calls
            // CommonUtil.finishActivity.
            new HttpAction().
                    getInstance(UploadActivity.this)
                    .postImage(ConfigUtil.uploadImage, localpath, new HttpAction.uploadLoadFile() {
                        @Override
                        public void downLoadProgress(long current_size, int progress) {
                            Log.d(TAG, "下载进度" + progress + "%");
                        }

                        @Override
                        public void failed(String erromsg) {
                            toastInfo("上传失败，请检查网络是否正常");
                            finish();
                            CommonUtil.finishActivity();
                        }

                        @Override
                        public void success(String url, String ObAnnex, String filesize) {
                            // Builds the order straight from the image upload result; filesize
                            // here is the callback's string parameter, which hides the field and
                            // is parsed with Integer.parseInt.
                            Intent myintent = new Intent(UploadActivity.this, OrderActivity.class);
                            OderBean data = new OderBean();
                            data.setAudioTime(durTime);
                            data.setCertificatePayType(1);
                            data.setCertificateType(Integer.parseInt(type));
                            data.setCertificateYears(1);
                            data.setLocationAddress(AppConfig.address);
                            data.setLocationTime(TimeUtil.getTime_six(System.currentTimeMillis()));
                            data.setObAnnex(ObAnnex);
                            // The start time comes from the "startTime" extra, while the end time
                            // and location time are both the current time.
                            data.setObStartTime(getIntent().getStringExtra("startTime"));
                            data.setObEndTime(TimeUtil.getTime_six(System.currentTimeMillis()));
                            data.setPayMoney("");
                            data.setFileSize(Integer.parseInt(filesize));
                            data.setUserType(SPMgr.getInstance(UploadActivity.this).getIntElement("userType"));
                            data.setUnitGuid(unitGuids);
                            data.setCertificateMechanism(SPMgr.getInstance(UploadActivity.this).
                                    getElement("NotaryName"));
                            myintent.putExtra("order", data);
                            UploadActivity.this.startActivity(myintent);
                            UploadActivity.this.finish();
                        }
                    });

        } else {
            // Every type other than "1" goes through this path; a type outside "2"–"4" leaves
            // takeWay as the empty string.
            if ("2".equals(type)) {
                takeWay = "录像";
            } else if ("3".equals(type)) {
                takeWay = "录屏";
            } else if ("4".equals(type)) {
                takeWay = "录音";
            }
            /**
             * 视频逻辑
             */
            helper = new SQLiteDatabaseHelper(UploadActivity.this);

            // Integer division gives whole KB, for example 3,000,000 bytes / 1024 = 2929.
            // Integer.parseInt throws if the KB value is beyond int range.
            final int finalFileSize = Integer.parseInt(info.size / 1024 + "");

            currenttime = System.currentTimeMillis();
            // A second reachability check just before uploading, since time may pass between the
            // button press and this call.
            if (!NetUtil.ping()) {
                toastErro("网络异常");
                UploadActivity.this.finish();
                Intent intent = new Intent(UploadActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                UploadActivity.this.startActivity(intent);
                return;
            }
            // Blocks a second tap from starting a parallel upload until a success or failure
            // callback runs.
            update_now.setClickable(false);

            // The upload needs the storage config, so uploadTyys starts only in
            // getOssConfigSuccess, using the client held by AppApplication.
            CommonUtil.queryOssConfig(this, new CommonUtil.IOssConfigListener() {
                @Override
                public void getOssConfigSuccess() {
                    // The remote name is the last path segment: "/sdcard/a/b.mp4" becomes "b.mp4".
                    new HttpAction(UploadActivity.this).uploadTyys(
                            localpath.split("/")[localpath.split("/").length - 1] + "",
                            info, ((AppApplication)
                                    UploadActivity.this.getApplication()).getOosClient(), takeWay, thread, false,
                            new UploadInterface() {
                                @Override
                                public void progress(int progress, long currentUpdateSize, long totalUpdateSize) {
                                    // Counts are stored on the callback's thread; view updates are
                                    // posted with runOnUiThread.
                                    UploadActivity.this.currentUpdateSize = currentUpdateSize;
                                    UploadActivity.this.totalUpdateSize = totalUpdateSize;
                                    UploadActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            upload_progress_bar.setProgress(progress);
                                            String filesize = NetUtil.byteToMBUp(totalUpdateSize);
                                            String uploadsize = NetUtil.byteToMBUp(currentUpdateSize);
                                            // The upload is shown as in the merge stage once the
                                            // formatted total and uploaded sizes are equal or
                                            // progress passes 99; the slider is hidden so it can
                                            // no longer pause.
                                            if (filesize.equals(uploadsize)) {
                                                upload_progress_text.setText("合并中");
                                                fileUploadInfo.setText("文件资源整合中，请稍后");
                                                seek_upload_bar.setVisibility(View.GONE);
                                                upload_show_bartext.setVisibility(View.GONE);


                                            } else if (progress > 99) {
                                                upload_progress_text.setText("合并中");
                                                fileUploadInfo.setText("文件资源整合中，请稍后");
                                                seek_upload_bar.setVisibility(View.GONE);
                                                upload_show_bartext.setVisibility(View.GONE);
                                            } else {
                                                // Normal progress: a percentage plus the formatted
                                                // total and uploaded sizes.
                                                upload_progress_text.setText(progress + "%");
                                                fileUploadInfo.setText("文件总大小" + filesize + ",已上传 " + uploadsize);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void success(String url, String ObAnnex, String filesize) {
                                    update_now.setClickable(true);
                                    Log.d(TAG, "uploadTyys success");
                                    JSONObject data = new JSONObject();
                                    data.put("audioTime", durTime);
                                    data.put("certificatePayType", 1);
                                    data.put("certificateYears", 3);
                                    data.put("obAnnex", ObAnnex);
                                    data.put("obEndTime", getIntent().getStringExtra("endTime"));
                                    data.put("payMoney", "");
                                    data.put("userType", SPMgr.getInstance(UploadActivity.this).
                                            getIntElement("userType"));
                                    data.put("fileSize", info.size / 1024);
                                    // The caller's MD5 is preferred; otherwise the MD5 is computed
                                    // from localpath.
                                    if (!TextUtils.isEmpty(FileMd5)) {
                                        data.put("md5", FileMd5);
                                    } else {
                                        data.put("md5", FileUtil.getFileMD5(localpath));
                                    }
                                    data.put("orderStatus", 6);
                                    data.put("unitGuid", unitGuids);

                                    // Checks the network again before confirming, so an offline
                                    // device goes home instead of sending a request.
                                    if (!NetUtil.ping()) {
                                        Log.d(TAG, "network erro");
                                        toastErro("网络异常");
                                        finish();
                                        Intent intent = new Intent(UploadActivity.this, HomeActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    } else {
                                        // Posts the JSON body; the OrderActivity launch is reached
                                        // only through this listener.
                                        new HttpAction().getInstance(UploadActivity.this).post(true, "",
                                                ConfigUtil.OderSure, data.toJSONString(),
                                                new OnRequestListener<BaseResponseBean>() {

                                                    /**
                                                     * 展示上传成功的UI提示
                                                     */
                                                    private void showUploadSuccess() {
                                                        // Reveals the success panel; requestSuccess calls it
                                                        // through runOnUiThread.
                                                        UploadActivity.this.upload_success.setVisibility(View.VISIBLE);
                                                    }

                                                    /**
                                                     * 2秒后打开订单页面
                                                     */
                                                    private void openOrderPage(String ObAnnex, int fileSize) {
                                                        // Builds the OderBean for OrderActivity from the
                                                        // intent times, the upload result and the GUID; the
                                                        // MD5 fallback here hashes info.fileName rather than
                                                        // localpath.
                                                        Intent intent = new Intent(UploadActivity.this, OrderActivity.class);
                                                        OderBean data = new OderBean();
                                                        data.setAudioTime(durTime);
                                                        data.setCertificatePayType(1);
                                                        data.setCertificateType(Integer.parseInt(type));
                                                        data.setCertificateYears(1);
                                                        data.setLocationAddress(AppConfig.address);
                                                        data.setLocationTime(TimeUtil.getTime_six(System.currentTimeMillis()));
                                                        data.setObAnnex(ObAnnex);
                                                        data.setObStartTime(getIntent().getStringExtra("startTime"));
                                                        data.setObEndTime(getIntent().getStringExtra("endTime"));
                                                        if (!TextUtils.isEmpty(FileMd5)) {
                                                            data.setMd5(FileMd5);
                                                        } else {
                                                            data.setMd5(FileUtil.getFileMD5(info.fileName));
                                                        }
                                                        data.setOrderId(unitGuids);
                                                        data.setPayMoney("");
                                                        data.setFileSize(fileSize);
                                                        data.setUserType(SPMgr.getInstance(UploadActivity.this).
                                                                getIntElement("userType"));
                                                        data.setUnitGuid(unitGuids);
                                                        data.setCertificateMechanism(SPMgr.getInstance(UploadActivity.this).
                                                                getElement("NotaryName"));
                                                        intent.putExtra("order", data);
                                                        UploadActivity.this.startActivity(intent);
                                                        UploadActivity.this.finish();
                                                    }

                                                    @Override
                                                    public void requestFailed(int errorCode, String message) {
                                                        // If AppManager reports another activity on top, a
                                                        // late failure is ignored and does not navigate.
                                                        if (!(AppManager.getAppManager().currentActivity() instanceof UploadActivity)) {
                                                            return;
                                                        }
                                                        toastErro("网络异常");
                                                        finish();
                                                        Intent intent = new Intent(UploadActivity.this, HomeActivity.class);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(intent);
                                                    }

                                                    @Override
                                                    public void requestSuccess(final BaseResponseBean responseBean) {
                                                        // On success, the SPMgr entry keyed by unitGuids is
                                                        // removed, then the order page opens after 2000 ms
                                                        // so the success panel stays visible.
                                                        if (responseBean.isSuccess()) {
                                                            Log.i("OosUpload", "stage=evidence-submitted code=" + responseBean.getCode());
                                                            // Same top-activity guard as requestFailed, applied
                                                            // before any UI change.
                                                            if (!(AppManager.getAppManager().currentActivity() instanceof UploadActivity)) {
                                                                return;
                                                            }
                                                            /**
                                                             * 处理成功面板
                                                             */
                                                            UploadActivity.this.runOnUiThread(() -> showUploadSuccess());
                                                            SPMgr.getInstance(UploadActivity.this).
                                                                    removeElement(unitGuids);
                                                            // new Handler() binds to the looper of the thread
                                                            // running this callback, and the delayed runnable
                                                            // runs on that thread.
                                                            Handler di = new Handler();
                                                            di.postDelayed(() -> {
                                                                openOrderPage(ObAnnex, finalFileSize);
                                                            }, 2000);
                                                        } else {
                                                            // A response that is not a success reuses
                                                            // requestFailed with its code and an empty message,
                                                            // so the top-activity guard and home navigation
                                                            // apply.
                                                            requestFailed(responseBean.getCode(), "");
                                                        }
                                                    }

                                                    @Override
                                                    public void requestFinish() {

                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void failed(String erromsg, String fileName) {

                                    Log.d(TAG, "uploadTyys failed");
                                    // Clickability is restored straight away, and the toast and
                                    // navigation are posted to the UI thread.
                                    update_now.setClickable(true);

                                    UploadActivity.this.runOnUiThread(() -> handleUploadInterrupted(erromsg));
                                }

                                /**
                                 * 处理上传失败提示
                                 */
                                private void handleUploadInterrupted(String erromsg) {
                                    // Skips the work when the activity is already finishing, for
                                    // example after the slider paused the upload and went home.
                                    if (isFinishing()) {
                                        Log.d(TAG, "isFinishing()");
                                        return;
                                    }
                                    // A failure toast is shown when the ping fails or erromsg is
                                    // "500"; otherwise the upload is treated as paused. A null
                                    // erromsg becomes "null" after concatenation, so it never
                                    // matches "500".
                                    if (!((NetUtil.ping()) && (!"500".equals("" + erromsg)))) {
                                        toastErro("文件上传失败，请检查网络是否正常");
                                    } else {
                                        toastInfo("文件上传已暂停");
                                    }
                                    finish();
                                    CommonUtil.finishActivity();
                                }
                            });
                }

                @Override
                public void getOssConfigFail() {
                    // Without a storage config no upload starts; it toasts, finishes and calls
                    // CommonUtil.finishActivity.
                    toastErro("存储配置获取失败，请稍后再试");
                    finish();
                    CommonUtil.finishActivity();
                }
            });


        }


    }


    /**
     * init views and events here
     */
    @Override
    @SuppressLint("InvalidWakeLockTag")
    protected void initViewsAndEvents() {

        // Keeps the screen on while this window is showing, so a long upload is not interrupted by
        // screen timeout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        try {
            // A partial wake lock keeps the CPU running even if the screen turns off; a failure is
            // only logged, leaving wakelock null.
            pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakelock");
            wakelock.acquire();

        } catch (Exception e) {
            Log.d(TAG, "cpu 无法停止 " + e.getMessage());
        }

        // All extras are read before any views are used, because getSpace and the fallback MovInfo
        // below depend on them.
        durTime = getIntent().getStringExtra("durTime");
        localpath = getIntent().getStringExtra("path");
        Log.e("Test", "要上传的地址localpath" + localpath);
        type = getIntent().getStringExtra("type");
        unitGuids = getIntent().getStringExtra("unitGuid");

        filesize = getIntent().getLongExtra("filesize", 0);
        info = (MovInfo) getIntent().getSerializableExtra("info");
        FileMd5 = getIntent().getStringExtra("fileMD5");

        upload_progress_bar = (ProgressBar) findViewById(R.id.upload_progress_bar);
        upload_progress_text = (TextView) findViewById(R.id.upload_progress_text);
        fileUploadInfo = (TextView) findViewById(R.id.fileUploadInfo);

        seek_upload_bar = (SeekBar) findViewById(R.id.seek_upload_bar);

        upload_success = (RelativeLayout) findViewById(R.id.upload_success);
        upload_show_bartext = (TextView) findViewById(R.id.upload_show_bartext);

        first_step = (LinearLayout) findViewById(R.id.first_step);
        second_step = (LinearLayout) findViewById(R.id.second_step);
        update_now = (Button) findViewById(R.id.update_now);
        update_stop = (Button) findViewById(R.id.update_stop);

        // Without a MovInfo extra, a fresh one is built and given the "filesize" extra as its size
        // when that size is non-zero.
        if (info == null) {
            info = new MovInfo();
            if (filesize != 0) {
                info.size = filesize;
            }
        }
        // The info line starts at "0M" uploaded until the first progress callback arrives.
        fileUploadInfo.setText("文件总大小" + NetUtil.byteToMBUp(info.size) + ",已上传 0M");
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.loading);
        operatingAnim.setInterpolator(new LinearInterpolator());

        // For userType 1, first_step stays hidden until getSpace decides; other users see the
        // start panel at once and skip the space check.
        if (SPMgr.getInstance(this).getIntElement("userType") == 1) {
            first_step.setVisibility(View.GONE);
            getSpace(info.size);
        } else {
            first_step.setVisibility(View.VISIBLE);
            //不走获取空间的接口，直接走存证
        }

        update_now.setOnClickListener(v -> onUpdateNowClick(v));

        update_stop.setOnClickListener(v -> onUpdateStopClick(v));


        seek_upload_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // At the maximum the upload is paused and the screen left. Below it the hint is
                // hidden; this also runs for the programmatic setProgress(0) in
                // onStopTrackingTouch.
                if (seekBar.getProgress() == seekBar.getMax()) {
                    HttpAction.isStopMain = true;
                    toastInfo("文件上传已暂停");
                    finish();
                    Intent intent = new Intent(UploadActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    upload_show_bartext.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A partial drag snaps back: setProgress(0) first hides the hint through
                // onProgressChanged, then the next line shows it again.
                if (seekBar.getProgress() != seekBar.getMax()) {
                    seekBar.setProgress(0);
                    upload_show_bartext.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a wake lock that failed to be created; the lock is released here
        // exactly once.
        if (wakelock != null) {
            wakelock.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here as well, matching dispatchKeyEvent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * @param type 1、空间到期 2、空间不足
     * @param filesize 本次存证文件大小(M)
     */
    public void showSpace(int type, long filesize) {
        // type 1 shows the space-expired dialog; type 2 shows the insufficient-space dialog with
        // the size, e.g. filesize 6 shows "6M". Any other type shows nothing.
        if (type == 1) {
            Dialog dialog = DialogUtils.getInstance().getCenterDialog(UploadActivity.this,
                    R.layout.space_layout);
            TextView title = (TextView) dialog.findViewById(R.id.title);
            TextView content = (TextView) dialog.findViewById(R.id.content);

            Button ok = (Button) dialog.findViewById(R.id.sure);
            title.setText(getResources().getString(R.string.space_overdue));
            content.setText(getResources().getString(R.string.space_overdue_remind));
            dialog.setOnKeyListener((dialog1, keyCode, event) -> isBackKeyForSpaceDialog(dialog1, keyCode, event));
            ok.setOnClickListener(new MyOnclickClickListener() {

                @Override
                public void mOnClick(View v) {
                    // OK dismisses the dialog and finishes the activity only while the dialog is
                    // still showing, so a repeated tap does nothing.
                    if (null != dialog && dialog.isShowing()) {
                        dialog.dismiss();
                        finish();
                    }
                }

            });
            dialog.show();
        } else if (type == 2) {
            Dialog dialog = DialogUtils.getInstance().getCenterDialog(UploadActivity.this,
                    R.layout.space_layout);
            Button ok = (Button) dialog.findViewById(R.id.sure);
            TextView filesizeview = (TextView) dialog.findViewById(R.id.filesize);
            // The file size line is made visible only in the insufficient-space variant.
            filesizeview.setVisibility(View.VISIBLE);
            filesizeview.setText("本次存证文件大小：" + filesize + "M");
            ok.setOnClickListener(new MyOnclickClickListener() {

                @Override
                public void mOnClick(View v) {
                    if (null != dialog && dialog.isShowing()) {
                        dialog.dismiss();
                        finish();
                    }
                }

            });
            // Back is consumed on this dialog too, leaving the OK button as its only way out.
            dialog.setOnKeyListener((dialog1, keyCode, event) -> isBackKeyForSizeDialog(dialog1, keyCode, event));
            dialog.show();
        }
    }
}
