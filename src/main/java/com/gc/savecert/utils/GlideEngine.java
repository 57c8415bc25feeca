/*
 * Gives PictureSelector its image loading through Glide: single images at the view's size or a
 * capped size, rounded album covers, grid thumbnails with a placeholder, and pausing or resuming a
 * context's requests. Every method first asks ActivityCompatHelper whether the context can still
 * take a request, and returns silently when it cannot.
 */
package com.gc.savecert.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.gc.savecert.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;

/**
 * PictureSelector 的图片加载引擎，用 Glide 加载相册和预览图片。Loads are skipped once the
 * activity behind the context is gone.
 */
public class GlideEngine implements ImageEngine {

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // maxWidth and maxHeight go to override, so Glide decodes at that target size instead of
        // the ImageView's measured size.
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Covers are decoded as bitmaps at 180x180 scaled by 0.5, so about 90x90 pixels, then
        // center-cropped with 8-pixel rounded corners; erroimage shows until the load completes.
        Glide.with(context).asBitmap().load(url).override(180, 180).sizeMultiplier(0.5f)
                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(8)))
                .placeholder(R.mipmap.erroimage)
                .into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Grid cells ask for 200x200 center-cropped images, which keeps thumbnails small, with the
        // same placeholder as the covers.
        Glide.with(context).load(url).override(200, 200).centerCrop()
                .placeholder(R.mipmap.erroimage)
                .into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Pause and resume act on every Glide request tied to this context, for example while the
        // photo grid scrolls fast.
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).resumeRequests();
    }
}
