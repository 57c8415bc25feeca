/*
 * Plays a recorded video from a file path and then either discards it or passes it on for upload.
 * initViewsAndEvents reads the "path", "unitGuid" and "fileMD5" extras, binds the three clickable
 * views and calls setupVideoPlayer to start playback. Cancelling, by the left image, the cancel
 * button or the back key, deletes the file and posts an order payload to ConfigUtil.OderSure; the
 * local row for unitGuid is removed only if that post succeeds, and HomeActivity is opened either
 * way. Upload checks the network, stops playback, then on a worker thread sizes and hashes the
 * file, inserts a MovInfo row and opens UploadActivity.
 */
package com.gc.savecert.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.bean.MovInfo;
import com.gc.savecert.database.SQLiteDatabaseHelper;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.utils.FileUtil;
import com.gc.savecert.utils.NetUtil;
import com.gc.savecert.utils.SPMgr;
import com.gc.savecert.utils.TimeUtil;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import es.dmoral.toasty.Toasty;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览
 */
public class PreViewActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "PreViewActivity";

    private ImageView takePhoto_left;
    /**
     * Bound in both initViewsAndEvents and setupVideoPlayer; the null checks before release calls
     * guard the case where the view was never bound.
     */
    private StandardGSYVideoPlayer gsyVideoPlayer;
    private Button preview_cancel;
    private Button preview_upload;
    /**
     * Local video file, taken from the "path" extra (null if the extra is absent); it is played,
     * deleted on cancel, sized, hashed and forwarded to UploadActivity.
     */
    private String path = "";
    /**
     * Order key: sent as unitGuid in the discard payload, used to delete the local database row
     * and stored as MovInfo.orderid on upload.
     */
    private String unitGuid = "";
    /**
     * Starts as the "fileMD5" extra but is overwritten on the upload thread by a fresh hash before
     * it is read.
     */
    private String FileMd5 = "";

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.preview_layout;
    }

    /**
     * Alternate player setup: adds an accurate-seek option to the shared manager's option list,
     * plays path with caching, hides back and fullscreen, disables touch gestures and starts.
     */
    public void initDate() {
        VideoOptionModel videoOptionModel = new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        List<VideoOptionModel> list = new ArrayList<>();
        list.add(videoOptionModel);
        // The option list goes to the global GSYVideoManager instance, not to this one view.
        GSYVideoManager.instance().setOptionModelList(list);
        gsyVideoPlayer.setUp(path, true, "");
        gsyVideoPlayer.getBackButton().setVisibility(View.GONE);
        gsyVideoPlayer.getFullscreenButton().setVisibility(View.GONE);
        gsyVideoPlayer.setIsTouchWiget(false);
        gsyVideoPlayer.startPlayLogic();
    }

    @Override
    protected void initViewsAndEvents() {

        // path must be read before setupVideoPlayer below, which passes it to setUp.
        path = getIntent().getStringExtra("path");
        takePhoto_left = (ImageView) findViewById(R.id.takePhoto_left);
        gsyVideoPlayer = (StandardGSYVideoPlayer) findViewById(R.id.gsyVideoPlayer);
        preview_cancel = (Button) findViewById(R.id.preview_cancel);
        preview_upload = (Button) findViewById(R.id.preview_upload);

        takePhoto_left.setOnClickListener(this);
        preview_cancel.setOnClickListener(this);
        preview_upload.setOnClickListener(this);

        unitGuid = getIntent().getStringExtra("unitGuid");
        FileMd5 = getIntent().getStringExtra("fileMD5");
        // Called last so the view fields and extras are all in place when playback starts.
        setupVideoPlayer();

    }

    /**
     * Same discard request as the cancel branch of onClick, used by the back key; whether the post
     * succeeds or fails the activity finishes and HomeActivity comes up.
     */
    public void finishThis() {
        JSONObject JSO = new JSONObject();
        JSO.put("audioTime", "");
        JSO.put("certificatePayType", 1);
        JSO.put("certificateYears", 3);
        // obEndTime is the current time, formatted by the same TimeUtil.getTime_six used for
        // startTime in the upload branch.
        JSO.put("obEndTime", TimeUtil.getTime_six(System.currentTimeMillis()));
        JSO.put("payMoney", "0");
        JSO.put("userType", SPMgr.getInstance(PreViewActivity.this).getIntElement("userType"));
        JSO.put("md5", "");
        // Same status value the cancel branch sends.
        JSO.put("orderStatus", 4);
        JSO.put("unitGuid", unitGuid);
        HttpAction orderSureHttp = new HttpAction(PreViewActivity.this);
        orderSureHttp.post(false,"", ConfigUtil.OderSure, JSO.toJSONString(), new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestSuccess(BaseResponseBean result) {
                // The local row is deleted only after the server accepted the request, so a failed
                // post leaves it in the database.
                SQLiteDatabaseHelper database = new SQLiteDatabaseHelper(PreViewActivity.this);
                database.delete(unitGuid);
                database.Close();
                finish();
                Intent intent = new Intent(PreViewActivity.this, HomeActivity.class);
                // CLEAR_TOP clears any activities above an existing HomeActivity in the task
                // instead of stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void requestFailed(int code, String errorStr) {
                // On failure the user still returns home; only the database delete is skipped.
                finish();
                Intent intent = new Intent(PreViewActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void requestFinish() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the left image and the cancel button fall through to the same discard steps.
            case R.id.takePhoto_left:
            case R.id.preview_cancel:
                if (gsyVideoPlayer != null) {
                    // Playback is released before the file it reads is deleted.
                    GSYVideoManager.releaseAllVideos();
                }
                FileUtil.deleteFile(path);

                // Identical fields to finishThis, built inline.
                JSONObject JSO0 = new JSONObject();
                JSO0.put("audioTime", "");
                JSO0.put("certificatePayType", 1);
                JSO0.put("certificateYears", 3);
                JSO0.put("obEndTime", TimeUtil.getTime_six(System.currentTimeMillis()));
                JSO0.put("payMoney", "0");
                JSO0.put("userType", SPMgr.getInstance(PreViewActivity.this).getIntElement("userType"));
                JSO0.put("md5", "");
                JSO0.put("orderStatus", 4);
                JSO0.put("unitGuid", unitGuid);

                HttpAction orderSureHttp = new HttpAction(PreViewActivity.this);
                orderSureHttp.post(false,"", ConfigUtil.OderSure, JSO0.toJSONString(), new OnRequestListener<BaseResponseBean>() {
                    @Override
                    public void requestSuccess(BaseResponseBean result) {
                        SQLiteDatabaseHelper database = new SQLiteDatabaseHelper(PreViewActivity.this);
                        database.delete(unitGuid);
                        database.Close();
                        finish();
                        Intent intent = new Intent(PreViewActivity.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }

                    @Override
                    public void requestFailed(int code, String errorStr) {
                        finish();
                        Intent intent = new Intent(PreViewActivity.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                    @Override
                    public void requestFinish() {

                    }
                });


                break;
            case R.id.preview_upload:
                // Runs on the main thread; if it returns false a toast is shown and nothing else
                // happens, so the file and the activity stay as they were.
                if (!NetUtil.ping()) {
                    toastErro("网络异常");
                    return;
                }

                if (gsyVideoPlayer != null) {
                    GSYVideoManager.releaseAllVideos();
                }
                // The progress shown here is hidden in the UI-thread runnable below, or in
                // onDestroy if the activity goes away first.
                showProgress("正在保存文件");
                // File sizing, MD5 hashing and the database insert run off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {


                        // Stays 0 if getLongFileSize throws, and that 0 is what gets stored and
                        // passed as "filesize".
                        long fileSize = 0;
                        try {
                            fileSize = FileUtil.getLongFileSize(path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        MovInfo info = new MovInfo();
                        info.fileName = path;
                        info.orderid = unitGuid;
                        // info.md5 takes this fresh hash, or a second computation of the same file
                        // when this one comes back empty.
                        FileMd5 = FileUtil.getFileMD5(path);
                        if (!TextUtils.isEmpty(FileMd5)) {
                            info.md5 = FileMd5;
                        } else {
                            info.md5 = FileUtil.getFileMD5(path);
                        }
                        info.size = fileSize;
                        info.type = "录屏";
                        // durTime is copied as text from the intent that opened this activity.
                        info.durTime = getIntent().getStringExtra("durTime");

                        SQLiteDatabaseHelper database = new SQLiteDatabaseHelper(PreViewActivity.this);
                        database.Insert(info);

                        // fileSize is assigned inside the try block and so is not effectively
                        // final; this copy lets the inner Runnable capture it.
                        final long finalFileSize = fileSize;

                        // hideProgress and startActivity have to run on the UI thread, so the
                        // handoff is posted back there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                Intent i = new Intent(PreViewActivity.this, UploadActivity.class);
                                i.putExtra("path", path);
                                i.putExtra("type", "3");
                                i.putExtra("unitGuid", unitGuid);
                                i.putExtra("info", info);
                                i.putExtra("fileMD5", info.md5);

                                // startTime arrives as millis and goes on as the
                                // "yyyy-MM-dd HH:mm:ss" text that UploadActivity reads.
                                i.putExtra("startTime", TimeUtil.getTime_six(getIntent().getLongExtra("startTime", 0)));
                                // endTime and durTime are passed through unchanged as strings.
                                i.putExtra("endTime", getIntent().getStringExtra("endTime"));
                                i.putExtra("durTime", getIntent().getStringExtra("durTime"));
                                i.putExtra("filesize", finalFileSize);
                                startActivity(i);
                                // Finishing after starting UploadActivity keeps this preview out
                                // of the back stack.
                                finish();
                            }
                        });

                    }
                }).start();

                break;
        }
    }

    /**
     * Releases this view and all videos, then hides the progress so one left showing by the upload
     * branch does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gsyVideoPlayer != null) {
            gsyVideoPlayer.release();
            GSYVideoManager.releaseAllVideos();
        }
        hideProgress();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses the shared manager's current playback when the activity leaves the foreground.
        GSYVideoManager.onPause();
    }

    /**
     * 物理键退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Deletes the file, then lets finishThis post the discard and close the activity;
        // returning true consumes the key so the default back handling does not also finish it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            FileUtil.deleteFile(path);
            finishThis();

            return true;
        }

        // Any other key goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Configures the player view for path and starts playback; called from initViewsAndEvents once
     * path has been read.
     */
    private void setupVideoPlayer() {
        // Limits ijk native logging to errors.
        IjkPlayerManager.setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);

        gsyVideoPlayer = (StandardGSYVideoPlayer) findViewById(R.id.gsyVideoPlayer);
        // Plays path with caching on, no cache directory, no headers and an empty title.
        gsyVideoPlayer.setUp(path, true, null, null, "");

        gsyVideoPlayer.setIsTouchWiget(true);
        //关闭自动旋转
        gsyVideoPlayer.setRotateViewAuto(false);
        // Rotation stays unlocked from landscape, matching auto-rotate being off above.
        gsyVideoPlayer.setLockLand(false);

        // Repeats the touch-gesture setting from a few lines up.
        gsyVideoPlayer.setIsTouchWiget(true);
        gsyVideoPlayer.setShowFullAnimation(false);
        // A ratio of 1 makes a seek drag move the position 1:1 with the finger.
        gsyVideoPlayer.setSeekRatio(1f);
        gsyVideoPlayer.getBackButton().setVisibility(View.GONE);

        // No Wi-Fi prompt before playback.
        gsyVideoPlayer.setNeedShowWifiTip(false);
        gsyVideoPlayer.getFullscreenButton().setVisibility(View.GONE);
        Log.e("Test", "准备播放视频====" + path);

        // Of all these callbacks only onPlayError does anything; the others are empty.
        gsyVideoPlayer.setVideoAllCallBack(new VideoAllCallBack() {
            @Override
            public void onStartPrepared(String s, Object... objects) {
            }

            @Override
            public void onPrepared(String s, Object... objects) {
            }

            @Override
            public void onClickStartIcon(String s, Object... objects) {
            }

            @Override
            public void onClickStartError(String s, Object... objects) {
            }

            @Override
            public void onClickStop(String s, Object... objects) {
            }

            @Override
            public void onClickStopFullscreen(String s, Object... objects) {
            }

            @Override
            public void onClickResume(String s, Object... objects) {
            }

            @Override
            public void onClickResumeFullscreen(String s, Object... objects) {
            }

            @Override
            public void onClickSeekbar(String s, Object... objects) {
            }

            @Override
            public void onClickSeekbarFullscreen(String s, Object... objects) {
            }

            @Override
            public void onAutoComplete(String s, Object... objects) {
            }

            @Override
            public void onComplete(String s, Object... objects) {
            }

            @Override
            public void onEnterFullscreen(String s, Object... objects) {
            }

            @Override
            public void onQuitFullscreen(String s, Object... objects) {
            }

            @Override
            public void onEnterSmallWidget(String s, Object... objects) {
            }

            @Override
            public void onQuitSmallWidget(String s, Object... objects) {
            }

            @Override
            public void onTouchScreenSeekVolume(String s, Object... objects) {
            }

            @Override
            public void onTouchScreenSeekPosition(String s, Object... objects) {
            }

            @Override
            public void onTouchScreenSeekLight(String s, Object... objects) {
            }

            @Override
            public void onPlayError(String s, Object... objects) {
                // Only a toast is shown; the activity stays open and nothing retries playback.
                Toasty.error(PreViewActivity.this, "视频播放出错").show();
            }

            @Override
            public void onClickStartThumb(String s, Object... objects) {
            }

            @Override
            public void onClickBlank(String s, Object... objects) {
            }

            @Override
            public void onClickBlankFullscreen(String s, Object... objects) {
            }
        });
        // Starts playback immediately, without waiting for a tap on the start icon.
        gsyVideoPlayer.startPlayLogic();
    }

}
