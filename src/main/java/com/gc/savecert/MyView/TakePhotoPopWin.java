/*
 * A bottom payment-choice popup. Each constructor inflates pay_type_layout and keeps the zhifubao
 * and weixin boxes mutually exclusive. Unless isShowPay is true, it also wires pay_sure to call
 * getOrder_money on the hosting activity, with 1 for zhifubao or 2 for weixin. The first
 * constructor hands the code to OrderActivity or PaySuccessActivity, and the second adds orderId
 * and hands it to HomeActivity or OrderDetailActivity. Both make a release above pop_layout
 * dismiss the window, and both set full width, wrapped height, focus, a white background and the
 * take_photo_anim style.
 */
package com.gc.savecert.MyView;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gc.savecert.R;
import com.gc.savecert.ui.HomeActivity;
import com.gc.savecert.ui.OrderActivity;
import com.gc.savecert.ui.OrderDetailActivity;
import com.gc.savecert.ui.PaySuccessActivity;

/**
 * 自定义PopupWindow
 */
public class TakePhotoPopWin extends PopupWindow {
     
    /**
     * The confirm control, which gets a listener only when the popup is built with isShowPay
     * false.
     */
    private TextView pay_sure;
    private CheckBox zhifubao;
    private CheckBox weixin;
    private LinearLayout wechatLayout;
    private LinearLayout alipayLayout;
    private Context mContext;
    private View view;
 
    /**
     * context must be the hosting activity, because with a context of any other type pay_sure has
     * no effect.
     */
    public TakePhotoPopWin(final Context context,boolean isShowPay) {
        this.view = LayoutInflater.from(context).inflate(R.layout.pay_type_layout,null);
        pay_sure = (TextView) view.findViewById(R.id.pay_sure);
        zhifubao=(CheckBox)view.findViewById(R.id.zhifubao);
        weixin=(CheckBox)view.findViewById(R.id.weixin);
        alipayLayout=(LinearLayout)view.findViewById(R.id.ll);
        wechatLayout=(LinearLayout)view.findViewById(R.id.ls);
		if(!isShowPay) {
			pay_sure.setOnClickListener(v -> {
				// Code 1 is sent for zhifubao and code 2 for weixin; with neither box checked the
				// tap sends nothing.
				if (zhifubao.isChecked()) {
					if (context instanceof OrderActivity) {
						((OrderActivity) context).getOrder_money(1);
					} else if (context instanceof PaySuccessActivity) {
						((PaySuccessActivity) context).getOrder_money(1);
					}
				} else if (weixin.isChecked()) {
					if (context instanceof OrderActivity) {
						((OrderActivity) context).getOrder_money(2);
					} else if (context instanceof PaySuccessActivity) {
						((PaySuccessActivity) context).getOrder_money(2);
					}
				}
			});
		}
        alipayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zhifubao.setChecked(true);
				weixin.setChecked(false);
			}
		});
		wechatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zhifubao.setChecked(false);
				weixin.setChecked(true);
			}
		});
		// Checking one box clears the other. The inner setChecked(true) on an already checked box
		// fires no new change, so the two listeners do not call each other in a loop.
		zhifubao.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				zhifubao.setChecked(true);
				weixin.setChecked(false);
			}
		});
		weixin.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				zhifubao.setChecked(false);
				weixin.setChecked(true);
			}
		});
       
        //设置外部可点击
        this.setOutsideTouchable(true);
        /* 设置弹出窗口特征 */
        // 设置视图
        this.view.setOnTouchListener((v, event) -> {
            // Touches are measured against the top edge of pop_layout inside the root view; for
            // example, with a top of 300, a release at y 120 dismisses and a release at y 400
            // keeps the popup open.
            int height = view.findViewById(R.id.pop_layout).getTop();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < height) {
                    dismiss();
                }
            }
            // Returning true consumes every touch that reaches the root view itself.
            return true;
        });
        this.setContentView(this.view);
        // 设置弹出窗体的宽和高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Being focusable lets the popup receive key events, so back can close it.
        this.setFocusable(true);
         
        ColorDrawable dw = new ColorDrawable(0xFFFFFFFF);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
         
        // 设置弹出窗体显示时的动画
        this.setAnimationStyle(R.style.take_photo_anim);
         
    }
    /**
     * Same setup as the first constructor, except that the confirm tap passes orderId along with
     * the method code to HomeActivity or OrderDetailActivity.
     */
    public TakePhotoPopWin(final Context context,boolean isShowPay, String orderId) {
        this.view = LayoutInflater.from(context).inflate(R.layout.pay_type_layout,null);
        pay_sure = (TextView) view.findViewById(R.id.pay_sure);
        zhifubao=(CheckBox)view.findViewById(R.id.zhifubao);
        weixin=(CheckBox)view.findViewById(R.id.weixin);
        alipayLayout=(LinearLayout)view.findViewById(R.id.ll);
        wechatLayout=(LinearLayout)view.findViewById(R.id.ls);
		if(!isShowPay) {
			pay_sure.setOnClickListener(v -> {
				if (zhifubao.isChecked()) {
					// With any other host type, or with neither box checked, the tap sends
					// nothing.
					if (context instanceof HomeActivity) {
						((HomeActivity) context).getOrder_money(1, orderId);
					} else if (context instanceof OrderDetailActivity) {
						((OrderDetailActivity) context).getOrder_money(1, orderId);
					}
				} else if (weixin.isChecked()) {
					if (context instanceof HomeActivity) {
						((HomeActivity) context).getOrder_money(2, orderId);
					} else if (context instanceof OrderDetailActivity) {
						((OrderDetailActivity) context).getOrder_money(2, orderId);
					}
				}
			});
		}
        alipayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zhifubao.setChecked(true);
				weixin.setChecked(false);
			}
		});
		wechatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zhifubao.setChecked(false);
				weixin.setChecked(true);
			}
		});
		// Same mutual exclusion as in the first constructor; the re-entrant calls stop because an
		// unchanged state fires no listener.
		zhifubao.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				zhifubao.setChecked(true);
				weixin.setChecked(false);
			}
		});
		weixin.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				zhifubao.setChecked(false);
				weixin.setChecked(true);
			}
		});
       
        //设置外部可点击
        this.setOutsideTouchable(true);
        /* 设置弹出窗口特征 */
        // 设置视图
        this.view.setOnTouchListener((v, event) -> {
            // Same outside-tap rule: only an ACTION_UP above the top of pop_layout dismisses.
            int height = view.findViewById(R.id.pop_layout).getTop();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < height) {
                    dismiss();
                }
            }
            return true;
        });
        this.setContentView(this.view);
        // 设置弹出窗体的宽和高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
         
        ColorDrawable dw = new ColorDrawable(0xFFFFFFFF);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
         
        // 设置弹出窗体显示时的动画
        this.setAnimationStyle(R.style.take_photo_anim);
         
    }
}
