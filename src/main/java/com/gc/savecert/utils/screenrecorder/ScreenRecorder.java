/*
 * Records the screen to an MP4 at mPath. start builds and prepares a MediaRecorder, mirrors the
 * MediaProjection into the recorder's input surface through a VirtualDisplay, and then starts
 * recording; stop finishes the file and calls release. release tears down the recorder, the
 * display and the projection in that order, and start also calls it when it fails. Because the
 * projection is stopped afterwards, one ScreenRecorder records at most once. isRecording tells
 * stop whether MediaRecorder.stop may be called.
 */
package com.gc.savecert.utils.screenrecorder;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 录屏：把 MediaProjection 的画面通过 VirtualDisplay 交给 MediaRecorder，写成 H.264/AAC 的 MP4。
 * The sound track is the microphone and is optional. stop() finalises the file and releases the
 * projection; a recording that never got a frame leaves no file behind.
 */
public class ScreenRecorder {
    private static final String TAG = "ScreenRecorder";
    private final MediaProjection mMediaProjection;
    private final int mWidth;
    private final int mHeight;
    private final int mDpi;
    private final String mPath;
    private final boolean mWithAudio;
    private MediaRecorder mMediaRecorder;
    private VirtualDisplay mVirtualDisplay;
    private boolean isRecording = false;
    private final MediaProjection.Callback mProjectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            Log.d(TAG, "MediaProjection stopped");
        }
    };

    /**
     * Width and height are rounded down to multiples of 16, which every H.264 encoder accepts.
     */
    public ScreenRecorder(MediaProjection mediaProjection, int width, int height, int dpi, String path, boolean withAudio) {
        mMediaProjection = mediaProjection;
        // Example: 1080 x 2400 gives 1080/16 = 67, so 1072 x 2400; a width under 16 would round to
        // 0 and is raised to 16.
        mWidth = Math.max(16, width / 16 * 16);
        mHeight = Math.max(16, height / 16 * 16);
        mDpi = dpi;
        mPath = path;
        mWithAudio = withAudio;
    }

    public String getPath() {
        return mPath;
    }

    /**
     * MediaRecorder needs its calls in this order: sources before setOutputFormat, encoders and
     * sizes after it, and prepare before getSurface. Swapping them throws IllegalStateException,
     * which the catch turns into an IOException after releasing everything.
     */
    public void start() throws IOException {
        mMediaRecorder = new MediaRecorder();
        try {
            if (mWithAudio) {
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setOutputFile(mPath);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (mWithAudio) {
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mMediaRecorder.setAudioEncodingBitRate(96000);
                mMediaRecorder.setAudioSamplingRate(44100);
            }
            mMediaRecorder.setVideoSize(mWidth, mHeight);
            mMediaRecorder.setVideoFrameRate(30);
            // Three bits per pixel per second, for example 1072 x 2400 x 3 = 7,718,400 bit/s.
            mMediaRecorder.setVideoEncodingBitRate(mWidth * mHeight * 3);
            mMediaRecorder.prepare();
            // Android 14 refuses a virtual display unless a callback is registered first.
            mMediaProjection.registerCallback(mProjectionCallback, new Handler(Looper.getMainLooper()));
            // The display draws straight into the recorder's input surface, which exists only
            // after prepare, and uses the same rounded size, so frames are not scaled.
            mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG, mWidth, mHeight, mDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
            // Recording starts only once the display feeds the surface; isRecording is set last,
            // so a failure anywhere above leaves it false.
            mMediaRecorder.start();
            isRecording = true;
        } catch (IOException | RuntimeException e) {
            // Releasing here also stops the projection, so a failed start can't be retried with
            // the same object.
            release();
            // RuntimeExceptions are wrapped, so callers handle one exception type.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    /**
     * 结束录制并释放资源
     *
     * @return 文件是否完整写出
     */
    public boolean stop() {
        boolean ok = false;
        // Skipped when start never completed, since MediaRecorder.stop is only valid on a started
        // recorder.
        if (mMediaRecorder != null && isRecording) {
            try {
                mMediaRecorder.stop();
                ok = true;
            } catch (RuntimeException e) {
                // stop() throws when no frame was recorded; the file is then unusable.
                Log.e(TAG, "录屏结束失败 " + e.getMessage());
                new File(mPath).delete();
            }
        }
        // Cleared even when stop failed, so a second call skips MediaRecorder.stop.
        isRecording = false;
        release();
        return ok;
    }

    /**
     * Recorder and display are nulled once released, so a repeated call skips them. The recorder
     * is reset before release, and its errors are swallowed so the display and projection are
     * still freed.
     */
    private void release() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.reset();
                mMediaRecorder.release();
            } catch (RuntimeException ignore) {
            }
            mMediaRecorder = null;
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mMediaProjection != null) {
            // The callback registered in start is removed before the projection is stopped.
            mMediaProjection.unregisterCallback(mProjectionCallback);
            mMediaProjection.stop();
        }
    }
}
