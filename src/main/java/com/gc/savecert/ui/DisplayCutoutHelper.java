/*
 * Copies a display cutout mode into window layout params unchanged; the field exists only from API
 * 28.
 */
package com.gc.savecert.ui;

import android.view.WindowManager;

public final class DisplayCutoutHelper {

    public static void setDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int mode) {
        layoutParams.layoutInDisplayCutoutMode = mode;
    }
}
