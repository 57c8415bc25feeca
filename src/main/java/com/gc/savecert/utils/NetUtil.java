/*
 * Static helpers for connectivity checks and for byte-count formatting. The connectivity checks
 * scan every network ConnectivityManager reports and match on its type name. The formatters turn
 * byte counts into whole-megabyte strings with different rounding rules.
 */
package com.gc.savecert.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.text.DecimalFormat;

public class NetUtil {
    private final String TAG = "NetUtil";
    static int counts = 0;
    static boolean isNetsOnline = false;

    /**
     * 判断网络状况 :wifi,data和no
     * @param context 上下文
     * @return 全部网络不可用时返回false
     */
    public static boolean isNetworkAvailable(Context context) {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取网络连接管理的对象
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        boolean wifi_state = false;
        boolean data_state = false;
        // Type names are compared case-insensitively. Any connected WIFI or MOBILE entry makes the
        // result true, and other types such as ethernet are ignored.
        for (NetworkInfo net : info) {
            String type = net.getTypeName();
            if (type.equalsIgnoreCase("WIFI")) {
                Log.i(NetUtil.class.getSimpleName(), "get Wifi connection");
                if (net.isConnected()) {
                    wifi_state = true;
                }
            }

            if (type.equalsIgnoreCase("MOBILE")) {
                Log.i(NetUtil.class.getSimpleName(), "get Mobile connection");
                if (net.isConnected())
                    data_state = true;
            }
        }
        if (wifi_state || data_state) {
            return true;
        }
        return false;
    }


    /**
     * 只判断wifi网络是否可用
     * @param context 上下文
     */
    public static boolean isWifiAvailable(Context context) {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取网络连接管理的对象
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        boolean wifi_state = false;
        for (NetworkInfo net : info) {
            String type = net.getTypeName();
            if (type.equalsIgnoreCase("WIFI")) {
                Log.i(NetUtil.class.getSimpleName(), "get Wifi connection");
                if (net.isConnected()) {
                    wifi_state = true;
                }
            }
        }
        if (wifi_state) {
            return true;
        }
        return false;
    }


    /**
     * The division is done in float, so b = 0 throws nothing. The result has one decimal, so 1 and
     * 3 give "0.3".
     */
    public static String division(long a, long b) {
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format((float) a / b);
    }

    /**
     * Counts under 1 MiB give "0M". Above that, the value rounds up unless count is a multiple of
     * 1024, because count % 1024 % 1024 equals count % 1024. So 1,048,577 bytes gives 2M, while
     * 1,049,600 bytes gives 1M.
     */
    public static String byteToMBDown(long count) {
        if (count < 1024 * 1024)
            return "0" + "M";
        if (count % 1024 % 1024 == 0)
            return count / 1024 / 1024 + "M";
        else
            return count / 1024 / 1024 + 1 + "M";
    }

    /**
     * Counts under 1 MiB give "1M". Larger counts round up to the next whole MiB unless exact, so
     * 1,049,600 bytes gives 2M.
     */
    public static String byteToMBUp(long count) {
        if (count < 1024 * 1024)
            return "1" + "M";
        if (count % (1024 * 1024) == 0)
            return count / 1024 / 1024 + "M";
        else
            return count / 1024 / 1024 + 1 + "M";
    }

    /**
     * Always returns true without touching the network.
     */
    public static boolean ping() {
        return true;
    }
}
