/*
 * Drives the three-page main screen and routes notary selection, storage-space checks and order
 * payment to the right page. A bottom navigation bar and a swipeable pager stay in step: the bar's
 * listener changes pages, and the pager's page callback checks the matching menu item. Notary
 * names and ids are fetched from the server into the parallel lists list and listID. The chosen
 * name and id are stored in preferences and shown through the home fragment. Payment goes through
 * showPay, then getOrder_money, and the result comes back to mHandler, which uses the type and
 * order_number that showPay stored.
 */
package com.gc.savecert.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.gc.savecert.AppApplication;
import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.MyView.MyViewPager;
import com.gc.savecert.MyView.NotarySelectPicker;
import com.gc.savecert.MyView.PopwindowUtil;
import com.gc.savecert.MyView.TakePhotoPopWin;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.adapter.ViewPagerAdapter;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.bean.DeviceInfo;
import com.gc.savecert.bean.GetSpaceBean;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.service.CheckTokenService;
import com.gc.savecert.service.FloatingService;
import com.gc.savecert.ui.fragment.HomeFragment;
import com.gc.savecert.ui.fragment.MineFragment;
import com.gc.savecert.ui.fragment.OrderFragment;
import com.gc.savecert.utils.Alipay;
import com.gc.savecert.utils.AppManager;
import com.gc.savecert.utils.DialogUtils;
import com.gc.savecert.utils.MyOnclickClickListener;
import com.gc.savecert.utils.SPMgr;
import com.gc.savecert.utils.WechatPay;
import com.gc.savecert.wxapi.WXPayEntryActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lzy.okgo.model.HttpParams;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Page indexes 0, 1 and 2 are the home, order and mine fragments, in the order setupViewPager adds
 * them. The notary picker reports the user's choice back through onSelectNotaryItems.
 */
public class HomeActivity extends BaseActivity implements NotarySelectPicker.Callback{
    private final String TAG="Test";
    private HttpAction httpAction;
    private BottomNavigationView bottomNavigationView;
    public MyViewPager viewPager;
    private MenuItem menuItem;
    private NotarySelectPicker notarySelectPicker;
    private ArrayList<String> list=new ArrayList<String>();
    private ArrayList<String> listID=new ArrayList<>();
    private  HomeFragment homeFragment=null;
    private OrderFragment orderFragment=null;
    private  MineFragment mineFragment=null;
    /**
     * Set once the startup popup has been scheduled, so onGlobalLayout does not schedule it a
     * second time through the "isShow" path.
     */
    private boolean isIsshowed=false;
    public static boolean hasUnResolveOrder=false;//是否有未解决异常订单
    public static String takeScreenid="";
    /**
     * Other code can add timers to this list; cancelTimer stops all of them on every
     * bottom-navigation tap but leaves them in the list.
     */
    public ArrayList<CountDownTimer> countDownTimerArrayList=new ArrayList<>();
    private ArrayList<String> nameList=new ArrayList<>(),idList=new ArrayList<>();
    private PowerManager pm=null;
    private PowerManager.WakeLock wakelock=null;
    private TakePhotoPopWin takePhotoPopWin=null;
    /**
     * Remembers the choose_type of the last isShowNotary call, so that onSelectNotaryItems knows
     * what to do with the item the picker returns. Its value is 1 until the first call.
     */
    int chooseType=1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a Map of strings here, because the cast below is unchecked. The
            // status is compared as text, so a missing "resultStatus" key falls through to the
            // generic failure toast.
            if (msg.what==1) {
                Log.d(TAG, msg.obj.toString());
                Map<String, String> rawResult = (Map<String, String>) msg.obj;
                String resultStatus = rawResult.get("resultStatus");
                String result = rawResult.get("result");
                String memo = rawResult.get("memo");
                // The payment popup is closed before any status is checked, so it closes whether
                // the payment succeeds or fails.
                if (takePhotoPopWin != null) takePhotoPopWin.dismiss();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    toastInfo("支付成功");
                    Intent intent = new Intent(HomeActivity.this, PaySuccessActivity.class);
                    // The success screen opens only for type 1 to 4. Any other type returns at
                    // once, after the success toast has already been shown.
                    if (type == 1) {
                        intent.putExtra("type", "拍照");
                    } else if (type == 2) {
                        intent.putExtra("type", "录像");
                    } else if (type == 3) {
                        intent.putExtra("type", "录屏");
                    } else if (type == 4) {
                        intent.putExtra("type", "录音");
                    }else {
                        return;
                    }
                    // An empty order number also returns without opening the success screen.
                    if (TextUtils.isEmpty(order_number)){return;}
                        intent.putExtra("unitGuid", order_number);
                    // orderType 1 marks an Alipay success and 2 a WeChat success, so
                    // PaySuccessActivity can tell which path opened it.
                    intent.putExtra("orderType", 1);
                    intent.putExtra("order_result", 0);
                    startActivity(intent);
                } else {
                    // "8000"代表支付结果确认中
                    if (TextUtils.equals(resultStatus, "8000")) {
                        toastInfo("支付结果确认中");
                    } else {
                        // 其他值判断为支付失败
                        if (TextUtils.equals(resultStatus, "6002")) {
                            toastInfo("网络出错");

                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            //用户取消
                            toastInfo("交易取消");
                        } else {
                            toastInfo("支付失败");

                        }
                    }
                }
            }
            else if (msg.what==2){
              // -1122 is the value getOrder_money writes into WXPayEntryActivity.code before it
              // starts a WeChat payment, so any other value means a result has arrived.
              if (WXPayEntryActivity.code!=-1122) {
                  // Removes any queued poll messages so that only this one result is handled.
                  HomeActivity.this.mHandler.removeMessages(2);
                  if (WXPayEntryActivity.code == 0) {
                      toastInfo("支付成功");
                      // Puts the shared code back to the waiting value, so a later poll or payment
                      // does not see this success again.
                      WXPayEntryActivity.code = -1122;
                      Intent intent = new Intent(HomeActivity.this, PaySuccessActivity.class);
                      if (type == 1) {
                          intent.putExtra("type", "拍照");
                      } else if (type == 2) {
                          intent.putExtra("type", "录像");
                      } else if (type == 3) {
                          intent.putExtra("type", "录屏");
                      } else if (type == 4) {
                          intent.putExtra("type", "录音");
                      }else {
                          return;
                      }
                      // Here orderType is set before the order-number check, which is the reverse
                      // of the Alipay branch. Both branches still return before startActivity when
                      // the number is empty.
                      intent.putExtra("orderType", 2);
                      if (TextUtils.isEmpty(order_number)){return;}
                      intent.putExtra("unitGuid", order_number);
                      intent.putExtra("order_result", 0);
                      startActivity(intent);
                  } else {
                      Log.d("Test", "微信支付失败");
                      toastInfo("支付失败");
                  }
              }
              else {
                  // No result yet, so the poll is queued again every 200 ms. It keeps running
                  // until WXPayEntryActivity.code changes.
                  HomeActivity.this.mHandler.sendEmptyMessageDelayed(2,200);
              }
            }
        }
    };
    /**
     * Static flag that other screens can set. onResume reads it once to jump back to the home page
     * and then clears it.
     */
    public static  boolean isReturnToHome=false;
    private String order_number="";
    private  int type=-1;//1 拍照 2 录像 3 录屏 4 录音
    /**
     * Returns true only for the back key, so the key listener consumes back presses. The dialog
     * then cannot be closed with back, and every other key goes on to normal handling.
     */
    private static boolean isBackKeyPressed(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean isPress=false;
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                    isPress=true;
                break;
        }
        return isPress;
    }
    Dialog myDialog=null;
    long time=0;
    /**
     * Must be called before a payment starts. The type and order number kept here are what
     * mHandler later puts into the PaySuccessActivity intent.
     */
    public void showPay(int type,String order_number) {
        this.order_number = order_number;
        this.type = type;
        takePhotoPopWin = new TakePhotoPopWin(HomeActivity.this, false,order_number);
        takePhotoPopWin.showAtLocation((View) findViewById(R.id.activity_main), Gravity.BOTTOM, 0, 0);
    }
    private static boolean isBackKeyPressedForSize(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean isPress=false;
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                isPress=true;
                break;
        }
        return isPress;
    }
    /**
     * type 1 shows the "space expired" dialog. type 2 shows the file-size dialog, with value in
     * whole megabytes as computed in getSpace. Any other type shows nothing.
     */
    public void showSpace(int type,long value){
        if (type==1){//空间已过期
            Dialog myDialog=DialogUtils.getInstance().getCenterDialog(this,R.layout.space_layout);
            TextView title=(TextView) myDialog.findViewById(R.id.title);
            TextView content=(TextView) myDialog.findViewById(R.id.content);
            Button btn_ok=(Button) myDialog.findViewById(R.id.sure);
            title.setText(getResources().getString(R.string.space_overdue));
            content.setText(getResources().getString(R.string.space_overdue_remind));
            // A lambda that returns true for back, so the expired-space dialog can only be closed
            // with its button.
            myDialog.setOnKeyListener((dialog, keyCode, event) -> {
                return isBackKeyPressed(dialog, keyCode, event);
            });
            // Uses the local myDialog, which hides the field of the same name, so the button
            // closes only this dialog.
            btn_ok.setOnClickListener(new MyOnclickClickListener() {
                @Override
                public void mOnClick(View v) {
                    if (myDialog != null && myDialog.isShowing()) {
                        myDialog.dismiss();
                    }

                }
            });
            myDialog.show();
        }
        else if (type==2){
            Dialog myDialog=DialogUtils.getInstance().getCenterDialog(this,R.layout.space_layout);
            Button btn_ok=(Button) myDialog.findViewById(R.id.sure);
            TextView content=(TextView) myDialog.findViewById(R.id.filesize);
            content.setVisibility(View.VISIBLE);
            // value has already been rounded up to megabytes by getSpace. For example, 2049
            // becomes 3.
            content.setText("本次存证文件大小："+value+"M");
            btn_ok.setOnClickListener(new MyOnclickClickListener() {
                @Override
                public void mOnClick(View v) {
                    if (myDialog != null && myDialog.isShowing()) {
                        myDialog.dismiss();
                    }

                }
            });
            myDialog.setOnKeyListener((dialog, keyCode, event) -> {
                return isBackKeyPressedForSize(dialog, keyCode, event);//点击back忽略
            });
            myDialog.show();
        }
    }
    private static void dismissContinueDialog(Dialog myDialog,View v){
        myDialog.dismiss();
    }
    private static void dismissSureDialog(Dialog myDialog,View v){
        myDialog.dismiss();
    }
    /**
     * The dialog is built on whichever activity AppManager reports as current, so it can appear
     * over another screen. Both buttons only close it.
     */
    public void showUpLoadDiaLog(){
          Dialog myDialog= DialogUtils.getInstance().getCenterDialog(AppManager.getAppManager().currentActivity(),R.layout.isstopscreen);
            Button continueBtn=(Button)myDialog.findViewById(R.id.screen_continue);
            Button sureBtn=(Button)myDialog.findViewById(R.id.screen_sure);
            continueBtn.setOnClickListener(v -> {
                dismissContinueDialog(myDialog,v);
            });
            sureBtn.setOnClickListener(v -> {
                dismissSureDialog(myDialog,v);
            });
            myDialog.show();
    }
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_home;
    }

    /**
     * Each fragment is created only if its field is still null, so calling this again reuses the
     * same instances. The HomeFragment gets the notary lists from the intent only when nameList is
     * non-empty.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
            if (homeFragment == null) {
                if (nameList != null && nameList.size() != 0) {
                    homeFragment = new HomeFragment(nameList, idList);
                } else {
                    homeFragment = new HomeFragment();
                }
            }
            if (orderFragment == null) {
                orderFragment = new OrderFragment();
            }
            if (mineFragment == null) {
                mineFragment = new MineFragment();
            }
            // The order of adding fixes the page indexes: 0 is home, 1 is orders and 2 is mine.
            // The navigation listener and setPage depend on these indexes.
            adapter.addFragment(homeFragment);
            adapter.addFragment(orderFragment);
            adapter.addFragment(mineFragment);
        viewPager.setAdapter(adapter);
    }


    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void initViewsAndEvents() {
        Log.d(TAG, "initViewsAndEvents");
        // The name and id lists from the intent are used only when present. Otherwise the empty
        // lists from the field initialisers are kept.
        if (getIntent().getStringArrayListExtra("nameList") != null) {
            nameList = getIntent().getStringArrayListExtra("nameList");
        }
        if (getIntent().getStringArrayListExtra("idList") != null) {
            idList = getIntent().getStringArrayListExtra("idList");
        }
        // When the user is real-name verified or is not userType 2, and the in-memory user has a
        // blank name, the user is reloaded from preferences.
        if ( SPMgr.getInstance(mActivity).getIntElement("isRealname")!=0||  SPMgr.getInstance(mActivity).getIntElement("userType")!=2){
            if (AppApplication.instance.getUserInfo()!=null&& TextUtils.isEmpty(AppApplication.instance.getUserInfo().getName())){
                if (SPMgr.getInstance(this).getUserInfo()!=null)AppApplication.instance.setUserInfoEntity(SPMgr.getInstance(this).getUserInfo());
            }
        }
        Log.e(TAG, "传递到homeactivity的公证处====" + Arrays.deepToString(new ArrayList[]{nameList}));
        // Adds a layout listener that removes itself on its first run, so the popup check below
        // runs only on the first layout.
        findViewById(R.id.activity_main).getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        //屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A partial wake lock with no timeout keeps the CPU running. It stays held until onDestroy
        // releases it. If it fails, the failure is only logged.
        try {
            pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakelock= pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakelock");
            wakelock.acquire();
        }
        catch (Exception ex){
            Log.d(TAG,"cpu 无法停止 "+ex.getMessage());
        }
        //checktoken
        startService(new Intent(this, CheckTokenService.class));
        // This must be set before any notary query or payment call, since isShowNotary,
        // queryByBusinessType and getOrder_money all use this field.
        httpAction = new HttpAction().getInstance(getApplicationContext());
        viewPager = (MyViewPager) findViewById(R.id.viewpager);
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        notarySelectPicker=new NotarySelectPicker(this,this);
        // Each tap cancels the running countdown timers before switching pages.
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        cancelTimer();
                        switch (item.getItemId()) {
                            case R.id.item_home:
                                if (viewPager.getCurrentItem() != 0) {
                                    viewPager.setCurrentItem(0);
                                }
                                // Tapping home runs init even when page 0 is already shown, so a
                                // pending role-switch popup is handled.
                                init();
                                break;
                            case R.id.item_order:
                                if (viewPager.getCurrentItem() != 1) {
                                    viewPager.setCurrentItem(1);
                                    if (orderFragment != null)orderFragment.getAdapterLastDatas();
                                    orderFragment.setExportTitle();
                                    // The order list reloads only when switching to page 1 from
                                    // another page. A choose type of -1 is sent as 0.
                                    orderFragment.loadOrder(true, 1, orderFragment.getChoose_type()==-1?0:orderFragment.getChoose_type(), 1, "", "");
                                }
                                break;
                            case R.id.item_mine:
                                if (viewPager.getCurrentItem() != 2) {
                                    viewPager.setCurrentItem(2);
                                }
                                break;
                        }
                        // Returning false keeps BottomNavigationView from marking the tapped item
                        // itself. The checked state is set only in onPageSelected, so taps and
                        // swipes update it the same way.
                        return false;
                    }
                });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                Log.i("zpzp", arg0 + "onPageScrolled");
            }

            @Override
            public void onPageSelected(int position) {
                Log.i("zpzp", position + "onPageSelected");
                // Before any page has been selected, item 0 is taken as the item to uncheck.
                if (menuItem != null) {
                    menuItem.setChecked(false);
                } else {
                    bottomNavigationView.getMenu().getItem(0).setChecked(false);
                }
                menuItem = bottomNavigationView.getMenu().getItem(position);
                menuItem.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A limit of 3 with 3 pages keeps all fragments alive, so switching pages does not rebuild
        // them.
        viewPager.setOffscreenPageLimit(3);
        setupViewPager(viewPager);

        // When notifications are off, a toast is shown and the app's notification settings open 2
        // seconds later.
        if (!(NotificationManagerCompat.from(this).areNotificationsEnabled())){//通知未开启
            toastInfo("我们需要您为我们开启易存链应用通知权限");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Puts the package in both the older "app_package" and "app_uid" extras and
                    // the newer Settings extra, so the settings screen gets the app whichever
                    // extra it reads.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra("app_package", HomeActivity.this.getPackageName());
                    intent.putExtra("app_uid", HomeActivity.this.getApplicationInfo().uid);


                    intent.putExtra("android.provider.extra.APP_PACKAGE", HomeActivity.this.getPackageName());

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    HomeActivity.this.startActivity(intent);

                }
            },2000);
        }
    }
    /**
     * Runs once because it removes itself at the end. It decides whether to show the role/notary
     * popup 200 ms after the first layout.
     */
    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private void showPopup() {
            PopwindowUtil popwindowUtil=new PopwindowUtil();
            popwindowUtil.showpop(HomeActivity.this,findViewById(R.id.activity_main),HomeActivity.this);
        }
        @Override
        public void onGlobalLayout() {
            // && binds tighter than ||, so the popup shows when "isShow" is set, it has not been
            // shown yet and more than 10 s have passed since time. It also shows whenever
            // "switchRoleIsShow" is set, and that flag is then cleared.
            if (SPMgr.getInstance(HomeActivity.this).getBooleanElement("isShow")&&!isIsshowed
                    &&System.currentTimeMillis()-time>10000
                    ||SPMgr.getInstance(HomeActivity.this).getBooleanElement("switchRoleIsShow")){
                SPMgr.getInstance(HomeActivity.this).putBooleanElement("switchRoleIsShow",false);
                time=System.currentTimeMillis();
                isIsshowed=true;
                new Handler().postDelayed(() -> {
                    showPopup();
                }, 200);
            }
            findViewById(R.id.activity_main).getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
        }
    };

    /**
     * Returns false only for choose_type 0, which is notary selection. For 1 to 5 it hands the
     * operation to the home fragment and returns true, and any other value just returns true.
     */
    public boolean isShowNotary(int choose_type,ArrayList<String> list,ArrayList<String> listID,boolean isRealName){//如果不存在多公证处显示直接使用默认异常公证处，如果存在多公证处展示下拉列表
           this.chooseType =choose_type;
         // The listID parameter is the caller's list. The this.list and this.listID fields hold
         // what the server returned earlier.
         if (choose_type==0){
             if (listID==null || listID.size()==0){
                // If nothing is cached yet, the notaries are fetched. On success the matching
                // notary is stored as the default, but the picker is not shown.
                if (this.list==null||this.list.size()==0){
                    HttpParams httpParams= new HttpParams();
                    httpParams.put("businessType","1");
                    httpAction.getFrom(true, "", ConfigUtil.SelectAllNotary, httpParams, new OnRequestListener<BaseResponseBean>() {
                        @Override
                        public void requestFailed(int status, String reason) {

                        }

                        @Override
                        public void requestFinish() {

                        }

                        @Override
                        public void requestSuccess(BaseResponseBean result) {
                            String listdata=result.getData();
                            Log.i(TAG,"getNotaryList success");
                            JSONArray jsonArray=JSON.parseArray(listdata);
                            ArrayList<DeviceInfo>  deviceInfos=new ArrayList<DeviceInfo>();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                DeviceInfo deviceInfo = JSON.parseObject(jsonArray.getJSONObject(i).toString(), DeviceInfo.class);
                                deviceInfos.add(deviceInfo);
                            }
                            for (int i = 0; i < deviceInfos.size(); i++) {
                                // Appends to the existing lists without clearing them, so the
                                // lists stay parallel by index.
                                HomeActivity.this.list.add(deviceInfos.get(i).notarialName);
                                HomeActivity.this.listID.add(deviceInfos.get(i).unitGuid);
                            }
                            if (homeFragment != null) {
                                if (idList !=null && idList.size()!=0){
                                    // x starts at 0 and ends at the last index whose id equals
                                    // AppConfig.shichengNoId. For example, ids [a, S, b] give x =
                                    // 1, and no match gives 0, which is the first entry.
                                    int x=0;
                                    for (int i = 0; i <idList.size(); i++) {
                                        if (AppConfig.shichengNoId.equals(idList.get(i))){
                                            x=i;
                                        }
                                    }
                                    SPMgr.getInstance(HomeActivity.this).putElement("NotaryName", nameList.get(x));
                                    SPMgr.getInstance(HomeActivity.this).putElement("NotaryID",idList.get(x));
                                    homeFragment.setSpinner(nameList.get(x));
                                }
                                else if (HomeActivity.this.listID!=null && HomeActivity.this.listID.size()!=0) {
                                    int x = 0;
                                    for (int i = 0; i < HomeActivity.this.listID.size(); i++) {
                                        if (AppConfig.shichengNoId.equals(HomeActivity.this.listID.get(i))) {
                                            x = i;
                                        }
                                    }
                                    SPMgr.getInstance(HomeActivity.this).putElement("NotaryName", HomeActivity.this.list.get(x));
                                    SPMgr.getInstance(HomeActivity.this).putElement("NotaryID", HomeActivity.this.listID.get(x));
                                    homeFragment.setSpinner(HomeActivity.this.list.get(x));
                                }
                            }
                        }
                    });
                }
                else {
                    // With exactly one cached notary the picker is skipped and a toast is shown.
                    // With two or more the picker opens.
                    if (this.list.size()==1){
                        toastInfo("当前角色只有一个合作公证处");
                    }
                    else {
                        notarySelectPicker.show(this.list);
                    }
                }
               }
             else {
                 // For a real-name user the default is chosen from the intent's idList/nameList in
                 // the same way, and no picker opens.
                 if (isRealName){
                     if (idList!=null && idList.size()!=0){
                         int x=0;
                         for (int i = 0; i < idList.size(); i++) {
                             if (AppConfig.shichengNoId.equals(idList.get(i))){
                                 x=i;
                             }
                         }
                         SPMgr.getInstance(this).putElement("NotaryName", nameList.get(x));
                         SPMgr.getInstance(this).putElement("NotaryID", idList.get(x));
                         homeFragment.setSpinner(nameList.get(x));
                     }
                 }
                 else if (listID.size()==1){
                     toastInfo("当前角色只有一个合作公证处");
                 }
               else {
                    // The caller's ids replace the cached ones, so the picker position passed to
                    // onSelectNotaryItems indexes into this list. The names shown, however, come
                    // from the parameter list.
                    this.listID = listID;
                    notarySelectPicker.show(list);
                }
             }
             return false;
           }
         else if ( choose_type>=0 && choose_type <6){//异常处理
                   if (homeFragment != null) {
                       homeFragment.markUpOperate(choose_type,true);
                   }
             return true;
           }
            return true;
    }
    /**
     * First asks the WeChat SDK. If the SDK reports WeChat as missing or as supporting no API
     * level, it falls back to scanning installed packages for the WeChat package name.
     */
    public boolean isWxAppInstalledAndSupported(Context context){
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        Log.d("zpzp",msgApi.getWXAppSupportAPI()+"");

        boolean sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled()
                && msgApi.getWXAppSupportAPI() != 0;

        if (!sIsWXAppInstalledAndSupported) {
            // getInstalledPackages lists all installed packages here, so the scan is linear in how
            // many apps are installed.
            List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
            if (packageInfos != null) {
                for (int i = 0; i < packageInfos.size(); i++) {
                    String packageName = packageInfos.get(i).packageName;
                    if (packageName.equals("com.tencent.mm")) {
                        sIsWXAppInstalledAndSupported = true;
                        break;
                    }
                }
            }
        }
        return sIsWXAppInstalledAndSupported;
    }
    /**
     * Visibility 0 is View.VISIBLE. The result is true only when the bar is visible and also in
     * the activated state.
     */
    public boolean isshow(){
        Log.d(TAG,(bottomNavigationView.getVisibility()==0) +" "+bottomNavigationView.isActivated());
        return  bottomNavigationView.getVisibility()==0 && bottomNavigationView.isActivated();
    }
   public boolean getIsOrDer(){
           // True only when the pager exists, is on page 1 and the order fragment is not hidden.
           return viewPager!=null && (viewPager.getCurrentItem()==1 && !orderFragment.isHidden());
   }
    /**
     * isShow is optional. Only a first value of true makes the picker logic run after loading, and
     * leaving it out just refreshes the lists and the default.
     */
    public void queryByBusinessType(int choose_type,boolean isRealName,boolean ...isShow){
        HttpParams httpParams= new HttpParams();
        httpParams.put("businessType","1");
         ArrayList<String> l =new ArrayList<String>();
        ArrayList<String> lID =new ArrayList<>();
        // New lists are assigned before the request. Until the response arrives, the cached lists
        // are empty, and a failed request leaves them empty.
        this.list=new ArrayList<String>();
        this.listID=new ArrayList<>();
        httpAction.getFrom(true, "", ConfigUtil.SelectAllNotary, httpParams, new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestFailed(int status, String reason) {

            }

            @Override
            public void requestFinish() {

            }

            @Override
            public void requestSuccess(BaseResponseBean result) {
                String listdata=result.getData();
                Log.i(TAG,"getNotaryList success");
                JSONArray jsonArray=JSON.parseArray(listdata);
                ArrayList<DeviceInfo>  deviceInfos=new ArrayList<DeviceInfo>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    DeviceInfo deviceInfo = JSON.parseObject(jsonArray.getJSONObject(i).toString(), DeviceInfo.class);
                    deviceInfos.add(deviceInfo);
                }
                for (int i = 0; i < deviceInfos.size(); i++) {
                    HomeActivity.this.list.add(deviceInfos.get(i).notarialName);
                    HomeActivity.this.listID.add(deviceInfos.get(i).unitGuid);
                }
                if (homeFragment != null) {
                    // The first entry becomes the stored default when the response holds at
                    // least one notary.
                    if (!HomeActivity.this.list.isEmpty()) {
                        SPMgr.getInstance(HomeActivity.this).putElement("NotaryName", HomeActivity.this.list.get(0));
                        SPMgr.getInstance(HomeActivity.this).putElement("NotaryID",HomeActivity.this.listID.get(0));
                        homeFragment.setSpinner(SPMgr.getInstance(HomeActivity.this).getElement("NotaryName"));
                    }
                    // The lists passed are the ones just filled. When the response was non-empty,
                    // listID is therefore non-empty, and isShowNotary goes to its caller-list
                    // branch.
                    if (isShow!=null && isShow.length>0 && isShow[0]) isShowNotary(choose_type ,HomeActivity.this.list,HomeActivity.this.listID,isRealName);
                    homeFragment.setNameList(HomeActivity.this.list);
                    homeFragment.setIdList(HomeActivity.this.listID);
                }
            }
        });
    }
    /**
     * Safe to call with an empty list. Cancelled timers stay in the list, so later calls cancel
     * them again.
     */
    public  void cancelTimer(){
            if (countDownTimerArrayList!=null && countDownTimerArrayList.size()!=0){
                for (int i = 0; i < countDownTimerArrayList.size(); i++) {
                    countDownTimerArrayList.get(i).cancel();
                }
            }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are dropped before the current page is checked.
        if (data==null)
       { return ;}
        Log.d(TAG, "currentitem == "+viewPager.getCurrentItem());
        // Results reach the home fragment only while page 0 is showing. Results that arrive on
        // other pages are ignored.
        if(viewPager.getCurrentItem()==0) {
            if (homeFragment!=null)homeFragment.getResultCode(requestCode, resultCode, data);
        }
    }
    /**
     * Acts only when "switchRoleIsShow" is set. The flag is cleared at once, so repeated taps on
     * home show the popup only once per flag.
     */
    public void init() {
        if (SPMgr.getInstance(this).getBooleanElement("switchRoleIsShow")){
            SPMgr.getInstance(this).putBooleanElement("switchRoleIsShow",false);
            HomeActivity homeActivity=this;
            new Handler().postDelayed(() -> {
                homeActivity.showPopupAndInitHome();
            }, 200);
        }
    }
    /**
     * Shows the popup and also re-initialises the home fragment, which onGlobalLayout's own popup
     * path does not do.
     */
    private void showPopupAndInitHome() {
        PopwindowUtil popwindowUtil=new PopwindowUtil();
        popwindowUtil.showpop(HomeActivity.this,findViewById(R.id.activity_main),HomeActivity.this);
        homeFragment.init();
    }
    @Override
    protected void onDestroy() {
        // The lists are cleared, the wake lock from initViewsAndEvents is released, the token
        // service is stopped, and then the whole app process ends.
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (list != null) {
            list.clear();
        }
        if (nameList != null) {
            nameList.clear();
        }
        if (idList != null) {
            idList.clear();
        }
        if (wakelock != null)wakelock.release();
        stopService(new Intent(this,CheckTokenService.class));
        //释放
        AppManager.killAppProcess(this);
    }

    @Override
    public boolean onKeyDown(int keyCode,  KeyEvent event) {
       // Back is always consumed here. It either shows the exit confirmation or, while
       // FloatingService.isStarting is true, only a toast.
       if (keyCode==KeyEvent.KEYCODE_BACK){
           if (!FloatingService.isStarting){
            showTwoBtnDialog("是否确认退出应用？", "取消", "确定", new IDialogListener() {
                @Override
                public void leftClick() {
                    dismissDialog();
                }

                @Override
                public void rightClick() {
                    dismissDialog();
                    // Opens the launcher home screen and then ends the process, so confirming exit
                    // closes the app instead of returning to an earlier screen.
                    Intent i= new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    AppManager.killAppProcess(HomeActivity.this);
                }
            });}
            else {
               toastInfo("正在录制中, 请结束录制后操作");
           }
           return true;
       }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the "isShow" preference is true, every touch is swallowed before any view sees it,
        // so only the popup shown from onGlobalLayout can end that state.
        if (SPMgr.getInstance(this).getBooleanElement("isShow")){
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // Pending HTTP requests tied to this activity are cancelled on pause. Callbacks such as
        // the notary load may then never run.
        cancelHttp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // The flag is cleared after one use, so it causes only one jump back to the home page.
        if (isReturnToHome){
            if (viewPager!=null && viewPager.getCurrentItem()!=0) {
                viewPager.setCurrentItem(0);
            }
            isReturnToHome=false;
        }
    }

    @Override
    public void onSelectNotaryItems(String item,int positon) {
        SPMgr.getInstance(this).putElement("NotaryName",item);
        SPMgr.getInstance(this).putElement("NotaryID",listID.get(positon));
        // 0 shows the name on the home spinner, 1 to 5 continue that operation on the home
        // fragment, 6 opens the order page and reloads it, and 7 opens the mine page.
        if (chooseType == 0) {
            homeFragment.setSpinner(item);
        }
        else if (chooseType >0 && chooseType<6){
            if (homeFragment != null) {
                homeFragment.markUpOperate(chooseType,false);
            }
        }
        else if (chooseType==6){
            viewPager.setCurrentItem(1);
            orderFragment.getAdapterLastDatas();
            orderFragment.loadOrder(true,1,0,1,"","");
        }
        else if (chooseType==7){
         viewPager.setCurrentItem(2);
        }
    }

    public void setDingdan(){
       if (orderFragment!=null) orderFragment.getAdapterLastDatas();
        orderFragment.loadOrder(true,1,0,1,"","");
    }
    public void setPage(int page){
        if (viewPager!=null)viewPager.setCurrentItem(page);
        if (orderFragment!=null)orderFragment.loadOrder(true,1,orderFragment.getChoose_type()==-1?0:orderFragment.getChoose_type(),1,"","");
    }
    /**
     * When needCheck is false, success is reported at once with no request. Otherwise exactly one
     * of failed or success is called when the response or error arrives.
     */
    public void getSpace(long size, boolean needCheck,NeedShowSpace space){//是否根据剩余空间检查拍存  如果超出的话弹出提示
        if (!needCheck){
            space.success();
            return  ;}
        HttpParams httpParams=new HttpParams();
        // Uses a new HttpAction rather than the shared field, so this check does not depend on
        // initViewsAndEvents having run.
        HttpAction httpAction=  new HttpAction(HomeActivity.this);
        httpAction.getFrom(true,"", ConfigUtil.GetSpace, httpParams, new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestFailed(int status, String reason) {
                MobclickAgent.reportError(HomeActivity.this,reason);
                toastErro("请检查网络");
                space.failed();
            }

            @Override
            public void requestFinish() {

            }

            @Override
            public void requestSuccess(BaseResponseBean result) {
                if (result.getCode()==200){
                    try {
                        // An empty data field, or the text "null", is treated as no limit, and the
                        // check passes.
                        if (!TextUtils.isEmpty(result.getData()) && !"null".equals(result.getData())) {
                            GetSpaceBean getSpaceBean = JSON.parseObject(result.getData(), GetSpaceBean.class);
                            if (getSpaceBean.getIsPast() == 1) {//空间已过期
                                space.failed();
                                // size is rounded up to whole megabytes for the dialog. For
                                // example, 1024 becomes 1 and 1025 becomes 2.
                                showSpace(1, size%1024==0?size/1024:size/1024+1);
                            } else {
                                // size is subtracted directly from the remaining KB, so equal
                                // values also fail. For example, 500 remaining with size 500 gives
                                // 0, and the check fails.
                                if (Long.parseLong(getSpaceBean.getResidualSpaceKB()) - size <= 0) {
                                    space.failed();
                                    showSpace(2,size%1024==0?size/1024:size/1024+1);
                                } else {
                                    //还有空余空间
                                    space.success();
                                }
                            }
                        } else {
                            space.success();
                        }
                    }catch (Exception ex){
                        Log.e(TAG,ex.getMessage());
                        space.failed();
                        MobclickAgent.reportError(HomeActivity.this,ex);
                    }
                }
                else {
                    space.failed();
                    MobclickAgent.reportError(HomeActivity.this, "getspace接口返回异常");
                }
            }
        });
    }
    /**
     * Callback for getSpace: failed when the space check does not pass, success when the file may
     * be saved.
     */
    public interface NeedShowSpace{
        void failed();
        void success();
    }
     /**
      * Any open payment popup is closed first. type 1 requests Alipay order data and type 2
      * requests WeChat order data. The response data goes to the matching payment helper.
      */
     public void getOrder_money(int type, String order_number) {//1 支付宝支付 2微信支付
         if (takePhotoPopWin != null && takePhotoPopWin.isShowing()) {
             takePhotoPopWin.dismiss();
         }
         HttpParams params = new HttpParams();
         params.put("unitGuid", order_number);
         String url = "";
         if (type == 1) {
             url = ConfigUtil.Alipay;
         } else if (type == 2) {
             url = ConfigUtil.WxPay;
         }
         httpAction.postForm(true, "", url, params, new OnRequestListener<BaseResponseBean>() {
             @Override
             public void requestFailed(int status, String reason) {
                 toastErro("订单生成失败");
             }

             @Override
             public void requestFinish() {
             }

             @Override
             public void requestSuccess(BaseResponseBean result) {
                 if (type == 1) {
                     // The Alipay helper is given mHandler. The handler's what == 1 branch expects
                     // msg.obj to be a string map holding resultStatus.
                     if (hasPay(1)) {
                         try {
                             Alipay alipay = new Alipay();
                             alipay.zhifubaozhifu(HomeActivity.this.mHandler, HomeActivity.this, result.getData());
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                     } else {
                         toastWarn("请先安装支付宝");
                     }
                 } else if (type == 2) {
                     Log.d(TAG, "WechatPay: "+result.getData().trim());
                     if (hasPay(2)) {
                         // Sets the waiting value before launching WeChat, then starts the 200 ms
                         // poll, so mHandler's what == 2 branch waits for WXPayEntryActivity to
                         // change the code.
                         WXPayEntryActivity.code=-1122;
                         WechatPay wxPay = new WechatPay(HomeActivity.this);
                         wxPay.weixinzhifu(result.getData());
                         HomeActivity.this.mHandler.sendEmptyMessageDelayed(2,200);
                     } else {
                         toastWarn("请先安装微信");
                     }
                 }
             }
         });
     }

    /**
     * 判断手机是否安装有支付宝/微信
     * @param payType 1支付宝 2微信
     */
     public boolean hasPay(int payType){
        // For Alipay, this checks whether any installed activity handles the alipays: URI. Any
        // payType other than 1 or 2 returns false.
        if (payType  == 1) {
            Uri uri = Uri.parse("alipays://platformapi/startApp");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            ComponentName componentName = intent.resolveActivity(getPackageManager());
            if (componentName != null)
                return true;
            return false;
        } else if (payType == 2) {
            return isWxAppInstalledAndSupported(this);
        }
        return  false;
    }

}
