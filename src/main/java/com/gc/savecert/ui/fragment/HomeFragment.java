/*
 * Runs the home screen from which the user starts an evidence capture (photo, video, sound or
 * screen recording), refreshes the shown address, scans QR codes and switches notary office. A
 * capture tap passes a real-name check, runtime permissions, a no-recording-in-progress check and
 * network plus location checks, then queries the server for storage and opens a reminder dialog
 * whose confirm button calls markUpOperate. markUpOperate stores a type code and, except for
 * video, asks for a location fix; gdLocationSuccess reads that code to open the environment check
 * or to request screen-capture consent, whose result getResultCode handles. Screen capture runs in
 * a different order: markUpOperate and consent come first, and the storage reminder follows. The
 * steps share fields such as type, getAdress, isRefreshGPS, canSave and the reused centerDialog,
 * so what a location fix does depends on which flags were set before it.
 */
package com.gc.savecert.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.MyView.SelfDialog;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.CommonInterface;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.adapter.HomeNotaryAdapter;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.bean.GetSpaceBean;
import com.gc.savecert.bean.NotaryInfo;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.presenter.GDLocationSuccessListener;
import com.gc.savecert.service.FloatingService;
import com.gc.savecert.ui.AreaActivity;
import com.gc.savecert.ui.AttachmentPreviewActivity;
import com.gc.savecert.ui.BaseActivity;
import com.gc.savecert.ui.BlockchainActivity;
import com.gc.savecert.ui.DescriptionActivity;
import com.gc.savecert.ui.EnvironmentCheckActivity;
import com.gc.savecert.ui.HelpActivity;
import com.gc.savecert.ui.HomeActivity;
import com.gc.savecert.ui.NotarialCertificateActivity;
import com.gc.savecert.ui.OrderDetailActivity;
import com.gc.savecert.ui.OverFloatStepActivity;
import com.gc.savecert.ui.RealNameAuthActivity;
import com.gc.savecert.utils.AppManager;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.DialogUtils;
import com.gc.savecert.utils.FileUtil;
import com.gc.savecert.utils.GpsUtil;
import com.gc.savecert.utils.MyOnclickClickListener;
import com.gc.savecert.utils.NetUtil;
import com.gc.savecert.utils.PermissionTool;
import com.gc.savecert.utils.SPMgr;
import com.gc.savecert.utils.screenrecorder.ScreenRecorder;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 首页
 */

public class HomeFragment extends BaseFragment implements View.OnClickListener, GDLocationSuccessListener {

    private RelativeLayout chargeDescription, operationGuide, home_help, area;
    /**
     * The four capture rows get their own listeners in initViewsAndEvents; home_refresh_layout is
     * greyed and made unclickable for five seconds after each manual refresh.
     */
    private LinearLayout takePhoto, takeVideo, takeSound, takeScreen, LinearLayout_msg, home_refresh_layout;
    private TextView spinner, home_address_tv, tvRefresh;
    private ImageButton home_scan;
    /**
     * Parallel lists of notary office names and ids: position i in one belongs with position i in
     * the other, which the spinner logic relies on when it reads both with one index. The
     * constructor and setters store the caller's list objects themselves, and the spinner click
     * and init replace them with lists read from preferences.
     */
    private ArrayList<String> nameList = new ArrayList<>();
    private ArrayList<String> idList = new ArrayList<>();
    /**
     * Filled and read only through the setters and getters at the end of the class.
     */
    private ArrayList<String> OrdinaryNameList = new ArrayList<>();
    private ArrayList<String> OrdinaryIdList = new ArrayList<>();

    /**
     * True until the first initViewsAndEvents call asks HomeActivity for the notary choice. It is
     * then cleared, so a later call on the same instance skips that prompt, and init passes the
     * cleared value on.
     */
    private boolean isshow = true;
    public static final int CHOOSE_REQUEST_IMG = 1001;
    private static final String TAG = "HomeFragment";
    /**
     * Built on first use by showRemindDialog and kept, so every later reminder reuses one dialog
     * and must rebind all its listeners. gdLocationSuccess also writes the fetched address into
     * its remind_adress row.
     */
    private Dialog centerDialog = null;
    private File reFile;
    private SelfDialog selfDialog;
    /**
     * Marks a location request that only refreshes the home address text. While it is set,
     * gdLocationSuccess updates the text, clears the flag and returns before any capture step, and
     * showLocationFailedHint acts only when it is set.
     */
    public boolean isRefreshGPS = false;
    private ImageView ivRefresh;
    private long lastClickTime = 0;//上次点击的时间
    public static int LOCATION_CLICK_TIME = 5000;//位置点击事件频率

    private RecyclerView home_recyclerView;
    private HomeNotaryAdapter adapter;

    /**
     * Main-thread handler for the location-failure message 199: it shows an error toast on the
     * current activity, hides HomeActivity's progress and shows the refresh hint. A pending 199 is
     * removed when a location result arrives or the fragment is destroyed, so it fires only if
     * neither comes first.
     */
    private Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 199) {
                Toasty.error(AppManager.getAppManager().currentActivity(), "定位失败,点击刷新获取地理位置").show();
                ((HomeActivity) getActivity()).hideProgress();
                showLocationFailedHint();
            }
        }
    };

    /**
     * Public no-argument constructor, which the platform needs to recreate the fragment; the lists
     * then start empty.
     */
    public HomeFragment() {
    }

    /**
     * Keeps the given list objects rather than copies, so later changes the caller makes to them
     * are seen here.
     */
    public HomeFragment(ArrayList<String> nameList, ArrayList<String> idList) {
        this.nameList = nameList;
        this.idList = idList;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_home;
    }

    /**
     * Left empty; all setup runs in initViewsAndEvents.
     */
    @Override
    public void lazyInit(View rootView, Bundle savedInstanceState) {

    }

    /**
     * Taken from the application context in initViewsAndEvents and used only by
     * requestMediaProjection to build the screen-capture consent intent.
     */
    private MediaProjectionManager mMediaProjectionManager;
    /**
     * Request code for the screen-capture consent screen; getResultCode matches it to tell that
     * result apart from a QR scan result.
     */
    public static final int REQUEST_MEDIA_PROJECTION = 1;
    /**
     * Read only in gdLocationSuccess, where consent for screen capture is requested only while
     * this is null.
     */
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private ScreenRecorder mRecorder;

    /**
     * Binds the views, installs one listener per capture row and sends the remaining clickable
     * views to onClick. Each capture listener runs the same gate: real-name check, runtime
     * permissions, no screen recording in progress, then network and location service. Photo,
     * video and sound then query storage with index 5, 2 and 1, while screen capture first needs
     * the overlay permission and goes to markUpOperate(4). It ends by asking for the notary choice
     * once, loading the certificate grid and, if location permission is already held, starting a
     * silent address refresh.
     */
    @Override
    @RequiresApi(api = 21)
    protected void initViewsAndEvents(View rootView, Bundle savedInstanceState) {
        Log.d("HomeFragment", "initViewsAndEvents");
        takePhoto = (LinearLayout) rootView.findViewById(R.id.takePhoto);
        takeVideo = (LinearLayout) rootView.findViewById(R.id.takeVideo);
        takeSound = (LinearLayout) rootView.findViewById(R.id.takeSound);
        takeScreen = (LinearLayout) rootView.findViewById(R.id.takeScreen);
        LinearLayout_msg = (LinearLayout) rootView.findViewById(R.id.ll_msg);
        chargeDescription = (RelativeLayout) rootView.findViewById(R.id.chargeDescription);
        operationGuide = (RelativeLayout) rootView.findViewById(R.id.operationGuide);
        home_help = (RelativeLayout) rootView.findViewById(R.id.home_help);
        spinner = (TextView) rootView.findViewById(R.id.spinner);
        home_scan = (ImageButton) rootView.findViewById(R.id.home_scan);
        area = (RelativeLayout) rootView.findViewById(R.id.area);
        home_address_tv = (TextView) rootView.findViewById(R.id.home_address_tv);
        home_refresh_layout = (LinearLayout) rootView.findViewById(R.id.home_refresh_layout);
        home_recyclerView = (RecyclerView) rootView.findViewById(R.id.home_recyclerView);
        ivRefresh = (ImageView) rootView.findViewById(R.id.iv_refresh);
        tvRefresh = (TextView) rootView.findViewById(R.id.tv_refresh);

        mMediaProjectionManager = (MediaProjectionManager) ((HomeActivity) mActivity).getApplicationContext().getSystemService(
                Context.MEDIA_PROJECTION_SERVICE);
        takePhoto.setOnClickListener(new MyOnclickClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void mOnClick(View v) {
                // A user with userType 2 and isRealname 0 gets an info toast and, one second
                // later, the real-name screen opened with intentFlag "onlyFinish"; nothing else
                // runs for that click. The delay lets the toast be seen before the new screen
                // covers it.
                if (SPMgr.getInstance(mActivity).getIntElement("isRealname") == 0 && SPMgr.getInstance(mActivity).getIntElement("userType") == 2) {
                    toastInfo(getString(R.string.goto_realname));
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(mActivity, RealNameAuthActivity.class);
                            intent.putExtra("intentFlag", "onlyFinish");
                            startActivity(intent);
                        }
                    }, 1000);

                } else {
                    // Blocks repeat taps for three seconds while the permission prompt or storage
                    // query is pending.
                    disabledView(takePhoto);
                    String[] permissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"};
                    // If any of the five permissions is missing, the user goes through the prompt.
                    // The callback continues only when all are granted and repeats the checks of
                    // the granted branch below, because the prompt finishes asynchronously.
                    if (!CommonUtil.checkPermissions(mActivity, permissions)) {
                        PermissionTool.getInstance().requestPermission(mActivity, CommonUtil.CAMERA_STORAGE_LOCATION, new PermissionTool.IPermissionsCallBck() {
                            @Override
                            public void premissionsCallback(boolean isSucess) {
                                if (!isSucess) return;
                                // FloatingService.isStarting is true during a screen recording,
                                // and every capture path refuses to start another capture then.
                                if (FloatingService.isStarting) {
                                    toastError("正在录屏中  请结束录屏后再操作");
                                } else {
                                    if (checkNetworkAndLocation()) {
                                        // Index 5 is the photo case: the storage reply opens the
                                        // photo reminder, whose confirm button calls
                                        // markUpOperate(1).
                                        queryStorageSpace(5);
                                    }
                                }
                            }
                        }, permissions);
                    } else {
                        if (FloatingService.isStarting) {
                            toastError("正在录屏中  请结束录屏后再操作");
                        } else {
                            if (checkNetworkAndLocation()) {
                                queryStorageSpace(5);
                            }
                        }
                    }
                }
            }
        });

        takeVideo.setOnClickListener(new MyOnclickClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void mOnClick(View v) {
                if (SPMgr.getInstance(mActivity).getIntElement("isRealname") == 0 && SPMgr.getInstance(mActivity).getIntElement("userType") == 2) {
                    toastInfo(getString(R.string.goto_realname));
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(mActivity, RealNameAuthActivity.class);
                            intent.putExtra("intentFlag", "onlyFinish");
                            startActivity(intent);
                        }
                    }, 1000);

                } else {
                    // Same gate as the photo row, with RECORD_AUDIO and WAKE_LOCK added to the
                    // permission set.
                    disabledView(takeVideo);
                    String[] permissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.RECORD_AUDIO", "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WAKE_LOCK"};
                    if (!CommonUtil.checkPermissions(mActivity, permissions)) {
                        PermissionTool.getInstance().requestPermission(mActivity, CommonUtil.VIDEO_PERMISSION, new PermissionTool.IPermissionsCallBck() {
                            @Override
                            public void premissionsCallback(boolean isSucess) {
                                if (!isSucess) return;
                                if (FloatingService.isStarting) {
                                    toastError("正在录屏中  请结束录屏后再操作");
                                } else {
                                    if (checkNetworkAndLocation()) {
                                        // Index 2 is the video case; its reminder confirms into
                                        // markUpOperate(2), which opens the environment check
                                        // directly without waiting for a location fix.
                                        queryStorageSpace(2);
                                    }
                                }
                            }
                        }, permissions);
                    } else {
                        if (FloatingService.isStarting) {
                            toastError("正在录屏中  请结束录屏后再操作");
                        } else {
                            if (checkNetworkAndLocation()) {
                                queryStorageSpace(2);
                            }
                        }
                    }
                }
            }
        });

        takeSound.setOnClickListener(new MyOnclickClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void mOnClick(View v) {
                if (SPMgr.getInstance(mActivity).getIntElement("isRealname") == 0 && SPMgr.getInstance(mActivity).getIntElement("userType") == 2) {
                    toastInfo(getString(R.string.goto_realname));
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(mActivity, RealNameAuthActivity.class);
                            intent.putExtra("intentFlag", "onlyFinish");
                            startActivity(intent);
                        }
                    }, 1000);
                } else {
                    // Same gate again, without CAMERA, since only audio is captured.
                    disabledView(takeSound);
                    String[] permissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WAKE_LOCK"};
                    if (!CommonUtil.checkPermissions(mActivity, permissions)) {
                        PermissionTool.getInstance().requestPermission(mActivity, CommonUtil.MIC_PERSSION, new PermissionTool.IPermissionsCallBck() {
                            @Override
                            public void premissionsCallback(boolean isSucess) {
                                if (!isSucess) return;
                                if (FloatingService.isStarting) {
                                    toastError("正在录屏中  请结束录屏后再操作");
                                } else {
                                    if (checkNetworkAndLocation()) {
                                        // Index 1 is the sound case; its reminder confirms into
                                        // markUpOperate(3), which stores type 4 and waits for a
                                        // location fix.
                                        queryStorageSpace(1);
                                    }
                                }
                            }
                        }, permissions);
                    } else {
                        if (FloatingService.isStarting) {
                            toastError("正在录屏中  请结束录屏后再操作");
                        } else {
                            if (checkNetworkAndLocation()) {
                                queryStorageSpace(1);
                            }
                        }
                    }
                }
            }
        });

        takeScreen.setOnClickListener(new MyOnclickClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void mOnClick(View v) {
                if (SPMgr.getInstance(mActivity).getIntElement("isRealname") == 0 && SPMgr.getInstance(mActivity).getIntElement("userType") == 2) {
                    toastInfo(getString(R.string.goto_realname));
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(mActivity, RealNameAuthActivity.class);
                            intent.putExtra("intentFlag", "onlyFinish");
                            startActivity(intent);
                        }
                    }, 1000);
                } else {
                    // Unlike the other rows, screen capture skips the storage query here; storage
                    // is queried later, after the consent screen returns, in getResultCode.
                    disabledView(takeScreen);
                    takeScreen.setClickable(false);
                    // Passed to requestPermissionDoubleClick with an empty body, so no extra
                    // action follows on that path.
                    PermissionTool.ShowPermissionSettingListener mListener = new PermissionTool.ShowPermissionSettingListener() {
                        @Override
                        public void handler() {

                        }
                    };
                    String[] permissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
                    if (!CommonUtil.checkPermissions(mActivity, permissions)) {
                        PermissionTool.getInstance().requestPermissionDoubleClick(mActivity, CommonUtil.SCREEN_PERSSION, new PermissionTool.IPermissionsCallBck() {
                            @Override
                            public void premissionsCallback(boolean isSucess) {
                                if (!isSucess) return;
                                if (FloatingService.isStarting) {
                                    toastError("正在录屏中  请结束录屏后再操作");
                                } else {
                                    // checkPermission runs first: when the overlay permission is
                                    // missing it opens the system settings and returns false,
                                    // which skips the network check. onActivityResult then resumes
                                    // with markUpOperate(4) once the permission is granted.
                                    if (checkPermission() && checkNetworkAndLocation()) {
                                        markUpOperate(4, false);
                                    }
                                }
                            }
                        }, mListener, permissions);
                    } else {
                        if (FloatingService.isStarting) {
                            toastError("正在录屏中  请结束录屏后再操作");
                        } else {
                            if (checkPermission() && checkNetworkAndLocation()) {
                                markUpOperate(4, false);
                            }
                        }
                    }
                }
            }
        });
        // These views share onClick, which disables the tapped view for three seconds before
        // acting.
        home_refresh_layout.setOnClickListener(this);
        chargeDescription.setOnClickListener(this);
        operationGuide.setOnClickListener(this);
        home_help.setOnClickListener(this);
        LinearLayout_msg.setOnClickListener(this);
        area.setOnClickListener(this);
        home_scan.setOnClickListener(this);
        spinner.setOnClickListener(this);

        // userType 1 passes the stored notary name and id lists to HomeActivity; any other type
        // asks HomeActivity to query by business type.
        if (isshow) {
            int userType = SPMgr.getInstance(getActivity()).getIntElement("userType");
            if (userType == 1) {
                ((HomeActivity) mActivity).isShowNotary(0, nameList, idList, isshow);
            } else {
                ((HomeActivity) mActivity).queryByBusinessType(0, isshow);
            }
            isshow = false;
        }
        // Starts the certificate list request; the grid is filled when the reply arrives.
        queryCeritificate();

        // Both location permissions must already be held, and no prompt is shown here. Setting
        // isRefreshGPS first makes the resulting fix only update the address text.
        if (CommonUtil.checkPermissions(mActivity, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})) {
            isRefreshGPS = true;
            getAddressByGPS();
        }

    }

    private String takeTime = "";
    /**
     * Capture code set by markUpOperate and read by gdLocationSuccess and startEnvironmentCheck.
     * It does not match the operate argument: operate 1 gives 1 (photo), 2 gives 2 (video), 3
     * gives 4 (sound), 4 gives 3 (screen) and 5 gives 5.
     */
    private int type = 0;
    /**
     * Forwarded as the unitGuid extra to the environment check and copied into
     * HomeActivity.takeScreenid for screen capture.
     */
    private String unitGuid = "";
    private boolean isVideo = false;
    /**
     * Set by showRemindDialog just before it requests a location fix. While it is true, the next
     * successful fix fills the dialog's address row and clears the flag instead of starting a
     * capture.
     */
    boolean getAdress = false;
    /**
     * Reset to true by each reminder and set false when free storage is under one gibibyte; every
     * reminder confirm button checks it before going on.
     */
    boolean canSave = true;
    /**
     * Fetches the account's storage figures from the GetSpace endpoint and opens the reminder for
     * the given capture index. An empty or literal "null" data field still opens the reminder,
     * with hasSpace false and empty figures; otherwise the JSON becomes a GetSpaceBean whose
     * fields are passed on. A failed request, a code other than 200 or a parse error reports the
     * problem to analytics and shows the same configuration error toast, and then no dialog opens.
     */
    private void queryStorageSpace(int index) {//1录音 2录像 3录屏 4悬浮窗权限 5拍照
        HttpParams params = new HttpParams();
        new HttpAction(getActivity()).getFrom(true, "", ConfigUtil.GetSpace, params, new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestFailed(int code, String msg) {
                MobclickAgent.reportError(getActivity(), msg);
                toastError("系统配置获取失败，请检查网络环境并调整后重试");
            }

            @Override
            public void requestFinish() {

            }

            @Override
            public void requestSuccess(BaseResponseBean response) {
                if (response.getCode() == 200) {
                    try {
                        if (TextUtils.isEmpty(response.getData()) || "null".equals(response.getData())) {
                            // The dialog work is posted to the UI thread because it builds and
                            // shows views.
                            HttpUtils.runOnUiThread(() -> showNoSpaceRemind(index));
                        } else {
                            GetSpaceBean spaceBean = JSON.parseObject(response.getData(), GetSpaceBean.class);
                            HttpUtils.runOnUiThread(() -> showSpaceRemind(index, spaceBean));
                        }
                    } catch (Exception e) {
                        MobclickAgent.reportError(getActivity(), e);
                        toastError("系统配置获取失败，请检查网络环境并调整后重试");
                    }
                } else {
                    MobclickAgent.reportError(getActivity(), "GetSpace接口返回参数异常-" + response.getCode());
                    toastError("系统配置获取失败，请检查网络环境并调整后重试");
                }
            }

            private void showSpaceRemind(int index, GetSpaceBean spaceBean) {
                // Only IsPast and ResidualSpaceKB decide which dialog appears; the other two
                // strings are only displayed.
                showRemindDialog(index, true, spaceBean.getResidualSpace(), spaceBean.getUsedSpaceGB(), spaceBean.getResidualSpaceKB(), spaceBean.getIsPast());
            }

            private void showNoSpaceRemind(int index) {
                showRemindDialog(index, false, "", "", "", 0);
            }
        });
    }

    /**
     * Sent as the startTime extra for sound and screen capture.
     */
    long obStartTime = 0;
    String filepaths = "";

    public void setBtnClickable() {

    }

    /**
     * Reports whether the app may draw overlay windows, with a different check per API level.
     * Below M it reaches AppOpsManager through reflection; from O on it asks AppOpsManager
     * directly; in between it uses Settings.canDrawOverlays. Any reflection failure gives false.
     */
    public boolean checkFloatPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            try {

                Class cls = Class.forName("android.content.Context");

                Field declaredField = cls.getDeclaredField("APP_OPS_SERVICE");

                declaredField.setAccessible(true);

                // APP_OPS_SERVICE is static, so the argument to get is ignored; a value that is
                // not a String ends the check with false.
                Object obj = declaredField.get(cls);

                if (!(obj instanceof String)) {

                    return false;

                }

                String str2 = (String) obj;

                // Invokes getSystemService on the given context with that name to get the app-ops
                // service object.
                obj = cls.getMethod("getSystemService", String.class).invoke(context, str2);

                cls = Class.forName("android.app.AppOpsManager");

                Field declaredField2 = cls.getDeclaredField("MODE_ALLOWED");

                declaredField2.setAccessible(true);

                // checkOp is looked up and invoked by reflection with an op code, a uid and the
                // package name, and its result is compared with the MODE_ALLOWED value read from
                // the class.
                Method checkOp = cls.getMethod("checkOp", int.class, int.class, String.class);

                // Outside an incoming binder call, Binder.getCallingUid returns this process's own
                // uid.
                int result = (Integer) checkOp.invoke(obj, 24, Binder.getCallingUid(), context

                        .getPackageName());

                return result == declaredField2.getInt(cls);

            } catch (Exception e) {

                return false;

            }

        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

                if (appOpsMgr == null)

                    return false;

                // checkOpNoThrow returns a mode instead of throwing for an unknown op.
                int mode = appOpsMgr.checkOpNoThrow("android:system_alert_window", android.os.Process.myUid(), context

                        .getPackageName());

                // MODE_IGNORED counts as granted as well as MODE_ALLOWED; any other mode, such as
                // MODE_ERRORED or MODE_DEFAULT, gives false.
                return mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_IGNORED;

            } else {

                return Settings.canDrawOverlays(context);

            }

        }

    }

    /**
     * Starts a location fix with this fragment as listener. When the network or location service
     * check fails it clears isRefreshGPS instead, so the flag does not stay set with no request in
     * flight.
     */
    public void getAddressByGPS() {
        if (checkNetworkAndLocation()) {
            GpsUtil.getInstance().getlocation(mActivity, this);
        } else {
            isRefreshGPS = false;
        }
    }

    /**
     * Network is checked before the location service, so with both unavailable only the network
     * toast shows. Each failure toasts and returns false, and callers stop there.
     */
    private boolean checkNetworkAndLocation() {
        if (!NetUtil.ping()) {
            toastError("网络异常");
            return false;
        }
        if (!CommonUtil.isLocServiceEnable(getActivity())) {
            toastInfo("请打开手机定位功能");
            return false;
        }
        return true;
    }

    /**
     * Returns false and opens the overlay settings when checkFloatPermission denies. On O and
     * above the generic settings screen opens; on M up to N_MR1 the screen for this package opens.
     * Below M nothing opens and true is returned even when the check failed. The screen is started
     * from this fragment with request code 0, so its return arrives in onActivityResult.
     */
    public boolean checkPermission() {
        if (!checkFloatPermission(AppManager.getAppManager().currentActivity())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                startActivityForResult(intent, 0);
                return false;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + AppManager.getAppManager().currentActivity().getPackageName()));
                startActivityForResult(intent, 0);
                return false;
            }
        }
        return true;
    }


    /***
     * 置灰3秒
     * @param view
     */
    public void disabledView(final View view) {
        // The view stays unclickable for 3000 ms. The Handler is bound to the calling thread's
        // looper, which is the main thread for click callbacks. A view that was already
        // unclickable before the call is made clickable afterwards too.
        view.setClickable(false);
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                //处理结束后
                view.setClickable(true);
            }
        };
        handler.postDelayed(runnable, 3000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending failure message so it cannot touch the activity after the fragment is
        // gone.
        if (handler.hasMessages(199)) handler.removeMessages(199);
    }

    /**
     * Location failure callback: stops updates, cancels the pending failure message so only one
     * warning appears, hides the progress view and shows the refresh hint, which changes the text
     * only during a manual refresh. getAdress and type are left as they were.
     */
    @Override
    public void gdLocationFaild() {
        GpsUtil.getInstance().stopLocation();
        if (handler.hasMessages(199)) handler.removeMessages(199);
        ((HomeActivity) mActivity).hideProgress();
        Toasty.warning(getActivity(), "定位刷新失败").show();
        showLocationFailedHint();
    }

    /**
     * Location success callback, serving several callers through shared flags. It stops updates,
     * cancels the failure message and stores the coordinates and address in AppConfig. A manual
     * refresh only updates the home text; a pending reminder only gets its address row filled;
     * otherwise type picks the next step. Example: the photo reminder sets getAdress and the first
     * fix fills the dialog; after confirm, markUpOperate(1) sets type 1 and a second fix opens the
     * check screen.
     */
    @Override
    public void gdLocationSuccess(AMapLocation aMapLocation) {
        if (handler.hasMessages(199)) handler.removeMessages(199);
        ((HomeActivity) mActivity).hideProgress();

        GpsUtil.getInstance().stopLocation();
        // A null location counts as a failure and only shows the refresh hint.
        if (aMapLocation != null) {
            AppConfig.lat = aMapLocation.getLatitude();
            AppConfig.lng = aMapLocation.getLongitude();
            AppConfig.address = aMapLocation.getAddress();
            Log.e("Test", "高德获取到的定位信息：" + AppConfig.lat + "," + AppConfig.lng + "," + AppConfig.address);
            // An empty address string is treated as a failed fix even when coordinates are
            // present.
            if (!TextUtils.isEmpty(AppConfig.address)) {
                if (isRefreshGPS && home_address_tv != null) {
                    Toasty.info(getActivity(), "定位刷新成功").show();

                }
                home_address_tv.setText(AppConfig.address);
            } else {
                if (home_address_tv != null) {
                    home_address_tv.setText("定位失败");
                }
                Toasty.warning(getActivity(), "定位刷新失败").show();
            }


            // Returns before the capture branches, so a manual refresh does not start a capture
            // even if type was set by an earlier step.
            if (isRefreshGPS) {
                isRefreshGPS = false;
                return;
            }
            if (!TextUtils.isEmpty(AppConfig.address)) {
                // Fills the reminder dialog's address row and clears getAdress, ending this fix
                // here; exceptions from the lookup are only printed.
                if (getAdress) {
                    if (centerDialog != null) {
                        try {
                            TextView textView = centerDialog.findViewById(R.id.remind_adress);
                            textView.setText(AppConfig.address);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    getAdress = false;
                    return;
                }
                //普通拍照，录音走到此处，然后跳转环境检查页面
                if (type == 1) {
                    // Photo: opens the environment check with type "拍照" and intType 1, then resets
                    // type to 0.
                    Intent intent = new Intent(mActivity, EnvironmentCheckActivity.class);
                    intent.putExtra("unitGuid", unitGuid);
                    intent.putExtra("type", "拍照");
                    intent.putExtra("intType", type);
                    AppManager.getAppManager().currentActivity().startActivity(intent);
                    type = 0;
                } else if (type == 4) {
                    // Sound: type 4 opens the environment check with the start time as well as
                    // unitGuid.
                    Intent intent = new Intent(mActivity, EnvironmentCheckActivity.class);
                    intent.putExtra("unitGuid", unitGuid);
                    intent.putExtra("startTime", obStartTime);
                    intent.putExtra("type", "录音");
                    intent.putExtra("intType", type);
                    AppManager.getAppManager().currentActivity().startActivity(intent);
                } else if (type == 3) {
                    // Screen: consent is requested only if no projection is held. isScreen is
                    // cleared first, and a failed network ping stops before the consent screen
                    // opens.
                    if (mMediaProjection == null) {
                        isScreen = false;
                        if (!NetUtil.ping()) {
                            toastError("网络异常");
                            return;
                        }
                        requestMediaProjection();
                    }
                }
            } else {//不允许操作
                // Without an address, a pending dialog shows "无法获取定位" and its error icon instead.
                // Outside that case an info toast asks the user to check location or network, and
                // no capture step runs.
                if (getAdress) {
                    if (centerDialog != null) {
                        try {
                            TextView textView = centerDialog.findViewById(R.id.remind_adress);
                            textView.setText("无法获取定位");
                            centerDialog.findViewById(R.id.remind_adress_badImg).setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    getAdress = false;
                    return;
                }
                toastInfo("定位失败,请检查手机定位或网络设置后重试");
            }
        } else {
            showLocationFailedHint();
        }
    }

    /**
     * Changes the address text only during a manual refresh, and clears that flag so the next fix
     * is treated as part of a capture.
     */
    private void showLocationFailedHint() {
        if (isRefreshGPS) {
            if (home_address_tv != null) {
                home_address_tv.setText("定位失败,点击刷新获取地理位置");
            }
            isRefreshGPS = false;
        }

    }

    /**
     * 开启倒计时
     *
     * @param timeInSecond
     */
    private void startRefreshCountdown(long timeInSecond) {
        // Re-enables the refresh row after timeInSecond seconds: the total is 1000 × timeInSecond
        // ms with 1000 ms ticks, so 5 gives 5000 ms. Ticks do nothing; only onFinish restores the
        // icon, the text colour and clickability. The timer is not kept in a field.
        CountDownTimer timer = new CountDownTimer(1000 * timeInSecond, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                ivRefresh.setBackgroundResource(R.mipmap.homegps);
                tvRefresh.setTextColor(Color.parseColor("#1296DB"));
                home_refresh_layout.setClickable(true);
                home_refresh_layout.setEnabled(true);
            }

        };
        timer.start();
    }

    /**
     * 开始存证操作
     *
     * @param operate 1-拍照 2-录像 3-录音 4-录屏
     */
    @SuppressLint("NewApi")
    public void markUpOperate(int operate, boolean isNext) {
        // Maps an operate code to the internal type and starts that capture. Codes 2 and 5 act at
        // once: 2 opens the video environment check after a network ping, and 5 opens
        // AreaActivity. The other codes store their type and request a location fix, and
        // gdLocationSuccess continues from there. Code 5 is the only one allowed while a screen
        // recording runs.
        Log.d("HomeFragment", "markUpOperate " + operate);

        if (operate != 5 && FloatingService.isStarting) {
            toastError("正在录屏中  请结束录屏后再操作");
            return;
        }
        if (operate == 1) {//拍照功效
            type = 1;
        } else if (operate == 2) {//录像功效
            type = 2;
            if (!NetUtil.ping()) {
                toastError("请检查网络");
                return;
            }
            Intent intent = new Intent(mActivity, EnvironmentCheckActivity.class);
            intent.putExtra("type", "录像");
            intent.putExtra("intType", type);
            AppManager.getAppManager().currentActivity().startActivity(intent);
        } else if (operate == 3) {//录音功效
            type = 4;
        } else if (operate == 4) {//录屏功效
            type = 3;
        } else if (operate == 5) {
            type = 5;
            Intent intent = new Intent(mActivity, AreaActivity.class);
            AppManager.getAppManager().currentActivity().startActivity(intent);
        }
        // Codes other than 0, 2 and 5 request a fix here; an unrecognised code does too, leaving
        // type unchanged.
        if (operate != 5 && operate != 2 && operate != 0) {
            Log.e("Test", "开始调用getLocation===markUpOperate");
            getLocation();
        }
    }

    /**
     * Checks only the network, not the location service, before asking for a fix.
     */
    protected void getLocation() {
        Log.d("HomeFragment", "getLocation");
        if (NetUtil.ping()) {
            GpsUtil.getInstance().getlocation(mActivity, this);
        } else {
            toastError("请检查网络");
        }
    }

    /**
     * Handles the shared views: refresh, charge description, operation guide, help, scan and
     * notary spinner. Each tapped view is disabled for three seconds first. Any exception thrown
     * inside, in any branch, is logged and shown as the location error toast.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View view) {
        try {
            disabledView(view);
            switch (view.getId()) {
                case R.id.home_refresh_layout:
                    // Location permissions are requested on each tap. On denial the address text
                    // shows the failure hint; on grant a silent refresh starts and
                    // startRefreshCountdown keeps the row greyed and disabled for five seconds.
                    PermissionTool.getInstance().requestPermission(this.mActivity, CommonUtil.LOCATION, new PermissionTool.IPermissionsCallBck() {
                                @Override
                                public void premissionsCallback(boolean isSucess) {
                                    if (!isSucess) {
                                        home_address_tv.setText("定位失败,点击刷新获取地理位置");
                                        return;
                                    }
                                    isRefreshGPS = true;
                                    getAddressByGPS();
                                    startRefreshCountdown(5);

                                    ivRefresh.setBackgroundResource(R.mipmap.homegps_gray);
                                    tvRefresh.setTextColor(getResources().getColor(R.color.text_color3));
                                    home_refresh_layout.setClickable(false);
                                    home_refresh_layout.setEnabled(false);

                                }
                            }, "android.permission.ACCESS_COARSE_LOCATION",
                            "android.permission.ACCESS_FINE_LOCATION");

                    break;
                case R.id.chargeDescription:
                    Intent intent2 = new Intent(AppManager.getAppManager().currentActivity(), DescriptionActivity.class);
                    AppManager.getAppManager().currentActivity().startActivity(intent2);
                    break;
                case R.id.operationGuide:
                    // Opens the same screen as markUpOperate(5).
                    Intent intent3 = new Intent(AppManager.getAppManager().currentActivity(), AreaActivity.class);
                    AppManager.getAppManager().currentActivity().startActivity(intent3);
                    break;
                case R.id.home_help:
                    AppManager.getAppManager().currentActivity().startActivity(new Intent(AppManager.getAppManager().currentActivity(), HelpActivity.class));
                    break;
                case R.id.home_scan:
                    // The scanner needs only the camera permission; when it is missing, the scan
                    // starts from the permission callback after a grant.
                    int hasCameraPermission = ContextCompat.checkSelfPermission(mActivity,
                            Manifest.permission.CAMERA);
                    if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                        PermissionTool.getInstance().requestPermission(this.mActivity, CommonUtil.CAMERA_PERSSION, new PermissionTool.IPermissionsCallBck() {
                                    @Override
                                    public void premissionsCallback(boolean isSucess) {
                                        if (!isSucess) return;
                                        onScanQrcode();
                                    }
                                }, Manifest.permission.CAMERA);
                    } else {
                        onScanQrcode();
                    }
                    break;
                case R.id.spinner:
                    // Switching notary is refused during a screen recording.
                    if (FloatingService.isStarting) {
                        toastError("正在录屏中  请结束录屏后再操作");
                        return;
                    }
                    // HomeActivity methods are called below, so any other host ends the click
                    // here.
                    if (mActivity == null || !(mActivity instanceof HomeActivity))
                        return;
                    int userType = SPMgr.getInstance(getActivity()).getIntElement("userType");
                    // userType 1 reloads both lists from preferences. The selected office is the
                    // last index whose id equals AppConfig.shichengNoId, or index 0 if none does;
                    // for ids [a, b, c] with shichengNoId b it is 1. That name and id are saved as
                    // NotaryName and NotaryID and shown on the spinner. With a single office an
                    // info toast says so, but the selection still runs.
                    if (userType == 1) {
                        nameList = SPMgr.getInstance(mActivity).getArrayList("nameList");
                        idList = SPMgr.getInstance(mActivity).getArrayList("idList");

                        if (null != idList && idList.size() != 0) {
                            if (idList.size() == 1) {
                                toastInfo("当前角色只有一个合作公证处");
                            }
                            int currentNotaryIndex = 0;//默认显示第一个公证处
                            for (int i = 0; i < idList.size(); i++) {
                                if (AppConfig.shichengNoId.equals(idList.get(i))) {
                                    currentNotaryIndex = i;
                                }
                            }
                            //设置当前的公证处
                            SPMgr.getInstance(mActivity).putElement("NotaryName", nameList.get(currentNotaryIndex));
                            SPMgr.getInstance(mActivity).putElement("NotaryID", idList.get(currentNotaryIndex));
                            setSpinner(nameList.get(currentNotaryIndex));
                        }
                        ((HomeActivity) mActivity).isShowNotary(0, nameList, idList, false);
                    } else {
                        ((HomeActivity) mActivity).queryByBusinessType(0, false, true);
                    }
                    break;
            }
        } catch (Exception e) {
            Log.d("HomeFragment", e.getMessage());
            toastError("定位信息获取失败，请重试");
        }
    }

    /**
     * Starts a QR-only scan through the hosting activity, with camera 0 and the beep off. Because
     * the activity starts it, the result comes back under IntentIntegrator.REQUEST_CODE and is
     * read in getResultCode.
     */
    public void onScanQrcode() {
        IntentIntegrator intentIntegrator = new IntentIntegrator(getActivity());
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        intentIntegrator.setPrompt("扫描二维码");
        intentIntegrator.setCameraId(0);
        //设置是否有声音 默认有声音
        intentIntegrator.setBeepEnabled(false);
        intentIntegrator.initiateScan();
    }

    /**
     * Asks the system for screen-capture consent. The intent is started from the hosting activity
     * with REQUEST_MEDIA_PROJECTION, so that activity, not this fragment, receives the result. A
     * microphone hint popup is shown right after the consent screen starts. The request is refused
     * while a recording runs.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void requestMediaProjection() {
        if (FloatingService.isStarting) {
            toastError("正在录屏中  请结束录屏后再操作");
            return;
        }
        Log.e("Test", "调用了录屏权限requestMediaProjection");
        Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
        captureIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (this.mActivity instanceof HomeActivity) {
            ((HomeActivity) this.mActivity).startActivityForResult(captureIntent, REQUEST_MEDIA_PROJECTION);
        } else {
            AppManager.getAppManager().currentActivity().startActivityForResult(captureIntent, REQUEST_MEDIA_PROJECTION);
        }
        PermissionTool.getInstance().showPermissionPop(mActivity, getString(R.string.mic_hint), getString(R.string.mic_hint_content), this.mActivity, true);
    }

    /**
     * Consent result code and data intent saved by getResultCode; startEnvironmentCheck forwards
     * both as the "code" and "data" extras so the next screen can start the projection.
     */
    int code = 0;//录屏授权返回结果
    Intent myIntent = null;

    /**
     * Static, so shared by all instances. It is set when a screen-capture consent returns, and
     * cleared when the overlay permission is missing, when the screen reminder is cancelled and
     * before a new consent request.
     */
    public static boolean isScreen;

    /**
     * 处理录屏授权与扫码的返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @RequiresApi(api = 21)
    public void getResultCode(int requestCode, int resultCode, @Nullable Intent data) {
        // Handles screen-capture consent and QR scan results. A resultCode of 0 equals
        // Activity.RESULT_CANCELED, so a refused consent or cancelled scan ends here. Because this
        // check comes first, the "扫码取消" toast below shows only for a scan that returns without
        // contents under a non-zero code.
        if (resultCode == 0) {
            return;
        }
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            // The pending unitGuid is copied into HomeActivity.takeScreenid before the overlay
            // check.
            HomeActivity.takeScreenid = unitGuid;
            isScreen = true;
            //悬浮窗检测
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // From M on, a missing overlay permission opens the index 4 reminder, which
                    // leads to the overlay settings, and the consent data is not kept. With the
                    // permission, the consent is kept and the screen reminder (index 3) opens
                    // after the storage query.
                    if (!Settings.canDrawOverlays(AppManager.getAppManager().currentActivity())) {
                        queryStorageSpace(4);
                        isScreen = false;
                    } else {
                        code = resultCode;
                        myIntent = data;
                        queryStorageSpace(3);
                    }
                } catch (Exception e) {
                    Log.e("HomeFragment", e.getMessage());
                }
            } else {
                // Below M there is no overlay check, so the consent is kept and the storage query
                // runs directly.
                code = resultCode;
                myIntent = data;
                queryStorageSpace(3);
            }
        } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // A null parse result means the code was not the scanner's, and the base
            // onActivityResult gets it.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                if (result.getContents() == null) { //扫描取消
                    toastInfo("扫码取消");
                } else {
                    Log.d("HomeFragment", "扫描成功，条码值: " + result.getContents());
                    try {
                        //扫码查询  页面跳转
                        if (result.getContents().contains("blockchainScanCode")) {
                            // For contents containing blockchainScanCode, the piece between the
                            // first "id=" and any second one is passed as hash to AreaActivity.
                            // Without "id=", the index access throws and the catch shows the
                            // invalid-code toast.
                            Intent intent = new Intent(getActivity(), AreaActivity.class);
                            intent.putExtra("hash", result.getContents().split("id=")[1]);
                            AppManager.getAppManager().currentActivity().startActivity(intent);
                        } else if (result.getContents().contains("orderGuid")) {
                            // Contents mentioning orderGuid are parsed as JSON and open the order
                            // detail with comeFrom 1.
                            JSONObject jsonObject = JSON.parseObject(result.getContents());
                            String orderGuid = jsonObject.getString("orderGuid");
                            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                            intent.putExtra("unitGuid", orderGuid);
                            intent.putExtra("comeFrom", 1);
                            AppManager.getAppManager().currentActivity().startActivity(intent);
                        } else if (result.getContents().contains("unitGuid") && result.getContents().contains("type")) {
                            // Contents mentioning both unitGuid and type are parsed as JSON. The
                            // substring test only gates the parse, and an empty unitGuid value is
                            // rejected. The local unitGuid hides the field of the same name.
                            JSONObject jsonObject = JSON.parseObject(result.getContents());
                            String unitGuid = jsonObject.getString("unitGuid");
                            if (TextUtils.isEmpty(unitGuid)) {
                                toastError("非系统内二维码不支持识别处理,请确认二维码来源合法有效");
                                return;
                            }
                            // type 1 first asks selectIsFinish whether the electronic certificate
                            // is ready; 2 opens the block-chain view; 3 opens the attachment
                            // preview; other numbers get the invalid-code toast.
                            if (jsonObject.getInteger("type") == 1) {
                                HttpParams params = new HttpParams();
                                params.put("unitGuid", unitGuid);
                                new HttpAction(mActivity).getFrom(true, "", ConfigUtil.selectIsFinish, params, new OnRequestListener<BaseResponseBean>() {
                                    @Override
                                    public void requestFailed(int code, String msg) {
                                        Log.e("HomeFragment", "查看是否完成电子公证书的制作报错：" + msg);
                                        Toasty.error(getActivity(), msg).show();
                                    }

                                    @Override
                                    public void requestFinish() {
                                    }

                                    @Override
                                    public void requestSuccess(BaseResponseBean response) {
                                        if (response.isSuccess()) {
                                            // The data field is read as a JSON boolean: true opens
                                            // the certificate screen, and false shows a "still
                                            // being made" toast. A response that is not a success
                                            // is ignored silently.
                                            boolean isregistration = JSON.parseObject(response.getData(), Boolean.class);
                                            Log.e("Test", unitGuid + "==unitGuid");
                                            if (isregistration && !TextUtils.isEmpty(unitGuid)) {
                                                Intent intent = new Intent(getActivity(), NotarialCertificateActivity.class);
                                                intent.putExtra("unitGuid", unitGuid);
                                                intent.putExtra("type", jsonObject.getInteger("type"));
                                                AppManager.getAppManager().currentActivity().startActivity(intent);
                                            } else {
                                                Toasty.info(getActivity(), "公证书制作中，请稍后重试").show();
                                            }
                                        }


                                    }
                                });
                            } else if (jsonObject.getInteger("type") == 2) {
                                Intent intent = new Intent(getActivity(), BlockchainActivity.class);
                                intent.putExtra("unitGuid", unitGuid);
                                intent.putExtra("type", jsonObject.getInteger("type"));
                                AppManager.getAppManager().currentActivity().startActivity(intent);
                            } else if (jsonObject.getInteger("type") == 3) {
                                Intent intent = new Intent(getActivity(), AttachmentPreviewActivity.class);
                                intent.putExtra("unitGuid", unitGuid);
                                intent.putExtra("type", jsonObject.getInteger("type"));
                                AppManager.getAppManager().currentActivity().startActivity(intent);
                            } else {
                                toastError("非系统内二维码不支持识别处理,请确认二维码来源合法有效");
                            }
                        } else {//扫非当前产品二维码
                            // Any other content opens a one-button notice. typeOne is hidden so
                            // only the centre button shows, and the key listener swallows Back so
                            // that button is the only way to close it.
                            final Dialog myDialog = DialogUtils.getInstance().getCenterDialog(AppManager.getAppManager().currentActivity(), R.layout.isstopscreen);
                            myDialog.setCanceledOnTouchOutside(false);
                            TextView content = (TextView) myDialog.findViewById(R.id.content);
                            LinearLayout typeOne = (LinearLayout) myDialog.findViewById(R.id.typeOne);
                            Button center_btn = (Button) myDialog.findViewById(R.id.center_btn);
                            typeOne.setVisibility(View.GONE);
                            center_btn.setVisibility(View.VISIBLE);
                            content.setText("非系统内二维码不支持识别处理,请确认二维码来源合法有效");
                            center_btn.setOnClickListener(new MyOnclickClickListener() {
                                @Override
                                public void mOnClick(View view) {
                                    myDialog.dismiss();
                                }
                            });
                            myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        return true;
                                    } else {
                                        return false;
                                    }
                                }
                            });
                            myDialog.show();
                        }
                    } catch (Exception e) {
                        // Parse errors, bad indices and unboxing of an absent type all end here
                        // with the invalid-code toast.
                        Log.e("HomeFragment", e.getMessage());
                        toastError("非系统内二维码不支持识别处理,请确认二维码来源合法有效");
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 悬浮窗授权返回
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Receives the results this fragment started itself, which are the overlay settings
        // screens opened by checkPermission. Request and result codes are not checked; only
        // Settings.canDrawOverlays decides. On success the screen-capture path resumes with
        // markUpOperate(4) after the network and location checks.
        Log.d("zpzp", requestCode + " floting permission");
        if (!Settings.canDrawOverlays(mActivity)) {
            toastError("授权失败");
        } else {
            toastInfo("授权成功");
            if (checkNetworkAndLocation()) {
                markUpOperate(4, false);
            }
        }

    }

    /**
     * Reloads the notary selection and the certificate grid. userType 1 re-picks the office from
     * the stored lists; other types ask HomeActivity to query by business type again.
     */
    public void init() {
        int isFlag = SPMgr.getInstance(getActivity()).getIntElement("userType");
        if (isFlag == 1) {
            nameList = SPMgr.getInstance(mActivity).getArrayList("nameList");
            idList = SPMgr.getInstance(mActivity).getArrayList("idList");
            if (null != idList && idList.size() != 0) {
                // This uses the same selection rule as the spinner click: the last id equal to
                // AppConfig.shichengNoId, otherwise the first entry. Both also update the spinner
                // text.
                int currentNotaryIndex = 0;//默认显示第一个公证处
                for (int i = 0; i < idList.size(); i++) {
                    if (AppConfig.shichengNoId.equals(idList.get(i))) {
                        currentNotaryIndex = i;
                    }
                }
                //设置当前的公证处
                SPMgr.getInstance(mActivity).putElement("NotaryName", nameList.get(currentNotaryIndex));
                SPMgr.getInstance(mActivity).putElement("NotaryID", idList.get(currentNotaryIndex));
                // The spinner text is read back from preferences, the value just written.
                setSpinner(SPMgr.getInstance(mActivity).getElement("NotaryName"));
            }
        } else {
            ((HomeActivity) mActivity).queryByBusinessType(0, isshow);
        }
        queryCeritificate();
    }

    public void queryCeritificate() {
        // Posted to a Handler on the calling thread's looper, so the request starts after the
        // current message finishes.
        new Handler().post(new Runnable() {
            public void run() {
                HttpParams params = new HttpParams();
                new HttpAction(getActivity()).getFrom(true, "", ConfigUtil.QueryCeritificate, params, new CommonInterface() {
                    @Override
                    public void failed(String msg) {
                        Toasty.error(getActivity(), msg).show();
                    }

                    @Override
                    public void success(String data) {
                        try {
                            Log.e("Test", "QueryCeritificate==success==" + ConfigUtil.QueryCeritificate);
                            // The reply is parsed into NotaryInfo and its data list shown in a
                            // two-column grid, with a new adapter replacing the old one on every
                            // call. Parse or view errors are only reported to analytics, and the
                            // grid is left as it was.
                            NotaryInfo notaryInfo = JSON.parseObject(data, NotaryInfo.class);
                            // Vertical scrolling is turned off in the layout manager, so the grid
                            // does not scroll by itself.
                            GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 2) {
                                @Override
                                public boolean canScrollVertically() {
                                    return false;
                                }
                            };
                            adapter = new HomeNotaryAdapter(getActivity(), notaryInfo.getData());

                            //设置布局管理器
                            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            home_recyclerView.setLayoutManager(layoutManager);
                            home_recyclerView.setAdapter(adapter);
                        } catch (Exception e) {
                            MobclickAgent.reportError(getActivity(), e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only sets text; preferences are not touched.
     */
    public void setSpinner(String NotaryName) {
        spinner.setText(NotaryName);
    }

    /**
     * Setters and getters store and return the list objects themselves, not copies.
     */
    public void setNameList(ArrayList<String> nameList) {
        this.nameList = nameList;
    }

    public void setIdList(ArrayList<String> idList) {
        this.idList = idList;
    }

    public void setOrdinaryNameList(ArrayList<String> OrdinaryNameList) {
        this.OrdinaryNameList = OrdinaryNameList;
    }

    public void setOrdinaryIdList(ArrayList<String> OrdinaryIdList) {
        this.OrdinaryIdList = OrdinaryIdList;
    }

    public ArrayList<String> getNameList() {
        return nameList;
    }

    public ArrayList<String> getIdList() {
        return idList;
    }

    public ArrayList<String> getOrdinaryNameList() {
        return OrdinaryNameList;
    }

    public ArrayList<String> getOrdinaryIdList() {
        return OrdinaryIdList;
    }

    //录屏前询问是否开启麦克风声音
    public void showDialogHasMic() {
        // Asks whether the screen recording should include microphone sound. Both buttons close
        // the dialog, set AppConfig.isHasAudio (true for "开启", false for "取消") and continue to
        // startEnvironmentCheck, so cancelling still proceeds, without audio. The question is
        // refused while a recording runs.
        if (FloatingService.isStarting) {
            toastError("正在录屏中  请结束录屏后再操作");
        } else {
            showTwoBtnDialog("录音设置", "是否开启麦克风声音",
                    "开启", "取消", true, new BaseActivity.IDialogListener() {
                        @Override
                        public void leftClick() {
                            dismissQuickDialog();
                            AppConfig.isHasAudio = true;
                            startEnvironmentCheck();
                        }

                        @Override
                        public void rightClick() {
                            dismissQuickDialog();
                            AppConfig.isHasAudio = false;
                            startEnvironmentCheck();
                        }
                    });
        }

    }

    /**
     * Opens the environment check for screen capture, passing the consent code and intent saved by
     * getResultCode, unitGuid, the start time and the current type.
     */
    private void startEnvironmentCheck() {
        HomeActivity.takeScreenid = unitGuid;
        Intent intent2 = new Intent(AppManager.getAppManager().currentActivity(), EnvironmentCheckActivity.class);
        intent2.putExtra("code", code);
        intent2.putExtra("data", myIntent);
        intent2.putExtra("unitGuid", unitGuid);
        intent2.putExtra("startTime", obStartTime);
        intent2.putExtra("type", "录屏");
        intent2.putExtra("intType", type);
        AppManager.getAppManager().currentActivity().startActivity(intent2);
    }

    //存证前的空间、网络与定位提示
    public void showRemindDialog(int index, boolean hasSpace, String residualSpace, String usedSpace, String
            residualSpaceKB, int IsPast) {
        // Builds and shows the reminder before a capture, and does nothing once the fragment is
        // detached. The server figures choose among three dialogs: the reminder when there is no
        // server data, or when the space is not expired and has some KB left; an expiry notice
        // when IsPast is 1; and a space-full notice otherwise. Examples: hasSpace true, IsPast 0,
        // "2048" gives the reminder; IsPast 1 gives the expiry notice; IsPast 0 with "0" gives the
        // space-full notice.
        if (!isAdded() || getContext() == null || mActivity == null) {
            return;
        }
        // An empty or non-numeric value leaves 0, which with hasSpace true leads to the space-full
        // notice.
        long residualSpaceKB2 = 0;
        try {
            if (!TextUtils.isEmpty(residualSpaceKB)) {
                residualSpaceKB2 = Long.parseLong(residualSpaceKB);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!hasSpace || (IsPast != 1 && residualSpaceKB2 > 0)) {
            // Reset on every reminder, so only this call's storage reading decides.
            canSave = true;
            // Built once; later calls find the same views and overwrite their text, visibility and
            // listeners.
            if (centerDialog == null) {
                centerDialog = DialogUtils.getInstance().getCenterDialog(mActivity, R.layout.home_remind_dialog);
            }
            centerDialog.setCanceledOnTouchOutside(false);
            LinearLayout Space_layout = (LinearLayout) centerDialog.findViewById(R.id.Space);
            TextView remind_spcae = (TextView) centerDialog.findViewById(R.id.remind_spcae);
            TextView remindTv = (TextView) centerDialog.findViewById(R.id.txtContext);
            TextView home_text_two_hint = (TextView) centerDialog.findViewById(R.id.txtHint);
            TextView cancelBtn = (TextView) centerDialog.findViewById(R.id.cancel);

            LinearLayout two_bt_layout = (LinearLayout) centerDialog.findViewById(R.id.two_bt_layout);
            Button left_bt = (Button) centerDialog.findViewById(R.id.left_bt);
            Button right_bt = (Button) centerDialog.findViewById(R.id.right_bt);

            LinearLayout baseInfo = (LinearLayout) centerDialog.findViewById(R.id.baseInfo);
            Button btn = (Button) centerDialog.findViewById(R.id.center_bt);
            TextView remind_network_ok = (TextView) centerDialog.findViewById(R.id.remind_network_ok);
            TextView remind_network_status = (TextView) centerDialog.findViewById(R.id.remind_network_status);
            TextView remind_canusesize = (TextView) centerDialog.findViewById(R.id.remind_canusesize);
            TextView remind_adress = (TextView) centerDialog.findViewById(R.id.remind_adress);
            ImageView remind_adress_badImg = (ImageView) centerDialog.findViewById(R.id.remind_adress_badImg);
            ImageView remind_cunchuSizeImg = (ImageView) centerDialog.findViewById(R.id.cunchuSize);
            // The storage warning icon starts hidden and is shown again only when free space is
            // low.
            remind_cunchuSizeImg.setVisibility(View.GONE);
            if (hasSpace) {
                Space_layout.setVisibility(View.VISIBLE);
                // For example, "12" and "3" show as 剩余12G，已使用3G.
                remind_spcae.setText("剩余" + residualSpace + "G，已使用" + usedSpace + "G");
            } else {
                Space_layout.setVisibility(View.GONE);
            }

            // Any connection other than Wi-Fi is labelled as mobile data.
            boolean WifiAndMobile = NetUtil.isWifiAvailable(getActivity());
            if (WifiAndMobile) {
                remind_network_ok.setText("WIFI 已连接");
            } else {
                remind_network_ok.setText("移动数据 已连接");
            }
            File file = mActivity.getExternalFilesDir(null);
            long availSpace = FileUtil.getAvailSpace(file.getAbsolutePath());
            // formatFileSize follows the device locale; the Chinese unit names are replaced with
            // GB or MB so both forms read the same.
            String cunchuSpace = Formatter.formatFileSize(getActivity(), availSpace);

            if (cunchuSpace.contains("吉字节")) {
                cunchuSpace = cunchuSpace.replace("吉字节", "GB");
            } else if (cunchuSpace.contains("兆字节")) {
                cunchuSpace = cunchuSpace.replace("兆字节", "MB");
            }
            // Below 1048576 bytes (1024 × 1024, one mebibyte) the label is fixed at "1MB".
            if (availSpace < 1048576) {
                remind_canusesize.setText("1MB");
            } else {
                remind_canusesize.setText(cunchuSpace);
            }

            // 5368709120 is 5 × 1024³ bytes and 1073741824 is 1024³. Under 5 GiB the warning icon
            // shows; under 1 GiB canSave is also set false. With 3 GiB free only the icon shows;
            // with 512 MiB the icon shows and confirming is refused.
            if (availSpace < 5368709120L) {
                if (availSpace < 1073741824L) {
                    canSave = false;
                }
                remind_cunchuSizeImg.setVisibility(View.VISIBLE);
            }
            // Set before the location request so the fix fills this dialog's address row instead
            // of starting a capture; the error icon stays hidden unless a failed fix shows it.
            getAdress = true;
            remind_adress_badImg.setVisibility(View.GONE);
            //查询地理位置
            if (checkNetworkAndLocation()) {
                Log.e("Test", "开始调用getLocation");
                getLocation();
            }
            baseInfo.setVisibility(View.VISIBLE);
            // Photo: one confirm button, with the hint line hidden and the main text chosen by
            // hasSpace. Confirm closes the dialog, refuses when canSave is false and otherwise
            // calls markUpOperate(1); cancel only closes it.
            if (index == 5) {
                btn.setVisibility(View.VISIBLE);
                two_bt_layout.setVisibility(View.GONE);
                btn.setText("我已知晓");
                if (hasSpace) {
                    home_text_two_hint.setVisibility(View.GONE);
                    remindTv.setText(AppManager.getAppManager().currentActivity().getResources().getString(R.string.home_takephoto_remind_space));
                } else {
                    home_text_two_hint.setVisibility(View.GONE);
                    remindTv.setText(AppManager.getAppManager().currentActivity().getResources().getString(R.string.home_takephoto_remind));
                }
                btn.setOnClickListener(new MyOnclickClickListener() {
                    public void mOnClick(View v) {
                        if (centerDialog != null && centerDialog.isShowing()) {
                            centerDialog.dismiss();
                        }
                        if(!canSave){//保存空间不足
                            HttpUtils.runOnUiThread(new Runnable() {
                                public void run() {
                                    toastError("存储空间不足，无法进行存证");
                                }
                            });
                            return;
                        }
                        if (checkNetworkAndLocation()) {
                            markUpOperate(1, false);
                        }
                    }
                });
                cancelBtn.setOnClickListener(new MyOnclickClickListener() {
                    @Override
                    public void mOnClick(View view) {
                        if (centerDialog != null && centerDialog.isShowing()) {
                            centerDialog.dismiss();
                        }
                    }
                });
            } else if (index == 1) {
                // Sound: like photo, but with the hint line shown; confirm calls markUpOperate(3).
                btn.setVisibility(View.VISIBLE);
                two_bt_layout.setVisibility(View.GONE);
                btn.setText("我已知晓");
                if (hasSpace) {
                    home_text_two_hint.setText(AppManager.getAppManager().currentActivity().getResources().getString(R.string.home_sound_remind_hint));
                    home_text_two_hint.setVisibility(View.VISIBLE);
                    remindTv.setText(AppManager.getAppManager().currentActivity().getResources().getString(R.string.home_sound_remind_space));
                } else {
                    home_text_two_hint.setText(AppManager.getAppManager().currentActivity().getResources().getString(R.string.home_sound_remind_hint));
                    home_text_two_hint.setVisibility(View.VISIBLE);
                    remindTv.setText(AppManager.getAppManager().currentActivity().getResources().getString(R.string.home_sound_remind));
                }
                btn.setOnClickListener(new MyOnclickClickListener() {
                    @Override
                    public void mOnClick(View view) {
                        if (centerDialog != null && centerDialog.isShowing()) {
                            centerDialog.dismiss();
                        }
                        if(!canSave){//保存空间不足
                            HttpUtils.runOnUiThread(new Runnable() {
                                public void run() {
                                    toastError("存储空间不足，无法进行存证");
                                }
                            });
                            return;
                        }
                        if (checkNetworkAndLocation()) {
                            markUpOperate(3, false);
                        }
                    }
                });
                cancelBtn.setOnClickListener(new MyOnclickClickListener() {
                    @Override
                    public void mOnClick(View view) {
                        if (centerDialog != null && centerDialog.isShowing()) {
                            centerDialog.dismiss();
                        }
                    }
                });
            } else if (index == 2) {
                // Video: same layout as sound; confirm calls markUpOperate(2), which opens the
                // environment check at once.
                btn.setVisibility(View.VISIBLE);
                two_bt_layout.setVisibility(View.GONE);
                btn.setText("我已知晓");
                if (hasSpace) {
                    home_text_two_hint.setText(AppManager.getAppManager().currentActivity().getResources().getString(R.string.home_video_remind_hint));
                    home_text_two_hint.setVisibility(View.VISIBLE);
                    remindTv.setText(AppManager.getAppManager().currentActivity().getResources().getString(R.string.home_video_remind_space));
                } else {
                    home_text_two_hint.setText(AppManager.getAppManager().currentActivity().getResources().getString(R.string.home_video_remind_hint));
                    home_text_two_hint.setVisibility(View.VISIBLE);
                    remindTv.setText(AppManager.getAppManager().currentActivity().getResources().getString(R.string.home_video_remind));
                }
                btn.setOnClickListener(new MyOnclickClickListener() {
                    @Override
                    public void mOnClick(View view) {
                        if (centerDialog != null && centerDialog.isShowing()) {
                            centerDialog.dismiss();
                        }
                        if(!canSave){//保存空间不足
                            HttpUtils.runOnUiThread(new Runnable() {
                                public void run() {
                                    toastError("存储空间不足，无法进行存证");
                                }
                            });
                            return;
                        }
                        if (checkNetworkAndLocation()) {
                            markUpOperate(2, false);
                        }
                    }
                });
                cancelBtn.setOnClickListener(new MyOnclickClickListener() {
                    @Override
                    public void mOnClick(View view) {
                        if (centerDialog != null && centerDialog.isShowing()) {
                            centerDialog.dismiss();
                        }
                    }
                });
            } else if (index == 3) {
                // Screen: confirm goes to the microphone question instead of markUpOperate,
                // because consent was already given. Cancel also clears HomeActivity.takeScreenid
                // and isScreen, ending the pending screen capture.
                btn.setVisibility(View.VISIBLE);
                two_bt_layout.setVisibility(View.GONE);
                btn.setText("我已知晓");
                if (hasSpace) {
                    home_text_two_hint.setText(AppManager.getAppManager().currentActivity().getResources().getString(R.string.home_screen_remind_hint));
                    home_text_two_hint.setVisibility(View.VISIBLE);
                    remindTv.setText(AppManager.getAppManager().currentActivity().getResources().getString(R.string.home_screen_remind_space));
                } else {
                    home_text_two_hint.setText(AppManager.getAppManager().currentActivity().getResources().getString(R.string.home_screen_remind_hint));
                    home_text_two_hint.setVisibility(View.VISIBLE);
                    remindTv.setText(AppManager.getAppManager().currentActivity().getResources().getString(R.string.home_screen_remind));
                }
                btn.setOnClickListener(new MyOnclickClickListener() {
                    @Override
                    public void mOnClick(View view) {
                        if (centerDialog != null && centerDialog.isShowing()) {
                            centerDialog.dismiss();
                        }
                        if(!canSave){//保存空间不足
                            HttpUtils.runOnUiThread(new Runnable() {
                                public void run() {
                                    toastError("存储空间不足，无法进行存证");
                                }
                            });
                            return;
                        }
                        showDialogHasMic();
                    }
                });
                cancelBtn.setOnClickListener(new MyOnclickClickListener() {
                    @Override
                    public void mOnClick(View view) {
                        HomeActivity.takeScreenid = "";
                        isScreen = false;
                        if (centerDialog != null && centerDialog.isShowing()) {
                            centerDialog.dismiss();
                        }
                    }
                });
            } else if (index == 4) {//悬浮窗权限开启
                // Overlay permission: the info block and single button are hidden and two buttons
                // are shown. The left one opens the step-by-step guide; the right one opens the
                // overlay settings for this package from the current activity with request code 2.
                baseInfo.setVisibility(View.GONE);
                btn.setVisibility(View.GONE);
                home_text_two_hint.setVisibility(View.GONE);
                two_bt_layout.setVisibility(View.VISIBLE);
                remindTv.setText(AppManager.getAppManager().currentActivity().getResources().getString(R.string.home_screen_permission));
                left_bt.setOnClickListener(new MyOnclickClickListener() {
                    @Override
                    public void mOnClick(View view) {
                        if (centerDialog != null && centerDialog.isShowing()) {
                            centerDialog.dismiss();
                        }
                        Intent intent = new Intent(AppManager.getAppManager().currentActivity(), OverFloatStepActivity.class);
                        AppManager.getAppManager().currentActivity().startActivity(intent);
                    }
                });
                right_bt.setOnClickListener(new MyOnclickClickListener() {
                    @Override
                    public void mOnClick(View view) {
                        if (centerDialog != null && centerDialog.isShowing()) {
                            centerDialog.dismiss();
                        }
                        AppManager.getAppManager().currentActivity().startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + AppManager.getAppManager().currentActivity().getPackageName())), 2);
                    }
                });
                cancelBtn.setOnClickListener(new MyOnclickClickListener() {
                    @Override
                    public void mOnClick(View view) {
                        if (centerDialog != null && centerDialog.isShowing()) {
                            centerDialog.dismiss();
                        }

                    }
                });
            }
            centerDialog.show();
        } else {
            if (IsPast == 1) {
                // Expired storage: a notice with the overdue title and text; Back is swallowed, so
                // only its button closes it.
                final Dialog myDialog = DialogUtils.getInstance().getCenterDialog(mActivity, R.layout.space_layout);
                final TextView title = (TextView) myDialog.findViewById(R.id.title);
                final TextView content = (TextView) myDialog.findViewById(R.id.content);
                final Button sure = (Button) myDialog.findViewById(R.id.sure);
                title.setText(mActivity.getResources().getString(R.string.space_overdue));
                content.setText(mActivity.getResources().getString(R.string.space_overdue_remind));
                myDialog.setOnKeyListener((dialog, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                });

                sure.setOnClickListener(new MyOnclickClickListener() {
                    @Override
                    public void mOnClick(View v) {
                        if (myDialog != null && myDialog.isShowing()) {
                            myDialog.dismiss();
                        }
                    }
                });
                myDialog.show();
            } else if (residualSpaceKB2 <= 0) {
                // Space used up: the layout's own title and text are kept, and Back is swallowed
                // as above.
                final Dialog myDialog = DialogUtils.getInstance().getCenterDialog(mActivity, R.layout.space_layout);
                final Button sure = (Button) myDialog.findViewById(R.id.sure);
                sure.setOnClickListener(new MyOnclickClickListener() {
                    @Override
                    public void mOnClick(View v) {
                        if (myDialog != null && myDialog.isShowing()) {
                            myDialog.dismiss();
                        }
                    }
                });
                myDialog.setOnKeyListener((dialog, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                });
                myDialog.show();
            }
        }

    }


}
