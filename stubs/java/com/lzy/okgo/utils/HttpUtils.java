// Stand-in for OkGo's helper (com.lzy.okgo.utils.HttpUtils): runOnUiThread posts to the main thread.
package com.lzy.okgo.utils;

import android.os.Handler;
import android.os.Looper;

public class HttpUtils {
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
