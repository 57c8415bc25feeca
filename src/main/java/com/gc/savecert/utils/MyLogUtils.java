/*
 * Writes tagged Logcat lines that carry the process and thread ids and a millisecond timestamp. i
 * also posts the message to the operation-log endpoint on a GlobalThreadPools task. name is sent
 * there as the account, so it must be set through reFreshName before i calls that need the right
 * account.
 */
package com.gc.savecert.utils;

import android.os.Build;
import android.os.Process;
import android.util.Log;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.gc.savecert.Common.AppConfig;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class MyLogUtils {

    /**
     * Set through getPhoneInfo, which stores the value despite its name. Only i's Logcat line uses
     * it.
     */
    public static String phoneInfo = "";
    /**
     * The account id sent with every server log until reFreshName replaces it.
     */
    public static String name = "10000001";

    public static void d(String tag, String message) {
        Log.d("存证Log|" + tag, "Thread|" + Process.myPid() + "-" + Process.myTid() + "|" + getTime() + "|" + message);
    }

    public static void e(String tag, String message) {
        Log.e("存证Log|" + tag, "Thread|" + Process.myPid() + "-" + Process.myTid() + "|" + getTime() + "|" + message);
    }

    public static void i(String tag, String message) {
        Log.i("存证Log|" + tag, phoneInfo + "|Thread|" + Process.myPid() + "-" + Process.myTid() + "|" + getTime() + "|" + message);
        // The server copy carries Build.PRODUCT and the SDK level instead of phoneInfo and the
        // thread ids.
        sendLogToServer("存证Log|" + tag + "厂商|" + Build.PRODUCT + "-" + Build.VERSION.SDK_INT + "|" + getTime() + "|" + message);
    }

    public static void getPhoneInfo(String phoneInfo) {
        MyLogUtils.phoneInfo = phoneInfo;
    }

    /**
     * Creates a new formatter on each call, so no formatter instance is shared between threads.
     */
    public static String getTime() {
        long time = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        return simpleDateFormat.format(time);
    }

    public static void reFreshName(String name) {
        MyLogUtils.name = name;
    }

    /**
     * Posts JSON {account, deviceType: 1, info} with a 20-second timeout. name is read when the
     * task runs, not when it is queued. Failures are only logged and the message is not resent.
     */
    private static void sendLogToServer(final String message) {
        GlobalThreadPools.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Log.i("devuser", name);
                HashMap<String, Object> huiLaoInfoParams = new HashMap<>();
                huiLaoInfoParams.put("account", name);
                huiLaoInfoParams.put("deviceType", 1);
                huiLaoInfoParams.put("info", message);
                try{
                    String liveInfoData = HttpRequest.post(AppConfig.SERVICE_PATH+"/user-api/operLog/add")
                            .header("content-type", "application/json")
                            .body(JSON.toJSONString(huiLaoInfoParams)).timeout(20000).execute().body();
                    Log.i("MyLogUtils", liveInfoData);
                }catch (Exception e){
                    Log.i("MyLogUtils", String.valueOf(e.getMessage()));
                }

            }
        });
    }
}
