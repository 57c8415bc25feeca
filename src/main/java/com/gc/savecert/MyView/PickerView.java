/*
 * Draws a vertical wheel picker by hand from two values: the selected index and a pixel offset.
 * moveBy keeps the offset within half a row of zero by stepping the index whenever the offset
 * passes that limit. onTouchEvent feeds drag distances into moveBy; settle then animates the
 * offset back to zero and reports. onDraw renders the rows around the index from the same two
 * values. Row height comes from the view height, so nothing is drawn until onSizeChanged has run.
 */
package com.gc.savecert.MyView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.gc.savecert.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器。Shows five rows with the chosen one in the middle, larger and darker. Dragging moves the
 * rows; on release the list settles on the nearest row and reports it through OnSelectListener.
 * setSelected does not report.
 */
public class PickerView extends View {
    /** 可见行数 */
    private static final int VISIBLE_COUNT = 5;

    /**
     * Holds the view's own copy of the items. setDataList copies into it, so later changes to the
     * caller's list are not seen.
     */
    private final List<String> mDataList = new ArrayList<>();
    /**
     * Kept within 0..size-1 by indexAt and the end checks in moveBy, and reset to 0 whenever new
     * data is set.
     */
    private int mSelectedIndex;
    /** 当前滑动偏移，0 表示选中项正好在中间 */
    private float mOffset;
    /**
     * Pixel height of one row, equal to the view height divided by VISIBLE_COUNT. It is 0 until
     * the first layout.
     */
    private float mItemHeight;
    /**
     * The Y position of the previous touch event, so each move can be turned into a distance.
     */
    private float mLastY;
    private boolean mCanScrollLoop = true;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDarkColor;
    private int mLightColor;
    /**
     * The running settle animation, or null when idle. stopAnim cancels it and clears the field.
     */
    private ValueAnimator mScrollAnim;
    private OnSelectListener mOnSelectListener;

    public interface OnSelectListener {
        void onSelect(View view, String selected, int position);
    }

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDarkColor = ContextCompat.getColor(context, R.color.date_picker_text_dark);
        mLightColor = ContextCompat.getColor(context, R.color.date_picker_text_light);
        mLinePaint.setColor(ContextCompat.getColor(context, R.color.date_picker_divider));
        mLinePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        // With centre alignment, the x passed to drawText is the middle of the text.
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    /**
     * 是否循环滚动。Without looping the first and last rows are ends.
     */
    public void setCanScrollLoop(boolean canScrollLoop) {
        mCanScrollLoop = canScrollLoop;
        invalidate();
    }

    public void setDataList(List<String> dataList) {
        stopAnim();
        mDataList.clear();
        if (dataList != null) {
            mDataList.addAll(dataList);
        }
        // The first item is centred with no offset, and the listener is not called.
        mSelectedIndex = 0;
        mOffset = 0;
        invalidate();
    }

    public void setSelected(int position) {
        if (position < 0 || position >= mDataList.size()) {
            return;
        }
        // Cancelling a running settle stops its end callback from reporting the old row.
        stopAnim();
        mSelectedIndex = position;
        mOffset = 0;
        invalidate();
    }

    /**
     * 退出界面时调用，停止动画并释放监听
     */
    public void onDestroy() {
        // After this, the end of a running settle reaches no listener.
        stopAnim();
        mOnSelectListener = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, a view 500 px tall gets 100 px rows.
        mItemHeight = h / (float) VISIBLE_COUNT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default is five rows of 40dp; at density 2 that is 400 px. resolveSize keeps an
        // exact height or caps the default at an at-most limit, and the result is then forced as
        // EXACTLY.
        int defaultHeight = (int) (VISIBLE_COUNT * 40 * getResources().getDisplayMetrics().density);
        int height = resolveSize(defaultHeight, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returning here also keeps indexAt from taking a modulo by zero on an empty list.
        if (mDataList.isEmpty() || mItemHeight <= 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // Text is 45% of the row height at the centre and 70% of that at the edges. For example, a
        // 100 px row gives sizes from 45 down to 31.5.
        float maxSize = mItemHeight * 0.45f;
        float minSize = maxSize * 0.7f;
        // half is 3, so seven rows are drawn: one beyond each visible edge, so a row sliding in
        // during a drag is already painted.
        int half = VISIBLE_COUNT / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = indexAt(mSelectedIndex + i);
            if (index < 0) {
                continue;
            }
            // The offset shifts every row by the same amount.
            float y = centerY + i * mItemHeight + mOffset;
            // scale is 0 at the centre and 1 at half the view height or beyond. For example, with
            // height 500, row 100, i = 1 and offset 0, scale is 100/250 = 0.4, the text size is 45
            // - 13.5 * 0.4 = 39.6 and the alpha is 255 * 0.76, about 193.
            float scale = Math.min(1f, Math.abs(y - centerY) / (getHeight() / 2f));
            mPaint.setTextSize(maxSize - (maxSize - minSize) * scale);
            // Only the row within half a row of the centre gets the dark colour.
            mPaint.setColor(Math.abs(y - centerY) < mItemHeight / 2 ? mDarkColor : mLightColor);
            // setColor also sets the alpha, so the fade must be applied after it.
            mPaint.setAlpha((int) (255 * (1 - 0.6f * scale)));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // ascent is negative, so this shift centres the glyphs vertically on y.
            float baseline = y - (fm.ascent + fm.descent) / 2;
            canvas.drawText(mDataList.get(index), centerX, baseline, mPaint);
        }
        // The two dividers mark the top and bottom of the middle row.
        canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mLinePaint);
    }

    /**
     * 行号转数据下标；不循环时超出范围返回 -1
     */
    private int indexAt(int position) {
        int size = mDataList.size();
        if (mCanScrollLoop) {
            // The double modulo wraps negative positions. For example, size 5 and position -1 give
            // (-1 + 5) % 5 = 4.
            return ((position % size) + size) % size;
        }
        return position >= 0 && position < size ? position : -1;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDataList.isEmpty()) {
            // Returning false with no data lets the touch go to other views.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnim();
                mLastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // dy is positive when the finger moves down.
                moveBy(y - mLastY);
                mLastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                break;
        }
        // The view must return true on DOWN to receive the later MOVE and UP events.
        return true;
    }

    /**
     * Dragging down (dy > 0) brings earlier rows to the middle. Without looping the ends can be
     * pulled at most half a row.
     */
    private void moveBy(float dy) {
        mOffset += dy;
        // A loop rather than an if handles a fast move that crosses several rows in one event. For
        // example, with row 100, offset 0 and dy 160: 160 moves up one index and leaves 60, which
        // moves up again and leaves -40, where the loop stops.
        while (mOffset > mItemHeight / 2) {
            // Without looping, index 0 clamps the offset at +half a row instead of wrapping.
            if (!mCanScrollLoop && mSelectedIndex == 0) {
                mOffset = mItemHeight / 2;
                break;
            }
            mSelectedIndex = indexAt(mSelectedIndex - 1);
            mOffset -= mItemHeight;
        }
        while (mOffset < -mItemHeight / 2) {
            // The same clamp applies at the last item, at -half a row.
            if (!mCanScrollLoop && mSelectedIndex == mDataList.size() - 1) {
                mOffset = -mItemHeight / 2;
                break;
            }
            mSelectedIndex = indexAt(mSelectedIndex + 1);
            mOffset += mItemHeight;
        }
    }

    private void settle() {
        stopAnim();
        // moveBy has already chosen the row, so settling only brings the offset from its current
        // value to 0 over 150 ms.
        mScrollAnim = ValueAnimator.ofFloat(mOffset, 0);
        mScrollAnim.setDuration(150);
        mScrollAnim.addUpdateListener(animation -> {
            mOffset = (float) animation.getAnimatedValue();
            invalidate();
        });
        mScrollAnim.addListener(new AnimatorListenerAdapter() {
            // cancel() also fires onAnimationEnd, so without this flag a cancelled settle would
            // still zero the offset and report.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    mOffset = 0;
                    notifySelected();
                }
            }
        });
        mScrollAnim.start();
    }

    private void notifySelected() {
        // The size check also covers an empty list.
        if (mOnSelectListener != null && mSelectedIndex < mDataList.size()) {
            mOnSelectListener.onSelect(this, mDataList.get(mSelectedIndex), mSelectedIndex);
        }
    }

    private void stopAnim() {
        if (mScrollAnim != null && mScrollAnim.isRunning()) {
            mScrollAnim.cancel();
        }
        // The field is cleared even when the animation had already finished.
        mScrollAnim = null;
    }
}
