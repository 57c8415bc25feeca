package com.gc.savecert.presenter;

import android.app.Activity;

import com.baidu.location.BDLocation;

/**
 * 定位结果回调
 */
public interface LocationSuccessListener {

    /**
     * 定位成功回调
     * @param activity 上下文
     * @param location 定位结果
     */
    void locationSuccess(Activity activity,BDLocation location);

    /**
     * 定位失败
     */
    void locationFaild();
}
