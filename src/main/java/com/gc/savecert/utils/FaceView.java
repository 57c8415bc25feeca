/*
 * Draws a face-capture overlay: a white mask with a round hole, a grey ring at the hole's edge, a
 * blue quarter arc that spins around the ring, and a tip line above it. onSizeChanged recomputes
 * the geometry. The spin runs from attach to detach through a ValueAnimator, whose updates set the
 * arc's start angle and call invalidate. onDraw paints the layers in a fixed order.
 */
package com.gc.savecert.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.gc.savecert.R;

/**
 * 人脸识别取景框。Covers the camera preview with a white mask that leaves a round window for the face,
 * draws a turning arc on the window's edge and the tip text (tip_text, tip_text_color,
 * tip_text_size) above it. destroyView() stops the animation.
 */
public class FaceView extends View {
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mMaskPath = new Path();
    private final RectF mCircleRect = new RectF();
    private String mTipText;
    /**
     * Start angle in degrees of the 90-degree arc, from 0 to 360, written by the animator on every
     * frame.
     */
    private float mStartAngle;
    private ValueAnimator mAnimator;

    public FaceView(Context context) {
        this(context, null);
    }

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FaceView);
        mTipText = a.getString(R.styleable.FaceView_tip_text);
        if (TextUtils.isEmpty(mTipText)) {
            mTipText = "请将正脸置于取景框内";
        }
        mTextPaint.setColor(a.getColor(R.styleable.FaceView_tip_text_color, Color.BLACK));
        // Without a tip_text_size attribute, the size is 18sp converted to pixels for the current
        // display.
        mTextPaint.setTextSize(a.getDimension(R.styleable.FaceView_tip_text_size,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics())));
        a.recycle();
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        float density = getResources().getDisplayMetrics().density;
        mMaskPaint.setColor(Color.WHITE);
        mMaskPaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        // Widths are given in dp and scaled by density: 2 dp for the ring and 4 dp for the arc.
        mCirclePaint.setStrokeWidth(2 * density);
        mCirclePaint.setColor(Color.parseColor("#DDDDDD"));
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(4 * density);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(Color.parseColor("#4E72FA"));
        // Even-odd filling turns the circle inside the full-view rectangle into a hole, so the
        // preview shows through only that window.
        mMaskPath.setFillType(Path.FillType.EVEN_ODD);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 1080×1920 view gives radius 378 centred at (540, 768), which places the
        // window above the middle of the view.
        float radius = Math.min(w, h) * 0.35f;
        float cx = w / 2f;
        float cy = h * 0.4f;
        mCircleRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mMaskPath.reset();
        mMaskPath.addRect(0, 0, w, h, Path.Direction.CW);
        mMaskPath.addCircle(cx, cy, radius, Path.Direction.CW);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        destroyView();
        super.onDetachedFromWindow();
    }

    private void startAnim() {
        // This guard stops a second attach from starting a duplicate animator.
        if (mAnimator != null) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0, 360);
        // One full turn takes 1500 ms. Linear timing keeps the speed even, and the turns repeat
        // until destroyView.
        mAnimator.setDuration(1500);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mStartAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    /**
     * 停止动画，退出界面时调用
     */
    public void destroyView() {
        if (mAnimator != null) {
            // Listeners are removed before cancel, so no further update writes the angle or
            // invalidates the view.
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            // Clearing the field lets startAnim create a new animator if the view is attached
            // again.
            mAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The mask is drawn first and the ring and arc after it, so they sit on top of the hole's
        // edge.
        canvas.drawPath(mMaskPath, mMaskPaint);
        canvas.drawOval(mCircleRect, mCirclePaint);
        canvas.drawArc(mCircleRect, mStartAngle, 90, false, mArcPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The baseline sits above the circle by the font's descent plus 12% of the diameter, so
        // the lowest pixels of the text stay clear of the window. CENTER alignment centres it on
        // the x passed here.
        canvas.drawText(mTipText, getWidth() / 2f, mCircleRect.top - fm.descent - mCircleRect.height() * 0.12f, mTextPaint);
    }
}
