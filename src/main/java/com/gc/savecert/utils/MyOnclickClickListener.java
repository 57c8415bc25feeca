/*
 * Base click listener that drops clicks arriving within MIN_CLICK_DELAY_TIME ms of the last
 * accepted click and forwards the rest to mOnClick.
 */
package com.gc.savecert.utils;

import android.util.Log;
import android.view.View;

public abstract class MyOnclickClickListener implements View.OnClickListener{
    /**
     * Static, so each constructor call resets it for all instances, and the last listener built
     * sets the window for every listener.
     */
    public  static  int MIN_CLICK_DELAY_TIME = 1500 ;
    public  static final String TAG= MyOnclickClickListener.class.getSimpleName();
    /**
     * Held per instance, so separate listeners throttle independently. The starting value of 0
     * lets the first click through.
     */
    private long lastClickTime = 0;
    public MyOnclickClickListener() {
        MIN_CLICK_DELAY_TIME = 1500 ;
    }

    public MyOnclickClickListener(int millSecond) {
        MIN_CLICK_DELAY_TIME = millSecond;
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // For example, with 1500 ms, clicks at 0, 1000 and 1600 ms run at 0 and 1600. A dropped
        // click does not restart the window.
        if ((currentTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            Log.i(TAG, "not double Click");
            lastClickTime =  System.currentTimeMillis();
            mOnClick(v);
        } else {
            Log.i(TAG, "double Click");
        }
    }

    public abstract void mOnClick(View v);
}
