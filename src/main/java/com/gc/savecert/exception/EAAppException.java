package com.gc.savecert.exception;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

/**
 * The app's default uncaught-exception handler: reports the crash to Umeng, then hands it to the
 * handler that was the default when this one was created (normally the system's, which ends the
 * process).
 */
public class EAAppException implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "EAAppException";
    private static EAAppException instance;

    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    private EAAppException(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static synchronized EAAppException getInstance(Context context) {
        if (instance == null) {
            instance = new EAAppException(context);
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            Log.e(TAG, "uncaughtException in " + thread.getName(), ex);
            MobclickAgent.reportError(mContext, ex);
        } catch (Throwable ignored) {
        }
        if (mDefaultHandler != null && mDefaultHandler != this) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
