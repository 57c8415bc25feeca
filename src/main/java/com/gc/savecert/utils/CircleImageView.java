/*
 * Clips an image view's drawing to a path that is rebuilt on each size change: either a circle
 * centred in the view with radius half the shorter side, or a rounded rectangle covering the whole
 * view. The constructors read the circle and radius attributes, with the theme style supplying any
 * values the XML leaves unset. onSizeChanged builds the path, and onDraw clips the canvas to it
 * before the image draws.
 */
package com.gc.savecert.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.gc.savecert.R;

/**
 * 圆形/圆角头像。With circle (the default) the image is clipped to the largest centred circle;
 * with circle="false" it is clipped to a rectangle with corners of the given radius. Defaults can
 * also come from the theme attribute customImageViewStyle.
 */
public class CircleImageView extends AppCompatImageView {
    private boolean isCircle = true;
    private float mRadius;
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.customImageViewStyle);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // defStyleAttr lets the theme's style supply values that the XML omits. recycle returns
        // the array afterwards, so it must come after both reads.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView, defStyleAttr, 0);
        isCircle = a.getBoolean(R.styleable.CustomImageView_circle, true);
        mRadius = a.getDimension(R.styleable.CustomImageView_radius, 0);
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path object is reused, so reset is required; without it each resize would add
        // another shape on top of the old ones.
        mClipPath.reset();
        if (isCircle) {
            // Example: a 200×100 view gives a circle at (100, 50) with radius 50, so the left and
            // right ends of the image are cut off.
            mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        } else {
            mRect.set(0, 0, w, h);
            // With the default radius of 0 this is a plain rectangle, so nothing is clipped.
            mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to this save count removes the clip again, so it does not carry over into
        // later drawing on the same canvas.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
