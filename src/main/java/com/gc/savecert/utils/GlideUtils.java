/*
 * Static helpers that wrap Glide requests to show images from URLs, local files or resource ids,
 * either in an ImageView or as a View's background. Most methods first check their target (some
 * also the context or URL), log a message under the tag "GlideUtils" and return without loading if
 * the check fails. Otherwise each builds one Glide chain, mostly with DiskCacheStrategy.ALL plus
 * an optional placeholder or error drawable, a transform (rounded corners, centre crop or
 * rotation) and a cross-fade. The background variants first clear Glide's request for the view,
 * then load into a SimpleTarget whose onResourceReady sets the drawable as the background. Corner
 * radii are given in dp and turned into pixels by dip2px.
 */
package com.gc.savecert.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.Rotate;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gc.savecert.R;

import java.io.File;

public class GlideUtils {

    static RequestOptions requestOptions;

    /**
     * dip转pix
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel instead of
        // truncating: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px, where a plain cast
        // would give 27.
        return (int) (dpValue * getWindowDensity(context) + 0.5F);
    }

    /**
     * 获取密度
     */
    public static float getWindowDensity(Context context) {
        // Density is the dp-to-px scale factor of the current display, 1.0 on a 160 dpi screen, so
        // the result changes with the device and its configuration.
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 加载网络图片
     * @param context
     * @param imageView
     * @param url 网址
     */
    public static void display(Context context,ImageView imageView,String url) {
        // Only the view is checked here; context goes straight into Glide.with and must be usable
        // there.
        if (imageView == null) {
            Log.d("GlideUtils","display参数有问题");
            return;
        }
        // The same erroimage resource serves as placeholder while loading and as the error image
        // on failure, so a failed load looks the same as a pending one.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.erroimage).error(R.mipmap.erroimage).transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    /**
     * 这里加载缓存图片
     * @param context
     * @param imageView
     * @param url 网址
     */
    public static void load(Context context,String url,ImageView imageView,int defaultImg) {
        // No null check and no cache strategy are set here, so Glide's default disk caching
        // applies and no error drawable is given.
        Glide.with(context)
                .load(url)
                .placeholder(defaultImg)
                .into(imageView);
    }

    /**
     * 显示大图片
     * mContext
     * imageView
     * url 网址
     */
    public static void displayBigPhoto(Context context,ImageView imageView,String url) {

        if (imageView == null) {
            Log.d("GlideUtils","displayBigPhoto参数有问题");
            return;
        }

        // PREFER_ARGB_8888 asks for full-colour decoding at four bytes per pixel, trading memory
        // for quality on large images; no placeholder or error drawable is given.
        Glide.with(context)
                .asDrawable()
                .load(url)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * 显示小图片，需要设置默认图
     */
    public static void displaySmallPhoto(Context context,ImageView imageView,String url,int res,int errorId) {

        // An empty or null url is rejected up front, so in that case the view is left untouched
        // and neither res nor errorId is shown.
        if (imageView == null || TextUtils.isEmpty(url) || context == null) {
            Log.d("GlideUtils","displaySmallPhoto参数有问题");
            return;
        }

        Glide.with(context)
                .asDrawable()
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(res)
                .error(errorId)
                .into(imageView);
    }

    /**
     * 显示小图片，不需要设置默认图
     */
    public static void displaySmallPhoto(Context context,ImageView imageView,File uri) {

        if (imageView == null || context == null) {
            Log.d("GlideUtils","displaySmallPhoto参数有问题");
            return;
        }
        // Exceptions thrown while the request is being started, such as Glide refusing a destroyed
        // Activity, are printed and swallowed; failures of the load itself arrive later and are
        // not caught here.
        try {
            Glide.with(context)
                    .asDrawable()
                    .load(uri)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

     /**
     * 圆角加载
     */
    public static void displayCorner(Context context,ImageView ImageView,String url) {

        if (ImageView == null) {
            Log.d("GlideUtils","displayCorner参数有问题");
            return;
        }
        // Because an explicit transform is set, Glide skips the crop it would otherwise derive
        // from the ImageView's scale type, so the corners are rounded on the image as decoded and
        // then scaled by the view.
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new RoundedCorners(dip2px(context,10)))
                .into(ImageView);
    }


    /**
     * 圆角加载一
     */
    public static void displaySmallCorner(Context context,ImageView ImageView,String url) {

        if (ImageView == null) {
            Log.d("GlideUtils","displaySmallCorner参数有问题");
            return;
        }
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new CenterCrop(), new RoundedCorners(dip2px(context,10)))
                .into(ImageView);
    }

    /**
     * 背景加载-特殊
     */
    public static void displayBackground(Context context, final View view, File file, int screenWidth, int screenHeight) {

        if (view == null || context == null) {
            Log.d("GlideUtils","displayBackground参数有问题");
            return;
        }

        try {
            // Clears whatever Glide request is recorded for this view before the new one starts;
            // an exception here is printed and ignored so the new load still runs.
            Glide.with(context).clear(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A SimpleTarget built with no size asks Glide for the image at its original
            // dimensions, so centerCrop works on the source size rather than on the view's size.
            SimpleTarget simpleTarget = new SimpleTarget<Drawable>() {
                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    // Only delegates to the base class, so nothing is drawn on the view while
                    // loading.
                    super.onLoadStarted(placeholder);
                }


                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // The loaded drawable replaces the background, which the View stretches to its
                    // own bounds.
                    view.setBackground(resource);
                }
            };

            Glide.with(context)
                    .asDrawable()
                    .load(file)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(simpleTarget);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 加载图片并旋转指定角度
     * @param context
     * @param imageView
     * @param url 网址
     */
    public static void display(Context context,ImageView imageView,String url,int degree) {
        if (imageView == null) {
            Log.d("GlideUtils","display参数有问题");
            return;
        }

        // Rotate turns the bitmap by degree; as with the corner methods, the explicit transform
        // replaces the scale-type crop, and the cross-fade animates the change from the previous
        // content.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new Rotate(degree))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }
    /**
     * 背景加载-特殊，固定旋转90度
     */
    public static void displayBackground(Context context, final View view, File file, int screenWidth, int screenHeight,int degree) {

        if (view == null || context == null) {
            Log.d("GlideUtils","displayBackground参数有问题");
            return;
        }

        try {
            Glide.with(context).clear(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            SimpleTarget simpleTarget = new SimpleTarget<Drawable>() {
                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    view.setBackground(resource);
                }
            };

            // The rotation step runs before CenterCrop, so the crop is taken from the already
            // rotated image; the angle passed here is the literal 90.
            Glide.with(context)
                    .asDrawable()
                    .load(file)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new RotateTransformation(context,90), new CenterCrop())
                    .into(simpleTarget);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 加载带默认图
     * @param res  默认图
     */
    public static void display(Context context,int res,ImageView imageView,String url) {
        if (imageView == null) {
            Log.d("GlideUtils","display参数有问题");
            return;
        }

        // The caller's res is the placeholder; no error drawable is set, and the view shows the
        // cross-faded result once loaded.
        Glide.with(context).load(url).placeholder(res).diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }


    /**
     * 指定glide图片角度
     * @param degree  旋转参数  90  180
     */
    public static void display(Context context,ImageView imageView,File file,int degree) {

        if (imageView == null) {
            Log.d("GlideUtils","display参数有问题");
            return;
        }
        // Same as the URL rotation variant but loads from a local File and shows erroimage while
        // decoding.
        Glide.with(context).load(file).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.erroimage)
                .transform(new Rotate(degree))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }
    /**
     * 加载本地图片
     * @param context
     * @param imageView
     * @param url 文件
     */
    public static void display(Context context,ImageView imageView,File url) {
        if (imageView == null) {
            Log.d("GlideUtils","display参数有问题");
            return;
        }

        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.erroimage)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    /**
     * 圆角加载本地图片
     * @param context
     * @param imageView
     * @param url 文件
     */
    public static void displayRadius(Context context,ImageView imageView,File url) {
        if (imageView == null) {
            Log.d("GlideUtils","display参数有问题");
            return;
        }

        // This local RequestOptions shadows the static field; its transform is merged into the
        // builder by apply(), and the later calls add caching, placeholder and fade on top.
        RequestOptions requestOptions = new RequestOptions()
                .transform(new GlideRoundedCornersTransform(context
                        , 10, GlideRoundedCornersTransform.CornerType.ALL));

        Glide.with(context).load(url).apply(requestOptions).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.erroimage)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }
    /**
     * 圆角加载一
     */
    public static void displayRound(Context context,ImageView ImageView,int res) {

        if (ImageView == null) {
            Log.d("GlideUtils","displayRound参数有问题");
            return;
        }

        // Loads a drawable resource id; the rounded-corner result of the decode is what
        // DiskCacheStrategy.ALL can keep.
        Glide.with(context)
                .load(res).
                diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new RoundedCorners(dip2px(context,10))
                )
                .into(ImageView);
    }

    /**
     * 背景加载-单独旋转
     */
    public static void displayBackground(Context context, final View view, File file, int degree) {

        if (view == null || context == null) {
            Log.d("GlideUtils","displayBackground参数有问题");
            return;
        }

        try {
            Glide.with(context).clear(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            SimpleTarget simpleTarget = new SimpleTarget<Drawable>() {
                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    view.setBackground(resource);
                }
            };

            // Unlike the six-argument variant, the caller's degree is used here, and Rotate runs
            // before CenterCrop so the crop follows the rotated shape.
            Glide.with(context)
                    .asDrawable()
                    .load(file)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new Rotate(degree), new CenterCrop())
                    .into(simpleTarget);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 背景加载-网络图片
     */
    public static void displayBackground(Context context, final View view, String url) {

        // An empty url is rejected before the view's request is cleared, so the old background
        // stays in place.
        if (view == null || context == null || TextUtils.isEmpty(url)) {
            Log.d("GlideUtils","displayBackground参数有问题");
            return;
        }

        try {
            Glide.with(context).clear(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            SimpleTarget simpleTarget = new SimpleTarget<Drawable>() {
                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    view.setBackground(resource);
                }
            };

            // Glide hands the placeholder and error drawables to the target's onLoadStarted and
            // onLoadFailed callbacks; the target above sets the background only in
            // onResourceReady.
            Glide.with(context)
                    .asDrawable()
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.erroimage)
                    .placeholder(R.mipmap.erroimage)
                    .centerCrop()
                    .into(simpleTarget);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 背景加载-不设置背景
     */
    public static void displayBackgroundWithNoCache(Context context, ImageView ivCover, String url) {

        if (ivCover == null || context == null || TextUtils.isEmpty(url)) {
            Log.d("GlideUtils","displayBackground参数有问题");
            return;
        }

        // Options are built as a separate RequestOptions object and merged into the request by
        // apply() below.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.erroimage)
                .error(R.mipmap.erroimage);

        // RequestOptions setters change the object they are called on and return it, so the
        // ignored return value still takes effect; centerInside scales the image down to fit
        // within the target without cropping and keeps its aspect ratio.
        options.centerInside();

        // No cache strategy is set in this chain, so Glide's default disk caching applies to this
        // request.
        Glide.with(context)
                .load(url)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(ivCover);
    }

}
