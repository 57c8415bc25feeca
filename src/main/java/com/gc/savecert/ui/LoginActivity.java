/*
 * Runs the login screen. It switches between password and SMS-code entry, validates the input,
 * checks the OS version and the network, and asks UpdateHelper whether an update exists before
 * handing the credentials to LoginPresenter. handleLoginResult stores the token and login name,
 * then reads the returned role list to choose a route: fetch user info for a notary and role
 * through getUserInfo, fetch it for the ordinary role and then call Goto, show the not-cooperating
 * dialog, or open SelectUserActivity. These paths share the fields name, pwd, loginType, nameList,
 * idList and time. The device check through chckDevice runs only when more than 2000 ms have
 * passed since the time last recorded.
 */
package com.gc.savecert.ui;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.gc.savecert.AppApplication;
import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.CommonInterface;
import com.gc.savecert.RequestInterface.LoginInterface;
import com.gc.savecert.bean.LoginInfoBean;
import com.gc.savecert.bean.UserInfo;
import com.gc.savecert.bean.UserInfoBean;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.presenter.LoginPresenter;
import com.gc.savecert.service.MemoryInfoService;
import com.gc.savecert.upGrade.UpdateHelper;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.FusionType;
import com.gc.savecert.utils.MyOnclickClickListener;
import com.gc.savecert.utils.NetUtil;
import com.gc.savecert.utils.PermissionUtil;
import com.gc.savecert.utils.SPMgr;
import com.gc.savecert.utils.TimingButton;
import com.gc.savecert.utils.ToastyUtil;
import com.lzy.okgo.model.HttpParams;

import es.dmoral.toasty.Toasty;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Progress, toast and dialog helpers such as showProgress, hideProgress, toastErro, toastWarn,
 * showForeNoticeDialog and dismissDialog are inherited rather than declared here, and the layout
 * and view wiring come through the getContentViewLayoutID and initViewsAndEvents hooks.
 */
public class LoginActivity extends BaseActivity {

    private final String TAG = "LoginActivity";
    private TextView psdLogin;
    private TextView yzmLogin;
    private LinearLayout psdLL;
    private LinearLayout yzmLL;

    private CheckBox userAgreement;
    private TextView agreement_text;
    private EditText userName;
    private EditText userPsd;
    private EditText userYzmName;
    private EditText userYzmPwd;

    /**
     * Text sizes for the selected and unselected mode tabs; TextView.setTextSize(float) treats
     * them as scaled pixels, so the active tab is drawn at 23 and the other at 18.
     */
    private int selectSize = 23;

    private int unSelectSize = 18;

    private HttpAction httpAction;

    private TimingButton buttonCode;
    private TextView forgetPsd;
    private TextView registerAccount;


    private Button loginBt;

    private static final int REQUEST_CODE = 1;
    /**
     * Rebuilt by checkStoragePermissions on each call and shrunk in onRequestPermissionsResult as
     * grants come back, so after a request it holds only the permissions still denied.
     */
    private List<String> mMissPermissions = new ArrayList<>(); // 需要申请哪些权限

    /**
     * Notary names and ids for the current login, kept index-aligned with idList; getUserInfo
     * passes both to HomeActivity and saves them in SPMgr, and handleLoginResult may replace both
     * references with its deduplicated lists.
     */
    private ArrayList<String> nameList = new ArrayList<>();
    private ArrayList<String> idList = new ArrayList<>();

    /**
     * Created in initViewsAndEvents; onStart and onStop call it without a null check, so it has to
     * exist before those lifecycle methods run.
     */
    private UpdateHelper updateHelper = null;

    /**
     * 忘记原始密码
     */
    private FrameLayout forget_first_eye;

    /**
     * 密码切换按钮
     */
    private ImageView pwd_eye;


    //原始密码是否显示默认是不显示
    private boolean isShowPwd_first = false;

    /**
     * 登录方式（1、密码登录，2、验证码登录）
     */

    private int loginType = 1;

    /**
     * Set by the login button from whichever mode is visible, then reused by the session-conflict
     * retry and by handleLoginResult, which saves name as loginName and hashes pwd for password
     * logins.
     */
    String name = "";
    String pwd = "";

    private LoginPresenter mLoginPresenter;
    /**
     * Time in milliseconds of the last chckDevice call; each caller skips the device check when
     * less than 2000 ms have passed, so a second success arriving 1500 ms after the first sends no
     * new check.
     */
    long time = 0l;


    @Override
    protected int getContentViewLayoutID() {
        // The layout inflated for this screen; the ids looked up in initViewsAndEvents must exist
        // in it, or the casts return null views.
        return R.layout.activity_login;

    }


    /**
     * 获取存储权限
     *
     * @return
     */

    private boolean checkStoragePermissions() {
        // Clearing first makes the list reflect only this check; for example, if two permissions
        // of FusionType.STORAGE are denied, both go into a single request and false is returned,
        // with the outcome delivered to onRequestPermissionsResult under REQUEST_CODE.
        mMissPermissions.clear();
        for (String permission : FusionType.STORAGE) {
            if (ContextCompat.checkSelfPermission(LoginActivity.this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                mMissPermissions.add(permission);
            }
        }
        if (mMissPermissions.isEmpty()) { // 说明该权限已经有了
            return true;
        } else {
            // 不是所有权限都有的话 就全部都重新请求一遍
            ActivityCompat.requestPermissions(LoginActivity.this,
                    mMissPermissions.toArray(new String[mMissPermissions.size()]), REQUEST_CODE);
            return false;
        }

    }


    @Override
    protected void initViewsAndEvents() {
        agreement_text = (TextView) findViewById(R.id.agreement_text);
        userAgreement = (CheckBox) findViewById(R.id.userAgreement);
        // This instance serves the SMS send and the user-info requests made from this screen.
        httpAction = new HttpAction().getInstance(getApplicationContext());
        psdLogin = (TextView) findViewById(R.id.psdLogin);
        yzmLogin = (TextView) findViewById(R.id.yzmLogin);
        psdLL = (LinearLayout) findViewById(R.id.psdLL);
        yzmLL = (LinearLayout) findViewById(R.id.yzmLL);
        userName = (EditText) findViewById(R.id.userName);
        userPsd = (EditText) findViewById(R.id.userPsd);
        userYzmName = (EditText) findViewById(R.id.userYzmName);
        userYzmPwd = (EditText) findViewById(R.id.userYzmPwd);
        buttonCode = (TimingButton) findViewById(R.id.buttonCode);
        forgetPsd = (TextView) findViewById(R.id.forgetPsd);
        registerAccount = (TextView) findViewById(R.id.registerAccount);
        loginBt = (Button) findViewById(R.id.loginBt);

        // Starts with the password tab emphasized, matching loginType's default of 1.
        psdLogin.setTextSize(selectSize);
        yzmLogin.setTextSize(unSelectSize);


        //忘记原始密码
        forget_first_eye = (FrameLayout) findViewById(R.id.forget_pwdfirst_eye);
        pwd_eye = (ImageView) findViewById(R.id.pwd_eye);

        updateHelper = new UpdateHelper(this);

        final SPMgr sPMgr = SPMgr.getInstance(LoginActivity.this);
        // Any stored userpwd entry is removed each time the screen is set up.
        sPMgr.removeElement("userpwd");

        // Prefills the name field from loginName, which handleLoginResult writes after each
        // successful login; the username value, written once user info loads, is passed as
        // getElement's second argument.
        userName.setText(sPMgr.getElement("loginName", sPMgr.getElement("username")));

        agreement_text.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                startActivity(new Intent(LoginActivity.this, ServiceAgreementActivity.class));
            }
        });

        // Tab switching changes only visibility and text size; the login button decides the mode
        // from yzmLL's visibility, not from loginType.
        psdLogin.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                psdLL.setVisibility(View.VISIBLE);
                yzmLL.setVisibility(View.GONE);
                psdLogin.setTextSize(selectSize);
                yzmLogin.setTextSize(unSelectSize);
            }
        });

        yzmLogin.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                yzmLL.setVisibility(View.VISIBLE);
                psdLL.setVisibility(View.GONE);
                yzmLogin.setTextSize(selectSize);
                psdLogin.setTextSize(unSelectSize);
            }
        });


        // The eye toggles only the password field of the password mode, tracking its state in
        // isShowPwd_first.
        forget_first_eye.setOnClickListener(v -> togglePasswordVisibility(v));

        buttonCode.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {

                // An empty number and an invalid number each produce an error toast and send
                // nothing. A valid number starts the countdown before the request is posted with
                // mobile and type 1. The send result is only logged, so a failed send leaves the
                // countdown running.
                String mobile = userYzmName.getText().toString();
                if (!TextUtils.isEmpty(mobile)) {
                    if (!CommonUtil.checkTel(mobile)) {
                        ToastyUtil.getInstance(LoginActivity.this).toastError("请输入正确的手机号");
                    } else {
                        buttonCode.start();
                        HttpParams params = new HttpParams();
                        params.put("mobile", userYzmName.getText().toString(), new boolean[0]);
                        params.put("type", 1, new boolean[0]);
                        httpAction.postForm(false, "", ConfigUtil.SendMsg, params, new CommonInterface() {
                            @Override
                            public void failed(String msg) {
                                Log.d(MyOnclickClickListener.TAG, "SendMsg failed" + msg);
                            }

                            @Override
                            public void success(String result) {
                                Log.d(MyOnclickClickListener.TAG, "SendMsg success" + result);
                            }
                        });
                    }
                } else {
                    ToastyUtil.getInstance(LoginActivity.this).toastError("请输入手机号");
                }


            }
        });

        loginBt.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {

                // Called before validation, so it applies even when a check below returns early.
                CommonUtil.disabledView(v);
                // 验证码登录
                if (yzmLL.getVisibility() == View.VISIBLE) {
                    if (userYzmName.getText().toString().isEmpty()) {
                        toastErro("请输入手机号");
                        return;
                    }
                    if (!CommonUtil.checkTel(userYzmName.getText().toString())) {
                        toastErro("请输入正确的手机号");
                        return;
                    }
                    // Only the length is checked, for example 12345 is rejected and 123456 passes;
                    // the characters themselves are not checked here.
                    if (userYzmPwd.getText().toString().isEmpty() || userYzmPwd.getText().toString().length() != 6) {
                        toastErro("请输入正确的验证码");
                        return;
                    }
                    if (!userAgreement.isChecked()) {
                        toastWarn("请同意服务协议");
                        return;
                    }
                    // In code mode the phone number becomes name and the SMS code becomes pwd, so
                    // handleLoginResult later saves the phone as loginName.
                    name = userYzmName.getText().toString();
                    pwd = userYzmPwd.getText().toString();
                    loginType = 2;//1-密码登录，2-验证码登录；
                } else {
                    // 密码登录
                    if (userName.getText().toString().trim().isEmpty()) {
                        toastErro("请输入登录名");
                        return;
                    }


                    if (userPsd.getText().toString().isEmpty()) {
                        ToastyUtil.getInstance(LoginActivity.this).toastError("请输入密码");
                        return;
                    }
                    if (!userAgreement.isChecked()) {
                        toastWarn("请同意服务协议");
                        return;
                    }
                    name = userName.getText().toString().trim();
                    pwd = userPsd.getText().toString();
                    loginType = 1;//1-密码登录，2-验证码登录；
                }


                // Checked after input validation, so input errors are reported first; below API 26
                // (Android 8.0) the login stops here.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                    toastErro("当前手机系统版本过低，本APP仅支持安卓8.0以上版本使用");
                    return;
                }
                if (!NetUtil.ping()) {
                    toastErro("网络异常");
                    return;
                }
                // The login request is issued only from noUpdate, so when UpdateHelper reports an
                // update no login starts from this click.
                updateHelper.checkUpdate(new UpdateHelper.OnUpdateListener() {
                    @Override
                    public void noUpdate() {
                        showProgress("登录中");
                        // The first attempt passes "1" as the fourth argument. A
                        // DEVICE_SESSION_CONFLICT failure offers a dialog whose confirm button
                        // resends the same loginType, name and pwd with "2". Cancel does nothing
                        // further, since the progress was already hidden.
                        mLoginPresenter.loginOn(loginType, name, pwd, "1", new LoginInterface() {
                            @Override
                            public void failed(String msg) {
                                hideProgress();
                                if ("DEVICE_SESSION_CONFLICT".equals(msg)){
                                    showForeNoticeDialog("提示", "检测到您的账号已在其他端登录，是否要继续登录？", "取消", "登录", new IDialogListener() {
                                        @Override
                                        public void leftClick() {

                                        }

                                        @Override
                                        public void rightClick() {
                                            showProgress("登录中");
                                            mLoginPresenter.loginOn(loginType, name, pwd, "2", new LoginInterface() {
                                                @Override
                                                public void failed(String msg) {
                                                    hideProgress();
                                                    toastErro("" + msg);
                                                }
                                                @Override
                                                public void success(LoginInfoBean loginInfoBean) {
                                                    hideProgress();
                                                    handleLoginResult(loginInfoBean);
                                                }
                                            });
                                        }
                                    });
                                }else {
                                    toastErro("" + msg);
                                }

                            }

                            @Override
                            public void success(LoginInfoBean loginInfoBean) {
                                hideProgress();
                                handleLoginResult(loginInfoBean);
                            }
                        });
                    }
                });

            }
        });

        forgetPsd.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgetPsdActivity.class);
                startActivity(intent);
            }
        });

        registerAccount.setOnClickListener(new MyOnclickClickListener() {
            @Override
            public void mOnClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        // The presenter is created last; it is used only from later click callbacks, never while
        // this method is still running.
        ensureMemoryInfoService();
        mLoginPresenter = new LoginPresenter(this);
    }

    /**
     * On API 26 and above, a stored flag that is true while the service is stopped brings up a
     * consent dialog. Refusing keeps the flag true, so the dialog returns on the next visit.
     * Agreeing starts the foreground service and clears the flag. With the flag false, the service
     * starts directly if it is not running. A service started by startForegroundService must call
     * startForeground promptly, as the platform requires.
     */
    private void ensureMemoryInfoService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean isNeedShowMemoryForeNotification = SPMgr.getInstance(this).getBooleanElement("isNeedShowMemoryForeNotification");
            if (isNeedShowMemoryForeNotification && !CommonUtil.isServiceRunning(MemoryInfoService.class, this)) {
                showForeNoticeDialog("温馨提示", "为了保证您能正常使用取证功能，\n易存链需要向您请求前台服务权限", "拒绝", "同意", new IDialogListener() {
                    @Override
                    public void leftClick() {
                        SPMgr.getInstance(LoginActivity.this).putBooleanElement("isNeedShowMemoryForeNotification", true);
                    }

                    @Override
                    public void rightClick() {
                        if (!CommonUtil.isServiceRunning(MemoryInfoService.class, LoginActivity.this)) {
                            LoginActivity.this.startForegroundService(new Intent(LoginActivity.this, MemoryInfoService.class));
                        }
                        SPMgr.getInstance(LoginActivity.this).putBooleanElement("isNeedShowMemoryForeNotification", false);
                    }
                });
            } else {
                if (!CommonUtil.isServiceRunning(MemoryInfoService.class, this)) {
                    this.startForegroundService(new Intent(this, MemoryInfoService.class));
                }
            }

        } else {
            if (!CommonUtil.isServiceRunning(MemoryInfoService.class, this)) {
                this.startService(new Intent(this, MemoryInfoService.class));
            }
        }
    }

    /**
     * Persists the login and then routes by role list. Some branches end here by calling
     * getUserInfo or by starting an asynchronous user-info fetch that ends in Goto. Others fall
     * through to the selection section, which uses selectType as the route code and isRealname as
     * the real-name flag passed on.
     */
    private void handleLoginResult(LoginInfoBean userInfo) {
        //登录完成保存信息
        SPMgr.getInstance(this).saveUser(userInfo);

        //登陆成功并选择角色进入app

        Log.i(TAG, "账号认证成功，开始匹配角色");

        // The token is held globally in AppConfig for later requests and is persisted only when
        // non-empty.
        AppConfig.token = userInfo.getToken();
        if (!TextUtils.isEmpty(AppConfig.token)) {
            SPMgr.getInstance(LoginActivity.this).putElement("token", AppConfig.token);

        }
        SPMgr.getInstance(LoginActivity.this).putElement("loginName", name);
        // The password login keeps the phone, and a salted hash of the password, that the settings
        // page's reset checks.
        if (loginType == 1) {
            // A fresh random salt is generated on every password login, so the stored hash always
            // pairs with the salt written in the same edit; code logins leave that preferences
            // file untouched. apply writes asynchronously.
            String salt = UUID.randomUUID().toString();
            getSharedPreferences("donghaifq", 0).edit().putString("phone", name).putString("salt", salt)
                    .putString("password", CommonUtil.passwordHash(pwd, salt)).apply();
        }

        int isRealname = 0;

        ArrayList<String> NotaryList = new ArrayList<>();
        ArrayList<String> NotaryIDList = new ArrayList<>();
        ArrayList<String> RoleIDList = new ArrayList<>();
        //后续处理方式（0-已处理，1-提示机构未合作，2-直接登录机构，3-多角色直接进入，其他-进入选择页面）
        int selectType = 0;
        // A null or empty role list routes to the not-cooperating dialog through selectType 1.
        if (userInfo.getRole() == null || userInfo.getRole().size() == 0) {
            selectType = 1;
            Log.d(TAG, "该机构账号未绑定角色");
            //未绑定角色
        } else if (userInfo.getRole().size() == 1) {
            //只有一个角色
            if (userInfo.getRole().get(0).getEnabledMark() == 0) {
                toastWarn("该账号已被禁用");

                hideProgress();
                return;
            }
            // A single role qualifies as an institution role when isMajor is "1", or when isMajor
            // is "0" and its roleName is not 普通角色. With notaries it uses only the first one and
            // returns, skipping the isRealname save at the end; with none it shows the dialog.
            if ("1".equals(userInfo.getRole().get(0).getIsMajor())
                    || (!"普通角色".equals(userInfo.getRole().get(0).getRoleName()) && "0".equals(userInfo.getRole().get(0).getIsMajor()))) {
                if (userInfo.getRole().get(0).getNotaryList() == null || userInfo.getRole().get(0).getNotaryList().size() == 0) {
                    selectType = 1;//不进入选机构页面
                } else {
                    nameList.clear();
                    idList.clear();
                    nameList.add(userInfo.getRole().get(0).getNotaryList().get(0).getNotaryName());
                    idList.add(userInfo.getRole().get(0).getNotaryList().get(0).getNotaryId());

                    getUserInfo(userInfo.getRole().get(0).getNotaryList().get(0).getNotaryName(), userInfo.getRole().get(0).getNotaryList().get(0).getNotaryId(),
                            userInfo.getRole().get(0).getRoleId(), 1);
                    return;
                }
            } else if ("0".equals(userInfo.getRole().get(0).getIsMajor())) {
                //普通用户角色
                isRealname = userInfo.getRole().get(0).getIsRealname();
                SPMgr.getInstance(LoginActivity.this).putElement("RoleID", userInfo.getRole().get(0).getRoleId());
                HttpParams params = new HttpParams();
                params.put("roleId", userInfo.getRole().get(0).getRoleId(),new boolean[0]);
                params.put("notaryId", "",new boolean[0]);
                // A separate effectively final copy is needed because isRealname is reassigned
                // later in this method and cannot be captured by the anonymous callback.
                int finalIsRealname = isRealname;
                httpAction.getFrom(false, "", ConfigUtil.GetUserInfo, params, new CommonInterface() {
                    @Override
                    public void failed(String msg) {
                        Log.d(TAG, "getUserInfo failed");
                        hideProgress();
                        toastErro(msg);
                    }

                    @Override
                    public void success(String result) {
                        Log.d(TAG, "getUserInfo success");
                        try {
                            UserInfoBean userInfoBean = JSON.parseObject(result, UserInfoBean.class);

                            UserInfo userInfo1 = new UserInfo();
                            // A code of 200 fills the shared application user info and saves the
                            // mobile as username. Any other code, and any exception while parsing
                            // or reading data, hides the progress and shows the failure toast.
                            if (userInfoBean.getCode() == 200) {

                                userInfo1.setIdCard(userInfoBean.getData().getIdCard());
                                userInfo1.setName(userInfoBean.getData().getUserName());
                                userInfo1.setMobile(userInfoBean.getData().getMobile());
                                if (!TextUtils.isEmpty(userInfoBean.getData().getHeadIcon())) {
                                    AppConfig.headerIcon = userInfoBean.getData().getHeadIcon();
                                }
                                AppApplication.instance.getUserInfo().setIdCard(userInfoBean.getData().getIdCard() + "");
                                AppApplication.instance.getUserInfo().setName(userInfoBean.getData().getUserName() + "");
                                AppApplication.instance.getUserInfo().setMobile(userInfoBean.getData().getMobile());
                                SPMgr.getInstance(LoginActivity.this).putElement("username", userInfoBean.getData().getMobile());
                                AppApplication.instance.getUserInfo().setInstitutionType(userInfoBean.getData().getInstitutionType());
                                // userType 2 is stored here before the device check; Goto writes
                                // it again for non-real-name users.
                                SPMgr.getInstance(LoginActivity.this).putIntElement("userType", 2);
                                if (System.currentTimeMillis() - time > 2000) {
                                    time = System.currentTimeMillis();
                                    mLoginPresenter.chckDevice(userInfoBean.getData().getMobile(), new CommonInterface() {
                                        @Override
                                        public void failed(String msg) {
                                            hideProgress();
                                            toastErro(msg);
                                        }

                                        @Override
                                        public void success(String result) {
                                            // Navigation to HomeActivity happens only after the
                                            // device check succeeds, using the real-name flag
                                            // captured above.
                                            LoginActivity.this.Goto(finalIsRealname);
                                        }
                                    });


                                }
                            } else {
                                hideProgress();
                                Log.e(TAG, "登录失败:获取人员信息失败");
                                toastErro("登录失败:获取人员信息失败");

                            }
                        } catch (Exception e) {
                            hideProgress();
                            Log.e(TAG, e.getMessage());
                            toastErro("登录失败:获取人员信息失败");
                        }
                    }
                });
            }
        } else if (userInfo.getRole().size() > 1) {
            //多个角色
            List<Integer> YQXindex = new ArrayList<>();
            boolean isGJCzj = false;//高级主账号可用
            boolean isPt = false;//普通账号可用
            int PT_index = 0;//普通账号角色下标

            // Collects the index of every major role with enabledMark 1, and picks the first
            // enabled 普通角色 role as PT_index. Any other role with isMajor "0" sets selectType to 1.
            // Example: an enabled major role with notaries A and B plus an enabled ordinary role
            // gives isGJCzj and isPt both true.
            for (int i = 0; i < userInfo.getRole().size(); i++) {
                if ("1".equals(userInfo.getRole().get(i).getIsMajor())) {
                    if (userInfo.getRole().get(i).getEnabledMark() == 1) {
                        YQXindex.add(i);
                        isGJCzj = true;
                    }

                } else if ("0".equals(userInfo.getRole().get(i).getIsMajor())){
                    if ("普通角色".equals(userInfo.getRole().get(i).getRoleName())) {
                        if (!isPt && userInfo.getRole().get(i).getEnabledMark() == 1) {
                            isPt = true;
                            PT_index = i;
                        }
                    }else {
                        selectType = 1;
                    }
                }
            }

            if (isGJCzj) {
                //高级主账号可用
                NotaryList.clear();
                NotaryIDList.clear();
                RoleIDList.clear();
                // Each notary of each enabled major role adds one entry to each of the three
                // lists, repeating the role id per notary, so index i of all three describes the
                // same pairing; major roles with a null notary list add nothing.
                for (int i = 0; i < YQXindex.size(); i++) {
                    if (userInfo.getRole().get(YQXindex.get(i)).getNotaryList() == null) {
                        continue;
                    }
                    for (int j = 0; j < userInfo.getRole().get(YQXindex.get(i)).getNotaryList().size(); j++) {
                        NotaryList.add(userInfo.getRole().get(YQXindex.get(i)).getNotaryList().get(j).getNotaryName());
                        NotaryIDList.add(userInfo.getRole().get(YQXindex.get(i)).getNotaryList().get(j).getNotaryId());
                        RoleIDList.add(userInfo.getRole().get(YQXindex.get(i)).getRoleId());
                    }
                }

                //主账号可用普通角色也可用
                if (isPt) {
                    // The ordinary role id is appended after the notary entries; these trailing
                    // role ids are the ones the dedup step keeps as they are. selectType becomes 3
                    // either way, and isRealname is 1 only when the role's flag is exactly 1.
                    RoleIDList.add(userInfo.getRole().get(PT_index).getRoleId());
                    if (userInfo.getRole().get(PT_index).getIsRealname() == 1) {
                        //true--实名
                        isRealname = 1;
                        selectType = 3;
                    } else {
                        //false--无实名
                        isRealname = 0;
                        selectType = 3;
                    }
                } else {
                    //主账号可用普通角色不可用
                    if (YQXindex.size() == 1 && NotaryList.size() != 0) {
                        //只有一个机构
                        //直接拿用户、机构ID请求用户信息
                        nameList.clear();
                        // With exactly one enabled major role and at least one notary, the first
                        // notary is fetched right away through getUserInfo.
                        idList.clear();
                        nameList.add(NotaryList.get(0));
                        idList.add(NotaryIDList.get(0));

                        getUserInfo(NotaryList.get(0), NotaryIDList.get(0), RoleIDList.get(0), 1);
                    }
                    // Without an enabled ordinary role, no collected notaries routes to the dialog
                    // (1), and any notaries route to the automatic notary pick (2).
                    selectType = NotaryList.size() == 0 ? 1 : 2;
                }

            } else {
                //主账号不可用,看普通账号可用不
                if (isPt) {
                    //主账号不可用，普通角色可用
                    isRealname = userInfo.getRole().get(PT_index).getIsRealname();
                    // No enabled major role but an enabled ordinary role: the same user-info fetch
                    // as the single-role path, ending in Goto.
                    HttpParams params = new HttpParams();
                    params.put("roleId", userInfo.getRole().get(PT_index).getRoleId(),new boolean[0]);
                    params.put("notaryId", "",new boolean[0]);
                    int finalIsRealname1 = isRealname;
                    httpAction.getFrom(false, "", ConfigUtil.GetUserInfo, params, new CommonInterface() {
                        @Override
                        public void failed(String msg) {
                            hideProgress();
                            Log.d(TAG, "getUserInfo failed");
                            toastErro("登录失败:获取人员信息失败");
                        }

                        @Override
                        public void success(String result) {
                            Log.d(TAG, "getUserInfo success");
                            try {
                                UserInfoBean userInfoBean = JSON.parseObject(result, UserInfoBean.class);

                                UserInfo userInfo1 = new UserInfo();
                                if (userInfoBean.getCode() == 200) {
                                    userInfo1.setIdCard(userInfoBean.getData().getIdCard());
                                    userInfo1.setName(userInfoBean.getData().getUserName());
                                    userInfo1.setMobile(userInfoBean.getData().getMobile());
                                    if (!TextUtils.isEmpty(userInfoBean.getData().getHeadIcon())) {
                                        AppConfig.headerIcon = userInfoBean.getData().getHeadIcon();
                                    }
                                    AppApplication.instance.getUserInfo().setIdCard(userInfoBean.getData().getIdCard() + "");
                                    AppApplication.instance.getUserInfo().setName(userInfoBean.getData().getUserName() + "");
                                    AppApplication.instance.getUserInfo().setMobile(userInfoBean.getData().getMobile());
                                    SPMgr.getInstance(LoginActivity.this).putElement("username", userInfoBean.getData().getMobile());
                                    AppApplication.instance.getUserInfo().setInstitutionType(userInfoBean.getData().getInstitutionType());
                                    SPMgr.getInstance(LoginActivity.this).putIntElement("userType", 2);
                                    if (System.currentTimeMillis() - time > 2000) {
                                        time = System.currentTimeMillis();
                                        mLoginPresenter.chckDevice(userInfoBean.getData().getMobile(), new CommonInterface() {
                                            @Override
                                            public void failed(String msg) {
                                                hideProgress();
                                                toastErro(msg);
                                            }

                                            @Override
                                            public void success(String result) {
                                                LoginActivity.this.Goto(finalIsRealname1);
                                            }
                                        });


                                    }
                                } else {
                                    hideProgress();
                                    Log.e(TAG, "登录失败:获取人员信息失败");
                                    toastErro("登录失败:获取人员信息失败");

                                }
                            } catch (Exception e) {
                                hideProgress();
                                Log.e(TAG, e.getMessage());
                                toastErro("登录失败:获取人员信息失败");
                            }
                        }
                    });
                    // Forcing 0 skips the selection section even if another isMajor "0" role set
                    // selectType to 1 in the loop.
                    selectType = 0;
                } else if (selectType != 1) {
                    //普通账号不可用
                    hideProgress();
                    toastWarn("该账号不可用");
                    return;
                }
            }
        }

        //机构选择页面
        if (selectType != 0) {
            // The extras are built for every non-zero selectType, but this intent is started only
            // in the last branch.
            Intent nIntent = new Intent(LoginActivity.this, SelectUserActivity.class);
            nIntent.putExtra("select_type", selectType);
            nIntent.putExtra("isRealName", isRealname);
            // 创建用于存储去重后列表的新 ArrayList 对象
            ArrayList<String> mergedNotaryList = new ArrayList<>();
            ArrayList<String> mergedNotaryIDList = new ArrayList<>();
            ArrayList<String> mergedRoleIDList = new ArrayList<>();

            //按机构ID去重
            Set<String> uniqueNotaryIDs = new HashSet<>();
            // The three lists are deduplicated together by notary id, keeping first-occurrence
            // order, so each kept name, id and role id stay paired. Role ids past the notary
            // entries are kept as they are.
            for (int i = 0; i < NotaryList.size(); i++) {
                // Example: ids [n1,n2,n1] with role ids [r1,r1,r2,rp] merge to ids [n1,n2] and
                // role ids [r1,r1,rp], since the repeated n1 and its r2 are dropped and the
                // trailing rp is copied.
                if (uniqueNotaryIDs.add(NotaryIDList.get(i))) {
                    mergedNotaryList.add(NotaryList.get(i));
                    mergedNotaryIDList.add(NotaryIDList.get(i));
                    mergedRoleIDList.add(RoleIDList.get(i));
                }
            }
            for (int i = NotaryList.size(); i < RoleIDList.size(); i++) {
                mergedRoleIDList.add(RoleIDList.get(i));
            }
            nIntent.putStringArrayListExtra("NotaryList", mergedNotaryList);
            nIntent.putStringArrayListExtra("NotaryIDList", mergedNotaryIDList);
            nIntent.putStringArrayListExtra("RoleIDList", mergedRoleIDList);



            // The notary whose id equals AppConfig.shichengNoId is preferred, and the last match
            // wins; with no match index 0 is used. selectType 2 is set only when notaries exist,
            // so index 0 is valid. The return skips the isRealname save below.
            if (selectType == 2) {
                // The field references are replaced, so getUserInfo later sends and saves the
                // deduplicated lists.
                nameList = mergedNotaryList;
                idList = mergedNotaryIDList;

                int index = 0;
                if (mergedNotaryIDList.size() != 0) {
                    for (int i = 0; i < idList.size(); i++) {
                        if (AppConfig.shichengNoId.equals(idList.get(i))) {
                            index = i;
                        }
                    }
                }

                getUserInfo(nameList.get(index), idList.get(index), mergedRoleIDList.get(index), 1);
                return;
            }
            else if (selectType==1){
                // The exit button only hides the progress and closes the dialog; the user stays on
                // this screen.
                showOneDialog("", "您所在的机构暂未与本平台合作，请联系您所在的机构解决当前疑问", "退出", new IOneDialogListener() {
                    @Override
                    public void clickLisenter() {
                        LoginActivity.this.hideProgress();
                        dismissDialog();
                    }
                });
            }

            else if (selectType == 3){
                // Marks the login as multi-role and sets userType to 1, then picks a notary the
                // same way as selectType 2, but only when the merged notary list is non-empty.
                nameList = mergedNotaryList;
                idList = mergedNotaryIDList;
                SPMgr.getInstance(this).putBooleanElement("multi_role",true);
                Log.e("Test","既有机构用户，又有普通用户角色，则直接进入app");
                if (mergedNotaryList.size() != 0) {
                    int index = 0;
                    if (mergedNotaryIDList.size() != 0) {
                        for (int i = 0; i < mergedNotaryIDList.size(); i++) {
                            if (AppConfig.shichengNoId.equals(mergedNotaryIDList.get(i))) {
                                index = i;
                            }
                        }
                    }
                    SPMgr.getInstance(this).putIntElement("userType", 1);
                    getUserInfo(mergedNotaryList.get(index), mergedNotaryIDList.get(index), mergedRoleIDList.get(index), 1);
                }


            } else {
                // Reached for selectType values other than 1, 2 and 3.
                startActivity(nIntent);
            }
        }

        // Saved only on paths that reach the end; the early returns above leave the previous value
        // in place.
        SPMgr.getInstance(this).putIntElement("isRealname", isRealname);
    }

    /**
     * Hides the progress before navigating. A real-name user opens HomeActivity with the
     * isRealName extra set to true. Any other value clears the cached institution type to -1 along
     * with the id card and name, stores userType 2, and opens HomeActivity without the extra.
     */
    public void Goto(int isRealname) {
        hideProgress();
        if (isRealname == 1) {
            Intent nIntent = new Intent(LoginActivity.this, HomeActivity.class);
            nIntent.putExtra("isRealName", true);
            startActivity(nIntent);
        } else {
            AppApplication.instance.getUserInfo().setInstitutionType(-1);
            AppApplication.instance.getUserInfo().setIdCard("");
            AppApplication.instance.getUserInfo().setName("");

            SPMgr.getInstance(this).putIntElement("userType", 2);
            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 检查悬浮窗权限
     */
    public boolean checkFloatPermission(Context context) {
        // Below API 23 the hidden checkOp call is reached through reflection, reading
        // APP_OPS_SERVICE and MODE_ALLOWED from their classes; a missing field, a missing method
        // or any other reflective failure makes the result false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                Field appOpsField = Context.class.getDeclaredField("APP_OPS_SERVICE");
                appOpsField.setAccessible(true);
                Object appOpsName = appOpsField.get(Context.class);
                if (!(appOpsName instanceof String)) {
                    return false;
                }
                Object appOps = Context.class.getMethod("getSystemService", String.class).invoke(context, (String) appOpsName);
                Class<?> appOpsClass = Class.forName("android.app.AppOpsManager");
                Field modeAllowedField = appOpsClass.getDeclaredField("MODE_ALLOWED");
                modeAllowedField.setAccessible(true);
                // 24：OP_SYSTEM_ALERT_WINDOW
                int mode = (Integer) appOpsClass.getMethod("checkOp", int.class, int.class, String.class)
                        .invoke(appOps, 24, Binder.getCallingUid(), context.getPackageName());
                return mode == modeAllowedField.getInt(appOpsClass);
            } catch (Exception e) {
                return false;
            }
        }
        // On API 26 and above, the app-op mode is read with checkOpNoThrow, and both MODE_ALLOWED
        // and MODE_IGNORED count as granted; API 23 to 25 fall through to
        // Settings.canDrawOverlays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager == null) {
                return false;
            }
            int mode = appOpsManager.checkOpNoThrow("android:system_alert_window", android.os.Process.myUid(),
                    context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_IGNORED;
        }
        return Settings.canDrawOverlays(context);
    }


    /**
     * The notary name, notary id and role id are stored before the request, so they stay stored
     * even if it fails; onResume later removes NotaryName and NotaryID. A non-real-name flag
     * clears the identity fields and opens HomeActivity with no device check. A real-name flag
     * stores userType 1, fills the identity and, once the device check passes, opens HomeActivity.
     */
    public void getUserInfo(String name, String notaryId, String roleId, int isRealname) {
        SPMgr.getInstance(LoginActivity.this).putElement("NotaryName", name);
        SPMgr.getInstance(LoginActivity.this).putElement("NotaryID", notaryId);
        SPMgr.getInstance(LoginActivity.this).putElement("RoleID", roleId);
        HttpParams params = new HttpParams();
        params.put("roleId", roleId,new boolean[0]);
        params.put("notaryId", notaryId,new boolean[0]);
        httpAction.getFrom(false, "获取用户信息", ConfigUtil.GetUserInfo, params, new CommonInterface() {
            @Override
            public void failed(String msg) {
                Log.d(TAG, "getUserInfo failed");
                hideProgress();
                toastErro("获取用户信息失败");
            }

            @Override
            public void success(String result) {
                Log.d(TAG, "getUserInfo success");
                try {
                    UserInfoBean userInfoBean = JSON.parseObject(result, UserInfoBean.class);

                    UserInfo userInfo = new UserInfo();
                    if (userInfoBean.getCode() == 200) {
                        // This write is overwritten in both branches below, so the stored userType
                        // ends as 2 for non-real-name users and 1 otherwise.
                        SPMgr.getInstance(LoginActivity.this).putIntElement("userType", isRealname);
                        if (isRealname != 1) {
                            //非实名
                            AppApplication.instance.getUserInfo().setInstitutionType(-1);
                            AppApplication.instance.getUserInfo().setIdCard("");
                            AppApplication.instance.getUserInfo().setName("");
                            AppApplication.instance.getUserInfo().setMobile(userInfoBean.getData().getMobile());
                            SPMgr.getInstance(LoginActivity.this).putIntElement("userType", 2);
                            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                            return;
                        }
                        SPMgr.getInstance(LoginActivity.this).putIntElement("userType", 1);

                        userInfo.setIdCard(userInfoBean.getData().getIdCard());
                        userInfo.setName(userInfoBean.getData().getUserName());
                        userInfo.setMobile(userInfoBean.getData().getMobile());
                        if (!TextUtils.isEmpty(userInfoBean.getData().getHeadIcon())) {
                            AppConfig.headerIcon = userInfoBean.getData().getHeadIcon();
                        }
                        AppApplication.instance.getUserInfo().setInstitutionType(userInfoBean.getData().getInstitutionType());
                        AppApplication.instance.getUserInfo().setIdCard(userInfoBean.getData().getIdCard() + "");
                        AppApplication.instance.getUserInfo().setName(userInfoBean.getData().getUserName() + "");
                        AppApplication.instance.getUserInfo().setMobile(userInfoBean.getData().getMobile());
                        SPMgr.getInstance(LoginActivity.this).putElement("username", userInfoBean.getData().getMobile());
                        // Within 2000 ms of the last device check nothing further happens in this
                        // callback.
                        if (System.currentTimeMillis() - time > 2000) {
                            time = System.currentTimeMillis();
                            mLoginPresenter.chckDevice(userInfoBean.getData().getMobile(), new CommonInterface() {
                                @Override
                                public void failed(String msg) {
                                    hideProgress();
                                    toastErro(msg);
                                }

                                @Override
                                public void success(String result) {
                                    //跳转到首页
                                    hideProgress();
                                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                    // The current nameList and idList are sent both as intent
                                    // extras and as SPMgr entries, so HomeActivity receives them
                                    // either way.
                                    intent.putStringArrayListExtra("nameList", nameList);
                                    intent.putStringArrayListExtra("idList", idList);
                                    SPMgr.getInstance(LoginActivity.this).saveArrayList("nameList", nameList);
                                    SPMgr.getInstance(LoginActivity.this).saveArrayList("idList", idList);
                                    startActivity(intent);

                                }
                            });


                        }
                    } else {
                        Log.e(TAG, "登录失败:获取人员信息失败");
                        hideProgress();
                        toastErro("获取用户信息失败");

                    }
                } catch (Exception e) {
                    Log.e(TAG, "登录失败:" + e.getMessage());
                    hideProgress();
                    toastErro("获取用户信息失败");
                }
            }
        });




    }


    /**
     * 切换密码显示状态
     *
     * @param view
     */

    private void togglePasswordVisibility(View view) {

        //若之前不是显示状态，点击则显示
        if (!isShowPwd_first) {
            //改成正在显示
            isShowPwd_first = true;
            //原始密码切换按钮变成睁眼
            pwd_eye.setImageResource(R.mipmap.opne_eye);
            //原始密码设置为可见
            userPsd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            //设置光标位置（注意密码格式可能会有变化）
            userPsd.setSelection(userPsd.getText().toString().length());
        } else {//若之前是显示状态，点击则隐藏
            //改成不显示
            isShowPwd_first = false;
            //原始密码切换按钮变成闭眼
            pwd_eye.setImageResource(R.mipmap.close_eye);
            //原始密码设置为不可见
            userPsd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            //设置光标位置（注意密码格式可能会有变化）
            userPsd.setSelection(userPsd.getText().toString().length());
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes this activity and consumes the event; every other key goes to the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:// 拦截返回按钮
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 123 is matched here; only a RESULT_OK result makes the update helper
        // download the package.
        if (resultCode == RESULT_OK && requestCode == 123) {
            if (updateHelper != null) {
                updateHelper.downloadApk();
            }
        }
    }

    /**
     * Granted permissions are removed from the missing list by walking the results backward.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //判断是否拥有权限
        if (requestCode == REQUEST_CODE) {
            for (int i = grantResults.length - 1; i >= 0; i--) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    mMissPermissions.remove(permissions[i]);
                }
            }
        }
        // This check runs whatever the request code. The first permission still missing is named
        // in the toast through PermissionUtil.needPermission, and an empty entry falls back to a
        // generic message shown for 5000 ms.
        if (mMissPermissions != null && mMissPermissions.size() != 0) {
            if (!TextUtils.isEmpty(mMissPermissions.get(0))) {
                ToastyUtil.getInstance(LoginActivity.this).toastError("请打开" + PermissionUtil.needPermission(mMissPermissions.get(0)));
            } else {
                Toasty.error(LoginActivity.this, "请到手机设置页打开应用权限", 5000).show();
            }
        } else {
            Log.d(TAG, "权限已获取");
        }
    }


    @Override
    protected void onResume() {
        // Returning to this screen resets the selection left by a previous session. It clears the
        // stored notary entries, sets userType back to 1, resets the unresolved-order flag kept
        // statically on HomeActivity, and clears OrderDetailActivity's static order list.
        super.onResume();
        Log.d(TAG, "onResume");
        //结束上个页面后这里将加载框关闭
        hideProgress();
        SPMgr.getInstance(LoginActivity.this).removeElement("NotaryName");
        SPMgr.getInstance(LoginActivity.this).removeElement("NotaryID");
        SPMgr.getInstance(LoginActivity.this).removeElement("RoleIDList");
        SPMgr.getInstance(LoginActivity.this).removeElement("NotaryList");
        SPMgr.getInstance(LoginActivity.this).removeElement("NotaryIDList");
        SPMgr.getInstance(LoginActivity.this).putIntElement("userType", 1);
        SPMgr.getInstance(LoginActivity.this).putBooleanElement("isShow", true);
        HomeActivity.hasUnResolveOrder = false;
        if (OrderDetailActivity.orderBean != null) {
            OrderDetailActivity.orderBean.clear();
        }

    }

    /**
     * The privacy dialog appears on each start until is_launch is saved as true. Refusing finishes
     * the activity, and agreeing saves the flag and initializes the SDKs through the application.
     */
    @Override
    protected void onStart() {
        super.onStart();
        boolean is_launch = SPMgr.getInstance(this).getBooleanElement("is_launch");
        if (!is_launch) {
            showPrivaryDialog("易存链隐私政策", getString(R.string.first_hint), "拒绝", "同意", new IDialogListener(){
                @Override
                public void leftClick() {

                    dismissDialog();
                    finish();
                }

                @Override
                public void rightClick() {
                    dismissDialog();
                    SPMgr.getInstance(LoginActivity.this).putBooleanElement("is_launch", true);
                    AppApplication.instance.initSdk();

                }
            });
        }
        // An update check runs on every start with an empty noUpdate, so here it only surfaces
        // whatever the helper shows when an update exists.
        updateHelper.checkUpdate(new UpdateHelper.OnUpdateListener() {
            @Override
            public void noUpdate() {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses any update dialog so it does not outlive the visible activity.
        updateHelper.dismissDialog();
    }
}
