/*
 * Lets the user pick a notary role or institution and then loads that user's profile from the
 * server before moving on to the next screen. The launching intent sets the mode through
 * "select_type" and supplies three lists (names, institution IDs and role IDs) that must line up
 * index by index. Either the picker callback or a click on the first option leads to getUserInfo.
 * That method saves the chosen institution, fetches the profile, copies it into the
 * application-wide user info, and on a device check opens HomeActivity. The second option fetches
 * the profile with the last role ID instead, and then routes to HomeActivity or real-name
 * authentication.
 */
package com.gc.savecert.ui;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gc.savecert.AppApplication;
import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.MyView.NotarySelectPicker;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.CommonInterface;
import com.gc.savecert.bean.UserInfo;
import com.gc.savecert.bean.UserInfoBean;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.presenter.LoginPresenter;
import com.gc.savecert.utils.NetUtil;
import com.gc.savecert.utils.SPMgr;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;

//公证员选择
public class SelectUserActivity extends BaseActivity implements NotarySelectPicker.Callback, View.OnClickListener {
    private final String TAG = "SelectUserActivity";


    private HttpAction httpAction;

    private RelativeLayout select_user_register;
    private Button select_user_out;
    private Button select_user_into;
    private TextView select_user_content;
    private LinearLayout select_user_more;
    private FrameLayout select_user_MoreOne;
    private FrameLayout select_user_MoreTwo;

    private NotarySelectPicker notarySelectPicker;

    /**
     * 默认类型
     */
    private int type = 0;
    /**
     * Filled from the intent in initdata, and forwarded unchanged to HomeActivity after a
     * successful device check.
     */
    private ArrayList<String> NotaryList = new ArrayList();//机构名称数组
    /**
     * Read by index together with RoleIDList in getUserInfo, so it needs at least as many entries
     * as the name list.
     */
    private ArrayList<String> NotaryIDList = new ArrayList();//机构ID数组
    private ArrayList<String> RoleIDList = new ArrayList();//机构角色数组

    /**
     * Blocks repeat taps on one view: it disables clicks at once and re-enables them after 2 s
     * through a Handler posted on the calling thread's looper. onClick calls it first for every
     * view it handles.
     */
    public void disabledView(final View view) {
        view.setClickable(false); // 设置不可点击
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                view.setClickable(true); // 设置可点击
            }
        };
        handler.postDelayed(runnable, 2*1000); //设置多次点击响应的时间间隔
    }
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.select_user_layout;
    }

    /**
     * 获取用户信息
     * @param NotaryNameStr
     * @param notaryIndex
     */
    public void getUserInfo(String NotaryNameStr, int notaryIndex){
        // The network check runs first, so an offline user sees a toast and no preferences are
        // written.
        if (!NetUtil.ping()) {
            toastErro("请检查网络");
            return;
        }
        //保存机构名称数据
        SPMgr.getInstance(this).putElement("NotaryName", NotaryNameStr);
        SPMgr.getInstance(this).putElement("NotaryID", NotaryIDList.get(notaryIndex));
        SPMgr.getInstance(this).putElement("RoleID", RoleIDList.get(notaryIndex));
        HttpParams params = new HttpParams();
        params.put("roleId", RoleIDList.get(notaryIndex));
        params.put("notaryId", NotaryIDList.get(notaryIndex));
        httpAction.getFrom(true, "", ConfigUtil.GetUserInfo, params, new CommonInterface() {
            @Override
            public void failed(String backInfo) {
                // Any request failure, any non-200 code or any parse exception closes this screen,
                // so the user returns to wherever it was started from.
                Log.d(TAG, "getUserInfo failed");
                toastErro("获取角色信息失败，请重新登录");
                finish();
            }

            @Override
            public void success(String backInfo) {
                Log.d(TAG, "getUserInfo success");
                try {
                    UserInfoBean userInfoBean = JSON.parseObject(backInfo, UserInfoBean.class);
                    UserInfo userInfo = new UserInfo();

                    try {
                        if (userInfoBean.getCode() == 200) {
                            userInfo.setIdCard(userInfoBean.getData().getIdCard());
                            userInfo.setName(userInfoBean.getData().getUserName());
                            if (!TextUtils.isEmpty(userInfoBean.getData().getHeadIcon())) {
                                AppConfig.headerIcon = userInfoBean.getData().getHeadIcon();
                            }
                            // Besides the local UserInfo, the profile is written into the shared
                            // instance held by AppApplication. Other screens therefore see the
                            // selected identity once this succeeds.
                            AppApplication.instance.getUserInfo().setIdCard(userInfoBean.getData().getIdCard() + "");
                            AppApplication.instance.getUserInfo().setName(userInfoBean.getData().getUserName() + "");
                            AppApplication.instance.getUserInfo().setInstitutionType(userInfoBean.getData().getInstitutionType());
                            SPMgr.getInstance(SelectUserActivity.this).putElement("username", userInfoBean.getData().getMobile());
                            AppApplication.instance.getUserInfo().setMobile(userInfoBean.getData().getMobile());

                            //登录成功校验设备
                            //防重复点击
                            if(System.currentTimeMillis() - time > 2000){
                                // This block runs only when more than 2000 ms have passed since
                                // the last stored stamp. Since time starts at 0, the first success
                                // always passes. A second success inside the window updates the
                                // profile but skips the device check and navigation.
                                time = System.currentTimeMillis();
                                LoginPresenter loginPresenter = new LoginPresenter(SelectUserActivity.this);
                                loginPresenter.chckDevice(userInfoBean.getData().getMobile(), new CommonInterface() {
                                    @Override
                                    public void success(String backInfo) {
                                        // The device check passed. HomeActivity receives the name
                                        // and ID lists, and the picker is destroyed before
                                        // finishing so it does not outlive the activity.
                                        Intent intent = new Intent(SelectUserActivity.this, HomeActivity.class);
                                        intent.putStringArrayListExtra("nameList", NotaryList);
                                        intent.putStringArrayListExtra("idList", NotaryIDList);
                                        startActivity(intent);
                                        if (notarySelectPicker != null) {
                                            notarySelectPicker.onDestroy();
                                        }
                                        finish();
                                    }
                                    @Override
                                    public void failed(String backInfo) {
                                        // A failed device check keeps this screen open and shows
                                        // the server's message so that the user can choose again.
                                        hideProgress();
                                        toastErro(backInfo);
                                    }
                                });
                            }
                        } else {
                            Log.e(TAG, "登录失败" + ":获取人员信息失败");
                            toastErro("获取角色信息失败，请重新登录");
                            finish();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "登录失败" + ":" + e.getMessage());
                        toastErro("获取角色信息失败，请重新登录");
                        finish();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    toastErro("获取角色信息失败，请重新登录");
                    finish();
                }

            }
        });
    }
    @Override
    protected void initViewsAndEvents() {
        // httpAction must be set before initdata runs, because type 2 opens the picker at once and
        // its callback calls getUserInfo, which uses httpAction.
        httpAction = new HttpAction().getInstance(getApplicationContext());
        select_user_register = (RelativeLayout) findViewById(R.id.select_user_register);
        select_user_out =  (Button) findViewById(R.id.select_user_out);
        select_user_into = (Button) findViewById(R.id.select_user_into);
        select_user_content =  (TextView) findViewById(R.id.select_user_content);
        select_user_more = (LinearLayout) findViewById(R.id.select_user_more);
        select_user_MoreOne = (FrameLayout) findViewById(R.id.select_user_MoreOne);
        select_user_MoreTwo = (FrameLayout) findViewById(R.id.select_user_MoreTwo);
        select_user_out.setOnClickListener(this);
        select_user_into.setOnClickListener(this);
        select_user_MoreOne.setOnClickListener(this);
        select_user_MoreTwo.setOnClickListener(this);
        initdata();
    }

    /**
     * type 1 shows the register prompt with its into and out buttons, type 2 shows the content
     * text and opens the picker over NotaryList, and type 3 shows the two-option panel. Any other
     * value leaves all three hidden.
     */
    public void initdata() {
        type = getIntent().getIntExtra("select_type", 0);
        // The lists are replaced only when the name list extra is present. The ID and role extras
        // are then taken as they are, with no null check.
        if(getIntent().getStringArrayListExtra("NotaryList") != null){
            NotaryList = getIntent().getStringArrayListExtra("NotaryList");
            NotaryIDList = getIntent().getStringArrayListExtra("NotaryIDList");
            RoleIDList = getIntent().getStringArrayListExtra("RoleIDList");
        }
        if (type == 1) {
            select_user_register.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            select_user_content.setVisibility(View.VISIBLE);
            notarySelectPicker = new NotarySelectPicker(this, this);
            notarySelectPicker.show(NotaryList);
        } else if (type == 3) {
            select_user_more.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This finishes the screen only in picker mode (type 2). In the other modes it leaves the
     * screen open.
     */
    public void isFinishThis(){
        if(type==2){
            finish();
        }
    }

    /**
     * Timestamp in milliseconds of the last device check that was started. It is shared by all
     * success callbacks as a 2-second debounce.
     */
    long time=0;
    @Override
    public void onClick(View v) {
        disabledView(v);
        switch (v.getId()) {
            // The register button opens RegisterActivity and closes this screen, so going back
            // does not return here.
            case R.id.select_user_into:
                startActivity(new Intent(this, RegisterActivity.class));
                finish();

                break;
            case R.id.select_user_out:
                finish();
                break;
            case R.id.select_user_MoreOne:

                if(NotaryList==null||NotaryList.size()==0){
                    return;
                }
                // This local index shadows the field type. It defaults to 0 and ends as the last
                // position whose ID equals AppConfig.shichengNoId. For example, with IDs [a,
                // shicheng, b] it becomes 1, and with no match it stays 0 and the first
                // institution is used.
                int type=0;
                if(NotaryIDList!=null&&NotaryIDList.size()!=0){
                    for (int i=0;i<NotaryIDList.size();i++){
                        if(AppConfig.shichengNoId.equals(NotaryIDList.get(i))){
                            type=i;
                        }
                    }
                }
                // The first option marks the user type as 1 and then goes through the same
                // getUserInfo path as the picker.
                SPMgr.getInstance(this).putIntElement("userType", 1);
                getUserInfo(NotaryList.get(type), type);
                break;
            case R.id.select_user_MoreTwo:
                if (!NetUtil.ping()) {
                    toastErro("请检查网络");
                    return;
                }
                // An empty or missing role ID list returns with nothing saved or sent.
                if(RoleIDList==null||RoleIDList.size()==0){
                    return;
                }
                HttpParams params = new HttpParams();
                // Uses the last role ID with an empty notaryId.
                params.put("roleId", RoleIDList.get(RoleIDList.size()-1));
                params.put("notaryId", "");
                httpAction.getFrom(true, "", ConfigUtil.GetUserInfo, params, new CommonInterface() {
                    @Override
                    public void failed(String backInfo) {
                        // Unlike getUserInfo, failures on this path only toast, and the screen
                        // stays open for another try.
                        Log.d(TAG, "getUserInfo failed");
                        toastErro("获取角色信息失败，请重新登录");
                    }

                    @Override
                    public void success(String backInfo) {
                        Log.d(TAG, "getUserInfo success");
                        try {
                            UserInfoBean userInfoBean = JSON.parseObject(backInfo, UserInfoBean.class);
                            UserInfo userInfo = new UserInfo();

                            try {
                                // This path writes the same profile fields as getUserInfo but
                                // saves no NotaryName, NotaryID or RoleID and runs no device
                                // check.
                                if (userInfoBean.getCode() == 200) {
                                    userInfo.setIdCard(userInfoBean.getData().getIdCard());
                                    userInfo.setName(userInfoBean.getData().getUserName());
                                    if (!TextUtils.isEmpty(userInfoBean.getData().getHeadIcon())) {
                                        AppConfig.headerIcon = userInfoBean.getData().getHeadIcon();
                                    }
                                    AppApplication.instance.getUserInfo().setIdCard(userInfoBean.getData().getIdCard() + "");
                                    AppApplication.instance.getUserInfo().setName(userInfoBean.getData().getUserName() + "");
                                    AppApplication.instance.getUserInfo().setInstitutionType(userInfoBean.getData().getInstitutionType());
                                    SPMgr.getInstance(SelectUserActivity.this).putElement("username", userInfoBean.getData().getMobile());
                                    AppApplication.instance.getUserInfo().setMobile(userInfoBean.getData().getMobile());


                                    //成功跳转
                                    SPMgr.getInstance(SelectUserActivity.this).putIntElement("userType", 2);
                                    // An isRealName extra of 1 goes straight to HomeActivity. A
                                    // missing extra defaults to 0, which sends the user to
                                    // RealNameAuthActivity.
                                    if(getIntent().getIntExtra("isRealName", 0) == 1){
                                        Intent intent = new Intent(SelectUserActivity.this, HomeActivity.class);
                                        startActivity(intent);
                                    }else{
                                        Intent intent = new Intent(SelectUserActivity.this, RealNameAuthActivity.class);
                                        startActivity(intent);
                                    }
                                    finish();

                                } else {
                                    Log.e(TAG, "登录失败" + ":获取人员信息失败");
                                    toastErro("获取角色信息失败，请重新登录");
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "登录失败" + ":" + e.getMessage());
                                toastErro("获取角色信息失败，请重新登录");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                            toastErro("获取角色信息失败，请重新登录");
                        }

                    }
                });
                break;


            default:
                break;
        }
    }

    @Override
    public void onSelectNotaryItems(String selectNames, int selectIndex) {
        getUserInfo(selectNames, selectIndex);

    }
}
