/*
 * Lazily creates one shared DialogUtils that builds centred dialogs from a layout id, using the
 * app's dialog style and window animation. Each call makes a new Dialog tied to the given context,
 * so the caller owns it and must dismiss it.
 */
package com.gc.savecert.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.gc.savecert.R;

/**
 * 居中弹框。The dialog comes back with its content view set but not shown, so callers can look up
 * its views, fill them and call show() themselves.
 */
public class DialogUtils {
    private static volatile DialogUtils instance;

    /**
     * Double-checked locking: because instance is volatile, the second null check sees a fully
     * built object.
     */
    public static DialogUtils getInstance() {
        if (instance == null) {
            synchronized (DialogUtils.class) {
                if (instance == null) {
                    instance = new DialogUtils();
                }
            }
        }
        return instance;
    }

    public Dialog getCenterDialog(Context context, int layoutId) {
        return getCenterDialog(context, true, layoutId);
    }

    /**
     * @param isCanceledOnTouchOutside 点击外部和返回键是否关闭
     */
    public Dialog getCenterDialog(Context context, boolean isCanceledOnTouchOutside, int layoutId) {
        Dialog dialog = new Dialog(context, R.style.dialog_common_style);
        dialog.setContentView(layoutId);
        // One flag controls both the back key and taps outside the dialog.
        dialog.setCancelable(isCanceledOnTouchOutside);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.dialogWindowAnim);
            WindowManager.LayoutParams lp = window.getAttributes();
            // 宽度为屏幕的 80%
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        return dialog;
    }
}
