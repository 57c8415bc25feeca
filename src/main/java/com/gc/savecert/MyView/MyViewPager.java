/*
 * Adds no behaviour to ViewPager. The two constructors let it be created in code or from layout
 * XML.
 */
package com.gc.savecert.MyView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 首页 ViewPager: holds the home, order and mine pages; the bottom navigation changes pages
 * through setCurrentItem.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
