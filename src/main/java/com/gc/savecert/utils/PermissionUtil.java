/*
 * Turns a permission string into the Chinese group name used in PermissionTool's hint titles,
 * toasts and settings dialog. Both storage permissions, both location permissions and the two
 * phone permissions each share one name.
 */
package com.gc.savecert.utils;

import android.Manifest;

/**
 * 权限名称提示。
 */
public class PermissionUtil {

    /**
     * The Chinese name of a permission, shown after "请打开". Unknown permissions give "相关权限".
     */
    public static String needPermission(String permission) {
        // Checked first because a switch on a null String throws NullPointerException.
        if (permission == null) {
            return "相关权限";
        }
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "存储权限";
            case Manifest.permission.CAMERA:
                return "相机权限";
            case Manifest.permission.RECORD_AUDIO:
                return "麦克风权限";
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return "定位权限";
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
                return "电话权限";
            default:
                return "相关权限";
        }
    }
}
