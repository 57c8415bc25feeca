/*
 * Shows a three-column grid of apps the user can pick and launch for verification, and starts the
 * floating service with the screen-capture extras passed into this activity. The app list comes
 * from a server query when a ping succeeds, and otherwise from a fixed local set built by
 * initData. Either path replaces appLists and pushes it to the adapter. Tapping a tile marks it as
 * the chosen entry, and the check button opens that app's launcher activity. On API 26 and above,
 * a stored preference decides whether a consent dialog runs before the foreground service starts.
 */
package com.gc.savecert.ui;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.adapter.GridAppAdapter;
import com.gc.savecert.bean.AppConfigBean;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.service.FloatingService;
import com.gc.savecert.service.MemoryInfoService;
import com.gc.savecert.utils.AppManager;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.GridSpacingItemDecoration;
import com.gc.savecert.utils.NetUtil;
import com.gc.savecert.utils.SPMgr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ScreenCheckActivity extends BaseActivity {
    private static final String TAG = "ScreenCheckActivity";
    private RecyclerView appRecyclerView;
    private Intent mIntent;
    private GridAppAdapter gridAppAdapter;
    /**
     * Starts empty so the adapter has a list before any data arrives; loadAppConfigs and initData
     * replace this reference rather than filling it, so handlers read the field each time instead
     * of keeping a copy.
     */
    private List<AppConfigBean> appLists = new ArrayList<>();
    boolean appIsChoose=false;//判断验真时是否点开一款以上指定应用，未点击则提示

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_screen_check;
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    protected void initViewsAndEvents() {
        mIntent = getIntent();
        appRecyclerView = findViewById(R.id.rv_app);
        // The adapter must exist before loadAppConfigs runs, because the offline branch calls
        // initData at once and that writes to the adapter.
        gridAppAdapter = new GridAppAdapter(ScreenCheckActivity.this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(ScreenCheckActivity.this, 3) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        loadAppConfigs();
        appRecyclerView.setLayoutManager(gridLayoutManager);
        // Every item takes one span, so each row holds three tiles.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        appRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 20, true));
        // If loadAppConfigs has already fallen back offline, this hands the adapter the same list
        // again; if a request is still pending, it hands over the initial empty list until the
        // callback swaps it.
        gridAppAdapter.setList(appLists);
        appRecyclerView.setAdapter(gridAppAdapter);
        gridAppAdapter.setOnItemClickListener(new GridAppAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (appLists == null) return;
                // Entries are matched by app name rather than index, so the tapped entry and any
                // entry with the same name are marked chosen and every other entry is cleared; the
                // whole grid is then redrawn.
                for (int i = 0; i < appLists.size(); i++) {
                    Log.e("Test", appLists.get(position).getAppName() + "====");
                    if (appLists.get(i) != null && !TextUtils.isEmpty(appLists.get(i).getAppName()) && TextUtils.equals(appLists.get(position).getAppName(), appLists.get(i).getAppName())) {
                        appLists.get(i).setChoose(true);
                    } else {
                        appLists.get(i).setChoose(false);
                    }
                }
                gridAppAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.tv_check_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens the launcher activity of each entry that is marked chosen and has a
                    // package name; onActivityResult only logs the result for request code 1001.
                    for (AppConfigBean bean : appLists) {
                        if (bean != null && !TextUtils.isEmpty(bean.getPackageName()) && bean.isChoose()) {
                            appIsChoose=true;
                            Intent intent1 = getPackageManager().getLaunchIntentForPackage(bean.getPackageName());
                            startActivityForResult(intent1,1001);
                        }
                    }
                    if (!appIsChoose){
                        toastErro("验真前请选择一款上述应用程序");
                    }
                } catch (Exception e) {
                    // Any exception thrown while resolving or starting a launch is reported to the
                    // user with this message.
                    Log.d("Test", "无法打开当前应用,请检查是否安装或者授权跳转");
                    toastErro("无法打开当前应用,请检查是否安装或者授权跳转");
                }
            }
        });

        // Forwards the capture result code, the result data intent, the unit id and the start time
        // received by this activity so the service can use them; missing extras arrive as 0 or
        // null.
        Intent floatingIntent = new Intent(AppManager.getAppManager().currentActivity(), FloatingService.class);
        floatingIntent.putExtra("code", mIntent.getIntExtra("code", 0));
        floatingIntent.putExtra("data", (Intent) mIntent.getParcelableExtra("data"));
        floatingIntent.putExtra("unitGuid",mIntent.getStringExtra("unitGuid"));
        floatingIntent.putExtra("startTime",mIntent.getLongExtra("startTime",0));
        // API 26 and above use startForegroundService here, while older versions use a plain
        // startService.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            //前台服务弹框提示
            if (SPMgr.getInstance(ScreenCheckActivity.this).getBooleanElement("isNeedShowScreenForeNotification")) {
                showForeNoticeDialog("温馨提示",
                        "为了保证您能正常使用录屏功能，\n易存链需要向您请求前台服务权限,\n若您拒绝将无法正常使用录屏功能！",
                        "拒绝", "同意", new IDialogListener() {
                            @Override
                            public void leftClick() {             //拒绝
                                dismissDialog();
                                SPMgr.getInstance(ScreenCheckActivity.this).putBooleanElement("isNeedShowScreenForeNotification", true);
                                Intent intent = new Intent(ScreenCheckActivity.this, HomeActivity.class);
                                // CLEAR_TOP returns to an existing home screen instance and
                                // finishes the activities above it, this one included.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }

                            @Override
                            public void rightClick() {           //同意
                                dismissDialog();
                                SPMgr.getInstance(ScreenCheckActivity.this).putBooleanElement("isNeedShowScreenForeNotification", false);
                                // The service is started from whichever activity AppManager
                                // reports as current, not from this one.
                                AppManager.getAppManager().currentActivity().startForegroundService(floatingIntent);
                            }
                        });
            } else {
                AppManager.getAppManager().currentActivity().startForegroundService(floatingIntent);
            }
        } else {
            startService(floatingIntent);
            //启动内存信息服务
            if (!CommonUtil.isServiceRunning(MemoryInfoService.class, ScreenCheckActivity.this)) {
                startService(new Intent(ScreenCheckActivity.this, MemoryInfoService.class));
            }
        }
    }

    /**
     * 从服务器加载应用配置列表，失败时使用本地默认列表
     */
    private void loadAppConfigs() {
        // With no network, the local list is used at once, before the grid is attached to its
        // adapter.
        if (!NetUtil.ping()) {
            toastErro("网络异常");
            initData();
        }else {
            HttpAction httpAction = new HttpAction(this);
            JSONObject params = new JSONObject();
            // Posts an empty JSON object to the query endpoint; the result arrives later in one of
            // the callbacks below.
            httpAction.post(true, "", ConfigUtil.queryList, params.toJSONString(), new OnRequestListener<BaseResponseBean>() {
                @Override
                public void requestFailed(int code, String msg) {
                    initData();
                }
                @Override
                public void requestFinish() {

                }
                @Override
                public void requestSuccess(BaseResponseBean result) {
                    // Only a response with code 200 and the success flag set is used; any other
                    // response leaves the current list unchanged and does not fall back to
                    // initData.
                    if (result.getCode() == 200 && result.isSuccess()) {
                        if (TextUtils.isEmpty(result.getData())) {
                            initData();
                            return;
                        }
                        // The data string is parsed with Gson as a JSON array of app configs; an
                        // empty array falls back to the local list, just as an empty string does.
                        List<AppConfigBean> appList = new Gson().fromJson(result.getData(), new TypeToken<List<AppConfigBean>>() {
                        }.getType());
                        if (appList == null || appList.size() == 0) {
                            initData();
                        } else {
                            // Replacing the field means the click handlers, which read appLists on
                            // each tap, see the server list.
                            appLists = appList;
                            gridAppAdapter.setList(appLists);
                            gridAppAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Test",resultCode+"--------");
    }

    /**
     * Builds a fixed fallback list of nine apps, each with a name, package and icon, and pushes it
     * to the adapter.
     */
    private void initData() {
        appLists = new ArrayList<>();
        AppConfigBean aliPayBean = new AppConfigBean();
        aliPayBean.setAppName("QQ");
        aliPayBean.setPackageName("com.tencent.mobileqq");
        aliPayBean.setImgSource(R.mipmap.icon_qq);

        AppConfigBean wxBean = new AppConfigBean();
        wxBean.setAppName("微信");
        wxBean.setImgSource(R.mipmap.icon_weixin);
        wxBean.setPackageName("com.tencent.mm");

        AppConfigBean dyBean = new AppConfigBean();
        dyBean.setAppName("抖音");
        dyBean.setImgSource(R.mipmap.icon_dy);
        dyBean.setPackageName("com.ss.android.ugc.aweme");

        AppConfigBean pddBean = new AppConfigBean();
        pddBean.setAppName("拼多多");
        pddBean.setPackageName("com.xunmeng.pinduoduo");
        pddBean.setImgSource(R.mipmap.icon_pdd);

        AppConfigBean tbBean = new AppConfigBean();
        tbBean.setAppName("淘宝");
        tbBean.setPackageName("com.taobao.taobao");
        tbBean.setImgSource(R.mipmap.icon_tb);

        AppConfigBean ksBean = new AppConfigBean();
        ksBean.setAppName("快手");
        ksBean.setPackageName("com.smile.gifmaker");
        ksBean.setImgSource(R.mipmap.icon_ks);

        AppConfigBean jdBean = new AppConfigBean();
        jdBean.setAppName("京东");
        jdBean.setPackageName("com.jingdong.app.mall");
        jdBean.setImgSource(R.mipmap.icon_jd);

        AppConfigBean wbBean = new AppConfigBean();
        wbBean.setAppName("微博");
        wbBean.setPackageName("com.sina.weibo");
        wbBean.setImgSource(R.mipmap.icon_weibo);

        AppConfigBean vipBean = new AppConfigBean();
        vipBean.setAppName("唯品会");
        vipBean.setPackageName("com.achievo.vipshop");
        vipBean.setImgSource(R.mipmap.icon_wph);


        // The grid shows entries in the order they are added here, not the order in which they
        // were built above.
        appLists.add(wxBean);
        appLists.add(aliPayBean);
        appLists.add(wbBean);
        appLists.add(tbBean);
        appLists.add(dyBean);
        appLists.add(ksBean);
        appLists.add(jdBean);
        appLists.add(pddBean);
        appLists.add(vipBean);

        gridAppAdapter.setList(appLists);
        gridAppAdapter.notifyDataSetChanged();
    }

}
