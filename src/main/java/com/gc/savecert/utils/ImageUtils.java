/*
 * Reads an image file, re-encodes it as WEBP at quality 100 and returns it as a Base64 string
 * prefixed as an image/webp data URI.
 */
package com.gc.savecert.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class ImageUtils {
    //压缩图片base64
    public static String imageToBase64(String filePath) {
        // decodeFile returns null when the file cannot be read or decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        //生成一半尺寸的缩放图（未被使用）
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,bitmap.getWidth()/2,bitmap.getHeight()/2,true);
        /*
         * 图片压缩
         * CompressFormat 压缩的图片格式 WEBP
         * 压缩率，用户对图片进行压缩后文件质量
         * 图片质量 0 解析不出来 100 最好
         * outputStream 压缩产生的输出流对象 1M = 1024kb = 1048576 b
         *
         */
        bitmap.compress(Bitmap.CompressFormat.WEBP, 100 , outputStream);

        byte[] bytes = outputStream.toByteArray();
        //得到转换后的base64数据
        String imgString = new String(Base64.encodeToString(bytes, Base64.DEFAULT));
        //打印查看base64数据
        Log.d("zpzp", "imgString == " + imgString.length());
        // Base64.DEFAULT inserts line breaks into the encoded text; the prefix lets the string be
        // used directly as a data URI.
        imgString = "data:image/webp;base64,"+imgString;
        return imgString;
    }
}
