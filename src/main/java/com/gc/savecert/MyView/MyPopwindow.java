/*
 * Shows one media item of an order in a full-screen popup, with a back button and a download
 * button. type 1 is an image, 2 or 3 a video, and 4 an audio clip. showpop inflates the layout,
 * creates a CustomPopupWindow, binds views in initView, loads the media in initData, routes the
 * back key to handleBackPress and dims the activity. Audio uses a MediaPlayer plus a Handler that
 * ticks an elapsed-seconds counter through message 3; video uses a StandardGSYVideoPlayer. cancel
 * releases either player before the popup is dismissed, and the dismiss listener restores alpha,
 * notifies mDismissListener and stops the tick. The audio path casts the current activity from
 * AppManager to OrderDetailActivity.
 */
package com.gc.savecert.MyView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gc.savecert.R;
import com.gc.savecert.ui.OrderDetailActivity;
import com.gc.savecert.utils.AppManager;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.DateUtil;
import com.gc.savecert.utils.DpUtil;
import com.gc.savecert.utils.GlideUtils;
import com.gc.savecert.utils.PermissionTool;
import com.gc.savecert.utils.TimeUtil;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifImageView;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MyPopwindow extends PopupWindow {
    private final String TAG = "MyPopwindow";
    private Context context;
    private View menuCity;
    /**
     * The window that is actually shown; this class extends PopupWindow, but all showing and
     * dismissing happens through this field.
     */
    private CustomPopupWindow popup;
    private Activity mactivity;

    private FrameLayout show_image_layout;
    private ImageView show_image;
    private StandardGSYVideoPlayer show_video;
    private Button show_back, down_load;

    private RelativeLayout show_video_layout;
    private ImageView preview_start;

    /**
     * Created only for type 4 and set back to null once released.
     */
    private MediaPlayer mediaPlayer;
    private TextView time_AudioRecord;
    /**
     * Elapsed playback seconds shown in time_AudioRecord; pausing keeps it, completion resets it
     * to 0.
     */
    private int sound_time = 0;
    private ImageView AudioRecord_image;

    private RelativeLayout show_sound_layout;

    private GifImageView sound_gifImage;

    private DismissListener mDismissListener;

    /**
     * Message 3 adds one second, redraws the time and reposts itself 1000 ms later, so once
     * started it keeps ticking until removeMessages(3) runs in pause, completion or dismissal.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3) {
                sound_time++;
                time_AudioRecord.setText(TimeUtil.intToFormat(sound_time));
                handler.sendEmptyMessageDelayed(3, 1000);
            }
        }
    };

    /**
     * Uses mactivity, which showpop sets, so it cannot run before showpop.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mactivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mactivity.getWindow().setAttributes(lp);
    }

    /**
     * Releases playback and returns true only while popup is showing; it does not dismiss popup.
     * Audio is released whenever it exists. Otherwise the video player is released, including for
     * image popups.
     */
    public boolean cancel() {
        if (popup != null) {
            if (popup.isShowing()) {

                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    // Cleared so toggleAudioPlayback and a later cancel skip the released player.
                    mediaPlayer = null;
                } else {
                    if (show_video != null) {
                        try {
                            // A failure here is only logged; cancel still returns true.
                            show_video.release();
                        } catch (Exception e) {
                            Log.d("zpzp", e.getMessage());
                        }

                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The click lambdas capture type, orderId and urlStr, so a download always uses the values
     * passed to showpop.
     */
    protected void initView(int type, String orderId, String urlStr) {

        show_image_layout =  menuCity.findViewById(R.id.show_image_layout);
        show_image =  menuCity.findViewById(R.id.show_image);
        show_video =  menuCity.findViewById(R.id.show_video);
        show_back =  menuCity.findViewById(R.id.show_back);
        down_load =  menuCity.findViewById(R.id.down_load);

        show_video_layout =  menuCity.findViewById(R.id.show_video_layout);
        preview_start =  menuCity.findViewById(R.id.show_video_start);

        time_AudioRecord =  menuCity.findViewById(R.id.time_AudioRecord);
        show_sound_layout =  menuCity.findViewById(R.id.show_sound_layout);
        sound_gifImage =  menuCity.findViewById(R.id.sound_gifImage);
        AudioRecord_image =  menuCity.findViewById(R.id.AudioRecord_image);

        show_back.setOnClickListener(v -> onBackButtonClick(v));

        down_load.setOnClickListener(v -> downloadMedia(type, orderId, urlStr, v));

    }

    /**
     * type selects which of the three layouts is visible; any other value leaves the layouts as
     * inflated and loads nothing.
     */
    protected void initData(int type, String urlStr) {

        //加载显示图片
        if (type == 1) {
            show_image_layout.setVisibility(View.VISIBLE);
            show_video_layout.setVisibility(View.GONE);
            show_sound_layout.setVisibility(View.GONE);

            try {
                // The bitmap is fetched only to read its size; after show_image is resized,
                // GlideUtils loads the same URL again to draw it.
                Glide.with(context).asBitmap().load(urlStr).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        int bw = resource.getWidth();
                        int bh = resource.getHeight();

                        // Multiplying before dividing keeps integer precision. For a 1600x900
                        // bitmap on a 1080 px screen where 20dp is 60 px, the width is 1020 and
                        // the height 1020*900/1600 = 573.
                        if (bw > bh) {
                            int show_image_w = AppManager.getAppManager().currentActivity().getWindowManager().getDefaultDisplay().getWidth() - DpUtil.dp2px(20);
                            int show_image_h = show_image_w * bh / bw;
                            FrameLayout.LayoutParams show_wh_layoutParams = new FrameLayout.LayoutParams(show_image_w, show_image_h);
                            show_wh_layoutParams.gravity = Gravity.CENTER;
                            show_image.setLayoutParams(show_wh_layoutParams);
                        } else {
                            // Portrait or square images get a fixed 500dp height with proportional
                            // width. With 500dp as 1500 px, a 900x1600 bitmap gets width
                            // 900*1500/1600 = 843.
                            int show_image_h = DpUtil.dp2px(500);
                            int show_image_w = bw * show_image_h / bh;
                            FrameLayout.LayoutParams show_wh_layoutParams = new FrameLayout.LayoutParams(show_image_w, DpUtil.dp2px(500));
                            show_wh_layoutParams.gravity = Gravity.CENTER;
                            show_image.setLayoutParams(show_wh_layoutParams);
                        }
                        GlideUtils.displayBackground(context, show_image, urlStr);
                    }
                });
            } catch (Exception e) {
                Log.d("TAG", e.getMessage());
                GlideUtils.displayBackground(context, show_image, urlStr);
            }


        } else if (type == 2 || type == 3) {
            show_image_layout.setVisibility(View.GONE);
            show_sound_layout.setVisibility(View.GONE);
            show_video_layout.setVisibility(View.VISIBLE);
            playVideo(urlStr);
        } else if (type == 4) {
            // A one-element array lets the prepared callback change a flag captured by the lambda.
            boolean audio_is_initialization[] = new boolean[]{false};
            show_image_layout.setVisibility(View.GONE);
            show_video_layout.setVisibility(View.GONE);
            show_sound_layout.setVisibility(View.VISIBLE);

            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(urlStr);
                // prepareAsync returns at once; readiness arrives through the prepared listener,
                // and the progress shown below stays up until that or the error listener hides it.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ((OrderDetailActivity) AppManager.getAppManager().currentActivity()).showProgress("音频文件加载中...");

            mediaPlayer.setOnPreparedListener( mp -> onAudioPrepared(audio_is_initialization, mp));

            mediaPlayer.setOnCompletionListener( mp -> onAudioCompletion(mp));

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int i, int i1) {
                    Log.d(TAG, "onError");
                    ((OrderDetailActivity) AppManager.getAppManager().currentActivity()).hideProgress();
                    ((OrderDetailActivity) AppManager.getAppManager().currentActivity()).toastErro("播放失败");
                    // Returning false makes MediaPlayer call the completion listener as well, so
                    // onAudioCompletion resets the timer after an error.
                    return false;
                }
            });

            // Tapping the icon switches between play and pause.
            AudioRecord_image.setOnClickListener(  v -> toggleAudioPlayback(v));
        }
    }

    public void setmDismissListener(DismissListener mDismissListener) {
        this.mDismissListener = mDismissListener;
    }

    @SuppressLint("WrongConstant")
    public void showpop(Context context, View root, Activity mactivity, int type, String urlStr, String orderId) {
        this.context = context;
        this.mactivity = mactivity;
        LayoutInflater inflater = LayoutInflater.from(context);
        menuCity = inflater.inflate(R.layout.show_detail_content, null);
        // -1 is MATCH_PARENT for both sides, so the popup fills the screen. initView must run
        // before initData, which uses the views it binds.
        popup = new CustomPopupWindow(menuCity, -1, -1, true);
        initView(type, orderId, urlStr);
        initData(type, urlStr);

        // The back key reaches this through CustomPopupWindow, so playback is released before the
        // popup closes.
        popup.setOnBackPressListener( () -> handleBackPress());

        popup.setOutsideTouchable(false);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popup.setBackgroundDrawable(dw);

        popup.setFocusable(true);
        popup.update();
        // Shown over the activity's decor view rather than over the root argument.
        popup.showAtLocation(mactivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        menuCity.setFocusable(true);
        menuCity.requestFocus();
        menuCity.bringToFront();
        // Runs for every way the popup closes, including the back key and the back button.
        popup.setOnDismissListener(() -> onPopupDismissed());
        backgroundAlpha(0.6f);
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * startPlayLogic at the end starts playback at once; of the callbacks, only onPlayError acts,
     * showing an error toast.
     */
    private void playVideo(String urlStr) {

        IjkPlayerManager.setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);

        show_video.setUp(urlStr, true, null, null, "");
        show_video.setIsTouchWiget(true);
        show_video.setRotateViewAuto(false);
        show_video.setLockLand(false);
        show_video.setIsTouchWiget(true);
        show_video.setShowFullAnimation(false);
        show_video.setSeekRatio(1);
        show_video.getBackButton().setVisibility(View.GONE);
        show_video.setNeedShowWifiTip(false);
        show_video.getFullscreenButton().setVisibility(View.GONE);
        Log.e("Test", "准备播放视频====" + urlStr);
        show_video.setVideoAllCallBack(new VideoAllCallBack() {
            @Override
            public void onStartPrepared(String url, Object... objects) {

            }

            @Override
            public void onPrepared(String url, Object... objects) {

            }

            @Override
            public void onClickStartIcon(String url, Object... objects) {

            }

            @Override
            public void onClickStartError(String url, Object... objects) {

            }

            @Override
            public void onClickStop(String url, Object... objects) {

            }

            @Override
            public void onClickStopFullscreen(String url, Object... objects) {

            }

            @Override
            public void onClickResume(String url, Object... objects) {

            }

            @Override
            public void onClickResumeFullscreen(String url, Object... objects) {

            }

            @Override
            public void onClickSeekbar(String url, Object... objects) {

            }

            @Override
            public void onClickSeekbarFullscreen(String url, Object... objects) {

            }

            @Override
            public void onAutoComplete(String url, Object... objects) {

            }

            @Override
            public void onComplete(String url, Object... objects) {

            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {

            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {

            }

            @Override
            public void onQuitSmallWidget(String url, Object... objects) {

            }

            @Override
            public void onEnterSmallWidget(String url, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekVolume(String url, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekPosition(String url, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekLight(String url, Object... objects) {

            }

            @Override
            public void onPlayError(String url, Object... objects) {
                Toasty.error(context, "视频播放出错").show();
            }

            @Override
            public void onClickStartThumb(String url, Object... objects) {

            }

            @Override
            public void onClickBlank(String url, Object... objects) {

            }

            @Override
            public void onClickBlankFullscreen(String url, Object... objects) {

            }
        });
        show_video.startPlayLogic();

    }

    /**
     * Rewinds and shows the start icon but does not start playback; playback waits for a tap on
     * the icon.
     */
    private void onAudioPrepared(boolean[] audio_is_initialization, MediaPlayer mp) {
        Log.d(TAG, "OnPreparedListener");
        mediaPlayer.seekTo(0);
        AudioRecord_image.setBackground(context.getResources().getDrawable(R.mipmap.start_sound));
        audio_is_initialization[0] = true;
        ((OrderDetailActivity) AppManager.getAppManager().currentActivity()).hideProgress();
    }

    /**
     * Also reached after a playback error, because onError returns false.
     */
    private void onAudioCompletion(MediaPlayer mp) {
        sound_time = 0;
        handler.removeMessages(3);
        time_AudioRecord.setText("00:00:00");
        AudioRecord_image.setBackground(context.getResources().getDrawable(R.mipmap.start_sound));
    }

    /**
     * Pausing stops the tick but keeps sound_time, so resuming continues counting; starting posts
     * the first tick one second later.
     */
    private void toggleAudioPlayback(View v) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                AudioRecord_image.setBackground(context.getResources().getDrawable(R.mipmap.start_sound));
                mediaPlayer.pause();
                handler.removeMessages(3);
            } else {
                AudioRecord_image.setBackground(context.getResources().getDrawable(R.mipmap.restart_transcribe));
                mediaPlayer.start();
                handler.sendEmptyMessageDelayed(3, 1000);
            }
        }
    }

    /**
     * Releases playback through cancel(), then closes the popup.
     */
    private void onBackButtonClick(View v) {
        if (cancel()) {
            // This call does not come from dispatchKeyEvent, so CustomPopupWindow closes the
            // window directly.
            popup.dismiss();
        }
    }

    /**
     * Asks for storage permissions and does nothing if they are refused. Once granted, it builds a
     * file name from orderId, hands the URL, folder and name to OrderDetailActivity's download
     * dialog, then stops playback.
     */
    private void downloadMedia(int type, String orderId, String urlStr, View v) {
        PermissionTool.getInstance().requestPermission(mactivity, CommonUtil.STORAGE_PERSSION, new PermissionTool.IPermissionsCallBck() {
            @Override
            public void premissionsCallback(boolean isGuarantee) {
                if (!isGuarantee) {
                    return;
                }
                Log.e("Test", "开始下载=");
                String saveFileName = "";
                // Types 1, 4 and 3 get a fixed extension; type 2 takes it from the URL. For
                // "a/b/clip.mov?t=1" the query is cut, "clip.mov" remains, and the name becomes
                // orderId plus ".mov".
                if (type == 1) {
                    saveFileName = orderId + ".jpg";
                } else if (type == 4) {
                    saveFileName = orderId + ".mp3";
                } else if (type == 3) {
                    saveFileName = orderId + ".mp4";
                } else {
                    String url = urlStr;
                    if (url.contains("?")) {
                        url = urlStr.split("\\?")[0];
                    }
                    // Without a dot in the last path segment no extension is added.
                    // The extension starts at the first dot, so "v.1.mp4" gives ".1.mp4".
                    String lastUrl = url.split("/")[url.split("/").length - 1];
                    Log.e("Test", "文件后缀为：" + lastUrl);
                    // the suffix already starts with the dot
                    String houzhui = lastUrl.indexOf(".") >= 0 ? lastUrl.substring(lastUrl.indexOf("."), lastUrl.length()) : "";
                    saveFileName = orderId + houzhui;
                }
                String savePath = "";
                // The download dialog opens only when context is an OrderDetailActivity; playback
                // below is stopped either way.
                if (context != null && context instanceof OrderDetailActivity) {
                    // The folder sits in the app's external files directory; mkdir creates only
                    // this last level, and savePath adds a subfolder named from
                    // DateUtil.getTimeNowDD().
                    String fileUrl = context.getExternalFilesDir(null).getAbsolutePath() + "/" + "易存链" + "/";
                    File dir = new File(fileUrl);
                    dir.mkdir();
                    savePath = fileUrl + DateUtil.getTimeNowDD();
                    ((OrderDetailActivity) context).showDownLoadDialog(urlStr, savePath, saveFileName);
                }
                if (popup != null) {
                    if (popup.isShowing()) {
                        // Here audio is released only while it is playing; a paused player is left
                        // alone and the video branch runs instead.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            mediaPlayer.reset();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        } else {
                            if (show_video != null) {
                                try {
                                    show_video.release();
                                } catch (Exception e) {
                                    Log.d("zpzp", e.getMessage());
                                }

                            }
                        }
                    }
                }
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Called through CustomPopupWindow's back listener; the dismiss here does not come from
     * dispatchKeyEvent, so the window closes.
     */
    private void handleBackPress() {
        if (cancel()) {
            popup.dismiss();
        }
    }

    /**
     * Restores the activity's alpha, notifies the listener if one is set, and drops any pending
     * tick so the counter stops after the popup closes.
     */
    private void onPopupDismissed() {
        backgroundAlpha(1.0f);
        if (null != mDismissListener) {
            mDismissListener.onDismiss();
        }
        if (handler != null) {
            if (handler.hasMessages(3)) {
                handler.removeMessages(3);
            }
        }
    }
}
