/*
 * Runs a pre-recording environment check and then starts the kind of evidence capture chosen by
 * the launch intent. initViewsAndEvents fills rows for VPN, proxy, root, developer mode, mock
 * location, network and app version, and colours each panel green or pink. The network row changes
 * again through updateNetworkStatus and EventBus events, and the version row through
 * checkVersion's server reply. When the start button is tapped, the click handler reads those rows
 * and the stored boolean flags. If every check passes, it routes by the intType extra to photo,
 * sound, move or screen capture, which create an order on the server before or after capture.
 */
package com.gc.savecert.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.bean.NetworkEventBusType;
import com.gc.savecert.bean.ResponseBean;
import com.gc.savecert.bean.UpdateSet;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.service.FloatingService;
import com.gc.savecert.utils.AppManager;
import com.gc.savecert.utils.CameraUtils;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.MyOnclickClickListener;
import com.gc.savecert.utils.PermissionTool;
import com.gc.savecert.utils.SPMgr;
import com.gc.savecert.utils.TimeUtil;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lzy.okgo.model.HttpParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself with EventBus in initViewsAndEvents and unregisters in onDestroy, and removes
 * the location listener there too, so both registrations last exactly as long as the activity.
 */
public class EnvironmentCheckActivity extends BaseActivity {
    /**
     * Request code that onActivityResult matches before it forwards an OK result to getResultCode.
     */
    public final static int CHOOSE_REQUEST_IMG = 1001;
    private static final String TAG = EnvironmentCheckActivity.class.getSimpleName();
    /**
     * The text in these views counts as state: the start button's click handler reads
     * tvIsVirtualLoc, tvVersion and tvNetwork to decide whether the check has passed.
     */
    private TextView tvToDoNext, tvVpn, tvProxy, tvVersion, tvRoot, tvDeveloper, tvExternal, tvIsVirtualLoc, tvNetwork;
    private String type;
    /**
     * The launch intent, cached so later callbacks can read intType, code and data without calling
     * getIntent again.
     */
    private Intent mIntent;
    private LinearLayout lnlVersion, lnlNetWork, lnlSysSafe;
    private ImageView ivApp, ivSystem, ivNetwork;
    /**
     * VPN and proxy state are read once in initViewsAndEvents and not re-read on network events.
     * isWifiNetwork is written by updateNetworkStatus and onMessageEvent and decides whether the
     * Wi-Fi warning dialog appears.
     */
    private boolean isVpnEnable, isProxyEnable,isWifiNetwork;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Set to the current time on every onResume.
     */
    long round_c;

    /**
     * Closes the screen without running any check.
     */
    public void goBack(View view) {
        this.finish();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_environment_check;
    }

    @Override
    protected void initViewsAndEvents() {
        // The launch intent must be cached before the click listener is built, because every
        // routing decision reads extras from it.
        mIntent = getIntent();
        tvToDoNext = findViewById(R.id.tv_todo);
        // type forms the button label and selects the case in createOrderAndOpenScreenCheck; an
        // empty type makes the check fail.
        type = getIntent().getStringExtra("type");

        ivApp = findViewById(R.id.iv_app);
        ivSystem = findViewById(R.id.iv_system);
        ivNetwork = findViewById(R.id.iv_network);
        tvVpn = findViewById(R.id.tv_vpn);
        tvProxy = findViewById(R.id.tv_proxy);
        tvNetwork = findViewById(R.id.tv_network);
        tvRoot = findViewById(R.id.tv_root);
        tvDeveloper = findViewById(R.id.tv_developer);
        tvExternal = findViewById(R.id.tv_external);
        tvIsVirtualLoc = findViewById(R.id.tv_isVirtual_loc);
        tvVersion = findViewById(R.id.tv_version);
        lnlNetWork = findViewById(R.id.lnl_network);
        lnlSysSafe = findViewById(R.id.lnl_sys_safe);
        lnlVersion = findViewById(R.id.lnl_app_safe);

        // These two results feed the system row, the network panel colour and the start gate, and
        // they hold for the activity's lifetime.
        isVpnEnable = CommonUtil.checkVPN(this);
        isProxyEnable = CommonUtil.isProxyEnabled();

        if (isVpnEnable) {
            tvVpn.setText("开启");
        } else {
            tvVpn.setText("未开启");
        }
        if (isProxyEnable) {
            tvProxy.setText("开启");
        } else {
            tvProxy.setText("未开启");
        }
        boolean isRooted = CommonUtil.isRooted();
        boolean isDevelopActive = CommonUtil.isDevelopActive(this);

        if (isRooted) {
            tvRoot.setText("ROOT");
        } else {
            tvRoot.setText("未ROOT");
        }
        if (isDevelopActive) {
            tvDeveloper.setText("启动");
        } else {
            tvDeveloper.setText("未启动");
        }

        // Root or developer mode alone is enough to mark the system panel as failed; the location
        // callback below can also turn it pink, but nothing turns it back green.
        if (isRooted || isDevelopActive) {
            ivSystem.setImageResource(R.mipmap.icon_wrong);
            lnlSysSafe.setBackgroundResource(R.drawable.shape_pink);
        } else {
            ivSystem.setImageResource(R.mipmap.icon_right);
            lnlSysSafe.setBackgroundResource(R.drawable.shape_light_green);
        }
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Every callback is empty: the listener exists only so requestLocationUpdates has a
        // target. Registering it keeps the providers active while the last known fixes are read.
        locationListener = new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}

            @Override
            public void onProviderEnabled(String provider) {}

            @Override
            public void onProviderDisabled(String provider) {}

            @Override
            public void onLocationChanged(Location location) {

            }
        };
        // The location work runs only after both location permissions are granted. If they are
        // refused, the callback returns at once and the mock-location row is never written.
        PermissionTool.getInstance().requestPermission(this, CommonUtil.LOCATION, new PermissionTool.IPermissionsCallBck() {
            @Override
            @SuppressLint("MissingPermission")
            public void premissionsCallback(boolean isSuccess) {
                if (!isSuccess) {
                    return;
                }
                // Updates are requested with a minimum time and distance of 0, so the listener
                // receives every fix until onDestroy removes it.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

                // getLastKnownLocation may return null when the provider has no cached fix; in
                // that case no mock check is made for that provider.
                Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (locationGPS != null) {
                    // A fix that comes from a mock provider writes the detected text into
                    // tvIsVirtualLoc. That text lacks the marker character the start gate looks
                    // for, so starting is blocked from then on.
                    boolean isMock = locationGPS.isFromMockProvider();
                    if (isMock) {
                        Log.e("Test", "location ===" + locationGPS.getLatitude() + "," + locationGPS.getLongitude()+"是否使用了虚拟地址"+locationGPS.isFromMockProvider());
                        tvIsVirtualLoc.setText("发现");
                        ivSystem.setImageResource(R.mipmap.icon_wrong);
                        lnlSysSafe.setBackgroundResource(R.drawable.shape_pink);
                    }
                }
                // The network provider is checked the same way as GPS, so a mock fix from either
                // provider is enough to mark the system panel as failed.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                Location locationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (locationNet != null) {
                    boolean isMock = locationNet.isFromMockProvider();
                    if (isMock) {
                        Log.e("Test", "location ===" + locationNet.getLatitude() + "," + locationNet.getLongitude()+"是否使用了虚拟地址"+locationNet.isFromMockProvider());
                        tvIsVirtualLoc.setText("发现");
                        ivSystem.setImageResource(R.mipmap.icon_wrong);
                        lnlSysSafe.setBackgroundResource(R.drawable.shape_pink);
                    }
                }
            }
        }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

        // Sets the initial network row and isWifiNetwork; later changes come through
        // onMessageEvent.
        updateNetworkStatus();
        // Asynchronous: until the reply arrives, the version row keeps whatever text it had, and
        // the start gate compares that text.
        checkVersion();
        // isUseEventBus always returns true here, and the isRegistered guard avoids a second
        // registration if this code runs again.
        if (isUseEventBus()) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
        tvToDoNext.setText("开始" + type);
        tvToDoNext.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View view) {
                // Blocks double taps for 3000 ms. Several branches below re-enable the button at
                // once, and onResume re-enables it as well.
                disabledView(view);
                // Every check must pass together: no VPN, developer mode, proxy or root; a
                // location text containing the "not" marker; a non-empty type; the version row set
                // to the exact text that checkVersion writes when compareVersion returns 0 or
                // less; and a network row not saying there is no network.
                if (!isVpnEnable && !isDevelopActive && !isProxyEnable && !isRooted && tvIsVirtualLoc.getText().toString().contains("未") && !TextUtils.isEmpty(type) && TextUtils.equals(tvVersion.getText().toString(), "是") && !(tvNetwork.getText().toString().contains("无网络"))) {
                    // intType 1 routes to photo capture, 4 to sound recording, 2 to move
                    // recording, and any other value, including a missing extra (default 0), to
                    // screen recording.
                    if (mIntent.getIntExtra("intType", 0) == 1) {
                        checkChargingRulesAndOpenCamera();
                        tvToDoNext.setClickable(true);
                    } else if (mIntent.getIntExtra("intType", 0) == 4) {
                        Intent intent = new Intent(mActivity, SoundRecordingActivity.class);
                        // The new activity is started from whatever AppManager reports as current
                        // rather than from this instance.
                        AppManager.getAppManager().currentActivity().startActivity(intent);
                        tvToDoNext.setClickable(true);
                        // Unlike the intType 2 branch, this one finishes through CommonUtil
                        // instead of checking that this activity is on top.
                        CommonUtil.finishActivity();
                    }else if(mIntent.getIntExtra("intType",0)==2){
                        Intent intent = new Intent(mActivity, MoveRecordActivity.class);
                        AppManager.getAppManager().currentActivity().startActivity(intent);
                        tvToDoNext.setClickable(true);
                        // The activity is finished only if AppManager still reports it as current,
                        // so finishActivity does not close some other screen.
                        if (AppManager.getAppManager().currentActivity() instanceof EnvironmentCheckActivity) {
                            AppManager.getAppManager().finishActivity();
                        }
                    } else {
                        // If FloatingService.isStarting is set, a recording is already running and
                        // a new one is refused with a toast.
                        if (!FloatingService.isStarting) {
                            // On Wi-Fi the user must first confirm through a warning dialog; on
                            // mobile data the flow goes straight to the foreground-notice step.
                            if(isWifiNetwork){
                                showWifiConnectHintDialog("当前为无线网络，\n建议使用移动网络开始存证！", "暂不取证", "继续取证", new IDialogListener() {
                                    @Override
                                    public void leftClick() {
                                        dismissDialog();
                                    }

                                    @Override
                                    public void rightClick() {
                                        // The foreground-service notice applies only from Android
                                        // O upward, and only while the stored flag asks for it.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            if (SPMgr.getInstance(EnvironmentCheckActivity.this).getBooleanElement("isNeedShowScreenForeNotification")) {
                                                showForeNoticeDialog("温馨提示","为了保证您能正常使用录屏功能，\n易存链需要向您请求前台服务权限,\n若您拒绝将无法正常使用录屏功能！", "拒绝", "同意", new IDialogListener() {
                                                    @Override
                                                    public void leftClick() {
                                                        dismissDialog();
                                                        // Declining keeps the flag set, so the notice
                                                        // appears again on the next attempt, and the screen
                                                        // closes.
                                                        SPMgr.getInstance(EnvironmentCheckActivity.this).putBooleanElement("isNeedShowScreenForeNotification", true);
                                                        finish();
                                                    }
                                                    @Override
                                                    public void rightClick() {
                                                        dismissDialog();
                                                        // Accepting clears the flag, so later attempts skip
                                                        // the notice and go straight to order creation.
                                                        SPMgr.getInstance(EnvironmentCheckActivity.this).putBooleanElement("isNeedShowScreenForeNotification", false);
                                                        createOrderAndOpenScreenCheck();
                                                    }
                                                });

                                            } else {
                                                createOrderAndOpenScreenCheck();
                                            }

                                        } else {
                                            createOrderAndOpenScreenCheck();
                                        }
                                    }
                                });
                            }else{
                                // Same notice flow as the Wi-Fi branch, but with no warning dialog
                                // in front of it.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (SPMgr.getInstance(EnvironmentCheckActivity.this).getBooleanElement("isNeedShowScreenForeNotification")) {
                                        showForeNoticeDialog("温馨提示","为了保证您能正常使用录屏功能，\n易存链需要向您请求前台服务权限,\n若您拒绝将无法正常使用录屏功能！", "拒绝", "同意", new IDialogListener() {
                                            @Override
                                            public void leftClick() {
                                                dismissDialog();
                                                SPMgr.getInstance(EnvironmentCheckActivity.this).putBooleanElement("isNeedShowScreenForeNotification", true);
                                                finish();

                                            }
                                            @Override
                                            public void rightClick() {
                                                dismissDialog();
                                                SPMgr.getInstance(EnvironmentCheckActivity.this).putBooleanElement("isNeedShowScreenForeNotification", false);
                                                createOrderAndOpenScreenCheck();
                                            }
                                        });

                                    } else {
                                        createOrderAndOpenScreenCheck();
                                    }

                                } else {
                                    createOrderAndOpenScreenCheck();
                                }
                            }

                        } else {
                            toastErro("正在录屏中  请结束录屏后再操作");
                        }
                    }
                } else {
                    toastErro("清洁性检查不通过，请先检查相关配置！");
                    // A failed check re-enables the button at once instead of waiting for
                    // disabledView's delay.
                    tvToDoNext.setClickable(true);
                }
            }
        });
    }

    /**
     * Creates a screen-recording order on the server, then opens ScreenCheckActivity with the
     * returned order id. It is reached only from the start button's screen-recording paths.
     */
    private void createOrderAndOpenScreenCheck() {
        JSONObject obj = new JSONObject();
        obj.put("certificateMechanism", SPMgr.getInstance(this).getElement("NotaryID"));
        // certificateType is the intType extra itself, so the server receives the routing value
        // that led here.
        obj.put("certificateType", mIntent.getIntExtra("intType", 0));
        obj.put("locationAddress", AppConfig.address);
        obj.put("longitude", AppConfig.lng);
        obj.put("latitude", AppConfig.lat);
        // One timestamp supplies both locationTime and obStartTime and is also passed to
        // ScreenCheckActivity, so the server and the next screen share the same start instant.
        long startTime = System.currentTimeMillis();
        obj.put("locationTime", TimeUtil.getTime_six(startTime));
        obj.put("obStartTime", TimeUtil.getTime_six(startTime));
        obj.put("userType", SPMgr.getInstance(this).getIntElement("userType"));
        HttpAction httpAction = new HttpAction(this);
        httpAction.post(true, "", ConfigUtil.AddOrder, obj.toJSONString(), new OnRequestListener<BaseResponseBean>() {

            @Override
            public void requestSuccess(BaseResponseBean object) {
                // The result is used only when the code is 200 and the success flag is set. Any
                // other reply does nothing, and the start button stays unclickable until
                // disabledView's 3000 ms delay ends.
                if (object.getCode() == 200 && object.isSuccess()) {
                    // An empty data field counts as failure and shows the server message instead
                    // of opening the recorder.
                    if (TextUtils.isEmpty(object.getData())) {
                        toastErro(object.getMessage());
                        return;
                    }
                    String unitGuid = object.getData() + "";
                    // Starting the activity is moved onto the UI thread whatever thread delivers
                    // this callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the screen-recording type opens a screen here; any other type
                            // skips the switch and leaves the order unused.
                            switch (type) {
                                case "录屏":
                                    Intent intent = new Intent(AppManager.getAppManager().currentActivity(), ScreenCheckActivity.class);
                                    // The code and data extras this activity was started with are
                                    // forwarded unchanged to ScreenCheckActivity.
                                    intent.putExtra("code", mIntent.getIntExtra("code", 0));
                                    intent.putExtra("data", (Intent) mIntent.getParcelableExtra("data"));
                                    intent.putExtra("unitGuid", unitGuid);
                                    Log.e("Test","EnvironmentCheckActivity startTime" + startTime);
                                    intent.putExtra("startTime", startTime);
                                    AppManager.getAppManager().currentActivity().startActivity(intent);
                                    tvToDoNext.setClickable(true);
                                    break;
                            }
                        }
                    });
                }
            }

            @Override
            public void requestFailed(int code, String msg) {
                tvToDoNext.setClickable(true);
                toastErro(msg);
            }

            @Override
            public void requestFinish() {

            }
        });
    }

    /**
     * Reads the active network once to fill the network row and isWifiNetwork. A missing network
     * turns the panel pink. Wi-Fi and mobile data turn it green only when neither VPN nor proxy is
     * on.
     */
    private void updateNetworkStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is connected. The early return leaves
        // isWifiNetwork unchanged.
        if (activeNetInfo == null) {
            tvNetwork.setText("无网络");
            ivNetwork.setImageResource(R.mipmap.icon_wrong);
            lnlNetWork.setBackgroundResource(R.drawable.shape_pink);
            return;
        }
        // A connected network of any type other than Wi-Fi or mobile matches no branch, so the row
        // keeps its previous text and isWifiNetwork stays false.
        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            tvNetwork.setText("WIFI已连接");
            isWifiNetwork=true;
            if (!isVpnEnable && !isProxyEnable) {
                ivNetwork.setImageResource(R.mipmap.icon_right);
                lnlNetWork.setBackgroundResource(R.drawable.shape_light_green);
            } else {
                ivNetwork.setImageResource(R.mipmap.icon_wrong);
                lnlNetWork.setBackgroundResource(R.drawable.shape_pink);
            }
        } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            tvNetwork.setText("移动网络已连接");
            isWifiNetwork=false;
            if (!isVpnEnable && !isProxyEnable) {
                ivNetwork.setImageResource(R.mipmap.icon_right);
                lnlNetWork.setBackgroundResource(R.drawable.shape_light_green);
            } else {
                ivNetwork.setImageResource(R.mipmap.icon_wrong);
                lnlNetWork.setBackgroundResource(R.drawable.shape_pink);
            }
        }
    }

    /**
     * Asks the server for the offline charging rules for the stored userType, then decides between
     * two photo flows. takePhotoAndCreateOrder creates an order after capture. The other flow
     * opens the camera and hands the photo to TakePhotoActivity without creating an order here.
     */
    private void checkChargingRulesAndOpenCamera() {
        HttpParams params = new HttpParams();
        params.put("userType", SPMgr.getInstance(this).getIntElement("userType"));
        HttpAction httpAction = new HttpAction(this);
        httpAction.getFrom(true, "", ConfigUtil.getOfflineCharges, params, new OnRequestListener<BaseResponseBean>() {

            @Override
            public void requestSuccess(BaseResponseBean response) {
                // The progress indicator is hidden before the reply is examined, so every outcome
                // clears it.
                hideProgress();
                // A reply whose code is not 200 or whose success flag is not set is dropped
                // without any message.
                if (response.getCode() == 200 && response.isSuccess()) {
                    // Empty rule data falls back to the order-creating photo flow.
                    if (TextUtils.isEmpty(response.getData())) {
                        takePhotoAndCreateOrder();
                    } else {
                        JSONObject object = JSON.parseObject(response.getData());
                        String chargingRules = object == null ? null : object.getString("chargingRules");
                        String frontAndRear = object == null ? null : object.getString("frontAndRear");
                        // Precedence groups this as A || B || (C && D && E). For example, rules
                        // "1" or empty go to takePhotoAndCreateOrder; rules "4" with frontAndRear
                        // "1" also do; rules "4" with frontAndRear "2", or rules "2", go to the
                        // camera branch. A non-numeric frontAndRear makes Integer.parseInt throw
                        // NumberFormatException.
                        if (TextUtils.isEmpty(chargingRules) || chargingRules.equals("1")||TextUtils.equals("4",chargingRules)&&!TextUtils.isEmpty(frontAndRear)&&Integer.parseInt(frontAndRear)!=2 ) {
                            takePhotoAndCreateOrder();
                        } else {
                            CameraUtils.initOpenCamera(EnvironmentCheckActivity.this, new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(ArrayList<LocalMedia> result) {
                                    // An empty or null selection shows a toast and stops; nothing
                                    // is started.
                                    if (result == null || result.size() <= 0) {
                                        Log.d("TAG", "未找到图片路径");
                                        toastInfo("未找到图片路径");
                                        return;
                                    }
                                    // Only the last item of the result list is used, so with
                                    // several items the most recent one wins.
                                    LocalMedia localMedia = result.get(result.size() - 1);
                                    String path = localMedia.getRealPath();
                                    if (!TextUtils.isEmpty(path)) {
                                        Intent intent = new Intent(mActivity, TakePhotoActivity.class);
                                        intent.putExtra("path", path);
                                        // The same real path fills both extras that
                                        // TakePhotoActivity receives.
                                        intent.putExtra("realPath", path);
                                        AppManager.getAppManager().currentActivity().startActivity(intent);
                                        if (AppManager.getAppManager().currentActivity() instanceof EnvironmentCheckActivity) {
                                            AppManager.getAppManager().finishActivity();
                                        }
                                    } else {
                                        toastErro("未选择图片");
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    Log.e("Test","cancel");
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void requestFailed(int code, String msg) {
                hideProgress();
                toastErro("订单创建失败请重试");
            }

            @Override
            public void requestFinish() {

            }
        });
    }

    /**
     * Opens the camera, then creates a photo order for the captured file. Only after the server
     * returns an order id does it open TakePhotoSingleActivity with the path and id and finish
     * this screen.
     */
    private void takePhotoAndCreateOrder() {
        CameraUtils.initOpenCamera(this, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                if (result != null && result.size() > 0) {
                    LocalMedia localMedia = result.get(result.size() - 1);
                    String path = localMedia.getRealPath();
                    if (!TextUtils.isEmpty(path)) {
                        // The order is created only after a usable file path exists, so a
                        // cancelled or empty capture creates no server order.
                        createOrder(new AddOrderListener() {
                            @Override
                            public void success(String unitGuid) {
                                // The progress shown by the order request is hidden here, because
                                // createOrder's success path leaves hiding it to the listener.
                                hideProgress();
                                Intent intent = new Intent(mActivity, TakePhotoSingleActivity.class);
                                intent.putExtra("path", path);
                                intent.putExtra("realPath", path);
                                intent.putExtra("unitGuid", unitGuid);
                                AppManager.getAppManager().currentActivity().startActivity(intent);
                                if (AppManager.getAppManager().currentActivity() instanceof EnvironmentCheckActivity) {
                                    AppManager.getAppManager().finishActivity();
                                }
                            }
                        });
                    } else {
                        toastErro("未选择图片");
                    }

                } else {
                    Log.d("TAG", "未找到图片路径");
                    toastInfo("未找到图片路径");
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Posts a new photo order, certificateType 1, and passes the returned id to the listener.
     * Failures show a toast; a non-200 or unsuccessful reply calls nothing.
     */
    private void createOrder(final AddOrderListener listener) {
        JSONObject obj = new JSONObject();
        obj.put("certificateMechanism", SPMgr.getInstance(this).getElement("NotaryID"));
        obj.put("certificateType", 1);
        obj.put("locationAddress", AppConfig.address);
        // Each timestamp comes from its own currentTimeMillis call, so locationTime, obStartTime
        // and obEndTime may differ by a few milliseconds.
        obj.put("locationTime", TimeUtil.getTime_six(System.currentTimeMillis()));
        obj.put("obStartTime", TimeUtil.getTime_six(System.currentTimeMillis()));
        obj.put("obEndTime", TimeUtil.getTime_six(System.currentTimeMillis()));
        obj.put("longitude", AppConfig.lng);
        obj.put("latitude", AppConfig.lat);
        obj.put("userType", SPMgr.getInstance(this).getIntElement("userType"));
        HttpAction httpAction = new HttpAction(this);
        httpAction.post(true, "", ConfigUtil.AddOrder, obj.toJSONString(), new OnRequestListener<BaseResponseBean>() {

            @Override
            public void requestSuccess(BaseResponseBean response) {
                if (response.getCode() == 200 && response.isSuccess()) {
                    if (TextUtils.isEmpty(response.getData())) {
                        toastErro("订单创建失败请重试");
                        return;
                    }
                    // A null listener is tolerated: the order is still created and the id is
                    // dropped.
                    if (listener != null) {
                        // Appending "" turns the data into a String before it reaches the
                        // listener.
                        listener.success(response.getData() + "");
                    }
                }
            }

            @Override
            public void requestFailed(int code, String msg) {
                hideProgress();
                toastErro("订单创建失败请重试");
            }

            @Override
            public void requestFinish() {

            }
        });
    }

    /**
     * 检测app版本更新
     */
    public void checkVersion() {
        JSONObject version = new JSONObject();
        version.put("editionType", 15);
        HttpAction httpAction = new HttpAction().getInstance(this);
        httpAction.post(true, "", ConfigUtil.Upgrade, version.toJSONString(), new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestSuccess(BaseResponseBean object) {
                try {
                    // The cast assumes the HttpAction delivers a ResponseBean. A
                    // ClassCastException, a parse error or a failing comparison falls into the
                    // catch and is reported to MobclickAgent, and the row stays unchanged.
                    ResponseBean version = (ResponseBean) object;
                    // With no data in the reply, the row is left as it is, which keeps the start
                    // gate closed unless it already held the passing text.
                    if (version.getData() != null) {
                        UpdateSet updateInfo = version.parseObject(UpdateSet.class);
                        String versionName = CommonUtil.getVersionName(EnvironmentCheckActivity.this);

                        //获取app最新版本信息
                        Log.d("更新检测：4:", JSON.toJSON(updateInfo).toString());
                        //获取当前app版本信息
                        Log.d(TAG, "更新检测：5:" + versionName);
                        int code = CommonUtil.compareVersion(updateInfo.versionCode, versionName);
                        // A positive compareVersion result leads to the "no" text and a pink
                        // panel, which fails the start check. Zero or negative leads to "yes", the
                        // exact text the gate requires.
                        if (code > 0) {
                            tvVersion.setText("否");
                            ivApp.setImageResource(R.mipmap.icon_wrong);
                            lnlVersion.setBackgroundResource(R.drawable.shape_pink);
                        } else {
                            tvVersion.setText("是");
                            ivApp.setImageResource(R.mipmap.icon_right);
                            lnlVersion.setBackgroundResource(R.drawable.shape_light_green);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "获取易寸链最新版本信息失败：" + e.getMessage());
                    MobclickAgent.reportError(EnvironmentCheckActivity.this, e);
                }
            }

            @Override
            public void requestFailed(int i, String s) {
                // Only a non-empty failure message is reported; the version row is not touched.
                if (!TextUtils.isEmpty(s)) {
                    MobclickAgent.reportError(EnvironmentCheckActivity.this, s);
                }
            }

            @Override
            public void requestFinish() {

            }
        });
    }

    /**
     * Makes the view unclickable and re-enables it 3000 ms later. The Handler is created on the
     * calling thread, the UI thread in the click handler, so the re-enable runs there too.
     */
    public void disabledView(final View v) {
        v.setClickable(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }

        }, 3000);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent is ignored before the codes are checked.
        if (data == null) return;
        // Only a RESULT_OK result with request code CHOOSE_REQUEST_IMG is forwarded to
        // getResultCode; every other combination is ignored.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case CHOOSE_REQUEST_IMG:
                        getResultCode(requestCode, resultCode, data);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void getResultCode(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both fields are null-checked because onDestroy can run before initViewsAndEvents has
        // created them.
        if (locationManager != null && locationListener != null) {
            // Removing the updates stops the location manager from keeping a reference to this
            // destroyed activity through the listener.
            locationManager.removeUpdates(locationListener);
        }
        // Mirrors the registration in initViewsAndEvents; the isRegistered check makes
        // unregistering safe to call even if registration never happened.
        if (isUseEventBus()) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }


    /**
     * Returning true makes initViewsAndEvents register this activity and onDestroy unregister it.
     */
    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    /**
     * Delivered on the main thread, so the views can be updated directly. It repeats
     * updateNetworkStatus's rules for each connectivity change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetworkEventBusType event) {
        if (event != null) {
            // 0: no network, 11: mobile network, 12: WIFI
            if (event.getType() == 0) {
                tvNetwork.setText("无网络");
                ivNetwork.setImageResource(R.mipmap.icon_wrong);
                lnlNetWork.setBackgroundResource(R.drawable.shape_pink);
            } else if (event.getType() == 11) {
                tvNetwork.setText("移动网络已连接");
                isWifiNetwork=false;
                // Colouring uses the VPN and proxy values read at startup, not fresh ones.
                if (!isVpnEnable && !isProxyEnable) {
                    ivNetwork.setImageResource(R.mipmap.icon_right);
                    lnlNetWork.setBackgroundResource(R.drawable.shape_light_green);
                } else {
                    ivNetwork.setImageResource(R.mipmap.icon_wrong);
                    lnlNetWork.setBackgroundResource(R.drawable.shape_pink);
                }

            } else if (event.getType() == 12) {
                tvNetwork.setText("WIFI已连接");
                isWifiNetwork=true;
                if (!isVpnEnable && !isProxyEnable) {
                    ivNetwork.setImageResource(R.mipmap.icon_right);
                    lnlNetWork.setBackgroundResource(R.drawable.shape_light_green);
                } else {
                    ivNetwork.setImageResource(R.mipmap.icon_wrong);
                    lnlNetWork.setBackgroundResource(R.drawable.shape_pink);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records when the screen was last resumed.
        round_c=System.currentTimeMillis();
        // Re-enables the button when the user returns from a capture screen or a dialog flow that
        // left it disabled.
        tvToDoNext.setClickable(true);
    }

    /**
     * Callback used by createOrder to pass on the order id from the server's data field once an
     * order exists.
     */
    public interface AddOrderListener {
        void success(String orderGuid);
    }
}
