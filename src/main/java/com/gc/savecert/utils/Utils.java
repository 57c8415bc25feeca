/*
 * Keeps one process-wide Context: init stores it, and getContext hands it to code that has none,
 * returning null until init has run.
 */
package com.gc.savecert.utils;

import android.content.Context;

/**
 * Keeps the application context for helpers that are used without one (SPUtils).
 */
public class Utils {
    private static Context context;

    public static void init(Context context) {
        // The application context is preferred so the static field never holds on to an Activity
        // that was passed in.
        Utils.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return context;
    }
}
