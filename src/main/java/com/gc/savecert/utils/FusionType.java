package com.gc.savecert.utils;

import android.Manifest;

/**
 * 权限分组常量。
 */
public class FusionType {

    // 存储权限
    public static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
