/*
 * Shows a list of FilmReviewInfo files in a RecyclerView, picking one of four row layouts from
 * each item's type: image, video, audio, or an archive row that shows only the file name. Images
 * are first loaded as bitmaps so that landscape ones can be sized to the window width. Videos are
 * set up on a GSY player unless their file type is one of a fixed set of formats, which get a text
 * hint instead. Audio rows each own a MediaPlayer but share one adapter-wide Timer that ticks an
 * elapsed-seconds counter. Created media players and bound video players are recorded in lists so
 * that releaseAll can stop them, and clicks and long clicks go to an optional listener.
 */
package com.gc.savecert.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gc.savecert.R;
import com.gc.savecert.bean.FilmReviewInfo;
import com.gc.savecert.ui.BaseActivity;
import com.gc.savecert.utils.AppManager;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.DpUtil;
import com.gc.savecert.utils.GlideUtils;
import com.gc.savecert.utils.TimeUtil;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FilmReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the caller's list by reference; setmList swaps it without calling any notify method,
     * so the caller has to refresh the view itself.
     */
    private List<FilmReviewInfo> mList;
    private Context mContext;

    /**
     * Holds the MediaPlayer of each bound audio row. A rebind removes and releases the old player
     * before adding the new one, and releaseAll empties the list.
     */
    List<MediaPlayer> mediaPlayerList = new ArrayList<>();
    /**
     * Every bind of a video row appends that row's player, even when the format only shows a hint.
     * releaseAll walks this list but does not clear it.
     */
    List<StandardGSYVideoPlayer> standardGSYVideoPlayers = new ArrayList<>();

    private FilmReviewAdapter.OnItemClickListener mOnItemClickListener;

    public FilmReviewAdapter(Context mContext, List<FilmReviewInfo> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type is used directly as the view type, so it must equal one of the
        // CommonUtil constants to get a non-image row; any other value falls through to the image
        // layout.
        return mList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == CommonUtil.VIEW_TYPE_MP4) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_preview_video, parent, false);
            holder = new VideoViewHolder(view);
        } else if (viewType == CommonUtil.VIEW_TYPE_ZIP) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_preview_rar, parent, false);
            holder = new ZipViewHolder(view);
        } else if (viewType == CommonUtil.VIEW_TYPE_MP3) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_preview_sound, parent, false);
            holder = new SoundViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_preview_img, parent, false);
            holder = new ImgViewHolder(view);
        }
        return holder;
    }

    /**
     * One elapsed-seconds counter, timer and task are shared by all audio rows. Pausing keeps the
     * count and starting keeps counting from it: play one row for 5 s, pause, start another, and
     * its label shows 6 on the first tick. Only completion or an error resets the count to 0.
     */
    int sound_time = 0;
    private Timer timer;
    private TimerTask timerTask;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FilmReviewInfo filmReviewInfo = mList.get(position);
        Log.e("Test", filmReviewInfo.getFileName() + "==" + filmReviewInfo.getFileType() + "POSITION" + position);
        if (holder instanceof ImgViewHolder) {
            try {
                // The bitmap is loaded only to read its size; the picture itself is then shown
                // through GlideUtils with the same path. If starting the load throws, the catch
                // shows the image without the sizing step.
                Glide.with(mContext)
                        .asBitmap()
                        .load(filmReviewInfo.getFilePath())
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                int bW = resource.getWidth();
                                int bH = resource.getHeight();
                                // landscape images are scaled to the screen width, keeping the aspect ratio
                                if (bW > bH) {
                                    // Available width is the current activity's display width
                                    // minus 20 dp, and the height keeps the aspect ratio with
                                    // integer division. For example, a 2000x1000 bitmap with 1060
                                    // px available gives 1060x530. Portrait and square bitmaps
                                    // leave the layout params as they are.
                                    int screenWidth = AppManager.getAppManager().currentActivity().getWindowManager().getDefaultDisplay().getWidth() - DpUtil.dp2px(20.0F);
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, bH * screenWidth / bW);

                                    ((ImgViewHolder) holder).iv_img.setLayoutParams(params);
                                }

                                GlideUtils.displayBackgroundWithNoCache(mContext, ((ImgViewHolder) holder).iv_img, filmReviewInfo.getFilePath());

                            }
                        });
            } catch (Exception ne) {
                Log.d("TAG", ne.getMessage());
                GlideUtils.displayBackgroundWithNoCache(mContext, ((ImgViewHolder) holder).iv_img, filmReviewInfo.getFilePath());
            }
        } else if (holder instanceof VideoViewHolder) {
            standardGSYVideoPlayers.add(((VideoViewHolder) holder).show_video);
            // A null or empty file type leaves the video row untouched: neither the player nor the
            // hint is set up.
            if (!TextUtils.isEmpty(filmReviewInfo.getFileType())) {
                // formats the player cannot play only get a hint
                if (filmReviewInfo.getFileType().contains("flv") || filmReviewInfo.getFileType().contains("FLV") || filmReviewInfo.getFileType().contains("mov") || filmReviewInfo.getFileType().contains("MOV")
                        || filmReviewInfo.getFileType().contains("avi") || filmReviewInfo.getFileType().contains("AVI") || filmReviewInfo.getFileType().contains("MKV") || filmReviewInfo.getFileType().contains("mkv")) {
                    ((VideoViewHolder) holder).rnlVideo.setVisibility(View.GONE);
                    ((VideoViewHolder) holder).tvHint.setText(mContext.getResources().getString(R.string.cant_play, filmReviewInfo.getFileType()));
                    ((VideoViewHolder) holder).tvHint.setVisibility(View.VISIBLE);
                } else {
                    // Any other type goes to the player. The checks above are case-sensitive
                    // substring matches, so a mixed-case spelling such as Mov also ends up here.
                    playVideo(((VideoViewHolder) holder).show_video, filmReviewInfo.getFilePath(), filmReviewInfo.getFileType(), ((VideoViewHolder) holder).tvHint, ((VideoViewHolder) holder).rnlVideo);
                }
            }
        } else if (holder instanceof SoundViewHolder) {
            boolean[] flag4 = {false};

            ((SoundViewHolder) holder).rnlSound.setVisibility(View.VISIBLE);
            ((SoundViewHolder) holder).tvHint.setVisibility(View.GONE);
            // A recycled holder can still own the player from its previous item. That player is
            // removed from the list and released before a new one is created, and the shared timer
            // is stopped if it was playing.
            if (((SoundViewHolder) holder).mediaPlayer != null) {
                if (((SoundViewHolder) holder).mediaPlayer.isPlaying()) {
                    cancelTimer();
                }
                mediaPlayerList.remove(((SoundViewHolder) holder).mediaPlayer);
                ((SoundViewHolder) holder).mediaPlayer.release();
            }
            // A fresh player is made on every bind. prepareAsync returns at once and reports back
            // through the prepared or error listener set below.
            MediaPlayer mediaPlayer = new MediaPlayer();
            ((SoundViewHolder) holder).mediaPlayer = mediaPlayer;

            mediaPlayerList.add(mediaPlayer);
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(filmReviewInfo.getFilePath());
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Once prepared, the player rewinds to the start and the button shows the start icon.
            mediaPlayer.setOnPreparedListener(mediaPlayer1 -> {
                mediaPlayer.seekTo(0);
                ((SoundViewHolder) holder).iv_audioRecord.setBackground(mContext.getResources().getDrawable(R.mipmap.start_sound));
                flag4[0] = true;
            });

            // On completion the shared counter and timer are reset, and the row's label returns to
            // zero with the start icon.
            mediaPlayer.setOnCompletionListener(mediaPlayer12 -> {
                sound_time = 0;
                cancelTimer();
                ((SoundViewHolder) holder).tv_time_AudioRecord.setText("00:00:00");
                ((SoundViewHolder) holder).iv_audioRecord.setBackground(mContext.getResources().getDrawable(R.mipmap.start_sound));
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    ((BaseActivity) AppManager.getAppManager().currentActivity()).toastErro("音频播放失败");
                    sound_time = 0;
                    cancelTimer();
                    ((SoundViewHolder) holder).tv_time_AudioRecord.setText("00:00:00");
                    ((SoundViewHolder) holder).iv_audioRecord.setBackground(mContext.getResources().getDrawable(R.mipmap.start_sound));
                    // Returning false tells MediaPlayer the error was not handled, so it goes on
                    // to call the completion listener as well.
                    return false;
                }
            });
            ((SoundViewHolder) holder).iv_audioRecord.setOnClickListener(v -> {

                // The button toggles. Pausing keeps the position and the shared count. Starting
                // cancels any running timer and schedules a new one, because a cancelled Timer
                // cannot be reused.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        ((SoundViewHolder) holder).iv_audioRecord.setBackground(mContext.getResources().getDrawable(R.mipmap.start_sound));
                        mediaPlayer.pause();
                        cancelTimer();
                    } else {
                        ((SoundViewHolder) holder).iv_audioRecord.setBackground(mContext.getResources().getDrawable(R.mipmap.restart_transcribe));
                        mediaPlayer.start();

                        cancelTimer();
                        timer = new Timer();
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                ((BaseActivity) AppManager.getAppManager().currentActivity()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sound_time++;
                                        ((SoundViewHolder) holder).tv_time_AudioRecord.setText(TimeUtil.intToFormat(sound_time));

                                    }
                                });

                            }
                        };
                        // With a delay of 0 and a period of 1000 ms, the first tick runs
                        // immediately, so the label reads 1 second as soon as playback starts.
                        timer.schedule(timerTask, 0, 1000);
                    }
                }


            });

        } else if (holder instanceof ZipViewHolder) {
            ((ZipViewHolder) holder).tvContent.setText(filmReviewInfo.getFileName() + "." + filmReviewInfo.getFileType());
        }

        // Handlers are attached only if a listener is registered at bind time. The position is
        // read on click, so a row that has moved reports where it is now.
        if (mOnItemClickListener != null) {
            //为ItemView设置监听器
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, position);
                    // Returning false leaves the long press unconsumed, so releasing the touch
                    // also fires the click listener.
                    return false;
                }
            });
        }

    }

    /**
     * The player area and the hint are shown alternately: the hint replaces the player for formats
     * that are not played.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        private StandardGSYVideoPlayer show_video;
        private RelativeLayout rnlVideo;
        private TextView tvHint;

        public VideoViewHolder(View view) {
            super(view);
            show_video = view.findViewById(R.id.show_video);
            tvHint = view.findViewById(R.id.tv_hint);
            rnlVideo = view.findViewById(R.id.show_video_layout);
        }
    }

    /**
     * The holder keeps its MediaPlayer across recycling, so that the next bind can release it.
     */
    public static class SoundViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_audioRecord;
        private TextView tvHint;
        private TextView tv_time_AudioRecord;
        private RelativeLayout rnlSound;
        private MediaPlayer mediaPlayer;

        public SoundViewHolder(View view) {
            super(view);
            iv_audioRecord = view.findViewById(R.id.AudioRecord_image);
            tv_time_AudioRecord = view.findViewById(R.id.time_AudioRecord);
            tvHint = view.findViewById(R.id.tv_hint);
            rnlSound = view.findViewById(R.id.show_sound_layout);
        }
    }

    public static class ImgViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_img;

        public ImgViewHolder(View view) {
            super(view);
            iv_img = view.findViewById(R.id.show_image);
        }
    }

    public static class ZipViewHolder extends RecyclerView.ViewHolder {
        private TextView tvContent;

        public ZipViewHolder(View view) {
            super(view);
            tvContent = view.findViewById(R.id.tv_title);
        }
    }

    /**
     * Every media player is released and the media player list emptied; playing ones are paused
     * and reset first. Only video players in the playing state are released, and the video list
     * is left as it is.
     */
    public void releaseAll() {
        // The shared timer is stopped first, so no tick updates a row after its player has been
        // released.
        cancelTimer();
        for (MediaPlayer mediaPlayer : mediaPlayerList
        ) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    mediaPlayer.reset();
                }
                mediaPlayer.release();
            }
        }
        mediaPlayerList.clear();
        for (StandardGSYVideoPlayer videoPlayer : standardGSYVideoPlayers
        ) {
            if (videoPlayer.isInPlayingState()) {
                videoPlayer.release();
            }
        }
    }

    /**
     * Sets up the player for in-place viewing with the back and fullscreen buttons hidden and no
     * Wi-Fi prompt, then starts playback at once with startPlayLogic.
     */
    private void playVideo(final StandardGSYVideoPlayer detailPlayer, String data, String type, TextView tvHint, RelativeLayout rnlVideo) {
        IjkPlayerManager.setLogLevel(6);
        detailPlayer.setUp(data, true, (File) null, (Map) null, "");
        detailPlayer.setIsTouchWiget(true);
        detailPlayer.setRotateViewAuto(false);
        detailPlayer.setLockLand(false);
        detailPlayer.setIsTouchWiget(true);
        detailPlayer.getStartButton().setVisibility(View.VISIBLE);
        detailPlayer.setShowFullAnimation(false);


        detailPlayer.setSeekRatio(1);
        detailPlayer.getBackButton().setVisibility(View.GONE);
        detailPlayer.setNeedShowWifiTip(false);
        detailPlayer.getFullscreenButton().setVisibility(View.GONE);

        Log.e("Test", "准备播放视频====" + data);

        // A recycled row may have been left showing the hint by an unsupported format, so the
        // player area is shown again and the hint hidden.
        tvHint.setVisibility(View.GONE);
        rnlVideo.setVisibility(View.VISIBLE);

        // Of these callbacks only onPlayError does anything: it shows an error toast. The others
        // are empty.
        detailPlayer.setVideoAllCallBack(new VideoAllCallBack() {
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
            public void onEnterSmallWidget(String url, Object... objects) {
            }

            @Override
            public void onQuitSmallWidget(String url, Object... objects) {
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
                Toasty.error(mContext, "视频播放出错").show();
            }

            @Override
            public void onClickStartThumb(String url, Object... objects){

            }

            @Override
            public void onClickBlank(String url, Object... objects){

            }

            @Override
            public void onClickBlankFullscreen(String url, Object... objects){

            }

        });
        detailPlayer.startPlayLogic();
    }


    /**
     * Both callbacks receive the holder's layout position at the moment of the click.
     */
    public interface OnItemClickListener {

        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Must be set before rows bind. Rows bound while it is null get no click handlers until they
     * are bound again.
     */
    public void setItemClickListener(FilmReviewAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setmList(List<FilmReviewInfo> mList) {
        this.mList = mList;
    }

    /**
     * Cancelling is permanent for both Timer and TimerTask, which is why each start builds new
     * ones. The fields stay non-null afterwards, and cancelling them again has no further effect.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

}
