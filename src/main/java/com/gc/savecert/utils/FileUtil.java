/*
 * File helpers for uploads and storage: MD5 digests read in 8 KB chunks, file sizes that throw
 * when the file is missing, free space, and deleting a single file. getFileMD5 wraps md5HashCode
 * and turns a missing file into an empty string, so callers can test for "" instead of catching.
 */
package com.gc.savecert.utils;

import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件工具：大小、MD5、可用空间、删除。
 */
public class FileUtil {

    /**
     * MD5 of the file's bytes as 32 lowercase hex digits, the value sent with uploads. Returns ""
     * when the path is empty, the file is missing or cannot be read.
     */
    public static String getFileMD5(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        try {
            return md5HashCode(path);
        } catch (FileNotFoundException e) {
            return "";
        }
    }

    /**
     * Same digest and hex form as getFileMD5, but a missing file throws FileNotFoundException.
     * A read failure part way gives "".
     */
    public static String md5HashCode(String path) throws FileNotFoundException {
        File file = new File(path);
        // Directories and missing paths both fail here, before any stream is opened.
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        InputStream in = new FileInputStream(file);
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            // Reading in 8192-byte chunks lets large files be hashed without loading them whole.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[] md5Bytes = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : md5Bytes) {
                // Masking with 0xFF turns a negative byte into the range 0 to 255; for example,
                // byte -1 becomes 255 and prints as "ff".
                int v = b & 0xFF;
                // 每个字节两位十六进制，不足补0
                if (v < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // The stream is closed in finally, on both the normal return and the failure return.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * File length in bytes as an int. Throws FileNotFoundException when the file is missing.
     */
    public static int getFileSize(String path) throws Exception {
        // Only lengths up to Integer.MAX_VALUE survive the int cast unchanged; getLongFileSize
        // gives the full value.
        return (int) getLongFileSize(path);
    }

    /**
     * File length in bytes. Throws FileNotFoundException when the path is empty or the file is
     * missing, so callers keep their default size.
     */
    public static long getLongFileSize(String path) throws Exception {
        if (TextUtils.isEmpty(path)) {
            throw new FileNotFoundException("文件路径为空");
        }
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        return file.length();
    }

    /**
     * Bytes available to the app on the file system holding path.
     */
    public static long getAvailSpace(String path) {
        StatFs statFs = new StatFs(path);
        // The product is formed in long, so large volumes do not overflow. Available blocks count
        // only the space the app may use.
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }

    /**
     * 删除单个文件。Returns true only when a file existed at path and was deleted.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // A directory at path gives false and is not deleted.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }
}
