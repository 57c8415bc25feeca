/*
 * Offers two buttons: one closes the screen, and the other posts a StopScreenEvent on the default
 * EventBus and then hides the content area. Posting the event does not close this activity. Only
 * the continue button finishes it.
 */
package com.gc.savecert.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;

import com.gc.savecert.R;
import com.gc.savecert.bean.StopScreenEvent;

import org.greenrobot.eventbus.EventBus;

public class StopScreenActivity extends BaseActivity{
    private final String TAG = StopScreenActivity.class.getSimpleName();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_stopscreen;
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void initViewsAndEvents() {
        Button btnGoToCamera = (Button)findViewById(R.id.screen_continue);
        Button btnGoForNotary = (Button) findViewById(R.id.screen_sure);
        //跳过继续录制
        btnGoToCamera.setOnClickListener(this::onContinueClicked);
        //发起公证
        btnGoForNotary.setOnClickListener(this::onSureClicked);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * 跳过按钮点击事件
     */
    private void onContinueClicked(View v) {
        finish();

    }

    /**
     * 发起公证按钮点击事件
     */
    private void onSureClicked(View v) {
        // The event goes to subscribers registered on the default bus. Afterwards only rnl_content
        // is hidden, and the activity itself stays running.
        EventBus.getDefault().post(new StopScreenEvent());
        findViewById(R.id.rnl_content).setVisibility(View.GONE);

    }


}
