/*
 * Starts an Alipay payment for an order string on a background thread and hands the SDK's result
 * map to the caller's Handler.
 */
package com.gc.savecert.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class Alipay {
public void zhifubaozhifu(Handler mHandler,Activity activity,String orderInfo){
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                Log.d("pay", "开始调用支付宝支付");
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                // 支付结果交给调用方的 Handler 处理
                Message msg = new Message();
                // Callers recognise this result by what == 1 and cast obj back to Map<String,
                // String>.
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // payV2 blocks until the payment flow ends, so each call starts its own thread instead of
        // running on the caller's thread.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    private Context context;
}
