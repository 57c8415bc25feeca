package com.gc.savecert.presenter;

import com.amap.api.location.AMapLocation;

/**
 * 高德定位回调
 */
public interface GDLocationSuccessListener {

    /**
     * 定位成功回调
     * @param location 定位结果
     */
    void gdLocationSuccess(AMapLocation location);

    /**
     * 定位失败回调
     */
    void gdLocationFaild();
}
