/*
 * GSY standard player subclass that does nothing when a seek-bar drag ends and adds a network
 * check to the Wi-Fi dialog.
 */
package com.gc.savecert.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.gc.savecert.utils.AppManager;
import com.gc.savecert.utils.NetUtil;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import es.dmoral.toasty.Toasty;

public class MyVideoPlayer extends StandardGSYVideoPlayer {
    public MyVideoPlayer(Context activity, Boolean fullFlag) {
        super(activity, fullFlag);
    }

    public MyVideoPlayer(Context context) {
        super(context);
    }

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The base version is not called here, so ending a drag runs no code.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void showWifiDialog() {
        super.showWifiDialog();
        // After the base dialog logic, a false NetUtil.ping() shows an error toast on the activity
        // AppManager reports as current.
        if (!NetUtil.ping()){
            Toasty.error(AppManager.getAppManager().currentActivity(),"网络异常",3000).show();
        }
    }
}
