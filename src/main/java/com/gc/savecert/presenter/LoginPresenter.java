/*
 * Drives login against the backend. loginOn posts credentials and validates the returned account,
 * and chckDevice compares this device's hardware MAC with the last one stored for the phone
 * number. When none is stored the device is registered silently; when another is stored, a dialog
 * on the current activity lets the user take over or cancel. Every outcome reaches the caller
 * asynchronously through the passed callbacks from HttpAction's listener.
 */
package com.gc.savecert.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.CommonInterface;
import com.gc.savecert.RequestInterface.LoginInterface;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.bean.LoginInfoBean;
import com.gc.savecert.http.BasePresenter;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.utils.AppManager;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.DialogUtils;
import com.lzy.okgo.model.HttpParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginPresenter extends BasePresenter {
    private Context mContext;
    private final String TAG = LoginPresenter.class.getSimpleName();
    /**
     * Failure text passed to LoginInterface.failed on a session conflict, so callers can tell it
     * apart from ordinary error messages.
     */
    public static final String DEVICE_CONFLICT = "DEVICE_SESSION_CONFLICT";

    public LoginPresenter(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * 设备比对
     * @param phone      账号手机号
     * @param resultCallback   结果回调
     */
    public void chckDevice(String phone, CommonInterface resultCallback) {
        // Both early checks fail synchronously before any request, so the callback then runs on
        // the caller's thread.
        if (TextUtils.isEmpty(phone)) {
            resultCallback.failed("账户未返回绑定手机号");
            return;
        }
        final String currentDev = CommonUtil.getMacFromHardware(mContext);
        if (TextUtils.isEmpty(currentDev)) {
            resultCallback.failed("无法获取本机设备标识");
            return;
        }
        HttpParams params = new HttpParams();
        params.put("loginType","2");
        params.put("phoneNumber",phone);
        final HttpAction http = new HttpAction().getInstance(context);
        // Fetches the last MAC stored for this phone; the response data holds it as a string,
        // treated as none when empty.
        http.getFrom(false, "", ConfigUtil.GetLastMac, params, new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestSuccess(BaseResponseBean response) {
                String lastmac = response.getData();
                // currentDev is non-empty here, so a null lastmac also fails this test and then
                // takes the register branch.
                if (currentDev.equals(lastmac)) {
                    // 设备一致，允许登陆
                    resultCallback.success("200");
                } else {
                    if (TextUtils.isEmpty(lastmac)) {
                        registerDevice(http, currentDev, phone, resultCallback);
                    } else {
                        // The dialog needs a live activity; if the top one is gone or finishing,
                        // the check fails instead of showing it.
                        Activity activity = AppManager.getAppManager().currentActivity();
                        if (null == activity || activity.isFinishing()) {
                            // 可能页面已关闭
                            resultCallback.failed("登录页面已关闭");
                            return;
                        }
                        final Dialog dialog = DialogUtils.getInstance().getCenterDialog(activity, R.layout.device_changed_dialog);
                        // Outside touches do not dismiss the dialog, leaving the choice to its two
                        // buttons.
                        dialog.setCanceledOnTouchOutside(false);
                        // Taking over registers this device, replacing the stored MAC with the
                        // current one.
                        dialog.findViewById(R.id.logingOn).setOnClickListener((view) -> {
                            dialog.dismiss();
                            // 当前设备与上次登录设备不一致
                            registerDevice(http, currentDev, phone, resultCallback);
                        });
                        dialog.findViewById(R.id.logingOut).setOnClickListener(view -> {
                            dialog.dismiss();
                            // Cancelling reports failure without sending any request.
                            resultCallback.failed("已取消设备登录");
                        });
                        dialog.show();
                    }
                }
            }

            @Override
            public void requestFinish() {

            }

            @Override
            public void requestFailed(int errorno, String errorstr) {
                // Lookup failures are prefixed and passed on; no registration is attempted.
                resultCallback.failed("设备校验失败：" + errorstr);
            }
        });
    }

    /**
     * Posts this device's MAC, maker and model, and SDK level as the phone's last device; success
     * reports "200", the same as the matching-device path.
     */
    private void registerDevice(HttpAction http, String currentDev, String phone, CommonInterface resultCallback) {
        JSONObject j = new JSONObject();
        String phoneModle = Build.MODEL;
        if ("unknown".equals(phoneModle)) {
            // Falls back to the product name when the model reads unknown.
            phoneModle = Build.PRODUCT;
        }

        try {
            // URL-encoded, so the two spaces joining maker and model become plus signs; maker A
            // and model B1 are sent as A++B1.
            j.put("brandAndType", URLEncoder.encode(Build.MANUFACTURER + "  " + phoneModle, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // The platform always supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        j.put("mac", currentDev);
        j.put("loginType","2");
        j.put("systemType","2");
        j.put("phoneNumber",phone);
        j.put("systemVersion", String.valueOf(Build.VERSION.SDK_INT));
        http.post(false, "", ConfigUtil.SaveLastMac, j.toJSONString(), new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestSuccess(BaseResponseBean response) {
                resultCallback.success("200");

            }

            @Override
            public void requestFinish() {

            }

            @Override
            public void requestFailed(int errorno, String errorstr) {
                resultCallback.failed("设备登记失败："+errorstr);
            }
        });
    }

    /**
     * 登录
     * @param type 登录类型（1、密码；2、验证码）
     * @param mobile 手机号
     * @param verification 密码或验证码
     * @param forcibly 友情提示登录
     * @param loginInterface 登录接口
     */
    public void loginOn(int type, String mobile, String verification, String forcibly, LoginInterface loginInterface) {
        Log.i(TAG, "loginOn");
        // Clearing the inherited request map drops keys from any earlier request, such as a
        // password left over before an SMS login.
        requestInfo.clear();
        String action = "";
        // Type 1 sends the MD5 of the password and never its plain text; type 2 sends the SMS code
        // as given. Any other type leaves action empty and posts only forceLogin.
        if (type == 1) {
            requestInfo.put("loginName", mobile);
            requestInfo.put("password", CommonUtil.getMD5Str(verification));
            action = ConfigUtil.Login;
        }else if (type == 2){
            requestInfo.put("mobile", mobile);
            requestInfo.put("smsCode", verification);
            action = ConfigUtil.MobileLogin;
        }
        requestInfo.put("forceLogin", forcibly);
        // Any stored token is cleared before logging in, whatever the outcome.
        AppConfig.token = "";
        new HttpAction().getInstance(context).post(false, "登录中", action, JSON.toJSONString(requestInfo), new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestSuccess(BaseResponseBean response) {
                Log.d(TAG, "requestSuccess");
                // A response counts only when it is flagged successful and carries data; otherwise
                // it goes to requestFailed below with the response code.
                if (response.isSuccess() && !TextUtils.isEmpty(response.getData())) {
                    LoginInfoBean loginInfoBean;
                    try {
                        // Parse errors are logged by exception type only, so the response body
                        // never reaches the log.
                        loginInfoBean = JSON.parseObject(response.getData(), LoginInfoBean.class);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "invalid login response: " + e.getClass().getSimpleName());
                        loginInterface.failed("登录响应格式异常");
                        return;
                    }
                    // 内容不为空的才认为有效响应
                    if (loginInfoBean != null) {
                        // 强制登录标记为2时提示会话冲突
                        if (loginInfoBean.getForceLogin() == 2) {
                            // This check comes before the token and role checks, so a conflict
                            // response fails with DEVICE_CONFLICT even if it also carries a token.
                            loginInterface.failed(DEVICE_CONFLICT);
                        } else if (TextUtils.isEmpty(loginInfoBean.getToken())
                                || loginInfoBean.getRole() == null) {
                            // 返回的内容有问题
                            loginInterface.failed("登录响应缺少令牌或角色");
                        } else {
                            // Success requires a non-empty token and a non-null role.
                            loginInterface.success(loginInfoBean);
                        }
                    } else {
                        loginInterface.failed("登录响应缺少账户信息");
                    }
                } else {
                    // 响应无效，按失败处理
                    requestFailed(response.getCode(), "登录响应缺少账户信息");
                }
            }

            @Override
            public void requestFailed(int errorno, String errorstr) {
                // Only the code is logged; the server's message goes to the callback alone.
                Log.w(TAG, "login rejected: code=" + errorno);
                loginInterface.failed(errorstr);
            }

            @Override
            public void requestFinish() {

            }
        });
    }

}
