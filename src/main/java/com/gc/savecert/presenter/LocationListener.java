/*
 * Adapts the location SDK callback to a LocationSuccessListener. A non-null fix goes to
 * locationSuccess with the activity given at construction, and a null one goes to locationFaild.
 * Without a listener the result is dropped.
 */
package com.gc.savecert.presenter;

import android.app.Activity;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

public class LocationListener extends BDAbstractLocationListener {
    private Activity activity;
    private LocationSuccessListener successListener;

    public LocationListener(Activity activity, LocationSuccessListener successListener){
        this.activity = activity;
        this.successListener = successListener;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null){
            if (successListener != null){
                successListener.locationSuccess(activity,location);
            }
        } else {
            if (successListener != null){
                successListener.locationFaild();
            }
        }
    }
}
