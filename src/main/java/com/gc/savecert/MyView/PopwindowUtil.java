/*
 * Shows a centered notice popup over a dimmed activity window, with a confirm button that only
 * works after a countdown, then possibly a second popup about an unresolved order. showpop stores
 * the context and activity, inflates menuCity and opens popup; initCityView binds the image and
 * button and starts the countdown, which mHandler runs through the time field. Both popups use
 * menuCity, and each lowers the window alpha to 0.6 while its dismiss listener restores 1.
 * Confirming stores isShow as false in SPMgr unless an unresolved order opens the second popup,
 * whose button handles it instead.
 */
package com.gc.savecert.MyView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.R;
import com.gc.savecert.ui.HomeActivity;
import com.gc.savecert.utils.DpUtil;
import com.gc.savecert.utils.SPMgr;

public class PopwindowUtil {
    private Context context;
    private PopupWindow popup;
    private Activity mactivity;
    private View menuCity;
    private Button btn;
    private ImageView image_gaozhi;
    private PopupWindow popup_order;
    /**停留时间*/
    private int time = 4;
    private int screenWidth = 0;
    private int screenHeight = 0;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) { // 1标示倒计时
                // Each message 1 lowers time and reposts itself after 1000 ms until time is 1;
                // starting at 4 with the first message at 500 ms, the label shows 3s, 2s, 1s at
                // 0.5, 1.5 and 2.5 s and turns plain at 3.5 s.
                if (time > 1) {
                    time--;
                    btn.setText("(" + time + "s) 我已阅读并确认");
                    mHandler.sendEmptyMessageDelayed(1, 1000); // 间隔1秒
                } else {
                    // No further message is posted here, which ends the countdown; this plain
                    // label is what the click handler checks for.
                    btn.setText("我已阅读并确认");
                    btn.setBackgroundResource(R.mipmap.showmain_btn);
                }
            }
        };
    };
    /**
     * 点击半透明背景,半透明背景消失
     */
    private void resetBackgroundAlpha() {
        backgroundAlpha(1f);
    }

    /**
     * 背景的透明度  0.6f
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window set in showpop, so mactivity must be set
        // before this is called.
        WindowManager.LayoutParams lp = ((Activity) mactivity).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mactivity.getWindow().setAttributes(lp);
    }

    /**
     * pop布局初始化
     */
    protected void initCityView() {
        btn = (Button) menuCity.findViewById(R.id.show_main_btn);
        image_gaozhi = (ImageView) menuCity.findViewById(R.id.image_gaozhi);
//        首页根据user类型不同展示不同图片
        if (SPMgr.getInstance(context).getIntElement("userType")==1){
            // A userType of 1 selects one image and any other value selects the other.
            image_gaozhi.setBackgroundResource(R.mipmap.main_pop);
        }else{
            image_gaozhi.setBackgroundResource(R.mipmap.main_commonpop);}

        btn.setOnClickListener(new View.OnClickListener() {
            /**
             * 点击半透明背景,半透明背景消失
             */
            private void resetBackgroundAlpha() {
                // The order popup's dismiss lambda below resolves to this copy, which restores
                // alpha just as the outer method does.
                backgroundAlpha(1f);
            }

            @Override
            public void onClick(View v) {
                // Clicks during the countdown are ignored because the label still carries the
                // seconds prefix.
                if ("我已阅读并确认".equals(btn.getText().toString())) {
                    //关闭PopUpWindow
                    popup.dismiss();
                    //移除消息
                    if (mHandler!=null&&mHandler.hasMessages(1)){
                        // Drops any queued tick so none updates the button after the popup closes.
                        mHandler.removeMessages(1);
                    }
                    //加判断,判断是否显示
                    if (HomeActivity.hasUnResolveOrder) {
                        // Second, 300 x 150 dp popup built on the same menuCity view as the first.
                        popup_order = new PopupWindow(menuCity, DpUtil.dp2px(300), DpUtil.dp2px(150), true);
                        popup_order.setOutsideTouchable(false);
                        ColorDrawable dw = new ColorDrawable(0xb0000000);
                        popup_order.setBackgroundDrawable(dw);
                        popup_order.setFocusable(false);
                        popup_order.update();
                        popup_order.showAtLocation(v, Gravity.CENTER, 0, 0);
                        //获取popwindow焦点
                        initCityView();//初始化pop布局
                        menuCity.setFocusable(true);
                        menuCity.requestFocus();
                        menuCity.bringToFront();
                        //添加pop窗口关闭事件
                        popup_order.setOnDismissListener(() -> resetBackgroundAlpha());
                        // Set after popup.dismiss has already run its listener and reset alpha to
                        // 1, so the window is dimmed again for this popup.
                        backgroundAlpha(0.6f);//透明度

                        menuCity.findViewById(R.id.image_gaozhi).setVisibility(View.GONE);
                        menuCity.findViewById(R.id.show_main_btn).setVisibility(View.GONE);
                        menuCity.findViewById(R.id.text).setVisibility(View.VISIBLE);
                        menuCity.findViewById(R.id.resolve_order).setVisibility(View.VISIBLE);
                        menuCity.findViewById(R.id.resolve_order).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view1) {
                                popup_order.dismiss();
                                // The page switch and the isShow flag happen only when the context
                                // is a HomeActivity; otherwise the button just closes the popup.
                                if ( context instanceof HomeActivity){
                                    ((HomeActivity)context).setPage(1);
                                    SPMgr.getInstance(mactivity).putBooleanElement("isShow", false);
                                }
                            }
                        });
                    } else {
                        // With no unresolved order the flag is stored right away, keyed through
                        // context rather than mactivity.
                        SPMgr.getInstance(context).putBooleanElement("isShow", false);
                    }
                }
            }
        });
        // Starts the countdown 500 ms after the views are bound, via a second Handler on the
        // current thread's Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //发送消息 使按钮文字发生变化
                mHandler.sendEmptyMessage(1);
            }
        }, 500);
    }

    /**
     * 打开popwindow
     * @param c 所属activity
     * @param view 所在组件
     * @param mact 用于设置窗口透明度的activity
     */
    public void showpop(Context c, View view,Activity mact){
        context=c;
        mactivity=mact;
        //获取屏幕宽高
        DisplayMetrics dm = mact.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;//屏幕宽度
        screenHeight = dm.heightPixels;//屏幕高度
        // AppConfig keeps its last values when the metrics report a zero width or height.
        if (screenWidth != 0 && screenHeight != 0) {//宽高为0时不更新
            AppConfig.screenWidth = screenWidth;
            AppConfig.screenHeight = screenHeight;
        }
        Log.d("popwindow",screenWidth+"  "+screenHeight);
        menuCity = LayoutInflater.from(context).inflate(R.layout.show_main_pop_layout, null);
        popup = new PopupWindow(menuCity, DpUtil.dp2px(320), DpUtil.dp2px(600), true);
        popup.setOutsideTouchable(false);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popup.setBackgroundDrawable(dw);
        popup.setFocusable(false);
        popup.update();
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);
        //获取popwindow焦点
        initCityView();//初始化pop布局
        menuCity.setFocusable(true);
        menuCity.requestFocus();
        menuCity.bringToFront();
        //添加pop窗口关闭事件
        popup.setOnDismissListener(() -> resetBackgroundAlpha());
        this.backgroundAlpha(0.6f);//透明度
    }
}
