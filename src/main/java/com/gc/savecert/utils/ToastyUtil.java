/*
 * Wraps Toasty's error, info and warning toasts in one lazily made shared instance; each method
 * passes the kept context and its text to Toasty only when the text is neither null nor empty.
 */
package com.gc.savecert.utils;

import android.content.Context;
import android.text.TextUtils;

import es.dmoral.toasty.Toasty;

/**
 * Toasty 提示。Empty texts are not shown. The application context is kept, so the instance may
 * outlive the screen that created it.
 */
public class ToastyUtil {
    /**
     * Volatile, so a thread that finds this non-null without taking the lock also sees the fully
     * built object.
     */
    private static volatile ToastyUtil instance;
    private final Context mContext;

    private ToastyUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Only the context given on the first call is kept; later calls ignore their argument.
     */
    public static ToastyUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (ToastyUtil.class) {
                if (instance == null) {
                    instance = new ToastyUtil(context);
                }
            }
        }
        return instance;
    }

    public void toastError(String txt) {
        if (!TextUtils.isEmpty(txt)) {
            Toasty.error(mContext, txt).show();
        }
    }

    public void toastInfo(String txt) {
        if (!TextUtils.isEmpty(txt)) {
            Toasty.info(mContext, txt).show();
        }
    }

    public void toastWarn(String txt) {
        if (!TextUtils.isEmpty(txt)) {
            Toasty.warning(mContext, txt).show();
        }
    }
}
