/*
 * Runs the phone-number sign-up screen. It binds the form, lets the user request an SMS code, show
 * or hide both password fields, open the service agreement, and submit. Submission checks the
 * fields in a fixed order and stops at the first failure, then posts the mobile number, the MD5
 * string of the password and the SMS code as JSON. A successful reply supplies a token and roleId;
 * the token goes into AppConfig.token and SPMgr, then a second request fetches the profile, which
 * is copied into the application's user info before the screen closes. Any failure along this
 * chain shows a toast and keeps the screen open.
 */
package com.gc.savecert.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gc.savecert.AppApplication;
import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.CommonInterface;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.bean.UserInfo;
import com.gc.savecert.bean.UserInfoBean;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.InputLenLimit;
import com.gc.savecert.utils.MyOnclickClickListener;
import com.gc.savecert.utils.SPMgr;
import com.gc.savecert.utils.TimingButton;
import com.gc.savecert.utils.ToastyUtil;
import com.lzy.okgo.model.HttpParams;

/**
 * The layout comes from getContentViewLayoutID and all wiring happens in initViewsAndEvents, both
 * overrides of hooks that BaseActivity declares.
 */
public class RegisterActivity extends BaseActivity{
    /**
     * Used by the SMS-code request and the follow-up user-info request; the registration post
     * builds its own HttpAction instead.
     */
    private HttpAction httpAction;
    private EditText userName;
    private EditText userPsd;
    private EditText userYzmPwd;
    private EditText userConfirmPsd;
    private TimingButton buttonCode;
    private TextView agreement_text;
    private Button registerBt;
    private CheckBox userAgreement;
    private LinearLayout psdLL;
    private LinearLayout yzmLL;

    private FrameLayout forget_first_eye;//第一处眼睛
    private FrameLayout forget_second_eye;//第二处眼睛

    private ImageView pwd_eye;//第一处-imageview
    private ImageView pwd_eyes;//第二处-imageview

    /**
     * Each flag mirrors whether its password field currently shows plain text; both start false,
     * so the first tap on an eye reveals the text.
     */
    private boolean isShowPwd_first=false;//是否显示密码-第一处密码
    private boolean isShowPwd_second=false;//是否显示密码-第二处密码

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViewsAndEvents() {
        // Must be set before any listener fires, since the SMS and user-info callbacks read this
        // field.
        httpAction = new HttpAction().getInstance(getApplicationContext());
        psdLL = findViewById(R.id.psdLL);
        yzmLL = findViewById(R.id.yzmLL);
        userName = findViewById(R.id.userName);
        userPsd = findViewById(R.id.userPsd);
        userYzmPwd = findViewById(R.id.userYzmPwd);
        userConfirmPsd = findViewById(R.id.userConfirmPsd);
        buttonCode = findViewById(R.id.buttonCode);
        agreement_text = findViewById(R.id.agreement_text);
        registerBt = findViewById(R.id.registerBt);

        userAgreement = findViewById(R.id.userAgreement);

        forget_first_eye = findViewById(R.id.forget_pwdfirst_eye);
        forget_second_eye = findViewById(R.id.forget_pwdsecond_eye);

        pwd_eye = findViewById(R.id.pwd_eye);
        pwd_eyes = findViewById(R.id.pwd_eyes);

        // Both password inputs get the same limit of 16 through InputLenLimit; the submit check
        // below only enforces the lower bound of 8.
        InputLenLimit.lengthFilter2(this,userPsd,16);
        InputLenLimit.lengthFilter2(this,userConfirmPsd,16);

        //点击获取验证码
        buttonCode.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View view) {
                // The phone must be non-empty and pass CommonUtil.checkTel before anything is
                // sent; an empty field shows the first toast, "123" shows the second, and neither
                // starts the countdown.
                if (TextUtils.isEmpty(userName.getText().toString())) {
                    ToastyUtil.getInstance(RegisterActivity.this).toastError("请输入手机号");
                } else if (!CommonUtil.checkTel(userName.getText().toString())) {
                    ToastyUtil.getInstance(RegisterActivity.this).toastError("请输入正确的手机号");
                } else {
                    // The countdown starts when the request is sent, not when it succeeds, and
                    // both outcomes are only logged, so a failed send shows the user no message
                    // while the timer runs.
                    buttonCode.start();//倒计时开始
                    //请求获得短信验证码
                    HttpParams httpParams = new HttpParams();
                    httpParams.put("mobile", userName.getText().toString());//手机号
                    // type is sent as the fixed value 1 alongside the mobile number.
                    httpParams.put("type",1);

                    httpAction.postForm(false, "", ConfigUtil.SendMsg,httpParams, new CommonInterface() {
                        @Override
                        public void failed(String error) {
                            Log.d(TAG,"SendMsg failed" + error);
                        }
                        @Override
                        public void success(String info) {
                            Log.d(TAG,"SendMsg success" + info);
                        }
                    });
                }

            }
        });

        //服务协议
        agreement_text.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View view) {
                startActivity(new Intent(RegisterActivity.this, ServiceAgreementActivity.class));
            }
        });

        //第一处张开和闭眼
        forget_first_eye.setOnClickListener((View view) -> {
            // Flips the flag, swaps the icon and switches userPsd between plain and masked text;
            // the selection call puts the cursor back at the end after the transformation method
            // is replaced.
            if (!isShowPwd_first){
                //设置第一次的图标
                isShowPwd_first = true;//设置状态
                pwd_eye.setImageResource(R.mipmap.opne_eye);
                //显示密码
                userPsd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // 光标跟随
                userPsd.setSelection(userPsd.getText().toString().length());
            }else{
                isShowPwd_first = false;//设置状态
                pwd_eye.setImageResource(R.mipmap.close_eye);
                //隐藏密码
                userPsd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // 光标跟随
                userPsd.setSelection(userPsd.getText().toString().length());
            }
        });

        //第二处张开和闭眼
        forget_second_eye.setOnClickListener((View view) -> {
            // Same toggle as the first eye, applied to the confirmation field with its own flag
            // and icon, so the two fields are shown or hidden independently.
            if (!isShowPwd_second){
                //设置第二次的图标
                isShowPwd_second = true;//设置状态
                pwd_eyes.setImageResource(R.mipmap.opne_eye);
                //显示密码
                userConfirmPsd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // 光标跟随
                userConfirmPsd.setSelection(userConfirmPsd.getText().toString().length());
            }else{
                isShowPwd_second = false;//设置状态
                pwd_eyes.setImageResource(R.mipmap.close_eye);
                //隐藏密码
                userConfirmPsd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // 光标跟随
                userConfirmPsd.setSelection(userConfirmPsd.getText().toString().length());
            }
        });



        //注册
        registerBt.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View view) {
                // Checks run in this order and only the first failing one reports: empty fields,
                // phone format, code shorter than 6, password shorter than 8, password format via
                // InputLenLimit.isPwd, mismatch with the confirmation, then the unchecked
                // agreement. For example, a valid phone with a 4-digit code stops at the code
                // check even if the passwords also differ.
                if (
                        userName.getText().toString().isEmpty() ||
                                userPsd.getText().toString().isEmpty() ||
                                userYzmPwd.getText().toString().isEmpty() ||
                                userConfirmPsd.getText().toString().isEmpty()
                ) {
                    toastWarn("请完善注册信息");
                } else if (!CommonUtil.checkTel(userName.getText().toString())) {
                    ToastyUtil.getInstance(RegisterActivity.this).toastError("请输入正确的手机号");
                } else if (userYzmPwd.getText().toString().length() < 6) {
                    ToastyUtil.getInstance(RegisterActivity.this).toastError("请输入6位数验证码");
                }else if(userPsd.getText().toString().length() < 8){
                    ToastyUtil.getInstance(RegisterActivity.this).toastError("请输入8~18位密码");
                }else if(!InputLenLimit.isPwd(userPsd.getText().toString())){
                    ToastyUtil.getInstance(RegisterActivity.this).toastError("密码格式不正确");
                } else if (!userPsd.getText().toString().equals(userConfirmPsd.getText().toString())) {
                    ToastyUtil.getInstance(RegisterActivity.this).toastError("两次密码不一致");
                } else if (!userAgreement.isChecked()){
                    toastWarn("请同意服务协议");
                } else {
                    // The password is sent as CommonUtil.getMD5Str of the typed text, while mobile
                    // and smsCode go as entered and mobileType as the fixed string "1".
                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.put("mobileType", "1");
                    jsonObject.put("password", CommonUtil.getMD5Str(userPsd.getText().toString()));
                    jsonObject.put("mobile", userName.getText().toString());
                    jsonObject.put("smsCode", userYzmPwd.getText().toString());

                    // Clears any token left from an earlier session before registering; if
                    // registration fails, the shared token stays empty instead of keeping the old
                    // value.
                    AppConfig.token = "";

                    new HttpAction().getInstance(getApplicationContext()).post(true, "正在注册", ConfigUtil.Register, jsonObject.toJSONString(), new OnRequestListener<BaseResponseBean>() {

                        @Override
                        public void requestFailed(int code, String msg) {
                            // Request failures show the server message when there is one,
                            // otherwise a generic failure text; the screen stays open for another
                            // attempt.
                            if (TextUtils.isEmpty(msg)) {
                                toastErro("注册失败");
                            } else {
                                toastErro(msg);
                            }
                        }

                        @Override
                        public void requestFinish() {

                        }

                        @Override
                        public void requestSuccess(BaseResponseBean responseBean) {
                            // Success is accepted on either signal: the raw data string containing
                            // "msg":"成功", or the envelope message equal to "成功". A reply whose
                            // message is "成功" passes even if its data lacks that text, and its
                            // data is still parsed as a JSON object to read token and roleId.
                            if (responseBean.getData().contains("\"msg\":\"成功\"")
                                    || "成功".equals(responseBean.getMessage())
                            ) {
                                JSONObject jsonObject = JSON.parseObject(responseBean.getData());
                                AppConfig.token = jsonObject.getString("token");
                                // Only a non-empty token is written through SPMgr; an empty one
                                // leaves the stored value untouched, yet the user-info request
                                // below still runs.
                                if (!TextUtils.isEmpty(AppConfig.token)) {
                                    SPMgr.getInstance(RegisterActivity.this).putElement("token", AppConfig.token);
                                }
                                Log.d(TAG, "token == " + AppConfig.token);
                                HttpParams httpParams = new HttpParams();
                                // roleId is taken from the registration data and notaryId is sent
                                // empty as parameters of the profile request.
                                httpParams.put("roleId", jsonObject.getString("roleId"));
                                httpParams.put("notaryId", "");
                                httpAction.getFrom(false, "", ConfigUtil.GetUserInfo,httpParams, new CommonInterface() {
                                    @Override
                                    public void failed(String error) {
                                        Log.d(TAG,"getUserInfo failed");
                                        toastErro("注册失败");
                                    }
                                    @Override
                                    public void success(String info) {
                                        Log.d(TAG,"getUserInfo success");
                                        UserInfoBean userInfoBean = null;
                                        try {
                                            userInfoBean = JSON.parseObject(info, UserInfoBean.class);
                                            UserInfo userInfo = new UserInfo();

                                            // A non-200 profile code counts as a registration
                                            // failure; the toast uses the registration reply's
                                            // message, not the profile's, and the screen stays
                                            // open.
                                            if (userInfoBean.getCode() != 200) {
                                                Log.e(TAG, "注册失败:获取人员信息失败");
                                                if (TextUtils.isEmpty(responseBean.getMessage())) {
                                                    toastErro("注册失败");
                                                } else {
                                                    toastErro(responseBean.getMessage());
                                                }
                                            } else {
                                                userInfo.setIdCard(userInfoBean.getData().getIdCard());
                                                userInfo.setName(userInfoBean.getData().getUserName());
                                                // Copies ID card, name and institution type into the
                                                // user info held by AppApplication.instance;
                                                // appending an empty string turns a null ID card or
                                                // name into the text "null". Only after that does
                                                // the success toast show and finish() close the
                                                // screen.
                                                AppApplication.instance.getUserInfo().setIdCard(userInfoBean.getData().getIdCard() + "");
                                                AppApplication.instance.getUserInfo().setName(userInfoBean.getData().getUserName() + "");
                                                AppApplication.instance.getUserInfo().setInstitutionType(userInfoBean.getData().getInstitutionType());
                                                toastInfo("注册成功");
                                                finish();

                                            }
                                        } catch (Exception e) {
                                            // Parse errors or a null data object in the profile
                                            // reply land here; the toast uses the profile message
                                            // when it was parsed and non-empty, otherwise the
                                            // generic failure text.
                                            Log.e(TAG, e.getMessage());
                                            if(userInfoBean == null || userInfoBean.getMessage() == null
                                                    || TextUtils.isEmpty(userInfoBean.getMessage().toString())){
                                                toastErro("注册失败");
                                            }
                                            else
                                            {
                                                toastErro(userInfoBean.getMessage().toString());
                                            }
                                        }

                                    }
                                });
                            } else {
                                // A reply that meets neither success signal shows its message, or
                                // the generic failure text when the message is empty, and nothing
                                // is stored.
                                if (TextUtils.isEmpty(responseBean.getMessage())) {
                                    toastErro("注册失败");
                                } else {
                                    toastErro(responseBean.getMessage());
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    //返回登录
    public void backLogin(View view) {
        // Closes the screen without touching any state; its public View parameter lets a layout
        // click attribute call it.
        finish();
    }
}
