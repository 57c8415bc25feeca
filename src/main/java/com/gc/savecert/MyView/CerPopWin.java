/*
 * Shows a document popup built from the cert_pop layout and holding a PDF view. It is as wide as
 * root, 600 pixels tall and centered over root, and it dims the host activity's window to 0.6
 * alpha while open. The dismiss listener restores full alpha. showpop must run first, because it
 * sets the activity, the inflated view and the popup that every other method reads.
 */
package com.gc.savecert.MyView;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.gc.savecert.R;
import com.github.barteksc.pdfviewer.PDFView;

public class CerPopWin {
    private Context context;
    private View menuCity;
    private PopupWindow popup;
    private Activity mactivity;

    private PDFView pdf_view;

    /**
     * Registered as the dismiss listener, so any way the popup closes undoes the dimming applied
     * at the end of showpop.
     */
    private void restoreAlpha() {
        backgroundAlpha(1.0f);
    }

    /**
     * Needs mactivity, which only showpop sets; calling this earlier throws a
     * NullPointerException.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mactivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mactivity.getWindow().setAttributes(lp);
    }

    /**
     * Does nothing before showpop has created the popup or once it is already hidden.
     */
    public void cancel(){
        if (popup != null) {
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }
    }

    protected void initView() {

        pdf_view = menuCity.findViewById(R.id.pdf_view);

    }

    protected void initData(String url) {


    }

    public void showpop(Context context, View root, Activity mactivity,String url) {
        this.context = context;
        this.mactivity = mactivity;
        LayoutInflater inflater = LayoutInflater.from(context);
        menuCity = inflater.inflate(R.layout.cert_pop, null);
        // root.getWidth() is 0 until root has been laid out, so root must already be measured; the
        // height is in raw pixels, not dp.
        popup = new PopupWindow(menuCity, root.getWidth(),600, true);
        initView();
        initData(url);

        popup.setOutsideTouchable(false);
        // ARGB black with alpha 0xb0 (176 of 255), drawn behind the popup content.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popup.setBackgroundDrawable(dw);

        popup.setFocusable(true);
        popup.update();
        popup.showAtLocation(root, Gravity.CENTER, 0, 0);
        menuCity.setFocusable(true);
        menuCity.requestFocus();
        menuCity.bringToFront();
        popup.setOnDismissListener(this::restoreAlpha);
        backgroundAlpha(0.6f);
    }

}
