package com.gc.savecert.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.gc.savecert.AppApplication;

/**
 * A small string store ("sp_utils" preferences) for values read without a context, such as the
 * app version sent in the gateway headers. Needs Utils.init (or the application) first.
 */
public class SPUtils {
    private static SPUtils instance;
    private final Context context;
    private final SharedPreferences sp;

    private SPUtils(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("sp_utils", Context.MODE_PRIVATE);
    }

    public static synchronized SPUtils getInstance() {
        Context context = Utils.getContext() != null ? Utils.getContext() : AppApplication.instance;
        if (instance == null || instance.context != context) {
            instance = new SPUtils(context);
        }
        return instance;
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /**
     * The stored value, or "" when absent.
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }
}
