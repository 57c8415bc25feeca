/*
 * Keeps one shared location client in a lazily created singleton and configures it for a single
 * fix with address and nearby-place data in bd09ll coordinates. initLocation must run first,
 * because setLocationSuccessListener, signIn and stopLocation do nothing while the client is null.
 * Results arrive through LocationListener wrappers registered on the client.
 */
package com.gc.savecert.presenter;

import android.app.Activity;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;

/**
 * 百度定位
 */
public class LocationPresenter {

    /** 定位 */
    private LocationClient     mLocationClient       = null;

    /**
     * 获取单例
     */
    public static LocationPresenter getInstance() {
        // The holder class loads on the first call, so the instance is created once and lazily,
        // with the JVM's class-initialization guaranteeing thread safety.
        return LocationPresenter.SingletonHolder.instance;
    }

    /**
     * 获取定位.
     * @param activity 上下文
     * @param locationSuccessListener 定位结果回调
     */
    public void initLocation(Activity activity, LocationSuccessListener locationSuccessListener){
        try {
            // Replaces any earlier client, so listeners registered on the previous one no longer
            // receive results.
            mLocationClient = new LocationClient(activity.getApplicationContext());
            mLocationClient.registerLocationListener(new LocationListener(activity,locationSuccessListener));
            LocationClientOption option = new LocationClientOption();
            option.setIsNeedAddress(true);//设置是否需要地址
            option.setNeedNewVersionRgc(true);//设置是否需要最新版本的地址信息，默认是false
            // A single fix per start; signIn must start the client again for another one.
            option.setOnceLocation(true);
            option.setIsNeedLocationPoiList(true);// 设置是否需要周边POI信息
            option.setAddrType("all");// 设置返回地址信息中是否包含国/省名
            option.setCoorType("bd09ll");// 设置坐标系类型
            mLocationClient.setLocOption(option);
        } catch (Exception e) {
            e.printStackTrace();
            // Setup errors are printed and reported through MobclickAgent instead of being thrown,
            // leaving mLocationClient possibly set but unconfigured.
            MobclickAgent.reportError(activity, e);
        }
    }

    /**
     * 设置获取定位时回调
     * @param activity 上下文
     * @param locationSuccessListener 定位结果回调
     */
    public void setLocationSuccessListener(Activity activity, LocationSuccessListener locationSuccessListener){
        if (mLocationClient != null){
            // Adds a listener alongside those already registered, so each call means one more
            // callback per fix.
            mLocationClient.registerLocationListener(new LocationListener(activity,locationSuccessListener));
        }
    }

    /**
     * 开始定位.
     */
    public boolean signIn(){
        if (mLocationClient != null){
            // Returns true only when a client exists and was not already running; a running client
            // yields false and is left as it is.
            if (!mLocationClient.isStarted()){
                // 启动定位
                if (mLocationClient.isStarted()) {
                    mLocationClient.stop();
                }
                mLocationClient.start();
                return true;
            }
        }
        return false;
    }

    /**
     * 停止定位.
     */
    public void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }



    private static class SingletonHolder {
        private static LocationPresenter instance = new LocationPresenter();
    }

    private LocationPresenter() {
    }
}
