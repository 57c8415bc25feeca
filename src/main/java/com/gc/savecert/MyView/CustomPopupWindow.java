/*
 * A PopupWindow that separates a dismissal requested from key dispatch, such as the back key, from
 * every other dismissal. When it comes from key dispatch and an OnBackPressListener is set, the
 * listener runs and the window stays open. Any other caller, and a key dispatch with no listener,
 * closes the window normally. The constructors only pass their arguments to PopupWindow.
 */
package com.gc.savecert.MyView;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class CustomPopupWindow extends PopupWindow {

    public interface OnBackPressListener {
        void onBack();
    }

    private OnBackPressListener mOnBackPressListener;

    public CustomPopupWindow() {
        super();
    }

    public CustomPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public CustomPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    public CustomPopupWindow(int width, int height) {
        super(width, height);
    }

    public CustomPopupWindow(View contentView) {
        super(contentView);
    }

    public CustomPopupWindow(Context context) {
        super(context);
    }

    /**
     * Lets dismiss() and its branches reach PopupWindow's own dismiss without going through the
     * override again.
     */
    private void dismissSuper() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // 检查调用栈，判断是否由 dispatchKeyEvent 调用的
        StackTraceElement[] stackTrace = new Exception().getStackTrace();
        // Element 0 is this dismiss() itself, so element 1 is its direct caller; the check matches
        // only when that caller's method name is exactly dispatchKeyEvent.
        boolean isFromDispatchKeyEvent = stackTrace != null && stackTrace.length >= 2 &&
                "dispatchKeyEvent".equals(stackTrace[1].getMethodName());

        if (isFromDispatchKeyEvent) {
            // The window is not closed here; the listener must call dismiss() itself, and because
            // that call does not come from dispatchKeyEvent it reaches dismissSuper.
            if (mOnBackPressListener != null) {
                mOnBackPressListener.onBack();
            } else {
                dismissSuper();
            }
        } else {
            dismissSuper();
        }
    }

    public OnBackPressListener getOnBackPressListener() {
        return mOnBackPressListener;
    }

    /**
     * Passing null restores the default, where a key-dispatch dismissal closes the window.
     */
    public void setOnBackPressListener(OnBackPressListener onBackPressListener) {
        mOnBackPressListener = onBackPressListener;
    }
}
