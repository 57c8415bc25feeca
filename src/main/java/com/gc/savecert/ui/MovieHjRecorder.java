/*
 * Records video from a Camera2 device into a file while showing a live preview in a TextureView.
 * Construction picks a front, back or external camera, schedules its opening after a 300 ms delay,
 * and starts a repeating preview session on a background HandlerThread. startRecorder then
 * replaces that session with one that feeds both the preview and a MediaRecorder surface, and
 * reports the outcome through StartListener. mPreviewCaptureRequest is the single builder shared
 * by preview, recording, pinch zoom and tap focus, so zoom and focus edits apply to whichever
 * session is current. pauseRecorder and restartRecoder close and reopen the camera around a paused
 * recording, with isdisconnected gating the restart, while destroy sets a volatile flag that makes
 * late camera callbacks close the device.
 */
package com.gc.savecert.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Chronometer;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.math.MathUtils;

import com.gc.savecert.utils.Log2FileUtils;
import com.gc.savecert.utils.ToastyUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

/**
 * 相机录像管理类
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MovieHjRecorder implements Serializable {
    private static final String TAG = "MovieHjRecorder";
    private TextureView mTextureView;//相机预览，并使用它来获取预览数据
    private Chronometer mTimer;//录制时显示录制时长
    private Activity mActivity;
    private Context mContext;
    private CameraManager mCameraManager;//相机管理类(用来打开或关闭相机。查询相机属性)
    private CameraDevice mCameraDevice;//相机设备类
    private CameraCharacteristics cameraCharacteristics;//相机性质
    private CameraDevice.StateCallback mCameraDeviceStateCallback;
    private CaptureRequest.Builder mPreviewCaptureRequest;//相机捕捉请求，(包含相机配置的信息，相机要处理的输出缓冲区等)
    private CaptureRequest.Builder mRecorderCaptureRequest;
    private CameraCaptureSession.StateCallback mSessionStateCallback;
    private CameraCaptureSession mCameraCaptureSession;//相机捕捉会话，(用于处理拍照和预览的工作)
    private CameraCaptureSession.CaptureCallback mSessionCaptureCallback;
    private String mCurrentSelectCamera;//指定打开的Camera 必选参数
    private Handler mChildHandler;//为了打开/关闭相机不阻塞显示界面，需要放进子线程里运行
    private MediaRecorder mMediaRecorder;
    private String FilePath;
    private String obtainEvidenceId;
    private Size cameraSize;
    private boolean isRequest;
    /**
     * Set once by destroy and read from camera callbacks on the child thread and from openCamera;
     * volatile so those threads see the change and close a camera that opens late instead of using
     * it.
     */
    private volatile boolean destroyed;
    /**
     * Finger spacing from the previous pinch event; each move compares against it, so only the
     * direction of change, not its size, moves the zoom one step.
     */
    private float mOldDistance;
    /**
     * Set by pauseRecorder after a successful pause and cleared when restartRecoder runs its
     * delayed step; restartRecoder does nothing while it is false.
     */
    boolean isdisconnected;
    /**
     * Reports the outcome of startRecorder: started runs on the main thread once the recorder is
     * running and the timer has begun, and failed receives the stage label passed to startFailed.
     */
    interface StartListener {
        void started();

        void failed(String stage);
    }
    private static MovieHjRecorder instance;
    /**
     * Returns the most recently constructed recorder, or null before any construction and after
     * that recorder's destroy clears it.
     */
    public static MovieHjRecorder getInstance() {
        if (instance != null) {
            return instance;
        } else {
            return null;
        }
    }
    /**
     * The camera is chosen and its opening only scheduled first; the child handler, recorder and
     * callbacks created below all exist before the delayed open runs, because the posted Runnable
     * cannot run until this constructor returns on the same thread.
     */
    public MovieHjRecorder(Activity mActivity, Context mContext, TextureView mTextureView, Chronometer mTimer,
                           int cameraPosition) {
        this.mActivity = mActivity;
        this.mContext = mContext;
        this.mTextureView = mTextureView;
        this.mTimer = mTimer;
        isdisconnected = false;
        initTextureViewStateListener(cameraPosition);//必须先打开预览才能录制
        initChildHandler();
        initMediaRecorder();
        initCameraDeviceStateCallback();
        initSessionStateCallback();
        initSessionCaptureCallback();
        instance = this;
        mTextureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A single finger is consumed with no action, so taps are not turned into focus
                // requests here.
                if (event.getPointerCount() == 1){
                    //单点触摸事件
                    return true;
                }
                // ACTION_MASK strips the pointer index, so a second finger landing shows up as
                // ACTION_POINTER_DOWN and records the starting spacing.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mOldDistance = getFingerSpacing(event);
                        break;
                    // Each move steps the zoom one level in the direction of the spacing change,
                    // and equal spacing leaves it unchanged. Example: spacing 200 px then 230 px
                    // zooms in one step, and 230 becomes the new reference.
                    case MotionEvent.ACTION_MOVE:
                        float newDistance = getFingerSpacing(event);
                        if (newDistance > mOldDistance) {
                            handleZoom(true);
                        } else if (newDistance < mOldDistance) {
                            handleZoom(false);
                        }
                        mOldDistance = newDistance;
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 初始化相机根据不同机型设置
     */
    private void initTextureViewStateListener(int cameraPosition) {
        //获取相机参数
        initCameraManager();
        //选择相机
        selectCamera(cameraPosition);
        // All four listener callbacks are empty, so opening the camera does not wait for
        // onSurfaceTextureAvailable; the delayed post below starts the open instead.
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false tells the TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        // new Handler() binds to the calling thread's looper, so openCamera runs on that thread
        // 300 ms later.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //打开相机
                openCamera();
            }
        }, 300);
        //画面翻转
        mTextureView.setRotation(0);

        // Computed after selectCamera because it reads the characteristics of
        // mCurrentSelectCamera.
        cameraSize = getMatchingSize2();
    }
    private void initCameraDeviceStateCallback() {
        mCameraDeviceStateCallback = new CameraDevice.StateCallback() {
            @Override
            public void onDisconnected(@NonNull CameraDevice camera) {
                // After destroy the device is only closed. Otherwise a disconnect is treated as a
                // pause, which sets isdisconnected so restartRecoder can later reopen the camera
                // and resume.
                if (destroyed) {
                    camera.close();
                    return;
                }
                Log.i(TAG, "onDisconnected");
                pauseRecorder();
            }

            @Override
            public void onError(@NonNull CameraDevice camera, int error) {
                Log.i(TAG, "onError" + error);
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onOpened(@NonNull CameraDevice camera) {
                // A camera that finishes opening after destroy is closed at once rather than kept.
                if (destroyed) {
                    camera.close();
                    return;
                }
                try {
                    //相机请求【预览】
                    mCameraDevice = camera;

                    // The preview buffer takes the returned size, 1440x1080, so the activity can
                    // lay out the TextureView to match.
                    cameraSize = getMatchingSize2();
                    if (cameraSize != null) {
                        SurfaceTexture surface = mTextureView.getSurfaceTexture();
                        surface.setDefaultBufferSize(cameraSize.getWidth(), cameraSize.getHeight());
                        // hight starts at 1440 and, while non-zero, is replaced by the preview
                        // width; with a 1440x1080 size it stays 1440 and is passed to the activity
                        // as the view height.
                        if (hight != 0) {
                            hight = cameraSize.getWidth();
                        }
                        if (mContext instanceof MoveRecordActivity) {
                            ((MoveRecordActivity) mContext).setTextureview(cameraSize.getWidth(), hight);
                        }

                        Surface previewSurface = new Surface(surface);
                        // This builder holds only the preview surface. onConfigured of
                        // mSessionStateCallback starts repeating it, and zoom and focus later edit
                        // this same builder.
                        mPreviewCaptureRequest = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        mPreviewCaptureRequest.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        mPreviewCaptureRequest.addTarget(previewSurface);
                        //预览窗口
                        mCameraDevice.createCaptureSession(Arrays.asList(previewSurface),  //通过这点，后续可以再增加通道，比如录像
                                mSessionStateCallback, mChildHandler);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log2FileUtils.e(e.getMessage());
                    Log.e(TAG, "测试：错误 initCameraDeviceStateCallback：" + e.getLocalizedMessage() + "\r\n" + e.getMessage());
                }
            }
        };
    }
    int hight = 1440;
    private void initCameraManager() {
        mCameraManager = (CameraManager) mContext.getSystemService(mContext.CAMERA_SERVICE);
    }
    //根据不同系统选择相机
    private void selectCamera(int cameraPosition) {
        // Creates the manager if this runs before initCameraManager has.
        if (mCameraManager == null) {
            Log.e(TAG, "selectCamera: CameraManager is null");
            initCameraManager();
        }
        try {
            // 获取可用相机设备列表
            String[] cameraIdList = mCameraManager.getCameraIdList();
            if (cameraIdList.length == 0) {
                Log.e(TAG, "selectCamera: cameraIdList length is 0");
            } else {
                Log.e(TAG, "selectCamera: cameraIdList length is " + cameraIdList.length);
            }
            String cameraId2 = null;
            String cameraId1 = null;
            // Ids are examined until the first lens matching cameraPosition (1 back, 0 front)
            // stops the loop, and an external lens seen before that stop wins over it. Example:
            // with ids front, back and position 1, back is chosen; if an external lens comes
            // first, it is chosen instead. With no match and no external lens,
            // mCurrentSelectCamera is set to null.
            for (String cameraId : cameraIdList) {
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing == CameraCharacteristics.LENS_FACING_EXTERNAL) {
                    ToastyUtil.getInstance(mContext).toastInfo("LENS_FACING_EXTERNAL");
                    cameraId2 = cameraId;
                }

                if (cameraPosition == 1 && facing == CameraCharacteristics.LENS_FACING_BACK) { // 后置
                    Log.e(TAG, "CameraCharacteristics.LENS_FACING_FRONT:" + cameraId);
                    cameraId1 = cameraId;
                    break;
                }
                if (cameraPosition == 0 && facing == CameraCharacteristics.LENS_FACING_FRONT) {//前置
                    Log.e(TAG, "CameraCharacteristics.LENS_FACING_FRONT:" + cameraId);
                    cameraId1 = cameraId;
                    break;
                }
            }
            if (cameraId2 != null) {
                mCurrentSelectCamera = cameraId2;
            } else {
                mCurrentSelectCamera = cameraId1;
            }
            Log.e(TAG, "测试：mCurrentSelectCamera:" + mCurrentSelectCamera);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            Log2FileUtils.e(e.getMessage());
            Log.e(TAG, "测试：错误 selectCamera：" + e.getLocalizedMessage() + "\r\n" + e.getMessage());
        }
    }

    /**
     * 初始化子线程Handler
     * 为了打开/关闭相机不阻塞显示界面，需要放进子线程里运行
     */
    private void initChildHandler() {
        // This thread's looper receives device, session and capture callbacks as well as
        // repeating-request results; destroy quits it.
        HandlerThread mHandlerThread = new HandlerThread("Camera2Demo");
        mHandlerThread.start();
        mChildHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * 初始化录制视频类
     */
    private void initMediaRecorder() {
        mMediaRecorder = new MediaRecorder();
    }

    /**
     * 会话捕获回调
     */
    private void initSessionCaptureCallback() {
        // Passed with every repeating request; each override only defers to the base class.
        mSessionCaptureCallback = new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                super.onCaptureCompleted(session, request, result);
            }

            @Override
            public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
                super.onCaptureFailed(session, request, failure);
            }

            @Override
            public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
                super.onCaptureProgressed(session, request, partialResult);
            }

            @Override
            public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {
                super.onCaptureStarted(session, request, timestamp, frameNumber);
            }
        };
    }

    private void initSessionStateCallback() {
        mSessionStateCallback = new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                Log.i(TAG, "onConfigureFailed");
            }

            @Override
            public void onConfigured(@NonNull CameraCaptureSession session) {
                mCameraCaptureSession = session;

                // mPreviewCaptureRequest is whichever builder was assigned last: preview-only from
                // onOpened, or preview plus recorder surface from configRestart. The same callback
                // therefore serves both the first preview and a resumed recording.
                try {
                    // 自动对焦
                    mPreviewCaptureRequest.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                    // 显示预览
                    session.setRepeatingRequest(mPreviewCaptureRequest.build(),
                            mSessionCaptureCallback, mChildHandler);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                    Log2FileUtils.e(e.getMessage());
                    Log.e(TAG, "测试：错误 initSessionStateCallback--onConfigured：" + e.getLocalizedMessage() + "\r\n" + e.getMessage());
                }
            }
        };
    }

    /**
     * 打开相机
     */
    @SuppressLint("MissingPermission")
    private void openCamera() {
        // Skips opening once destroyed; the opened device arrives in mCameraDeviceStateCallback on
        // the child thread.
        if (destroyed) return;
        try {
            mCameraManager.openCamera(mCurrentSelectCamera, mCameraDeviceStateCallback, mChildHandler);
        } catch (CameraAccessException | IllegalArgumentException e) {
            e.printStackTrace();
            Log2FileUtils.e(e.getMessage());
        }
    }

    /**
     * 创建目录，创建失败时改为创建文件
     */
    private String isExistDir(String path) throws IOException {
        // If mkdirs returns false, for example because the directory already exists, a plain file
        // of that name is created instead; the absolute path is returned either way.
        File file = new File(path);
        if (!file.mkdirs()) {
            file.createNewFile();
        }
        return file.getAbsolutePath();
    }


    /**
     * 配置MediaRecorder
     *
     * @throws IOException
     */
    private void configMediaRecorder(int rotation) throws IOException {
        // The output file comes from CameraVideoFileHelper under the app's external files
        // directory and is keyed by obtainEvidenceId, which startRecorder stores before this runs.
        File file = CameraVideoFileHelper.create(mContext.getExternalFilesDir(null), obtainEvidenceId);
        FilePath = file.getAbsolutePath();
        // MediaRecorder needs this order: sources, then output format, then encoders and stream
        // settings, then output file, then prepare. Calls made out of order throw
        // IllegalStateException.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);//其中第一个参数表示输出格式，MPEG_4表示mp4格式
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // 2 * 1024 * 1024 = 2,097,152 bits per second.
        mMediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);//其中参数表示视频比特率。数值越大，清晰度越高，但视频就占用更大的存储空间
        mMediaRecorder.setVideoFrameRate(20);//设置每秒的帧数。参数表示每秒捕获的帧数，这里设置为每秒20帧。
        mMediaRecorder.setVideoSize(1280, 720);//其中两个参数表示视频尺寸，即宽度和高度
        // Rotation 0 records with a 270 degree hint and any other value with 90. The hint only
        // tags the file for players and does not rotate the frames.
        mMediaRecorder.setOrientationHint(rotation == 0 ? 270 : 90);
        //下面表示录制视频输出文件路径
        mMediaRecorder.setOutputFile(FilePath);
        mMediaRecorder.prepare();
    }

    private void configureRecording(int rotation, StartListener listener) throws CameraAccessException, IOException {
        // Fails fast with IllegalStateException, which startRecorder routes to startFailed.
        if (mCameraDevice == null || !mTextureView.isAvailable()) {
            throw new IllegalStateException("Camera preview is not ready");
        }
        // The preview session is closed before the recorder is prepared and a two-output session
        // is created, since a device keeps only one active session.
        if (mCameraCaptureSession != null) {
            mCameraCaptureSession.close();
            mCameraCaptureSession = null;
        }
        configMediaRecorder(rotation);
        SurfaceTexture surfaceTexture = mTextureView.getSurfaceTexture();
        surfaceTexture.setDefaultBufferSize(cameraSize.getWidth(), cameraSize.getHeight());
        Surface previewSurface = new Surface(surfaceTexture);
        // getSurface is valid only after prepare, which configMediaRecorder has just called.
        Surface recordSurface = mMediaRecorder.getSurface();
        CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(
                CameraDevice.TEMPLATE_RECORD);
        // TEMPLATE_RECORD with continuous-video focus feeds both surfaces. Storing it in
        // mPreviewCaptureRequest makes later zoom and focus edits apply to the recording.
        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
        builder.addTarget(previewSurface);
        builder.addTarget(recordSurface);
        mPreviewCaptureRequest = builder;
        // Callbacks run on the main looper, so the Chronometer and the listener are touched on the
        // UI thread.
        mCameraDevice.createCaptureSession(Arrays.asList(previewSurface, recordSurface),
                new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(@NonNull CameraCaptureSession session) {
                        // Once destroy has cleared mTextureView, or the activity is finishing, the
                        // new session is closed without starting.
                        if (mTextureView == null || mActivity.isFinishing()) {
                            session.close();
                            return;
                        }
                        mCameraCaptureSession = session;
                        try {
                            // The repeating request is issued before start so frames begin
                            // reaching the recorder surface. If either call throws, the session is
                            // closed and startFailed resets the recorder.
                            session.setRepeatingRequest(builder.build(), mSessionCaptureCallback, mChildHandler);
                            mMediaRecorder.start();
                        } catch (CameraAccessException | RuntimeException e) {
                            session.close();
                            startFailed("启动录制器", e, listener);
                            return;
                        }
                        // The timer counts from now only after start succeeded, so a failed start
                        // leaves it untouched.
                        mTimer.setBase(SystemClock.elapsedRealtime());
                        mTimer.start();
                        Log.i(TAG, "camera video started");
                        listener.started();
                    }

                    @Override
                    public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                        session.close();
                        // A rejected session is reported only while the screen is still live;
                        // after destroy or finishing it is just closed.
                        if (mTextureView != null && !mActivity.isFinishing()) {
                            startFailed("配置相机会话", new IllegalStateException("Session rejected"), listener);
                        }
                    }

                    @Override
                    public void onClosed(@NonNull CameraCaptureSession session) {
                        // Both surfaces were created for this session and are released when it
                        // closes.
                        previewSurface.release();
                        recordSurface.release();
                    }
                }, new Handler(mActivity.getMainLooper()));
    }

    /**
     * reset returns the recorder to its idle state so configMediaRecorder can configure it again
     * on the next start.
     */
    private void startFailed(String stage, Exception e, StartListener listener) {
        Log.e(TAG, "camera video failed: " + stage, e);
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
        }
        listener.failed(stage);
    }

    /**
     * String concatenation turns a null path into the text "null" until a recording has been
     * configured.
     */
    public String SavePath() {
        return "" + FilePath;
    }

    /**
     * Runs once, guarded by destroyed. Clearing mTextureView makes pending session callbacks close
     * their sessions, and quitSafely delivers messages that are already due before the child
     * thread ends.
     */
    public void destroy() {
        if (destroyed) return;
        destroyed = true;
        mTextureView = null;
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        mChildHandler.getLooper().quitSafely();
        // Clears the static reference only if a newer recorder has not replaced it.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Scans JPEG output sizes through a height window around 1280 that widens by 5 px per pass,
     * from (1275,1285) to (1080,1480) on pass 40, and keeps the width closest to 960. Example: for
     * 1600x1200 and 1920x1080, height 1200 first fits on pass 17 (1195,1365). Whether a size
     * matches, none does, or the query throws a caught exception, the method returns 1440x1080 and
     * the match is only logged.
     */
    private Size getMatchingSize2() {
        Size mCameraSize = null;
        try {
            cameraCharacteristics = mCameraManager.getCameraCharacteristics(mCurrentSelectCamera);
            StreamConfigurationMap streamConfigurationMap
                    = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] sizes = streamConfigurationMap.getOutputSizes(ImageFormat.JPEG);//获取所有的输出尺寸集合
            if (sizes != null && sizes.length > 0) {
                //逐步放宽高度容差，寻找高度接近1280、宽度最接近960的尺寸
                for (int w = 1; w < 41; w++) {
                    for (int i = 0; i < sizes.length; i++) {
                        Size itme = sizes[i];
                        if ((itme.getHeight() < (1280 + (5 * w))
                                && itme.getHeight() > (1280 - (5 * w)))) {
                            if (mCameraSize == null) {
                                mCameraSize = itme;
                            } else {
                                // Within a pass, a candidate nearer 960 wide replaces the current
                                // one; ties keep the earlier size.
                                float width = Math.abs(960 - itme.getWidth());
                                if (width < Math.abs(960 - mCameraSize.getWidth())) {
                                    mCameraSize = itme;
                                }
                            }
                        }
                    }
                    if (mCameraSize != null) {
                        Log.e(TAG, "选择的分辨率宽度=" + mCameraSize.getWidth());
                        Log.e(TAG, "选择的分辨率高度=" + mCameraSize.getHeight());
                        return new Size(1440, 1080);
                    }
                }

            } else {
                ToastyUtil.getInstance(mContext).toastInfo("未能获取到相机参数，请检查设置或系统版本");
            }
        } catch (CameraAccessException | IllegalArgumentException e) {
            e.printStackTrace();
            Log2FileUtils.e(e.getMessage());
        }
        if (mCameraSize == null) {
            return new Size(1440, 1080);
        }
        return mCameraSize;
    }

    /**
     * 定点对焦
     * X,Y为手指点击的坐标
     */
    public void focusOnPoint(double x, double y, int mGLViewWidth, int mGLViewHeight) {
        if (mCameraDevice == null || mPreviewCaptureRequest == null) {
            return;
        }
        // cameraSize is the preview buffer size. The tap is first mapped into it by
        // centre-cropping to the view's aspect ratio, then into the crop region in sensor
        // coordinates.
        int sensorWidth = cameraSize.getWidth();
        int sensorHeight = cameraSize.getHeight();
        double cropOffsetW = 0;
        double scale;
        double centerW;
        double centerH;
        //屏幕和相机的分辨率宽高不一致，为了保持显示比例不变形，相机会自动进行一次显示缩放，因此这里也要对Touch坐标点进行缩放
        if (sensorHeight * mGLViewWidth > sensorWidth * mGLViewHeight) {
            scale = mGLViewWidth * 1.0 / sensorWidth;
            centerH = (sensorHeight - mGLViewHeight / scale) / 2;
            centerW = 0;
        } else {
            scale = mGLViewHeight * 1.0 / sensorHeight;
            centerW = (sensorWidth - mGLViewWidth / scale) / 2;
            centerH = 0;
        }
        //将手机的屏幕坐标映射到预览尺寸的坐标系下
        double phoneSensorWidth = x / scale + centerW;
        double phoneSensorHeight = y / scale + centerH;

        // Uses the zoom crop if handleZoom has set one, otherwise the full active array.
        Rect cropRegion = mPreviewCaptureRequest.get(CaptureRequest.SCALER_CROP_REGION);
        if (cropRegion == null) {
            Log.w(TAG, "can't get crop region");
            cropRegion = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        }
        int cropWidth = cropRegion.width();
        int cropHeight = cropRegion.height();
        double cropScale;
        double cropOffsetH;
        //再将预览坐标映射到裁剪区域（传感器坐标系）下
        if (cameraSize.getHeight() * cropWidth > cameraSize.getWidth() * cropHeight) {
            cropScale = cropHeight * 1.0 / cameraSize.getHeight();
            cropOffsetW = (cropWidth - cameraSize.getWidth() * cropScale) / 2;
            cropOffsetH = 0;
        } else {
            cropScale = cropWidth * 1.0 / cameraSize.getWidth();
            cropOffsetH = (cropHeight - cameraSize.getHeight() * cropScale) / 2;
        }

        double centerX = phoneSensorWidth * cropScale + cropOffsetW + cropRegion.left;
        double centerY = phoneSensorHeight * cropScale + cropOffsetH + cropRegion.top;

        // The metering rectangle spans 5% of the crop size on each side of the point and is
        // clamped to 0..crop size; in the example it covers 1800..2200 by 1350..1650.
        Rect rect = new Rect();
        rect.left = MathUtils.clamp((int) (centerX - cropRegion.width() * 0.05), 0, cropRegion.width());
        rect.right = MathUtils.clamp((int) (cropRegion.width() * 0.05 + centerX), 0, cropRegion.width());
        rect.top = MathUtils.clamp((int) (centerY - cropRegion.height() * 0.05), 0, cropRegion.height());
        rect.bottom = MathUtils.clamp((int) (centerY + 0.05 * cropRegion.height()), 0, cropRegion.height());

        // 1000 is the highest metering weight.
        mPreviewCaptureRequest.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{
                new MeteringRectangle(rect, 1000)});
        mPreviewCaptureRequest.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{
                new MeteringRectangle(rect, 1000)});
        // AUTO mode with a START trigger runs a single focus scan. The one-shot capture reports to
        // mAfCaptureCallback, which restores continuous focus once it locks.
        mPreviewCaptureRequest.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        // Set AF trigger.
        mPreviewCaptureRequest.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        mPreviewCaptureRequest.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);

        try {
            mCameraCaptureSession.capture(mPreviewCaptureRequest.build(), mAfCaptureCallback, mChildHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Distance between the first two pointers; it is called only when more than one finger is
     * down.
     */
    private static float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
    private final CameraCaptureSession.CaptureCallback mAfCaptureCallback
            = new CameraCaptureSession.CaptureCallback() {

        // Runs for partial and complete results so the lock is seen as early as possible. Either
        // locked state ends the scan, whether focus succeeded or not.
        private void handleAfState(CaptureResult result) {
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            if (afState == null) {
                return;
            }
            Log.d(TAG, "process: CONTROL_AF_STATE: " + afState);
            if (afState == CaptureRequest.CONTROL_AF_STATE_FOCUSED_LOCKED
                    || afState == CaptureRequest.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {

                Log.d(TAG, "process: start normal preview");
                mPreviewCaptureRequest.set(CaptureRequest.CONTROL_AF_TRIGGER,
                        CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                mPreviewCaptureRequest.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                // Once AF locks, the trigger is cancelled, continuous focus returns, and AE is
                // kept in auto mode before the preview repeats.
                mPreviewCaptureRequest.set(CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_ON);
                try {
                    mCameraCaptureSession.setRepeatingRequest(mPreviewCaptureRequest.build(),
                            mSessionCaptureCallback, mChildHandler);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                    Log2FileUtils.e(e.getMessage());
                }
            }
        }

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                        @NonNull CaptureResult partialResult) {
            handleAfState(partialResult);
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            handleAfState(result);
        }
    };
    /**
     * Zoom level, from 0 (full sensor) to 100 (roughly width/maxZoom), changed by one step per
     * pinch move.
     */
    private int mZoom = 0;

    public void handleZoom(boolean isZoomIn) {
        if (mCameraDevice == null ||
                cameraCharacteristics == null ||
                mPreviewCaptureRequest == null ||
                mCameraCaptureSession == null) {
            return;
        }

        try {
            float maxZoom = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            Log.d(TAG, "handleZoom: maxZoom: " + maxZoom);
            if (isZoomIn) {
                if (mZoom < 100) {
                    mZoom++;
                }
            } else if (mZoom > 0) {
                mZoom--;
            }
            Log.d(TAG, "handleZoom: mZoom: " + mZoom);
            Rect rect = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

            // Each level trims 1/200 of the zoomable margin from each side, so 100 levels remove
            // half the margin per side. Example: for a 4000x3000 array with maxZoom 4, minW =
            // 3000/200 = 15 and minH = 2250/200 = 11; at level 100 the crop is 1500..2500 by
            // 1100..1900.
            int minW = (int) ((rect.width() - rect.width() / maxZoom) / 200);
            int minH = (int) ((rect.height() - rect.height() / maxZoom) / 200);
            int difW = mZoom * minW;
            int difH = mZoom * minH;
            Log.d(TAG, "handleZoom: cropW: " + difW + ", cropH: " + difH);
            Rect zoomRect = new Rect(rect.left + difW, rect.top + difH, rect.right - difW, rect.bottom - difH);
            // The crop goes into the shared builder and is reissued as the repeating request, so
            // it applies to the preview and, during recording, to the recorded frames.
            mPreviewCaptureRequest.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
            mCameraCaptureSession.setRepeatingRequest(mPreviewCaptureRequest.build(),
                    mSessionCaptureCallback, mChildHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            Log2FileUtils.e(e.getMessage());
        }
    }

    //暂停录像
    public String pauseRecorder() {
        try {
            // The device is closed first, which ends the session feeding the recorder. On API 24
            // and later the recorder is then paused; on older versions only the timer stops.
            if (mCameraDevice != null) {
                mCameraDevice.close();
            }
            if (mMediaRecorder != null) {
                mTimer.stop();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (mMediaRecorder != null) {
                        mMediaRecorder.pause();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log2FileUtils.e(e.getMessage());
            Log.e(TAG, "测试：错误 stopRecorder22：" + e.getLocalizedMessage() + "\r\n" + e.getMessage());
            Log.i(TAG, "存证暂停录像失败22" + e.getMessage());
            return "";
        }
        // Reached only when no exception occurred, so restartRecoder acts only after a completed
        // pause. The returned path is that of the paused file.
        isdisconnected = true;
        Log.i(TAG, "存证暂停录像22" + FilePath);
        return FilePath;
    }

    public void reopenCamera() {
        // When the view's surface is ready, only the open is rescheduled; otherwise camera
        // selection runs again with position 1 (back) before opening.
        if (mTextureView.isAvailable()) {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openCamera();
                }
            }, 300);
        } else {
            initTextureViewStateListener(1);
        }
    }
    public void restartRecoder(int type) {
        // Acts only after pauseRecorder has succeeded.
        if (!isdisconnected) return;
        Log.d(TAG, "restartRecoder");
        // Reselects the camera and schedules its open 300 ms out. The 1000 ms step below then uses
        // mCameraDevice, which onOpened sets when that open completes.
        initTextureViewStateListener(type);
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    isdisconnected = false;
                    // configRestart attaches the existing recorder surface to a new session, then
                    // the timer resumes and, on API 24 and later, so does the recorder. A failure
                    // stops the timer and resets its base to now.
                    configRestart(type);
                    mTimer.start();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mMediaRecorder.resume();
                    }
                    Log.i(TAG, "存证暂停后开始录像22");
                } catch (Exception e) {
                    mTimer.stop();
                    mTimer.setBase(SystemClock.elapsedRealtime());
                    Log2FileUtils.e(e.getMessage());
                    Log.i(TAG, "存证暂停后开始录像失败22" + e.getMessage());
                }
            }
        }, 1000);
    }
    //重新开启流程
    private void configRestart(int type) {
        // Unlike configureRecording, this does not prepare the recorder again. It reuses the
        // surface from the paused recording and puts both targets on a TEMPLATE_PREVIEW builder,
        // whose repeating request mSessionStateCallback starts once the session is configured.
        cameraSize = getMatchingSize2();
        SurfaceTexture surface = mTextureView.getSurfaceTexture();
        surface.setDefaultBufferSize(cameraSize.getWidth(), cameraSize.getHeight());
        Surface previewSurface = new Surface(surface);
        Surface recorderSurface = mMediaRecorder.getSurface();
        try {
            //相机请求【预览】
            mPreviewCaptureRequest = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewCaptureRequest.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            mPreviewCaptureRequest.addTarget(previewSurface);
            mPreviewCaptureRequest.addTarget(recorderSurface);
            //预览窗口
            mCameraDevice.createCaptureSession(Arrays.asList(previewSurface,
                    recorderSurface),
                    mSessionStateCallback, mChildHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            Log2FileUtils.e(e.getMessage());
            Log.e(TAG, "测试：错误 config2：" + e.getLocalizedMessage() + "\r\n" + e.getMessage());
        }
    }
    //开始录像
    public void startRecorder(String obtainEvidenceId, int rotation, StartListener listener) {
        // Stored for configMediaRecorder, which names the output file from it. Success is reported
        // later through the listener, and any exception thrown during setup goes to startFailed
        // with the preparation stage.
        this.obtainEvidenceId = obtainEvidenceId;
        try {
            configureRecording(rotation, listener);
        } catch (IOException | CameraAccessException | RuntimeException e) {
            startFailed("准备录像", e, listener);
        }
    }
    //停止录像
    public String stopRecorder() {
        // stop throws a RuntimeException when no valid data was recorded; that case and a missing
        // or empty file both return an empty string instead of a path.
        mTimer.stop();
        try {
            mMediaRecorder.stop();
            File file = new File(FilePath);
            if (!file.isFile() || file.length() == 0L) {
                throw new IOException("Recorder returned no video data");
            }
            Log.i(TAG, "camera video finalized bytes=" + file.length());
            return FilePath;
        } catch (RuntimeException | IOException e) {
            Log.e(TAG, "camera video finalization failed", e);
            return "";
        }
    }
}
