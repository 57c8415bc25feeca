/*
 * Turns a JSON string of pay parameters into a WeChat PayReq and sends it to the WeChat app
 * through the open SDK. Each field is read under a lower-case key, with a camel-case key as
 * fallback. Input that can't be parsed, is incomplete or can't be sent goes to fail, which shows
 * an error toast and writes ERR_COMM into WXPayEntryActivity.code. On success appId is remembered
 * for WXPayEntryActivity, which later stores WeChat's answer in that same code.
 */
package com.gc.savecert.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gc.savecert.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付：把服务端返回的支付参数（appid, partnerid, prepayid, package, noncestr, timestamp, sign）
 * 交给微信客户端。The result comes back to WXPayEntryActivity.code; if WeChat cannot be started the
 * code is set to a failure value at once, so the caller's poll ends as failed.
 */
public class WechatPay {
    private static final String TAG = "WechatPay";
    /** 最近一次支付使用的 appid，WXPayEntryActivity 用它接收结果 */
    public static String appId = "";
    private final Activity mActivity;

    public WechatPay(Activity activity) {
        mActivity = activity;
    }

    public void weixinzhifu(String payInfo) {
        PayReq req = new PayReq();
        try {
            // A null payInfo, or text that isn't a JSON object, throws here and lands in the catch
            // below, so every bad input ends in fail rather than reaching the caller as an
            // exception.
            JSONObject json = JSON.parseObject(payInfo.trim());
            req.appId = value(json, "appid", "appId");
            req.partnerId = value(json, "partnerid", "partnerId");
            req.prepayId = value(json, "prepayid", "prepayId");
            req.packageValue = value(json, "package", "packageValue");
            req.nonceStr = value(json, "noncestr", "nonceStr");
            req.timeStamp = value(json, "timestamp", "timeStamp");
            req.sign = value(json, "sign", "paySign");
        } catch (Exception e) {
            Log.e(TAG, "微信支付参数解析失败 " + e.getMessage());
            fail("微信支付参数错误");
            return;
        }
        // checkArgs is the SDK's own check of the request fields; an empty appid is refused first,
        // so createWXAPI is never called without one.
        if (TextUtils.isEmpty(req.appId) || !req.checkArgs()) {
            fail("微信支付参数错误");
            return;
        }
        // Stored before sending, because WXPayEntryActivity builds its own IWXAPI from this appid
        // when WeChat answers.
        appId = req.appId;
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, req.appId);
        api.registerApp(req.appId);
        // sendReq returns false when the request can't be handed to WeChat; no answer would then
        // ever reach WXPayEntryActivity, so the failure code is written here instead.
        if (!api.sendReq(req)) {
            fail("调起微信支付失败");
        }
    }

    private void fail(String msg) {
        ToastyUtil.getInstance(mActivity).toastError(msg);
        WXPayEntryActivity.code = BaseResp.ErrCode.ERR_COMM;
    }

    private static String value(JSONObject json, String key, String otherKey) {
        // fastjson returns null for a missing key, so for {"appId":"x"} the lookup of "appid" is
        // empty and "x" comes from the second key; a non-empty first key always wins.
        String value = json.getString(key);
        return TextUtils.isEmpty(value) ? json.getString(otherKey) : value;
    }
}
