/*
 * Provides a title bar view that runs in one of two modes: a single centred title, or two tappable
 * titles with one highlighted. Both setTitle overloads share the left-icon and right-text helpers.
 * Each overload hides the other mode's view, so calling one after the other switches the mode.
 */
package com.gc.savecert.Common;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gc.savecert.R;
import com.gc.savecert.ui.BaseActivity;

/**
 * 页面顶部标题栏，内容来自 R.layout.titlelayout。The base activities stack it above the screen's own
 * layout and hook the left icon (back) and the right text to their own handlers.
 */
public class CustomHeader extends FrameLayout {
    private ImageView titleLeftBack;
    private TextView title_context;
    private TextView title_right;
    private View twoTitle;
    private TextView title_one;
    private TextView title_two;

    public CustomHeader(Context context) {
        super(context);
        // attachToRoot true adds the inflated views as children of this FrameLayout, which is why
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.titlelayout, this, true);
        titleLeftBack = findViewById(R.id.titleLeftBack);
        title_context = findViewById(R.id.title_context);
        title_right = findViewById(R.id.title_right);
        twoTitle = findViewById(R.id.TwoTitle);
        title_one = findViewById(R.id.title_one);
        title_two = findViewById(R.id.title_two);
    }

    /**
     * @param topImg   左侧图标：0 不显示，1 布局中的返回箭头，其他值为图片资源 id
     * @param titleStr 标题
     * @param rightStr 右侧文字，为空时不显示
     */
    public void setTitle(int topImg, String titleStr, String rightStr) {
        setLeftImg(topImg);
        if (twoTitle != null) {
            twoTitle.setVisibility(View.GONE);
        }
        title_context.setVisibility(View.VISIBLE);
        // A null title is shown as an empty string rather than passed on.
        title_context.setText(titleStr == null ? "" : titleStr);
        setRightText(rightStr);
    }

    /**
     * 两个可切换的标题（如“文件验证 / 区块链信息查询”）。Tapping a title highlights it and reports 1 for the
     * first and 2 for the second. Nothing is reported for the initial choice.
     *
     * @param topTitle    第一个标题
     * @param secondTitle 第二个标题
     * @param bottomTitle 右侧文字，为空时不显示
     * @param titleRight  true 时默认选中第一个标题，false 时选中第二个
     */
    public void setTitle(int topImg, String topTitle, String secondTitle, String bottomTitle, boolean titleRight, BaseActivity.chooseTitle chooseTitle) {
        setLeftImg(topImg);
        // Hiding the single title keeps the two modes from showing at the same time.
        title_context.setVisibility(View.GONE);
        twoTitle.setVisibility(View.VISIBLE);
        title_one.setText(topTitle);
        title_two.setText(secondTitle);
        setRightText(bottomTitle);
        // Highlights the initial title without calling chooseTitle. For example, titleRight false
        // makes title_two bold and theme-coloured and title_one grey.
        choose(titleRight ? 1 : 2);
        // Each tap recolours both titles first and then reports. Tapping the title that is already
        // chosen reports its position again.
        title_one.setOnClickListener(v -> {
            choose(1);
            if (chooseTitle != null) {
                chooseTitle.getTitlePos(1);
            }
        });
        title_two.setOnClickListener(v -> {
            choose(2);
            if (chooseTitle != null) {
                chooseTitle.getTitlePos(2);
            }
        });
    }

    /**
     * Always returns the same ImageView, so a click listener set on it stays until it is replaced.
     */
    public View getLeftRes() {
        return titleLeftBack;
    }

    public View getRightTxt() {
        return title_right;
    }

    /**
     * GONE also removes the bar's layout space. Nothing in this class makes the bar visible again.
     */
    public void hideTitle() {
        setVisibility(View.GONE);
    }

    /**
     * For 0 the icon is INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    private void setLeftImg(int topImg) {
        if (topImg == 0) {
            titleLeftBack.setVisibility(View.INVISIBLE);
        } else {
            titleLeftBack.setVisibility(View.VISIBLE);
            // 1 keeps the layout's own back arrow.
            if (topImg != 1) {
                // Any value other than 0 or 1 is taken as a drawable resource id and replaces the
                // arrow.
                titleLeftBack.setImageResource(topImg);
            }
        }
    }

    private void setRightText(String rightStr) {
        // Both null and "" hide the right text.
        if (TextUtils.isEmpty(rightStr)) {
            title_right.setVisibility(View.GONE);
        } else {
            title_right.setVisibility(View.VISIBLE);
            title_right.setText(rightStr);
        }
    }

    /**
     * pos is 1 or 2. Any other value leaves both titles grey and in normal weight.
     */
    private void choose(int pos) {
        int checked = ContextCompat.getColor(getContext(), R.color.colorTheme);
        int unchecked = ContextCompat.getColor(getContext(), R.color.color_999);
        title_one.setTextColor(pos == 1 ? checked : unchecked);
        title_one.setTypeface(null, pos == 1 ? Typeface.BOLD : Typeface.NORMAL);
        title_two.setTextColor(pos == 2 ? checked : unchecked);
        title_two.setTypeface(null, pos == 2 ? Typeface.BOLD : Typeface.NORMAL);
    }
}
