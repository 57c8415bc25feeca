/*
 * Wraps the AMap location client: it checks location permissions and whether the GPS provider is
 * on, starts a location fix through one of three getlocation entry points, and converts BD-09
 * coordinates to GCJ-02. The client, its option and its listener live in static fields, so each
 * getlocation call replaces what the previous call built, and stopLocation reaches only the latest
 * client. Each entry point sets the privacy flags, builds the client and options, installs a
 * listener and then starts location. The listener reports back through the caller's callback and
 * stops the client on success. A lazily created single instance serves the instance-level methods.
 */
package com.gc.savecert.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.gc.savecert.presenter.GDLocationSuccessListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class GpsUtil {


    /**
     * Scale factor multiplied into the small sin and cos correction terms in bd2gd.
     */
    public static final double x_pi = 52.35987755982988;

    //声明AMapLocationClient类对象
    private static AMapLocationClient aMapLocationClient;
    //声明定位回调监听器
    private static AMapLocationListener aMapLocationListener;
    /**
     * Like the client and listener above, this is rebuilt by every getlocation call, whether that
     * call is static or goes through the instance.
     */
    private static AMapLocationClientOption clientOption;


    /**
     * \brief 检查app是否有GPS相关的权限
     */
    public static boolean hasGPSPermission(Context context) {
        // Returns true only when both fine and coarse location are granted; if either one is
        // missing the result is false.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断定位是否开启
     *
     * @param context
     * @return true 表示开启
     */
    public static boolean isLocationServiceEnable(Context context) {
        // Only the GPS provider is checked, so a device with network location on but GPS off
        // reports false.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gps) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * GDLocationSuccessListener 定位回调
     * context
     */
    public void getlocation( Context context, GDLocationSuccessListener gdLocationSuccessListener){
        //更新隐私合规状态
        AMapLocationClient.updatePrivacyShow(context,true,true);
        // The privacy show and agree flags are set before the client is constructed; the
        // constructor below can throw and is wrapped in try.
        AMapLocationClient.updatePrivacyAgree(context,true);
        //初始化AMapLocationClient
        try {
            aMapLocationClient = new AMapLocationClient(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            // A failure to construct the client is reported to the callback as a failure.
            gdLocationSuccessListener.gdLocationFaild();
        }
        //初始化定位参数
        clientOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        clientOption.setLocationMode(AMapLocationClientOption
                .AMapLocationMode.Battery_Saving);
        clientOption.setNeedAddress(true);
        // Once mode asks for a single fix; the interval set below governs repeated fixes in
        // continuous mode.
        clientOption.setOnceLocation(true);
        clientOption.setWifiActiveScan(true);
        // Mock locations are refused.
        clientOption.setMockEnable(false);
        //定位间隔
        clientOption.setInterval(2000);

        //设置定位监听
        aMapLocationListener = (aMapLocation) -> {
            try {
                if (null != aMapLocation) {
                    // A fix counts as success only with error code 0 and non-zero longitude and
                    // latitude; for example, error code 0 with latitude 0.0 is reported as
                    // gdLocationFaild.
                    if (aMapLocation.getErrorCode() == 0 &&
                            Math.abs(aMapLocation.getLongitude()) > 0 &&
                            Math.abs(aMapLocation.getLatitude()) > 0) {
                        //定位成功
                        aMapLocationClient.stopLocation();
                        // The stop above reads the static field when the callback runs, so it
                        // stops whichever client the latest getlocation call stored.
                        Log.e("Test", "高德定位成功");
                        gdLocationSuccessListener.gdLocationSuccess(aMapLocation);
                    } else {
                        gdLocationSuccessListener.gdLocationFaild();
                    }
                } else {
                    gdLocationSuccessListener.gdLocationFaild();
                }
            } catch (Exception e) {
                // Exceptions thrown while handling the fix are logged and reported as a failure.
                Log.e("MapGPS", e.getMessage());
                gdLocationSuccessListener.gdLocationFaild();
            }
        };
        aMapLocationClient.setLocationListener(aMapLocationListener);
        // The listener and option are attached before startLocation, so the first fix uses these
        // settings and reaches this listener.
        aMapLocationClient.setLocationOption(clientOption);
        //启动定位
        aMapLocationClient.startLocation();
    }
    /**
     * MapGPS 定位回调
     * context
     */
    public static void getlocation(Context context, MapGPS mapGPS, boolean onceLocation) {
        //更新隐私合规状态
        AMapLocationClient.updatePrivacyShow(context,true,true);
        AMapLocationClient.updatePrivacyAgree(context,true);
        //初始化AMapLocationClient
        try {
            aMapLocationClient = new AMapLocationClient(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            mapGPS.failed();
        }
        //初始化定位参数
        clientOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        clientOption.setLocationMode(AMapLocationClientOption
                .AMapLocationMode.Battery_Saving);
        clientOption.setNeedAddress(true);
        // With onceLocation false the client keeps fixing every 2000 ms: each failed fix calls
        // failed() and location carries on, until the first fix with error code 0 stops the client
        // and calls success().
        clientOption.setOnceLocation(onceLocation);
        // Captures the client this call created, so the listener stops that client even if a later
        // getlocation call replaces the static field.
        final AMapLocationClient client = aMapLocationClient;
        clientOption.setWifiActiveScan(true);
        clientOption.setMockEnable(false);
        //定位间隔
        clientOption.setInterval(2000);

        //设置定位监听
        aMapLocationListener = (aMapLocation) -> {
            try {
                if (null != aMapLocation) {
                    // Unlike the listener-based overload, coordinates are not checked for zero
                    // here; error code 0 alone means success.
                    if (aMapLocation.getErrorCode() == 0) {
                        //定位成功
                        client.stopLocation();
                        mapGPS.success(aMapLocation);
                    } else {
                        mapGPS.failed();
                    }
                } else {
                    mapGPS.failed();
                }
            } catch (Exception e) {
                Log.e("MapGPS", e.getMessage());
                mapGPS.failed();
            }
        };
        aMapLocationClient.setLocationListener(aMapLocationListener);
        aMapLocationClient.setLocationOption(clientOption);
        //启动定位
        aMapLocationClient.startLocation();
    }
    /**
     * Callback pair for the static getlocation; in continuous mode failed() can be called several
     * times before a success.
     */
    public interface MapGPS {
        void success(AMapLocation aMapLocation);

        void failed();
    }

    /**
     * \brief 获取当前位置的经纬度
     * 会在控制台打印相关日志
     */
    public static void getlocation(Context context) {
        //更新隐私合规状态
        AMapLocationClient.updatePrivacyShow(context,true,true);
        AMapLocationClient.updatePrivacyAgree(context,true);
        //初始化AMapLocationClient
        try {
            aMapLocationClient = new AMapLocationClient(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //初始化定位参数
        clientOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        clientOption.setNeedAddress(true);
        clientOption.setOnceLocation(true);
        clientOption.setWifiActiveScan(true);
        clientOption.setMockEnable(false);
        //定位间隔
        clientOption.setInterval(2000);

        //设置定位监听
        aMapLocationListener = (aLocation) -> {
            // Null results are ignored. Any non-null result stops the client before its error code
            // is checked, so a failed fix also ends location, and only successful fixes are
            // logged.
            if (null != aLocation) {
                aMapLocationClient.stopLocation();
                if (aLocation.getErrorCode() == 0) {
                    double longitude = aLocation.getLongitude();//经度
                    double latitude = aLocation.getLatitude();//纬度
                    String address = aLocation.getAddress();
                    Log.d("1111111", aLocation.toString());
                }
            }
        };
        aMapLocationClient.setLocationListener(aMapLocationListener);
        aMapLocationClient.setLocationOption(clientOption);
        //启动定位
        aMapLocationClient.startLocation();
    }
    /**
     * 百度经纬度坐标系 (BD-09)与高德经纬度纠正坐标系(GCJ-02)的转换算法
     * @param bd_lon
     * @param bd_lat
     * @return
     */
    public Map<String, Double> bd2gd(double bd_lon, double bd_lat){
        Map<String,Double> map = new HashMap<String,Double>();
        // Removes the fixed BD-09 offsets of 0.0065 in longitude and 0.006 in latitude before the
        // point is treated in polar form.
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        try {
            // The radius and the angle of the shifted point each get a small correction that
            // depends on the other coordinate; the corrected polar point is then turned back into
            // longitude and latitude.
            double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
            double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
            double gd_lon = z * Math.cos(theta);//gcj_lng
            double gd_lat = z * Math.sin(theta);//gcj_lat
            //保留6位小数点
            NumberFormat format = new DecimalFormat("#.######");
            //格式化后的值还要转换为double才可以
            double lng = Double.parseDouble(format.format(gd_lon));
            double lat = Double.parseDouble(format.format(gd_lat));

            map.put("lon",lng);
            map.put("lat",lat);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Results are keyed "lon" and "lat"; if any exception is thrown, the map comes back empty.
        return map;
    }
    /**
     * \brief 停止定位
     */
    public void stopLocation() {
        // Stops only the client stored by the most recent getlocation call, and does nothing
        // before the first call.
        if (aMapLocationClient != null) {
            aMapLocationClient.stopLocation();
        }
    }
    // 静态内部类获取实例实现单例模式
    private static class SingletonHolder {
        /**
         * Created on the first getInstance call, when the holder class is initialised; JVM class
         * initialisation yields one instance without explicit locking.
         */
        private static GpsUtil instance = new GpsUtil();
    }

    public static GpsUtil getInstance() {
        return SingletonHolder.instance;
    }
    private GpsUtil() {
    }
}
