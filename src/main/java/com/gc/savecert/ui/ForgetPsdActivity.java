/*
 * Password reset screen. The user enters a phone number and requests an SMS code from
 * ConfigUtil.SendMsg, which also starts the countdown on the code button. They then enter the code
 * and the new password twice, each password field having its own show or hide toggle. The reset
 * button runs an ordered chain of checks. Only when all of them pass does it post JSON with the
 * mobile, the SMS code and the MD5 of the new password to ConfigUtil.ChangePwd, and it closes the
 * screen on success.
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

import com.alibaba.fastjson.JSONObject;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.CommonInterface;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.InputLenLimit;
import com.gc.savecert.utils.MyOnclickClickListener;
import com.gc.savecert.utils.TimingButton;
import com.gc.savecert.utils.ToastyUtil;
import com.lzy.okgo.model.HttpParams;

public class ForgetPsdActivity extends BaseActivity {

    private LinearLayout psdLL, yzmLL;
    private EditText userName, userYzmPwd, userPsd, userConfirmPsd;
    private ImageView pwd_eye, pwd_eyes;

    private TimingButton buttonCode;
    private Button registerBt;
    private CheckBox userAgreement;
    private FrameLayout forget_first_eye;
    private FrameLayout forget_second_eye;
    private TextView agreement_text;
    private HttpAction httpAction;

    /**
     * Each flag records which state its toggle last applied; both start false, so the first tap on
     * either eye reveals that field.
     */
    private boolean isShowPwd_first = false;
    private boolean isShowPwd_second = false;
    /**
     * Flips the flag, swaps the eye icon and switches the transformation method. It then moves the
     * cursor back to the end of the text, so typing continues after the last character.
     */
    private void toggleFirstPasswordVisibility(View view) {
        if (!isShowPwd_first) {
            isShowPwd_first = true;
            pwd_eye.setImageResource(R.mipmap.opne_eye);
            userPsd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            userPsd.setSelection(userPsd.getText().toString().length());
        } else {
            isShowPwd_first = false;
            pwd_eye.setImageResource(R.mipmap.close_eye);
            userPsd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            userPsd.setSelection(userPsd.getText().toString().length());
        }
    }

    /**
     * Same toggle as the first one, applied to the confirm-password field and its own icon and
     * flag.
     */
    private void toggleSecondPasswordVisibility(View view) {
        if (!isShowPwd_second) {
            isShowPwd_second = true;
            pwd_eyes.setImageResource(R.mipmap.opne_eye);
            userConfirmPsd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            userConfirmPsd.setSelection(userConfirmPsd.getText().toString().length());

        } else {
            isShowPwd_second = false;
            pwd_eyes.setImageResource(R.mipmap.close_eye);
            userConfirmPsd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            userConfirmPsd.setSelection(userConfirmPsd.getText().toString().length());

        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_forget;
    }

    public void backLogin(View view) {
        finish();
    }

    @Override
    protected void initViewsAndEvents() {
        // Built on the application context and used only for the SMS request; the reset request
        // creates its own instance.
        httpAction = new HttpAction().getInstance(this.getApplicationContext());

        psdLL = (LinearLayout) findViewById(R.id.psdLL);
        yzmLL = (LinearLayout) findViewById(R.id.yzmLL);

        userName = (EditText) findViewById(R.id.userName);
        userPsd = (EditText) findViewById(R.id.userPsd);
        userYzmPwd = (EditText) findViewById(R.id.userYzmPwd);
        userConfirmPsd = (EditText) findViewById(R.id.userConfirmPsd);
        buttonCode = (TimingButton) findViewById(R.id.buttonCode);
        agreement_text = (TextView) findViewById(R.id.agreement_text);
        registerBt = (Button) findViewById(R.id.registerBt);
        userAgreement = (CheckBox) findViewById(R.id.userAgreement);
        forget_first_eye=(FrameLayout)findViewById(R.id.forget_pwdfirst_eye);
        forget_second_eye=(FrameLayout)findViewById(R.id.forget_pwdsecond_eye);
        pwd_eye = (ImageView) findViewById(R.id.pwd_eye);
        pwd_eyes = (ImageView) findViewById(R.id.pwd_eyes);
        // Both password fields get 16 as their limit, the upper end of the 8~16 range named in the
        // reset error message.
        InputLenLimit.lengthFilter2(this, userPsd, 16);
        InputLenLimit.lengthFilter2(this, userConfirmPsd, 16);

        buttonCode.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View viewCode) {

                // The number is checked for emptiness and then format before anything else, so an
                // invalid number neither starts the countdown nor sends a request.
                if (TextUtils.isEmpty(userName.getText().toString()))  {
                    ToastyUtil.getInstance(ForgetPsdActivity.this).toastError("请输入手机号");
                    return;
                }
                if (!CommonUtil.checkTel(userName.getText().toString())) {
                    ToastyUtil.getInstance(ForgetPsdActivity.this).toastError("请输入正确的手机号");
                    return;
                }

                // The countdown starts before the request and runs whatever its outcome, since
                // both callbacks only log.
                buttonCode.start();
                HttpParams params = new HttpParams();
                params.put("mobile", userName.getText().toString(), new boolean[0]);
                params.put("type", 2, new boolean[0]);

                httpAction.postForm(false, "", ConfigUtil.SendMsg, params, new CommonInterface() {
                    @Override
                    public void failed(String str) {
                        Log.d(MyOnclickClickListener.TAG, "SendMsg failed" + str);
                    }

                    @Override
                    public void success(String str) {
                        Log.d(MyOnclickClickListener.TAG, "SendMsg success" + str);
                    }
                });

            }
        });


        agreement_text.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View view) {
                startActivity(new Intent(ForgetPsdActivity.this, ServiceAgreementActivity.class));
            }
        });

        // The whole frame around each eye icon is the tap target for its field's toggle.
        forget_first_eye.setOnClickListener(view->toggleFirstPasswordVisibility(view));
        forget_second_eye.setOnClickListener(view->toggleSecondPasswordVisibility(view));

        registerBt.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View view) {
                // The checks run in order, and only the first failing one shows a message. For
                // example, a 5-character code gets the 6-digit code message even if the passwords
                // also differ.
                if (userName.getText().toString().isEmpty() ||
                        userPsd.getText().toString().isEmpty() ||
                        userYzmPwd.getText().toString().isEmpty() ||
                        userConfirmPsd.getText().toString().isEmpty()) {
                    toastWarn("请完善信息");
                } else if (!CommonUtil.checkTel(userName.getText().toString())) {
                    ToastyUtil.getInstance(ForgetPsdActivity.this).toastError("请输入正确的手机号");
                } else if (userYzmPwd.getText().toString().length() < 6) {
                    ToastyUtil.getInstance(ForgetPsdActivity.this).toastError("请输入6位数验证码");
                } else if (userPsd.getText().toString().length() < 8) {
                    ToastyUtil.getInstance(ForgetPsdActivity.this).toastError("请输入8~16位密码");
                } else if (!InputLenLimit.isPwd(userPsd.getText().toString())) {
                    ToastyUtil.getInstance(ForgetPsdActivity.this).toastError("密码格式不正确");
                } else if (!userPsd.getText().toString().equals(userConfirmPsd.getText().toString())) {
                    ToastyUtil.getInstance(ForgetPsdActivity.this).toastError("两次密码不一致");
                } else if (!userAgreement.isChecked()) {
                    toastWarn("请同意服务协议");
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("mobile", userName.getText().toString());
                    jsonObject.put("smsCode", userYzmPwd.getText().toString());
                    // The confirm field is hashed; it equals userPsd at this point, and only the
                    // MD5 string goes into the request body.
                    jsonObject.put("newPassword", CommonUtil.getMD5Str(userConfirmPsd.getText().toString()));

                    new HttpAction().getInstance(ForgetPsdActivity.this.getApplicationContext()).
                            post(true, "", ConfigUtil.ChangePwd, jsonObject.toJSONString(), new OnRequestListener<BaseResponseBean>() {
                        @Override
                        public void requestSuccess(BaseResponseBean response) {
                            // Both an HTTP-style code of 200 and the success flag are needed;
                            // either one alone falls through to the failure toast.
                            if (response.getCode() == 200 && response.isSuccess()) {
                                toastInfo("密码已重置");
                                // Closing this screen returns the user to whatever screen opened
                                // it.
                                ForgetPsdActivity.this.finish();
                            } else {
                                toastErro("重置失败");
                            }
                        }

                        @Override
                        public void requestFailed(int responseCode, String message) {
                            // Uses the server or client message when one is present, otherwise the
                            // fixed reset failure text.
                            toastErro(TextUtils.isEmpty(message) ? "重置失败" : message);
                        }

                        @Override
                        public void requestFinish() {

                        }
                    });
                }
            }
        });

    }


}
