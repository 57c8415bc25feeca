/*
 * Records an audio clip tied to a server order. A tap on the start label pings the network, gets a
 * location fix, saves it to preferences and posts AddOrder. The returned id (unitGuid) and the
 * start time (startTime) then feed the later requests. Recording writes AAC segments to
 * timestamped files under the app's external files directory, while a Handler loop redraws a
 * volume level every 200 ms. Sliding the bar to its end stops the recorder, hashes and stores the
 * file in SQLite on a worker thread, posts an order update with status 0 and, on code 200, opens
 * UploadActivity; backing out asks first, then posts status 4 and deletes the files.
 */
package com.gc.savecert.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.bean.MovInfo;
import com.gc.savecert.database.SQLiteDatabaseHelper;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.presenter.GDLocationSuccessListener;
import com.gc.savecert.utils.AppManager;
import com.gc.savecert.utils.FileUtil;
import com.gc.savecert.utils.GpsUtil;
import com.gc.savecert.utils.MovieUtil;
import com.gc.savecert.utils.NetUtil;
import com.gc.savecert.utils.SPMgr;
import com.gc.savecert.utils.TimeUtil;
import com.gc.savecert.utils.ToastyUtil;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class SoundRecordingActivity extends BaseActivity implements View.OnClickListener, GDLocationSuccessListener {
    final String TAG = "SoundRecordingActivity";
    /**
     * The three button layouts and their labels form the screen's state machine: onClick chooses
     * an action by comparing the current label text, so changing a string in one place requires
     * the matching change in the comparisons.
     */
    LinearLayout first_AudioRecord_layout;
    LinearLayout second_AudioRecord_layout;
    LinearLayout third_AudioRecord_layout;
    ImageView first_AudioRecord_image;
    ImageView second_AudioRecord_image;
    ImageView sound_gifImage;
    ImageView third_AudioRecord_image;
    TextView first_AudioRecord_text;
    TextView second_AudioRecord_text;
    TextView third_AudioRecord_text;
    /**
     * Besides showing elapsed time, its text is read as the clip duration (durTime) that is
     * stored, sent to the server and passed to UploadActivity.
     */
    Chronometer time_AudioRecord;
    /**
     * Container for the slide-to-finish bar; it is shown while recording, and moving the bar to
     * its maximum triggers the stop-and-submit path.
     */
    RelativeLayout seek_sound;
    SeekBar seek_sound_bar;
    /**
     * Created lazily in startRecord; stopRecord stops it without releasing, so the same instance
     * is reconfigured for the next segment, and it is only set back to null after a failed stop or
     * in closeRecord.
     */
    private MediaRecorder mMediaRecorder = null;
    private int sound_time = 0;
    private Timer timerS;
    /**
     * Level of the sound image drawable, driven by the volume loop; it is set to 0 whenever the
     * loop is stopped.
     */
    Drawable drawable;
    private String fileName = "";
    /**
     * Absolute path of the current segment, or of the merged file after movieConnect; playback,
     * MD5, size, deletion and the UploadActivity extras all read it.
     */
    private String filePath = "";
    /**
     * Paths of recorded segments still waiting to be merged; after a successful merge it holds
     * only the merged file.
     */
    private List<String> mp3List = new ArrayList<>();
    /**
     * Main-thread Handler used to push label changes from the MediaPlayer callbacks onto the UI.
     */
    private Handler handler;
    private MediaPlayer mediaPlayer;
    /**
     * Keeps the slider path from stopping the recorder and inserting the database row twice when
     * the slide is repeated after a network failure.
     */
    private boolean isSaved = false;
    /**
     * Filled on the slider's worker thread, then read on the UI thread to build the order update
     * and the UploadActivity extras.
     */
    private MovInfo info = new MovInfo();
    /**
     * Default coordinates, kept until gdLocationSuccess replaces them with the fix.
     */
    private double lat = 39.916527;
    private double lng = 116.397128;
    private String address = "";
    /**
     * Order id returned by AddOrder; it stays empty until start_av succeeds and is sent with every
     * status update.
     */
    private String unitGuid = "";
    /**
     * Set in start_av at order creation; the slider path falls back to the current time while it
     * is still 0.
     */
    private long startTime = 0;

    /**
     * Writes the coordinates as strings plus the address into the "locationqz" preferences; commit
     * writes synchronously before returning.
     */
    public static void saveLocationInfo(Context context, double lat, double lng, String address) {
        SharedPreferences shared = context.getSharedPreferences("locationqz", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        edit.putString("lat", String.valueOf(lat));
        edit.putString("lng", String.valueOf(lng));
        edit.putString("address", address);
        edit.commit();
    }

    /**
     * Returns true only when external-storage write permission is granted to the caller or to this
     * app.
     */
    private boolean hasStoragePermission(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }


    /**
     * Sets the label to "暂停播放", which is the text onClick matches when the next tap should pause
     * playback.
     */
    private void showPlaybackPaused() {
        second_AudioRecord_text.setText("暂停播放");
        second_AudioRecord_image.setBackground(getResources().getDrawable(R.mipmap.restart_sound));
    }

    /**
     * Runs after prepareAsync from the "播放录音" tap succeeds; seeking to 0 makes each play start
     * from the beginning, and the label change goes through handler.
     */
    private void onPlaybackPrepared(MediaPlayer mp) {
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
        handler.post(() -> showPlaybackPaused());
    }

    private void showPlaybackReady() {
        second_AudioRecord_text.setText("播放录音");
        second_AudioRecord_image.setBackground(getResources().getDrawable(R.mipmap.start_sound));
    }

    /**
     * Returns the label to "播放录音" so the next tap resets the player and prepares the file again.
     */
    private void onPlaybackCompleted(MediaPlayer mp) {
        handler.post(() -> showPlaybackReady());
    }

    /**
     * Used for "继续录音": it hides the buttons, shows the slider, restarts the chronometer and begins
     * a new segment file.
     */
    private void beginRecordingUi() {
        seek_sound.setVisibility(View.VISIBLE);
        first_AudioRecord_layout.setVisibility(View.GONE);
        second_AudioRecord_layout.setVisibility(View.GONE);
        third_AudioRecord_layout.setVisibility(View.GONE);
        // The layout was hidden just above, so this condition holds and sound_time is set to 0 on
        // every call.
        if (!(second_AudioRecord_layout.getVisibility() == View.VISIBLE && "继续录音".equals(second_AudioRecord_text.getText()))) {
            sound_time = 0;
        }
        if (timerS != null) {
            timerS.cancel();
            timerS = null;
        }
        // Resetting the base makes the displayed time, and any durTime later read from it, count
        // from this call.
        time_AudioRecord.setBase(SystemClock.elapsedRealtime());
        time_AudioRecord.start();
        startRecord();
    }

    /**
     * One step of the volume loop. The amplitude is divided by BASE and converted with 20·log10
     * when above 1, e.g. amplitude 1000 gives 60 dB and level 6000, and the maximum 32767 gives
     * about 90.3 dB and level 9030. The result is posted as what=2 after SPACE ms, and mHandler
     * calls back here, so the loop continues until isStop is set, the recorder is null or the
     * pending message is removed.
     */
    private void updateVolumeLevel() {
        if (mMediaRecorder != null && !isStop) {
            double ratio = (double) mMediaRecorder.getMaxAmplitude() / BASE;
            double db = 0;// 分贝
            if (ratio > 1) {
                db = 20 * Math.log10(ratio);
            }
            // An amplitude of 1 or less (getMaxAmplitude also reports 0 on its first call) is
            // replaced by a random 50 to 70 dB, so the meter never sits at zero while recording.
            if (db == 0) {
                db = Math.random() * 20 + 50;
            }
            Log.d(TAG, "分贝值：" + db);
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = 100 * db;
            mHandler.sendMessageDelayed(msg, SPACE);
        } else {
            // When the loop ends, the image is reset to its silent level.
            if (drawable != null) {
                drawable.setLevel(0);
            }
        }


    }

    protected void SaveFile() {
        showProgress("正在保存音频文件");
        File file = new File(filePath);
        Log.i(TAG, "SaveFile");

    }

    /**
     * Final teardown called from onDestroy. After stopRecord the recorder is no longer recording,
     * and stop() on it throws a RuntimeException; the catch then resets and releases it, so either
     * path leaves mMediaRecorder null.
     */
    public void closeRecord() {
        try {
            if (null != timerS) {
                timerS.purge(); // 将已取消的任务从任务队列中移除
                timerS.cancel();// 终止timerS计时器
            }
            if (null != mMediaRecorder) {
                mMediaRecorder.stop();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, e.toString());
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * Removes every segment and then the current file. It is used on re-record and when the order
     * is abandoned.
     */
    public void deleteFile() {
        if (null != mp3List) {
            if (mp3List.size() != 0)
                deletemp3list();
        }

        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes each listed file that still exists, then clears the list so the removed paths are
     * never merged again.
     */
    public void deletemp3list() {

        for (int i = 0; i < mp3List.size(); i++) {
            File file = new File(mp3List.get(i));
            if (file.exists()) {
                file.delete();
            }
        }
        mp3List.clear();

    }

    /**
     * Blocks repeat taps on the same view for 1000 ms; the Handler is bound to the calling
     * thread's looper, here the main thread.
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

    /**
     * Confirmation dialog shown before leaving. Confirming deletes any recorded files and posts
     * OderSure with orderStatus 4, an empty audioTime and an end time one second before now. The
     * activity finishes at once, without waiting for the reply; both callbacks also call finish.
     */
    public void finishThis() {
        showTwoDialog("", "退出将会导致存证流程中断且不能恢复，确定要放弃存证吗？", "取消", "确认", new IDialogListener() {
            @Override
            public void leftClick() {
                dismissDialog();
            }

            @Override
            public void rightClick() {
                dismissDialog();
                if (!TextUtils.isEmpty(filePath))
                    deleteFile();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("audioTime", "");
                jsonObject.put("certificatePayType", 1);
                jsonObject.put("certificateYears", 3);
                jsonObject.put("obEndTime", TimeUtil.getTime_six(System.currentTimeMillis()-1000));
                jsonObject.put("payMoney", "0");
                jsonObject.put("userType", SPMgr.getInstance(SoundRecordingActivity.this).getIntElement("userType"));
                jsonObject.put("md5", "");
                jsonObject.put("orderStatus", 4);
                jsonObject.put("unitGuid", unitGuid);
                new HttpAction(SoundRecordingActivity.this).post(false, "", ConfigUtil.OderSure,
                        jsonObject.toJSONString(), new OnRequestListener<BaseResponseBean>() {
                            @Override
                            public void requestSuccess(BaseResponseBean response) {
                                finish();
                            }

                            @Override
                            public void requestFailed(int code, String failMsg) {
                                finish();
                            }

                            @Override
                            public void requestFinish() {

                            }
                        });
                finish();
            }
        });
    }

    /**
     * Starts a location request and schedules message 199 after 5000 ms as a timeout. The success
     * and failure callbacks remove it; if it fires first, the handler only shows an error toast
     * and hides the progress.
     */
    public void gdLocation() {
        GpsUtil.getInstance().getlocation(this, this);
        showProgress("定位中...");
        mHandler.sendEmptyMessageDelayed(199, 5000);
    }

    @Override
    public void gdLocationFaild() {
        // Stops updates and cancels the pending timeout so its toast does not follow this one.
        GpsUtil.getInstance().stopLocation();
        if (mHandler.hasMessages(199))
            mHandler.removeMessages(199);
        hideProgress();
        ToastyUtil.getInstance(this).toastError("获取位置失败，请检查权限是否开启");

    }

    /**
     * lat and lng are overwritten even when the address is empty, but only a non-empty address
     * saves the location and goes on to create the order and start recording.
     */
    @Override
    public void gdLocationSuccess(AMapLocation aMapLocation) {
        if (mHandler.hasMessages(199))
            mHandler.removeMessages(199);
        hideProgress();
        GpsUtil.getInstance().stopLocation();
        lat = aMapLocation.getLatitude();
        lng = aMapLocation.getLongitude();
        address = aMapLocation.getAddress();

        if (!TextUtils.isEmpty(address)) {
            saveLocationInfo(this, lat, lng, address);
            start_av();
        } else {
            toastInfo("定位失败,请检查手机定位或网络设置后重试");
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_sound_recording;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitle(1, "", "");
        // Keeps the screen on for the whole activity so a long recording is not cut by the display
        // sleeping.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        time_AudioRecord = findViewById(R.id.time_AudioRecord);
        time_AudioRecord.setBase(SystemClock.elapsedRealtime());
        first_AudioRecord_layout = (LinearLayout) findViewById(R.id.first_AudioRecord_layout);
        second_AudioRecord_layout = (LinearLayout) findViewById(R.id.second_AudioRecord_layout);
        third_AudioRecord_layout = (LinearLayout) findViewById(R.id.third_AudioRecord_layout);
        first_AudioRecord_image = (ImageView) findViewById(R.id.first_AudioRecord_image);
        second_AudioRecord_image = (ImageView) findViewById(R.id.second_AudioRecord_image);
        sound_gifImage = (ImageView) findViewById(R.id.sound_gifImage);
        third_AudioRecord_image = (ImageView) findViewById(R.id.third_AudioRecord_image);
        first_AudioRecord_text = (TextView) findViewById(R.id.first_AudioRecord_text);
        second_AudioRecord_text = (TextView) findViewById(R.id.second_AudioRecord_text);
        third_AudioRecord_text = (TextView) findViewById(R.id.third_AudioRecord_text);
        seek_sound = (RelativeLayout) findViewById(R.id.seek_sound);
        seek_sound_bar = (SeekBar) findViewById(R.id.seek_sound_bar);
        first_AudioRecord_layout.setOnClickListener(this);
        second_AudioRecord_layout.setOnClickListener(this);
        third_AudioRecord_layout.setOnClickListener(this);

        // The sound image's drawable is expected to be non-null; setLevel is called on it here and
        // in several places without a check.
        drawable = sound_gifImage.getDrawable();
        drawable.setLevel(0);
        handler = new android.os.Handler();
        mediaPlayer = new MediaPlayer();
        // prepareAsync in onClick leads here; playback starts only once preparation finishes.
        mediaPlayer.setOnPreparedListener(mp -> {
            onPlaybackPrepared(mp);
        });
        time_AudioRecord.setText("00:00");
        sound_time = 0;
        mediaPlayer.setOnCompletionListener(mp -> {
            onPlaybackCompleted(mp);
        });
        // Slide-to-finish control: reaching the maximum submits the recording, and a release short
        // of it snaps back to 0.
        seek_sound_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // onProgressChanged also fires for programmatic changes, so only the exact maximum
                // triggers the submit path.
                if (seekBar.getProgress() == seekBar.getMax()) {
                    // Ends the volume loop at its next check.
                    isStop = true;
                    if (!isSaved) {
                        showProgress("正在保存音频文件");
                        if (null != mHandler && mHandler.hasMessages(2)) {
                            mHandler.removeMessages(2);
                        }
                        drawable.setLevel(0);
                        stopRecord();
                    }
                    // File size, MD5 and the database insert run off the main thread; the network
                    // check and the request are then posted back to the UI thread.
                    new Thread(() -> {
                        if (!isSaved) {
                            long filesize = 0;
                            try {
                                filesize = FileUtil.getLongFileSize(filePath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            info.fileName = filePath;
                            info.orderid = unitGuid;
                            if (startTime == 0) {
                                info.addTime = TimeUtil.getTime_six(System.currentTimeMillis());
                            } else {
                                info.addTime = TimeUtil.getTime_six(startTime);
                            }
                            Log.e("Test", "md5时候的filepath==" + filePath);
                            // An empty MD5 result is retried once; a second empty result is stored
                            // as is.
                            String fileMD5 = FileUtil.getFileMD5(filePath);
                            if (!TextUtils.isEmpty(fileMD5)) {
                                info.md5 = fileMD5;
                            } else {
                                info.md5 = FileUtil.getFileMD5(filePath);
                            }
                            info.size = filesize;
                            info.type = "录音";
                            // The duration is captured here, before any "00:00" reset below, so a
                            // retry after a network failure still sends the original value.
                            info.durTime = time_AudioRecord.getText().toString();
                            Log.e("Test", "准备保存了==" + info.md5);
                            SQLiteDatabaseHelper db = new SQLiteDatabaseHelper(SoundRecordingActivity.this);
                            db.Insert(info);
                            // From here on, repeated slides skip the stop and the insert and only
                            // retry the upload.
                            isSaved = true;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Without network the slider is sent back (setProgress clamps -200
                                // to the minimum) and the progress closes, so the user can slide
                                // again; the database row is already written.
                                if (!NetUtil.ping()) {
                                    toastErro("网络异常,不要离开本页，请在网络正常情况下继续滑动上传");
                                    seekBar.setProgress(-200);
                                    time_AudioRecord.setText("00:00");
                                    hideProgress();
                                    return;
                                }
                                // Order update with status 0. fileSize is sent in whole kilobytes
                                // by integer division (5,000,000 bytes gives 4882), and obEndTime
                                // comes from TimeUtil.addTime on startTime plus the duration text.
                                JSONObject object = new JSONObject();
                                object.put("audioTime",info.durTime);
                                object.put("certificatePayType", 1);
                                object.put("certificateYears", 3);
                                object.put("obEndTime",TimeUtil.addTime(startTime,info.durTime));
                                object.put("payMoney", "");
                                object.put("userType", SPMgr.getInstance(SoundRecordingActivity.this).getIntElement("userType"));
                                object.put("fileSize",info.size/1024);
                                Log.e("Test", "准备insert，info.md5=============="+info.md5);
                                object.put("md5", info.md5);
                                object.put("orderStatus", 0);
                                object.put("unitGuid", unitGuid);
                                new HttpAction().getInstance(SoundRecordingActivity.this).post(false, "", ConfigUtil.OderSure,
                                        object.toJSONString(), new OnRequestListener<BaseResponseBean>() {
                                            @Override
                                            public void requestSuccess(BaseResponseBean response) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        hideProgress();
                                                    }
                                                });
                                                // Only code 200 moves on; "type" "4" matches the
                                                // certificateType sent when the order was created.
                                                if (response.getCode() == 200) {
                                                    Intent intent = new Intent(SoundRecordingActivity.this, UploadActivity.class);
                                                    intent.putExtra("path", filePath);
                                                    intent.putExtra("type", "4");
                                                    intent.putExtra("unitGuid", unitGuid);
                                                    intent.putExtra("startTime", TimeUtil.getTime_six(startTime));//开始时间
                                                    intent.putExtra("endTime", TimeUtil.addTime(startTime, info.durTime));//结束时间
                                                    intent.putExtra("info", info);
                                                    intent.putExtra("fileMD5", info.md5);
                                                    intent.putExtra("durTime", info.durTime);
                                                    try {
                                                        intent.putExtra("filesize", FileUtil.getLongFileSize(filePath));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    SoundRecordingActivity.this.startActivity(intent);
                                                    sound_time = 0;
                                                    finish();
                                                } else {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toasty.error(SoundRecordingActivity.this, "订单创建异常").show();
                                                        }
                                                    });

                                                }

                                            }

                                            @Override
                                            public void requestFailed(int code, String failMsg) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        hideProgress();
                                                        Toasty.error(SoundRecordingActivity.this, "订单创建异常").show();
                                                    }
                                                });

                                            }

                                            @Override
                                            public void requestFinish() {

                                            }
                                        });
                            }
                        });

                    }).start();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Letting go before the end resets the bar, so a partial slide never submits.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar.getProgress() != seekBar.getMax()) {
                    seekBar.setProgress(0);
                }
            }
        });

    }

    /**
     * Returns true while the audio mode is in a call or in voice communication.
     */
    public boolean isUsed() {
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getMode() == AudioManager.MODE_IN_CALL || audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
            return true;
        }
        return false;
    }

    /**
     * Merges recorded segments into one file. Each pause or stop adds the current segment once.
     * With two or more, they are joined into a new timestamped file; once it is written, the
     * segments are deleted, and the merged file becomes the only entry, so the next merge includes
     * it. Example: [A, B] becomes [C], and after segment D, [C, D] becomes [E].
     */
    public void movieConnect() {
        // The check keeps a path from being added twice, e.g. after a failed merge left filePath
        // on the last listed segment.
        if (!mp3List.contains(filePath)) {
            mp3List.add(filePath);
        }
        if (null != mp3List && mp3List.size() > 1) {
            filePath = newFileName(DateFormat.format("yyyyMMdd_HHmmss",
                    Calendar.getInstance(Locale.CHINA))
                    + ".mp3");
            // A failed join keeps every segment, and the newest one current, for the next try.
            if (!MovieUtil.connectFilePathMp3(filePath, mp3List)) {
                filePath = mp3List.get(mp3List.size() - 1);
                toastErro("录音合并失败");
                return;
            }
            deletemp3list();
            mp3List.add(filePath);

        }
    }

    /**
     * Returns the directory path plus name under the app's external files directory; an empty name
     * becomes the current milliseconds. mkdir creates only the last level, and the name is
     * appended only when the directory exists afterwards.
     */
    public String newFileName(String name) {
        File externalFilesDir = getExternalFilesDir(null);
        if (name.isEmpty()) {
            name = String.valueOf(System.currentTimeMillis());
        }
        String path = externalFilesDir.getAbsolutePath() + "/MyRecorderCameraCz/";
        File dir = new File(path);
        dir.mkdir();
        if (dir.exists()) {
            path = path + name;

        }
        Log.e("Test", "测试：临时文件路径：" + path);
        return path;
    }

    @Override
    public void onClick(View v) {
        // Each tap disables its view for a second before the label checks run.
        disabledView(v);
        switch (v.getId()) {
            case R.id.first_AudioRecord_layout:
                // Only starts the chain: a location fix leads to start_av, which creates the order
                // and then starts recording.
                if ("开始录音".equals(first_AudioRecord_text.getText())) {

                    Log.d(TAG, "start AudioRecord");
                    if (NetUtil.ping() == true) {
                        gdLocation();
                    } else {
                        toastErro("请检查网络");
                    }


                    return;
                }
                // Moves to the review state: relabels the three buttons, stops the volume loop and
                // the recorder, then merges the segments.
                if ("结束录音".equals(first_AudioRecord_text.getText())) {
                    Log.d(TAG, "close AudioRecord");
                    third_AudioRecord_layout.setVisibility(View.VISIBLE);
                    first_AudioRecord_text.setText("重新录制");
                    second_AudioRecord_text.setText("播放录音");
                    third_AudioRecord_text.setText("完成录音");
                    first_AudioRecord_image.setBackground(getResources().getDrawable(R.mipmap.restart_transcribe));
                    if (null != mHandler && mHandler.hasMessages(2)) {
                        mHandler.removeMessages(2);
                    }
                    drawable.setLevel(0);
                    second_AudioRecord_image.setBackground(getResources().getDrawable(R.mipmap.start_sound));
                    third_AudioRecord_image.setBackground(getResources().getDrawable(R.mipmap.comfirm_sound));
                    stopRecord();
                    movieConnect();
                    return;
                }
                // Discards the current audio and requests a new location; the following start_av
                // creates a new order, replacing unitGuid.
                if ("重新录制".equals(first_AudioRecord_text.getText())) {
                    Log.d(TAG, "restart AudioRecord");
                    sound_time = 0;
                    time_AudioRecord.stop();
                    deleteFile();

                    gdLocation();

                    return;
                }
                // falls through to the second layout's states
            case R.id.second_AudioRecord_layout:
                // Stops the current segment and merges it, so resuming starts a new file that the
                // next merge joins.
                if ("暂停录音".equals(second_AudioRecord_text.getText())) {
                    stopRecord();
                    second_AudioRecord_text.setText("继续录音");
                    second_AudioRecord_image.setBackground(getResources().getDrawable(R.mipmap.restart_sound));
                    movieConnect();
                    return;
                }
                if ("继续录音".equals(second_AudioRecord_text.getText())) {
                    beginRecordingUi();
                    return;
                }
                // Playback of the current filePath; an IOException is printed and the label stays
                // unchanged.
                if ("播放录音".equals(second_AudioRecord_text.getText())) {
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(filePath);
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Pauses only while playing, so a tap after playback ends leaves the label
                // unchanged.
                if ("暂停播放".equals(second_AudioRecord_text.getText())) {
                    if (null != mediaPlayer && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        second_AudioRecord_text.setText("继续播放");
                        second_AudioRecord_image.setBackground(getResources().getDrawable(R.mipmap.start_sound)); // 更改图标为开始播放
                    }
                    return;
                }
                if ("继续播放".equals(second_AudioRecord_text.getText())) {
                    if (null != mediaPlayer) {
                        mediaPlayer.start();
                        second_AudioRecord_text.setText("暂停播放");
                        second_AudioRecord_image.setBackground(getResources().getDrawable(R.mipmap.restart_sound));
                    }
                    return;
                }
                // falls through to saving the recording
            case R.id.third_AudioRecord_layout:
                // Save button path: it stops the meter, requires a network ping, then stores the
                // file and opens UploadActivity. Unlike the slider path, it posts no OderSure
                // request.
                if (mHandler.hasMessages(2)) {
                    mHandler.removeMessages(2);
                }
                drawable.setLevel(0);
                if (!NetUtil.ping()) {
                    toastErro("网络异常");
                    return;
                }
                toastInfo("正在保存音频文件");

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long filesize = 0;
                        try {
                            filesize = FileUtil.getLongFileSize(filePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A local MovInfo is built here, separate from the info field used by the
                        // slider path.
                        MovInfo info = new MovInfo();
                        info.fileName = filePath;
                        info.orderid = unitGuid;
                        String s = FileUtil.getFileMD5(filePath);
                        if (!TextUtils.isEmpty(s)) {
                            info.md5 = s;
                        } else {
                            info.md5 = FileUtil.getFileMD5(filePath);
                        }
                        info.size = filesize;
                        info.type = "录音";
                        info.durTime = time_AudioRecord.getText().toString();
                        // No fallback is applied here, so a startTime of 0 is formatted as is.
                        info.addTime = TimeUtil.getTime_six(startTime);
                        SQLiteDatabaseHelper db = new SQLiteDatabaseHelper(SoundRecordingActivity.this);
                        db.Insert(info);
                        SoundRecordingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                Intent intent = new Intent(SoundRecordingActivity.this, UploadActivity.class);
                                intent.putExtra("path", filePath);
                                intent.putExtra("type", "4");
                                intent.putExtra("unitGuid", unitGuid);
                                intent.putExtra("startTime", TimeUtil.getTime_six( startTime));//开始时间
                                // The end time and the durTime extra are read from the chronometer
                                // on the UI thread here, not from info.
                                intent.putExtra("endTime", TimeUtil.addTime(startTime, time_AudioRecord.getText().toString()));//结束时间
                                intent.putExtra("info", info);
                                intent.putExtra("fileMD5", info.md5);
                                intent.putExtra("durTime", time_AudioRecord.getText().toString());
                                try {
                                    intent.putExtra("filesize", FileUtil.getLongFileSize(filePath));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                SoundRecordingActivity.this.startActivity(intent);
                                sound_time = 0;
                                finish();
                            }
                        });

                    }
                }).start();

                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (null != mediaPlayer) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mHandler.hasMessages(2)) {
            mHandler.removeMessages(2);
        }
        if (mHandler.hasMessages(199))
            mHandler.removeMessages(199);
        drawable.setLevel(0);
        closeRecord();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 opens the dialog once per press, and returning true keeps the
        // default back action from finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // The same dialog as the title's back: confirming abandons the order (status 4).
            finishThis();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause ");
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onResume() {
        // Each resume hides the second and third buttons, so the review buttons shown after "结束录音"
        // are hidden again when the activity returns to the foreground.
        super.onResume();
        Log.d(TAG, "onResume ");
        second_AudioRecord_layout.setVisibility(View.GONE);
        third_AudioRecord_layout.setVisibility(View.GONE);

    }

    /**
     * Starts a new segment. The recorder is reused when present, written as AAC in an ADTS stream
     * to a timestamped file named ".mp3", and filePath moves to that file before prepare. Any
     * exception is only logged, and the volume loop starts right after start.
     */
    public void startRecord() {
        if (mMediaRecorder == null)
            mMediaRecorder = new MediaRecorder();
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            fileName = DateFormat.format("yyyyMMdd_HHmmss",
                    Calendar.getInstance(Locale.CHINA))
                    + ".mp3";
            filePath = newFileName(fileName);
            Log.d(TAG, "filePath == " + filePath);
            mMediaRecorder.setOutputFile(filePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            updateVolumeLevel();
        } catch (Exception e) {
            Log.i(TAG, "mMediaRecorder failed!" + e.getMessage());
        }
    }

    /**
     * Creates the order with certificateType 4, the location and startTime, which is assigned
     * inline so locationTime and obStartTime carry the same value.
     */
    public void start_av() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("certificateMechanism", SPMgr.getInstance(this).getElement("NotaryID"));
        jsonObject.put("certificateType", 4);
        jsonObject.put("locationAddress", address);
        jsonObject.put("longitude", lng);
        jsonObject.put("latitude", lat);
        jsonObject.put("locationTime", TimeUtil.getTime_six(startTime = System.currentTimeMillis()));
        jsonObject.put("obStartTime", TimeUtil.getTime_six(startTime));
        jsonObject.put("userType", SPMgr.getInstance(this).getIntElement("userType"));
        new HttpAction(this).post(true, "", ConfigUtil.AddOrder,
                jsonObject.toJSONString(), new OnRequestListener<BaseResponseBean>() {
                    @Override
                    public void requestSuccess(BaseResponseBean response) {
                        // Recording starts only when the code is 200, success is set and data is
                        // non-empty; other success responses show no message.
                        if (response.getCode() == 200 && response.isSuccess()) {
                            if (TextUtils.isEmpty(response.getData())) {
                                toastErro("订单创建失败请重试");
                                return;
                            }
                            // The returned data becomes the order id used by every later update.
                            unitGuid = "" + response.getData();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The same steps as beginRecordingUi, posted to the UI thread.
                                    seek_sound.setVisibility(View.VISIBLE);
                                    first_AudioRecord_layout.setVisibility(View.GONE);
                                    second_AudioRecord_layout.setVisibility(View.GONE);
                                    third_AudioRecord_layout.setVisibility(View.GONE);
                                    if (!(second_AudioRecord_layout.getVisibility() == View.VISIBLE && "继续录音".equals(second_AudioRecord_text.getText()))) {
                                        sound_time = 0;
                                    }
                                    if (timerS != null) {
                                        timerS.cancel();
                                        timerS = null;
                                    }
                                    time_AudioRecord.setBase(SystemClock.elapsedRealtime());
                                    time_AudioRecord.start();
                                    startRecord();
                                }
                            });

                        }
                    }

                    @Override
                    public void requestFailed(int code, String failMsg) {
                        toastErro("订单创建失败请重试");
                    }

                    @Override
                    public void requestFinish() {
                    }
                });
    }

    /**
     * Stops the chronometer and the recorder but keeps the instance for the next startRecord. If
     * stop throws, for example when no audio was captured yet, the recorder is reset, released and
     * set to null so the next start builds a new one.
     */
    public void stopRecord() {
        try {
            time_AudioRecord.stop();


            if (null != timerS) {
                timerS.purge();
                timerS.cancel();// 终止timerS计时器
            }
            if (null != mMediaRecorder) {
                mMediaRecorder.stop();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, e.toString());
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * Divisor for the amplitude; at 1 the ratio equals the raw amplitude.
     */
    private int BASE = 1;
    /**
     * Milliseconds between volume samples, and so between level updates.
     */
    private int SPACE = 200;// 间隔取样时间
    /**
     * Set only by the slider path; once true, the volume loop stops scheduling itself.
     */
    private boolean isStop = false;
    /**
     * Built during activity construction on the main thread, so it runs on the main looper. Case 2
     * carries a level as a Double (100 × dB) and continues the volume loop; case 199 is the
     * location timeout from gdLocation.
     */
    private Handler mHandler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    if (drawable != null)
                        drawable.setLevel(new Double((Double) msg.obj).intValue());
                    updateVolumeLevel();
                    break;
                case 199:
                    // The timeout toast goes to whichever activity AppManager reports as current.
                    Toasty.error(AppManager.getAppManager().currentActivity(), "定位失败").show();
                    hideProgress();
                    break;
            }
        }
    };
}
