/*
 * Decodes image files into fixed-size bitmaps and opens the PictureSelector camera or a
 * single-item gallery, delivering picks to the caller's OnResultCallbackListener. convertToBitmap
 * first reads only the image bounds, then decodes with a subsample and stretches the result to the
 * exact requested size.
 */
package com.gc.savecert.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorStyle;


public class CameraUtils {
    /**
     * 按采样率解码图片文件，并缩放到指定宽高
     *
     * @param file 图片路径
     * @param newWidth 目标宽度
     * @param newHeight 目标高度
     * @return 缩放后的图片
     */
    public static Bitmap convertToBitmap(String file, int newWidth, int newHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(file, options);
        int width = options.outWidth;
        int height = options.outHeight;
        float sw = 0f, sh = 0f;
        // When the image already fits, sw and sh stay 0, so inSampleSize becomes 0, which
        // BitmapFactory treats as 1.
        if (width <= newWidth && height <= newHeight) {

        } else {
            sw = (float) width / (float) newWidth;
            sh = (float) height / (float) newHeight;
        }

        options.inJustDecodeBounds = false;
        // Ratios are truncated. For example, 4000x3000 into 800x600 gives 5, but 1000x800 into
        // 800x600 gives max(1.25, 1.33), which casts to 1.
        options.inSampleSize = (int) Math.max(sw, sh);
        Bitmap bitmap = BitmapFactory.decodeFile(file, options);
        // An unreadable or non-image file decodes to null and is returned as null.
        if (bitmap == null) {
            return null;
        }

        // The aspect ratio is not preserved, so the bitmap is stretched to exactly newWidth by
        // newHeight.
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
    public static void initOpenCamera(Activity context, OnResultCallbackListener onResultCallbackListener) {
        try {
            PictureSelector ps=PictureSelector.create(context);
            ps.openPreview();
            // Opens the camera for images only. Exceptions thrown while opening are printed and
            // not passed to the caller.
            ps.openCamera(SelectMimeType.ofImage()).forResult(onResultCallbackListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void  initOpenCameraAndPhotos(int chooseMode,Activity context, OnResultCallbackListener onResultCallbackListener) {
        try {
            PictureSelector.create(context).openPreview();
            // chooseMode selects the media type. The gallery allows at most one item, shows a
            // camera tile in a four-column grid and excludes GIFs.
            PictureSelector.create(context).openGallery(chooseMode)
                    .setImageEngine(new GlideEngine())
                    .setSelectorUIStyle(new PictureSelectorStyle())
                    .setMaxSelectNum(1)
                    .setMinSelectNum(0)
                    .setImageSpanCount(4)
                    .isPreviewImage(true)
                    .isPreviewFullScreenMode(true)
                    .isDisplayCamera(true)
                    // 单选模式
                    .setSelectionMode(1)
                    .isGif(false)
                    .forResult(onResultCallbackListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
