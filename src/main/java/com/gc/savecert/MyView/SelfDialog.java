/*
 * Provides a two-button dialog whose texts are kept in fields and copied onto the views by
 * initData. Every setter calls initData, and onCreate calls it once more after finding the views.
 * Before show() initData returns at once, so the setters only store their values. Clicks go to
 * whatever listener is set at the time of the click, because the lambdas read the fields then.
 */
package com.gc.savecert.MyView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gc.savecert.R;

/**
 * 两个按钮的确认框（布局 dialog_two_btn）。Texts and listeners may be set before show(); the views only
 * exist after show(), so getTitleTv() returns null until then. The left button is the "no" button
 * and the right one the "yes" button; neither dismisses by itself.
 */
public class SelfDialog extends Dialog {
    private TextView titleTv;
    private TextView messageTv;
    private Button yes;
    private Button no;
    private String titleStr;
    private String messageStr;
    private String yesStr;
    private String noStr;
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    /**
     * @param cancelable 是否允许返回键和点击外部关闭
     */
    public SelfDialog(@NonNull Context context, boolean cancelable) {
        super(context, R.style.custom_cancel_dialog);
        // Back-key and outside-tap dismissal both follow the same flag.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    public void setYesOnclickListener(String str, onYesOnclickListener listener) {
        // A null text keeps the previous or layout text. The listener is always replaced, even by
        // null, and a null listener makes the button do nothing on tap.
        if (str != null) {
            yesStr = str;
        }
        this.yesOnclickListener = listener;
        initData();
    }

    public void setNoOnclickListener(String str, onNoOnclickListener listener) {
        if (str != null) {
            noStr = str;
        }
        this.noOnclickListener = listener;
        initData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_two_btn);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // 宽度为屏幕的 80%
            lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
            window.setAttributes(lp);
        }
        titleTv = findViewById(R.id.txt_title);
        messageTv = findViewById(R.id.txt_tips);
        no = findViewById(R.id.btn_left);
        yes = findViewById(R.id.btn_right);
        // Must come after the findViewById calls; this is what shows the texts that were set
        // before show().
        initData();
        yes.setOnClickListener(v -> {
            if (yesOnclickListener != null) {
                yesOnclickListener.onYesClick();
            }
        });
        no.setOnClickListener(v -> {
            if (noOnclickListener != null) {
                noOnclickListener.onNoClick();
            }
        });
    }

    /**
     * 把已设置的文字放到控件上。An empty title hides the title line.
     */
    private void initData() {
        // The views exist only once onCreate has run.
        if (titleTv == null) {
            return;
        }
        if (TextUtils.isEmpty(titleStr)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(titleStr);
        }
        // A null message leaves messageTv as the layout or an earlier call left it. A message that
        // has been shown is not hidden again by a later null.
        if (messageStr != null) {
            messageTv.setVisibility(View.VISIBLE);
            messageTv.setText(messageStr);
        }
        // A null button text keeps the layout's text.
        if (yesStr != null) {
            yes.setText(yesStr);
        }
        if (noStr != null) {
            no.setText(noStr);
        }
    }

    /**
     * Works before or after show; once shown, the view updates at once.
     */
    public void setTitle(String title) {
        titleStr = title;
        initData();
    }

    public void setMessage(String message) {
        messageStr = message;
        initData();
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
