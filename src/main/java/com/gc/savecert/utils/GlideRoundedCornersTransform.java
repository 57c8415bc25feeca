/*
 * A Glide transformation that first lets CenterCrop scale and crop the image to the requested
 * size, then paints that bitmap through a shader into a rounded rectangle on a pooled ARGB bitmap.
 * equals, hashCode and updateDiskCacheKey all derive from the pixel radius and the corner type, so
 * Glide reuses memory and disk cache entries only for transforms with equal values.
 */
package com.gc.savecert.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide 圆角变换：先 centerCrop 到目标大小，再把角切圆。The radius is given in dp.
 */
public class GlideRoundedCornersTransform extends CenterCrop {
    private static final String ID = "com.gc.savecert.utils.GlideRoundedCornersTransform";
    private final float mRadius;
    private final CornerType mCornerType;

    public enum CornerType {
        /** 四个角 */
        ALL
    }

    public GlideRoundedCornersTransform(Context context, float radius, CornerType cornerType) {
        // Kept in pixels: a radius of 8 at density 3 becomes 24 px, so the same dp value gives
        // different cache keys on screens of different density.
        mRadius = radius * context.getResources().getDisplayMetrics().density;
        mCornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The cropped bitmap has outWidth x outHeight, so the rounded rectangle below covers
        // exactly the requested size.
        Bitmap source = super.transform(pool, toTransform, outWidth, outHeight);
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // Alpha is kept so the pixels outside the rounded corners stay transparent instead of
        // black.
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader maps the cropped pixels one to one onto the canvas; drawRoundRect paints only
        // inside the rounded shape, which cuts the corners.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), mRadius, mRadius, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GlideRoundedCornersTransform)) {
            return false;
        }
        GlideRoundedCornersTransform other = (GlideRoundedCornersTransform) o;
        return other.mRadius == mRadius && other.mCornerType == mCornerType;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + Float.floatToIntBits(mRadius) * 31 + mCornerType.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The disk key is ID, the pixel radius and the corner type name joined and encoded as
        // UTF-8.
        messageDigest.update((ID + mRadius + mCornerType).getBytes(Charset.forName("UTF-8")));
    }
}
