/*
 * Records an evidence video for a server-side order. Tapping record checks the network and a click
 * throttle, then requests a location; once an address arrives, an order is created on the server
 * with that place and start time, and only then does MovieHjRecorder start. Dragging the seek bar
 * fully right stops recording through CLoseStream. It hashes and measures the file on a worker
 * thread, inserts a MovInfo row, confirms the order and opens UploadActivity. The fields start_id,
 * isVideo, filepath, durTime, order_time and unitGuid carry state between these asynchronous
 * steps; a non-empty filepath blocks new recordings and camera switching until the file is
 * confirmed. Leaving through back or the title button asks for confirmation and reports the order
 * as abandoned.
 */
package com.gc.savecert.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.MyView.SelfDialog;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.bean.MovInfo;
import com.gc.savecert.database.SQLiteDatabaseHelper;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.presenter.GDLocationSuccessListener;
import com.gc.savecert.utils.AppManager;
import com.gc.savecert.utils.DpUtil;
import com.gc.savecert.utils.FileUtil;
import com.gc.savecert.utils.GpsUtil;
import com.gc.savecert.utils.MyOnclickClickListener;
import com.gc.savecert.utils.NetUtil;
import com.gc.savecert.utils.SPMgr;
import com.gc.savecert.utils.TimeUtil;
import com.gc.savecert.utils.ToastyUtil;
import com.gc.savecert.utils.thread.PriorityRunnable;
import com.gc.savecert.utils.thread.ThreadPoolManager;

import es.dmoral.toasty.Toasty;

/**
 * Implements the seek-bar listener so a full slide can stop or retry, and the location listener so
 * GpsUtil reports back to this screen.
 */
public class MoveRecordActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, GDLocationSuccessListener {
    private static final String TAG = MoveRecordActivity.class.getSimpleName();
    private View viewRec;
    private Chronometer timer;
    private LinearLayout homeLl2;
    private TextureView textureview;
    ImageView tab_three;
    private AppCompatImageView tabThree;
    /**
     * Camera selector handed to MovieHjRecorder; the switch button flips it between 1 (the initial
     * value) and 0, and onResume restarts with it.
     */
    private int camraType = 1;
    /**
     * True only from the recorder's started callback until the slide reaches the end; it picks the
     * branch in onProgressChanged and blocks a second start or a camera switch.
     */
    private boolean isVideo = false;
    private String takeTime = "";
    /**
     * Order id returned by the add-order request, reused as the record's orderid and in the
     * confirm and abandon requests; still empty if the user leaves before an order exists.
     */
    private String unitGuid = "";
    private PowerManager pm = null;
    /**
     * Acquired in onCreate and released in onDestroy, so the CPU keeps running for the whole
     * screen lifetime.
     */
    private PowerManager.WakeLock wakelock = null;
    private SeekBar seekBar;
    private TextView seekBarTv;
    private LinearLayout camera_operation;
    private RelativeLayout seekRl;
    /**
     * Main-thread handler: message 199 is the eight-second location timeout from startLocating,
     * and CLoseStream posts its post-save network and UI step here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs only if neither location callback removed message 199 in time.
            if (msg.what == 199) {
                Toasty.error(AppManager.getAppManager().currentActivity(), "定位失败").show();
                hideProgress();
            }
        }
    };
    /**
     * Filled once in CLoseStream so a retry after a network failure reuses the hash instead of
     * reading the whole file again.
     */
    private String FileMd5 = "";//文件md5
    private MovieHjRecorder mRecorder;
    private ImageView round_camera;//转摄像头
    private TextView screenProtectShow, screenProtectHide;
    private RelativeLayout showProtectIMG;
    private ImageView titleLeftBack;
    /**
     * Start and switch clicks pass only when more than 2000 ms have gone by since this value;
     * starting it one second in the past means a click 500 ms after creation gives 1500 ms and is
     * still refused.
     */
    long round_c = System.currentTimeMillis() - 1 * 1000;//转摄像头频繁点击控制

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_move_recorder;
    }

    @Override
    protected void initViewsAndEvents() {
        Log.d(TAG, "initViewsAndEvents");
    }

    @SuppressLint("InvalidWakeLockTag")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        FileMd5 = "";
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Keeps the display on while this window is shown, alongside the CPU wake lock.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // If creating the lock throws, wakelock stays null and onDestroy skips release; the
        // failure is only logged.
        try {
            pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakelock");
            wakelock.acquire();
        } catch (Exception e) {
            Log.d(TAG, "cpu 无法停止 " + e.getMessage());
        }

        viewRec = findViewById(R.id.view_rec);
        timer = findViewById(R.id.timer);
        homeLl2 = findViewById(R.id.home_ll2);
        textureview = findViewById(R.id.textureview);
        tabThree = findViewById(R.id.tab_three);
        seekBar = findViewById(R.id.seek_bar);
        seekBarTv = findViewById(R.id.seek_bar_tv);
        camera_operation = findViewById(R.id.camera_operation);
        seekRl = findViewById(R.id.seek_rl);
        round_camera = findViewById(R.id.round_camera);
        screenProtectShow = findViewById(R.id.screen_protect_show);
        screenProtectHide = findViewById(R.id.screen_protect_hide);
        showProtectIMG = findViewById(R.id.showProtectIMG);
        titleLeftBack = findViewById(R.id.titleLeftBack);

        // Same view id as tabThree: this reference receives the click listener, the other is used
        // for enabling and alpha.
        tab_three = findViewById(R.id.tab_three);
        tab_three.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                // Makes the button unclickable for three seconds, on top of the two-second gate
                // inside startPush.
                disabledView(v);
                startPush();
            }
        });
        seekBar.setOnSeekBarChangeListener(this);
        // The first recorder is built right away with the preview surface and chronometer, before
        // any order exists.
        mRecorder = new MovieHjRecorder(this, this, textureview, timer, camraType);

        round_camera.setOnClickListener(new MyOnclickClickListener() {

            @Override
            public void mOnClick(View v) {
                dismissDialog();
                // Switching is refused while a stopped file still waits for confirmation or while
                // recording runs.
                if (!TextUtils.isEmpty(filepath)) {
                    toastWarn("请先保存当前录像文件");
                    return;
                }
                if (isVideo) {
                    toastWarn("录像过程中，请勿翻转摄像头");
                    return;
                }

                // A switch destroys the recorder and builds a new one for the other camera; the
                // two-second gate stops taps arriving faster than that from rebuilding it back to
                // back.
                if (System.currentTimeMillis() - round_c > 2 * 1000) {
                    round_c = System.currentTimeMillis();
                    if (mRecorder != null) mRecorder.destroy();
                    mRecorder = null;
                    // Only the values 1 and 0 are toggled; any other value is left as it is.
                    if (camraType == 1) {
                        camraType = 0;
                    } else if (camraType == 0) {
                        camraType = 1;
                    }
                    mRecorder = new MovieHjRecorder(MoveRecordActivity.this, MoveRecordActivity.this, textureview, timer, camraType);
                } else {
                    toastInfo("点击过快，请稍后再试");
                    return;
                }
            }
        });

        //返回
        titleLeftBack.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                finishThis();
            }
        });
        //屏幕录像弹出遮罩
        screenProtectShow.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                showProtectIMG.setVisibility(View.VISIBLE);
            }
        });
        //关闭屏幕遮罩
        screenProtectHide.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                showProtectIMG.setVisibility(View.GONE);
            }
        });
        //防穿透处理
        showProtectIMG.setOnTouchListener((v, event) -> consumeTouch(v, event));
        // From API 28, the window is allowed into the short-edge display cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            DisplayCutoutHelper.setDisplayCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(lp);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // A restart happens only after startRecorder has set start_id; a failed start clears it
        // again.
        if (mRecorder != null && !start_id.isEmpty()) {
            mRecorder.restartRecoder(camraType);
        }
    }

    String start_id = "";//非空表示已开始录像

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startRecorder() {
        Log.i(TAG, "startRecorder");
        // The start timestamp doubles as the recording id; both buttons are disabled before the
        // asynchronous start so they cannot be pressed meanwhile.
        start_id = System.currentTimeMillis() + "";
        tabThree.setEnabled(false);
        round_camera.setEnabled(false);
        mRecorder.startRecorder(start_id, camraType, new MovieHjRecorder.StartListener() {
            @Override
            public void started() {
                isVideo = true;
                camera_operation.setVisibility(View.GONE);
                seekRl.setVisibility(View.VISIBLE);
            }

            // Resets the flags so startPush is allowed again, but the destroyed recorder is not
            // rebuilt here, which is why the message asks the user to leave and retry.
            @Override
            public void failed(String msg) {
                start_id = "";
                isVideo = false;
                mRecorder.destroy();
                seekRl.setVisibility(View.GONE);
                toastErro("录像未开始：" + msg + "失败，请退出录像页后重试");
            }
        });
    }

    /**
     * seekBar 页面滑动的事件监听
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        //录像
        if (isVideo) {
            // At the maximum, isVideo is cleared first so later progress events take the filepath
            // branch, and the chronometer text is saved as the duration before CLoseStream stops
            // the recorder.
            if (seekBar.getProgress() == seekBar.getMax()) {
                Log.d("Test", "111111");
                seekBarTv.setVisibility(View.VISIBLE);
                seekBarTv.setTextColor(Color.WHITE);
                seekBarTv.setText("停止录制");
                isVideo = false;
                durTime = timer.getText().toString();
                CLoseStream();
            } else {
                seekBarTv.setVisibility(View.INVISIBLE);
            }
        } else if (!TextUtils.isEmpty(filepath)) {
            // After a failed upload attempt filepath is still set, so another full slide calls
            // CLoseStream again with the same file, skipping the stop step.
            if (seekBar.getProgress() == seekBar.getMax()) {
                CLoseStream();
                seekBarTv.setVisibility(View.INVISIBLE);
                seekBarTv.setText("重新上传");
            }
        } else {
            // With nothing recorded or pending, the thumb is forced back to zero so the slider
            // does nothing.
            seekBar.setProgress(0);
            seekBarTv.setText("请先开始录制");
        }
    }

    //拖动按时
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing the thumb anywhere short of the end snaps it back, so only a complete drag
        // triggers a stop or retry.
        if (seekBar.getProgress() != seekBar.getMax()) {
            seekBar.setProgress(0);
            seekBarTv.setVisibility(View.VISIBLE);
            seekBarTv.setTextColor(Color.GRAY);
            seekBarTv.setText("请按住滑块，拖动到最右边");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void CLoseStream() {
        Log.i(TAG, "CLoseStream " + filepath);
        showProgress("正在保存录像文件");
        // filepath is empty only on the first stop; nulling mRecorder afterwards makes onResume
        // and onDestroy skip it.
        if (TextUtils.isEmpty(filepath)) {
            Log.i(TAG, "插入usb摄像头  结束录制");
            filepath = mRecorder.stopRecorder();
            mRecorder.destroy();
            mRecorder = null;
        }
        // A null or empty path from stopRecorder means no file was produced, so the else branch
        // hides the progress and reports failure.
        if (filepath != null && !filepath.isEmpty()) {
            ThreadPoolManager.getInstance().startThread(new PriorityRunnable(0) {
                @Override
                protected void doInBackground() {
                    // A size read that throws is only printed, leaving the size at zero; the
                    // record is still saved.
                    long fileSize = 0;
                    try {
                        fileSize = FileUtil.getLongFileSize(filepath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MovInfo info = new MovInfo();
                    info.fileName = filepath;
                    info.orderid = unitGuid;
                    if (!TextUtils.isEmpty(FileMd5)) {
                        info.md5 = FileMd5;
                    } else {
                        String md5 = FileUtil.getFileMD5(filepath);
                        info.md5 = md5;
                        FileMd5 = md5;
                    }
                    info.size = fileSize;
                    info.type = "录像";
                    info.durTime = durTime;
                    // The add time is the order start taken when the location arrived, not the
                    // moment recording stopped.
                    info.addTime = TimeUtil.getTime_six(order_time);
                    Log.e("Test", "录像保存进数据库===" + info.orderid);
                    // A new row is inserted on every call, retries included.
                    new SQLiteDatabaseHelper(MoveRecordActivity.this).Insert(info);
                    long finalFileSize = fileSize;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // When the ping fails, filepath is kept and the progress dialog
                            // hidden, so the user can slide again from here once the network
                            // works.
                            if (!NetUtil.ping()) {
                                toastErro("网络异常,不要离开本页，请在网络正常情况下继续滑动上传");
                                seekBar.setProgress(-200);
                                hideProgress();
                            } else {
                                // Normalises the chronometer text to hours, minutes and seconds:
                                // 03:25 becomes 00:03:25, and any value longer than eight
                                // characters keeps only its last eight.
                                if (durTime.length() == 5) {
                                    durTime = "00:" + durTime;
                                }
                                if (durTime.length() > 8) {
                                    durTime = durTime.substring(durTime.length() - 8);
                                }
                                JSONObject json = new JSONObject();
                                json.put("audioTime", durTime);
                                json.put("certificatePayType", 1);
                                json.put("certificateYears", 3);
                                // End time is computed as the order start time plus the normalised
                                // duration.
                                json.put("obEndTime", TimeUtil.addTime(order_time, durTime));
                                json.put("payMoney", "");
                                // Size is sent in units of 1024 bytes by integer division;
                                // 1,500,000 bytes becomes 1464.
                                json.put("fileSize", finalFileSize / 1024);
                                json.put("userType", SPMgr.getInstance(MoveRecordActivity.this).getIntElement("userType"));
                                json.put("md5", info.md5);
                                // This request sends status 0, while abandonOrder sends 4 to the
                                // same endpoint.
                                json.put("orderStatus", 0);
                                json.put("unitGuid", unitGuid);
                                new HttpAction().getInstance(MoveRecordActivity.this).post(false, "", ConfigUtil.OderSure, json.toJSONString(), new OnRequestListener<BaseResponseBean>() {
                                    @Override
                                    public void requestSuccess(BaseResponseBean baseResponseBean) {
                                        // Dialog dismissal and toasts in these callbacks are
                                        // posted with runOnUiThread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideProgress();
                                            }
                                        });
                                        // Only code 200 continues: the upload screen receives the
                                        // path, order id, record, hash, start and end times and
                                        // duration, and this activity finishes.
                                        if (baseResponseBean.getCode() == 200) {
                                            Intent intent = new Intent(MoveRecordActivity.this, UploadActivity.class);
                                            intent.putExtra("path", filepath);
                                            intent.putExtra("type", "2");
                                            intent.putExtra("unitGuid", unitGuid);
                                            intent.putExtra("info", info);
                                            intent.putExtra("fileMD5", info.md5);
                                            intent.putExtra("startTime", TimeUtil.getTime_six(order_time));
                                            intent.putExtra("endTime", TimeUtil.addTime(order_time, durTime));
                                            intent.putExtra("durTime", durTime);
                                            MoveRecordActivity.this.startActivity(intent);
                                            MoveRecordActivity.this.finish();
                                        } else {
                                            MoveRecordActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toasty.error(MoveRecordActivity.this, "订单创建异常").show();
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void requestFailed(int errorType, String message) {
                                        MoveRecordActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideProgress();
                                                Toasty.error(MoveRecordActivity.this, "订单创建异常").show();
                                            }
                                        });
                                    }

                                    @Override
                                    public void requestFinish() {

                                    }
                                });
                            }
                        }
                    });

                }
            });
            // These run as soon as the background task is queued, not when it completes, so the
            // slider is already back at zero while saving continues.
            tabThree.setAlpha(255);
            seekBar.setProgress(0);
        } else {
            hideProgress();
            ToastyUtil.getInstance(this).toastError("视频文件生成失败");
        }
    }

    /**
     * Callable from any thread; the layout change itself runs on the UI thread.
     */
    public void setTextureview(int with, int height) {
        MoveRecordActivity.this.runOnUiThread(() -> updateTextureLayout(with, height));
    }

    //更改textureview的大小比例
    private void updateTextureLayout(int with, int height) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        Log.d("zpzps", with + "*" + height + "  " + screenWidth + "*" + screenHeight);
        // The passed size is only logged; the height is always four thirds of the screen width, so
        // a 1080-pixel-wide screen gives a 1440-pixel preview.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                screenWidth * 4 / 3);
        params.addRule(17);
        // Offsets the preview 85 dp from the top, converted to pixels.
        params.topMargin = DpUtil.dp2px(85);
        textureview.setLayoutParams(params);
    }

    /**
     * Checks run in order: network, pending file, then recording state; only an idle state past
     * the click gate moves on to locating, which leads to order creation and then recording.
     */
    public void startPush() {
        Log.i(TAG, "startPush");
        if (!NetUtil.ping()) {
            toastErro("网络异常");
            return;
        }
        if (!TextUtils.isEmpty(filepath)) {
            toastWarn("请先保存当前录像文件");
            return;
        }
        if (!isVideo) {
            // Shares round_c with the camera switch, so a switch less than two seconds earlier
            // also blocks a start, and the reverse.
            if (System.currentTimeMillis() - round_c > 2 * 1000) {
                round_c = System.currentTimeMillis();
            } else {
                toastInfo("点击过快，请稍后再试");
                return;
            }
            startLocating();
        } else {
            ToastyUtil.getInstance(MoveRecordActivity.this).toastInfo("正在录像中, 如需关闭, 请拖动滑块");
        }
    }

    /**
     * 获取经纬度和地址
     */
    private void startLocating() {
        if (NetUtil.ping()) {
            GpsUtil.getInstance().getlocation(MoveRecordActivity.this, MoveRecordActivity.this);
            showProgress("定位中...");
            // Both location callbacks remove this message, so the timeout toast appears only if
            // neither arrives within 8000 ms.
            handler.sendEmptyMessageDelayed(199, 8000);
        } else {
            isVideo = false;
            toastErro("请检查网络");
        }
    }

    /**
     * Set when the location arrives and sent as the order start; later used for the record's add
     * time and the end time.
     */
    long order_time = 0;//记录订单时间用来获取结束时间
    String durTime = "";//录像时长
    String filepath = "";//记录文件地址

    @Override
    public void gdLocationFaild() {
        // Stopping updates and cancelling the timeout keeps a second failure toast from appearing.
        GpsUtil.getInstance().stopLocation();
        if (handler.hasMessages(199)) {
            handler.removeMessages(199);
        }
        hideProgress();
        ToastyUtil.getInstance(this).toastError("获取位置失败，请检查手机定位或网络设置后重试");
        isVideo = false;
    }

    @Override
    public void gdLocationSuccess(AMapLocation amapLocation) {
        Log.i(TAG, "locationSuccess");
        if (handler.hasMessages(199)) {
            handler.removeMessages(199);
        }
        hideProgress();
        // A null location and a location without an address both end like a failed lookup, with
        // isVideo cleared and the same toast.
        if (amapLocation != null) {
            GpsUtil.getInstance().stopLocation();
            AppConfig.lat = amapLocation.getLatitude();
            AppConfig.lng = amapLocation.getLongitude();
            AppConfig.address = amapLocation.getAddress();
            if (!TextUtils.isEmpty(AppConfig.address)) {
                // The record button is dimmed while the order and start are pending; CLoseStream
                // restores full alpha.
                tabThree.setAlpha(50);
                takeTime = TimeUtil.getTime_six(System.currentTimeMillis());
                JSONObject object = new JSONObject();
                object.put("certificateMechanism", SPMgr.getInstance(this).getElement("NotaryID"));
                object.put("certificateType", 2);
                object.put("locationAddress", AppConfig.address);
                object.put("locationTime", TimeUtil.getTime_six(System.currentTimeMillis()));
                // order_time is assigned inside this expression, so the sent start time and the
                // stored start are the same millisecond.
                object.put("obStartTime", TimeUtil.getTime_six(order_time = System.currentTimeMillis()));
                object.put("longitude", AppConfig.lng);
                object.put("latitude", AppConfig.lat);
                object.put("userType", SPMgr.getInstance(MoveRecordActivity.this).getIntElement("userType"));

                // Recording starts only when the server returns code 200, success and a non-empty
                // id; any other reply asks the user to tap record again.
                new HttpAction(this).post(true, "", ConfigUtil.AddOrder, object.toJSONString(), new OnRequestListener<BaseResponseBean>() {
                    @Override
                    public void requestSuccess(BaseResponseBean baseResponseBean) {
                        if (baseResponseBean.getCode() == 200 && baseResponseBean.isSuccess() && !TextUtils.isEmpty(baseResponseBean.getData())) {
                            unitGuid = baseResponseBean.getData() + "";
                            startRecorder();
                        } else
                            Toasty.error(MoveRecordActivity.this, "订单创建失败，请重新点击录制").show();
                    }

                    @Override
                    public void requestFailed(int errorType, String message) {
                        Toasty.error(MoveRecordActivity.this, "订单创建失败，请重新点击录制").show();
                    }

                    @Override
                    public void requestFinish() {

                    }
                });
            } else {
                if (handler.hasMessages(199)) {
                    handler.removeMessages(199);
                }
                hideProgress();
                ToastyUtil.getInstance(this).toastError("获取位置失败，请检查手机定位或网络设置后重试");
                isVideo = false;
            }
        } else {
            if (handler.hasMessages(199)) {
                handler.removeMessages(199);
            }
            hideProgress();
            ToastyUtil.getInstance(this).toastError("获取位置失败，请检查手机定位或网络设置后重试");
            isVideo = false;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        dismissDialog();
        // Dropping the pending timeout prevents a toast after the screen is gone.
        if (handler.hasMessages(199)) {
            handler.removeMessages(199);
        }
        // mRecorder is already null here if CLoseStream ran.
        if (mRecorder != null) mRecorder.destroy();
        timer.stop();
        if (wakelock != null) {
            wakelock.release();
        }
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to the same confirmation as the title back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThis();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the confirm button leads to finishing, through abandonOrder; the other button just
     * closes the dialog.
     */
    public void finishThis() {
        SelfDialog selfDialog = new SelfDialog(MoveRecordActivity.this, true);
        selfDialog.setTitle("");
        selfDialog.setMessage("退出将会导致存证流程中断且不能恢复，确定要放弃存证吗？");
        selfDialog.setYesOnclickListener("确认放弃", () -> abandonOrder(selfDialog));
        selfDialog.setNoOnclickListener("点错了", () -> closeDialog(selfDialog));
        selfDialog.show();
    }

    /**
     * Reports the order with status 4, empty hash and duration and an end time one second before
     * now, then finishes on success and failure alike, so leaving never depends on the server
     * reply.
     */
    private void abandonOrder(SelfDialog selfDialog) {
        selfDialog.dismiss();

        JSONObject object = new JSONObject();
        object.put("audioTime", "");
        object.put("certificatePayType", 1);
        object.put("certificateYears", 3);
        object.put("obEndTime", TimeUtil.getTime_six(System.currentTimeMillis() - 1 * 1000));
        object.put("payMoney", "0");
        object.put("userType", SPMgr.getInstance(MoveRecordActivity.this).getIntElement("userType"));
        object.put("md5", "");
        object.put("orderStatus", 4);
        object.put("unitGuid", unitGuid);
        new HttpAction(MoveRecordActivity.this).post(false, "", ConfigUtil.OderSure, object.toJSONString(), new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestSuccess(BaseResponseBean baseResponseBean) {
                finish();
            }

            @Override
            public void requestFailed(int errorType, String message) {
                finish();
            }

            @Override
            public void requestFinish() {

            }
        });
    }

    private static void closeDialog(SelfDialog selfDialog) {
        selfDialog.dismiss();
    }

    /**
     * Returning true marks every event as handled.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    //判断多久时间后才能重新点击
    public void disabledView(View v) {
        v.setClickable(false);//点击后按钮不可再按
        // The Handler is bound to the calling thread; the view becomes clickable again after 3000
        // ms.
        new Handler().postDelayed(new Runnable() {//三秒后可正常点击
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, 3000);
    }

}
