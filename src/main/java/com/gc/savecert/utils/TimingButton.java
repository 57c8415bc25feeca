package com.gc.savecert.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.gc.savecert.R;

/**
 * 获取验证码的倒计时按钮。start() disables the button and shows the seconds left followed by tb_psText
 * (for example "60s后重发"); when the time is up the original text comes back and the button is
 * enabled again. tb_totalTime and tb_timeInterval are in milliseconds.
 */
public class TimingButton extends AppCompatButton {
    private long mTotalTime = 60 * 1000;
    private long mTimeInterval = 1000;
    private String mPsText = "s后重发";
    private CharSequence mOriginalText;
    private CountDownTimer mTimer;

    public TimingButton(Context context) {
        this(context, null);
    }

    public TimingButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public TimingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimingButton);
        String psText = a.getString(R.styleable.TimingButton_tb_psText);
        if (!TextUtils.isEmpty(psText)) {
            mPsText = psText;
        }
        mTotalTime = a.getInt(R.styleable.TimingButton_tb_totalTime, (int) mTotalTime);
        mTimeInterval = a.getInt(R.styleable.TimingButton_tb_timeInterval, (int) mTimeInterval);
        a.recycle();
    }

    /**
     * 开始倒计时
     */
    public void start() {
        if (mTimer != null) {
            return;
        }
        mOriginalText = getText();
        setEnabled(false);
        setText(mTotalTime / 1000 + mPsText);
        mTimer = new CountDownTimer(mTotalTime, mTimeInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so the first tick still shows the full count.
                setText((millisUntilFinished + 999) / 1000 + mPsText);
            }

            @Override
            public void onFinish() {
                reset();
            }
        };
        mTimer.start();
    }

    private void reset() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        setText(mOriginalText);
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTimer != null) {
            reset();
        }
    }
}
