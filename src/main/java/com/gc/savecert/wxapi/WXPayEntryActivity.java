/*
 * Receives WeChat's answer to a pay request and stores its error code in the static field code,
 * which WechatPay and the polling screens share. onCreate and onNewIntent both pass their intent
 * to handleIntent, which calls back onReq or onResp on this object. Every path ends in finish, so
 * the page is never left open.
 */
package com.gc.savecert.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.gc.savecert.utils.WechatPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页。WeChat starts it with the pay response; the error code is stored in code
 * (0 paid, -2 cancelled, other values failed) and the page closes at once. The paying screens
 * poll code and put it back to -1122 (waiting) themselves.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";
    /** -1122 表示等待结果 */
    public static int code = -1122;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the appid stored by the last WechatPay.weixinzhifu call in this process.
        api = WXAPIFactory.createWXAPI(this, WechatPay.appId);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent being handled.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        try {
            // handleIntent returns false for an intent the SDK can't read; no callback will come,
            // so the page closes here.
            if (!api.handleIntent(intent, this)) {
                finish();
            }
        } catch (Exception e) {
            Log.e(TAG, "微信回调处理失败 " + e.getMessage());
            finish();
        }
    }

    /**
     * Requests from WeChat are not handled; the page just closes.
     */
    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "微信支付结果 errCode = " + resp.errCode);
        // Only pay responses change code; any other response type closes the page and leaves code
        // as it was, for example still -1122.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            code = resp.errCode;
        }
        finish();
    }
}
