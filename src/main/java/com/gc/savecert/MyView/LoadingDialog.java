/*
 * Keeps one loading dialog with an animated image for the whole process. The dialog, the image,
 * the animation and the loading flag are static fields, so every caller of getInstance works on
 * the same dialog. showLoadingDialog builds and shows it only when none is marked as loading.
 * closeLoadingDialog stops the animation, dismisses it and clears the flag so the next show can
 * proceed.
 */
package com.gc.savecert.MyView;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.savecert.R;

public class LoadingDialog {
    /**
     * Holds no per-instance state; all dialog state lives in the static fields below.
     */
    public static LoadingDialog mInstance = null;
    private static AlertDialog dlg = null;
    /**
     * Gates showLoadingDialog; it becomes true only at the end of a successful show and false only
     * in closeLoadingDialog.
     */
    private static boolean isLoading = false;
    private static Animation operatingAnim = null;
    private static ImageView imageView;

    /**
     * Creates the instance on first use; the null check is repeated inside the lock so a thread
     * that waited does not replace an instance created meanwhile.
     */
    public static LoadingDialog getInstance() {
        if (mInstance == null) {
            synchronized (LoadingDialog.class) {
                if (mInstance == null) {
                    mInstance = new LoadingDialog();
                }
            }
        }
        return mInstance;
    }

    /**
     * operatingAnim stays null until the first showLoadingDialog, which also sets imageView, so
     * before that this does nothing.
     */
    public void closeAnim() {
        if (operatingAnim != null) {
            imageView.clearAnimation();
        }

    }


    /**
     * Dismisses without touching isLoading, so later showLoadingDialog calls keep returning early
     * until closeLoadingDialog runs.
     */
    public void closeCallMsgDialog() {
        Dialog dialog = dlg;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void closeLoadingDialog() {

        // Any error from dismiss is swallowed, and the flag is cleared even when the dialog was
        // not showing, so this is the call that re-enables showing.
        if (dlg != null && dlg.isShowing()) {
            closeAnim();
            try {
                dlg.dismiss();
            } catch (Throwable e) {
            }
        }
        isLoading = false;
    }

    public boolean isLoading() {

        return isLoading;
    }

    public void openAnim() {
        if (operatingAnim != null) {
            imageView.startAnimation(operatingAnim);
        }

    }

    public void showLoadingDialog(Context context, String msg) {
        // While a dialog is marked as loading, a second call is ignored entirely, including its
        // message; a null context is ignored too.
        if (isLoading() || context == null) {
            return;
        }
        dlg = new AlertDialog.Builder(context, R.style.dialogStyle).create();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.loading, null);

        TextView loading_text = view.findViewById(R.id.dialog_loading_text);
        imageView =  view.findViewById(R.id.dialog_loading_img);
        // A null or empty msg hides the text view instead of showing an empty line.
        if (!TextUtils.isEmpty(msg)) {
            loading_text.setText(msg);
        } else {
            loading_text.setVisibility(View.GONE);
        }

        Window window = dlg.getWindow();
        // Padding is removed and the width set to MATCH_PARENT so the window spans the screen
        // width while its height follows the content.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // The content view is attached after show(), replacing the AlertDialog's default layout;
        // back presses and outside touches cannot close it, so only the close methods here end it.
        dlg.show();
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setContentView(view);

        // The linear interpolator makes the animation run at constant speed with no easing.
        operatingAnim = AnimationUtils.loadAnimation(context, R.anim.loading);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        openAnim();
        // Set last, after the dialog and animation are running.
        isLoading = true;
    }


    public interface PressCallBack {
        void onPressButton(int pressButton);
    }
}
