/*
 * Converts dp to pixels with the system density, rounding to the nearest pixel by adding 0.5
 * before the int cast.
 */
package com.gc.savecert.utils;

import android.content.res.Resources;

/**
 * dp 与 px 转换，使用系统显示密度，不需要 Context。
 */
public class DpUtil {

    public static int dp2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
