package com.gc.savecert.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.gc.savecert.bean.LoginInfoBean;
import com.gc.savecert.bean.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's settings store (SharedPreferences "savecert_sp"). Missing values read as "" for
 * strings, 0 for ints, -1 for longs and false for booleans. Objects are kept as JSON text.
 */
public class SPMgr {
    private static final String SP_NAME = "savecert_sp";
    private static final String KEY_USER = "loginInfo";
    private static final String KEY_USER_INFO = "userInfo";
    private static SPMgr instance;
    private final Context appContext;
    private final SharedPreferences sp;

    private SPMgr(Context appContext) {
        this.appContext = appContext;
        sp = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One store per application context (a new application object gets a fresh one).
     */
    public static synchronized SPMgr getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new SPMgr(app);
        }
        return instance;
    }

    public String getElement(String key) {
        return sp.getString(key, "");
    }

    public String getElement(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putElement(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public int getIntElement(String key) {
        return sp.getInt(key, 0);
    }

    public void putIntElement(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    /**
     * -1 when the key is absent (for example no download offset saved yet).
     */
    public long getLongElement(String key) {
        return sp.getLong(key, -1);
    }

    public void putLongElement(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public boolean getBooleanElement(String key) {
        return sp.getBoolean(key, false);
    }

    public void putBooleanElement(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void removeElement(String key) {
        sp.edit().remove(key).apply();
    }

    /**
     * Removes every stored value, including the consent flag and the login.
     */
    public void clearSPMgr() {
        sp.edit().clear().apply();
    }

    public void saveUser(LoginInfoBean user) {
        sp.edit().putString(KEY_USER, user == null ? null : JSON.toJSONString(user)).apply();
    }

    /**
     * The saved login, or null when none is saved or it cannot be read.
     */
    public LoginInfoBean getUser() {
        String json = sp.getString(KEY_USER, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, LoginInfoBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void saveUserInfo(UserInfo userInfo) {
        sp.edit().putString(KEY_USER_INFO, userInfo == null ? null : new Gson().toJson(userInfo)).apply();
    }

    /**
     * The saved user, or null when none is saved or it cannot be read.
     */
    public UserInfo getUserInfo() {
        String json = sp.getString(KEY_USER_INFO, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, UserInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void saveArrayList(String key, ArrayList<String> list) {
        sp.edit().putString(key, new Gson().toJson(list == null ? new ArrayList<String>() : list)).apply();
    }

    /**
     * The saved list, or an empty list when none is saved.
     */
    public ArrayList<String> getArrayList(String key) {
        String json = sp.getString(key, null);
        ArrayList<String> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
                }.getType());
            } catch (Exception ignored) {
            }
        }
        return list == null ? new ArrayList<String>() : list;
    }

    /**
     * Saves the ETags of the uploaded parts (part number to ETag) under the upload's key.
     */
    public void saveHashMap(String key, HashMap<Integer, String> map) {
        sp.edit().putString(key, new Gson().toJson(map)).apply();
    }

    /**
     * The saved part ETags, or null when none are saved.
     */
    public HashMap<Integer, String> getHashMap(String key) {
        String json = sp.getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, new TypeToken<HashMap<Integer, String>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
