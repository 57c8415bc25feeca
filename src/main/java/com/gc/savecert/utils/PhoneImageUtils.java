/*
 * Reads a photo's EXIF orientation and, when it gives 90, 180 or 270 degrees, decodes the whole
 * file, rotates it with a Matrix and overwrites the file as a JPEG at quality 100.
 * readPictureDegree turns the tag into degrees and returns 0 for mirrored orientations, a missing
 * tag or any read error, which amendRotatePhotoHj takes to mean there is nothing to do.
 */
package com.gc.savecert.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.FileOutputStream;

/**
 * 拍照图片方向矫正。
 */
public class PhoneImageUtils {
    private static final String TAG = "PhoneImageUtils";

    /**
     * Turns the photo at path upright according to its EXIF orientation. The rotated image is
     * written back over the same file as JPEG, so the caller's later delete of path removes it.
     * Returns path in every case; the file is left as it is when it needs no turn or cannot be
     * read.
     */
    public static String amendRotatePhotoHj(String path, Context context) {
        int degree = readPictureDegree(path);
        if (degree == 0) {
            return path;
        }
        // Full-size decode with no sampling; a null result, such as from a file that is not an
        // image, leaves the file untouched.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return path;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // A turn of 90 or 270 degrees swaps the sides, so a 4000x3000 photo becomes 3000x4000;
        // filtering smooths the resampled pixels.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // The JPEG written by compress carries no orientation tag, so afterwards the file
            // reads as degree 0 and a second call leaves it as it is.
            rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            Log.e(TAG, "保存旋转后的图片失败" + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            // Both bitmaps are recycled on every path, the rotated one only when it is a separate
            // object, so no bitmap is recycled twice.
            if (rotated != bitmap) {
                rotated.recycle();
            }
            bitmap.recycle();
        }
        return path;
    }

    // 读取图片的EXIF旋转角度
    private static int readPictureDegree(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            // Any failure to read the file, for example a missing path, counts as no turn.
            return 0;
        }
    }
}
