/*
 * Measures and empties the app's internal and external cache directories. Both the size and the
 * clearing include the external cache only while external storage is mounted, so the reported size
 * covers exactly what clearAllCache deletes. Sizes come from a recursive walk of the tree and are
 * shown in binary units.
 */
package com.gc.savecert.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存清理：统计并删除应用的内部缓存目录和外部缓存目录。
 */
public class DataCleanManager {

    /**
     * Total size of the cache folders as "<number><unit>" with a one-letter unit (B, K, M, G, T),
     * for example "0B", "512B", "1.50K", "12.34M". PersonalSettingActivity cuts off the last
     * character as the unit and parses the rest as a float.
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // getExternalCacheDir can return null; getFolderSize counts null as 0.
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    /**
     * 清除内部缓存和外部缓存目录下的所有文件，目录本身保留。
     */
    public static void clearAllCache(Context context) {
        deleteDirContent(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDirContent(context.getExternalCacheDir());
        }
    }

    static void deleteDirContent(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied before a directory is deleted, because delete fails on a
            // non-empty directory. Failed deletes are ignored.
            if (child.isDirectory()) {
                deleteDirContent(child);
            }
            child.delete();
        }
    }

    // 获取文件夹大小（字节），不存在时为0
    private static long getFolderSize(File file) {
        long size = 0;
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] fileList = file.listFiles();
        if (fileList == null) {
            // listFiles returns null for a plain file or an unreadable directory; a file then
            // counts its own length and an unreadable directory counts as 0.
            return file.isFile() ? file.length() : 0;
        }
        for (File child : fileList) {
            if (child.isDirectory()) {
                size += getFolderSize(child);
            } else {
                size += child.length();
            }
        }
        return size;
    }

    // 格式化大小：字节为整数，其余保留两位小数
    private static String getFormatSize(double size) {
        if (size < 1024) {
            return (long) size + "B";
        }
        String[] units = {"K", "M", "G", "T"};
        double value = size / 1024;
        int i = 0;
        // Each step divides by 1024, stopping at T, so very large sizes stay in T. Example: 1536
        // bytes gives 1.5 in the first division and prints "1.50K".
        while (value >= 1024 && i < units.length - 1) {
            value = value / 1024;
            i++;
        }
        // Going through Double.toString makes the rounding half up at the second decimal work on
        // the digits as they print.
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
    }
}
