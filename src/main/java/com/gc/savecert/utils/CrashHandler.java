/*
 * Installs one process-wide handler that writes an uncaught exception to logcat and to the log
 * files, then hands it on to the handler that was installed before. Call init once at startup;
 * further calls are ignored.
 */
package com.gc.savecert.utils;

import android.content.Context;
import android.util.Log;

/**
 * Writes an uncaught exception to the log files (Log2FileUtils) and passes it on to the handler
 * that was the default before init.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not chain the handler to itself.
        if (current == this) {
            return;
        }
        // Kept so the crash still reaches the earlier handler; it may be null when there was none.
        mDefaultHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            Log.e(TAG, "crash in " + thread.getName(), ex);
            Log2FileUtils.saveErrorMessage(ex);
        } catch (Throwable ignored) {
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
