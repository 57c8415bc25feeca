/*
 * Sets up app-wide services at process start and holds state shared through the static instance:
 * the current user info and an S3 client. onCreate publishes the instance, creates an empty user,
 * then configures the ExoPlayer-based video player, MultiDex, OkGo networking, server settings and
 * the stored version name. The analytics and crash-logging SDKs start only when the saved
 * "is_launch" flag is true. A connectivity receiver is registered there and unregistered in
 * onTerminate.
 */
package com.gc.savecert;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.multidex.MultiDex;

import com.amazonaws.services.s3.AmazonS3;
import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.bean.UserInfo;
import com.gc.savecert.exception.EAAppException;
import com.gc.savecert.utils.AppManager;
import com.gc.savecert.utils.CrashHandler;
import com.gc.savecert.utils.Log2FileUtils;
import com.gc.savecert.utils.NetworkConnectChangedReceiver;
import com.gc.savecert.utils.SPMgr;
import com.gc.savecert.utils.SPUtils;
import com.gc.savecert.utils.Utils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import me.jessyan.autosize.AutoSizeConfig;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager;

public class AppApplication extends Application {
    public static AppApplication instance;
    private Context context;
    private UserInfo userInfo;
    public AmazonS3 oosClient;
    private NetworkConnectChangedReceiver networkConnectChangedReceiver;
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    /**
     * Creates the EAAppException handler lazily on first use, unless setUncaughtExceptionHandler
     * has already supplied one.
     */
    private Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
        if (uncaughtExceptionHandler == null)
            uncaughtExceptionHandler = EAAppException.getInstance(this);
        return uncaughtExceptionHandler;
    }

    private void initOkGo() {
        // A cache time of -1 with NO_CACHE and zero retries means responses are never cached and
        // each request is sent once.
        OkGo.getInstance().init(instance).setCacheMode(CacheMode.NO_CACHE).setCacheTime(-1).setRetryCount(0);
    }

    public AmazonS3 getOosClient() {
        return oosClient;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Must run after onCreate, because it reads the static instance and the current user's mobile
     * number for the sign-in profile. The policy grant is submitted before preInit and init.
     */
    public void initSdk() {
        UMConfigure.submitPolicyGrantResult(getApplicationContext(), true);
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "android_savecert");
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "android_savecert", UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.onProfileSignIn(AppApplication.instance.getUserInfo().getMobile());

        Thread.setDefaultUncaughtExceptionHandler(getUncaughtExceptionHandler());
        Log2FileUtils.init(this);
        Log2FileUtils.setNeedWrite(true);
        CrashHandler.getInstance().init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initOkGo and initSdk, which both read the static instance rather than
        // this.
        this.instance = this;
        // Guarantees getUserInfo returns a non-null object until a setter replaces it.
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        //使用exoplayer缓存
        CacheFactory.setCacheManager(ExoPlayerCacheManager.class);

        MultiDex.install(this);
        initOkGo();

        AppConfig.initServerSpServices();
        Utils.init(this.getApplicationContext());
        SPUtils.getInstance().put("versionname", AppManager.getAppVersionName(this.getApplicationContext()));

        // When the flag is false, the analytics SDK, the default exception handler and file
        // logging are not set up here.
        if (SPMgr.getInstance(this).getBooleanElement("is_launch")) {
            initSdk();
        }

        networkConnectChangedReceiver = new NetworkConnectChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkConnectChangedReceiver, filter);

        AutoSizeConfig.getInstance().setUseDeviceSize(true)//是否使用设备的实际尺寸做适配
                .setCustomFragment(true)
                .setExcludeFontScale(true);//是否屏蔽系统字体大小对适配的影响
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(networkConnectChangedReceiver);
    }

    public void setOosClient(AmazonS3 oosClient) {
        this.oosClient = oosClient;
    }

    public void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        this.uncaughtExceptionHandler = uncaughtExceptionHandler;
    }

    /**
     * If Gson throws, the stack trace is printed and the previous userInfo is kept and returned.
     */
    public UserInfo setUserInfo(String josnData) {
        try {
            Gson gson = new Gson();
            userInfo = gson.fromJson(josnData, UserInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * Stores the caller's object by reference, so later changes the caller makes to it are visible
     * app-wide.
     */
    public UserInfo setUserInfoEntity(UserInfo josnData) {
        userInfo = josnData;
        return userInfo;
    }
}
