/*
 * Shows the outcome of a certificate order's payment and lets the user view the certificate or pay
 * again. initViewsAndEvents binds the views and calls initdata, which reads intent extras and
 * calls postOrder; postOrder fetches the order from the server and uses order_result to choose the
 * success, failed or timed-out layout. getOrder_money requests a payment order and passes it to
 * the Alipay or WeChat helper, and both outcomes reach mHandler: message 1 carries the Alipay
 * result map, and message 2 polls a static code on WXPayEntryActivity. The certificate button asks
 * for storage permission, fetches the order again, downloads its PDF and shows it in an overlay.
 * certificateBean is shared state: it decides whether the certificate button is visible.
 */
package com.gc.savecert.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.alibaba.fastjson.JSON;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.MyView.TakePhotoPopWin;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.bean.CertificateBean;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.utils.Alipay;
import com.gc.savecert.utils.AppManager;
import com.gc.savecert.utils.CommonUtil;
import com.gc.savecert.utils.PermissionTool;
import com.gc.savecert.utils.SPMgr;
import com.gc.savecert.utils.TimeUtil;
import com.gc.savecert.utils.WechatPay;
import com.gc.savecert.wxapi.WXPayEntryActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.lzy.okgo.model.HttpParams;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 支付结果页
 */

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag; the class's simple name.
     */
    private final String TAG = PaySuccessActivity.class.getSimpleName();
    /**
     * Read from the "result" intent extra in initdata, defaulting to 0.
     */
    private int result = 0;
    private int type = 0;
    private int orderType = 0;
    private HttpAction httpAction;
    private String unitGuid = "";
    private TextView pay_number, pay_acount, pay_type, pay_data, pay_result, pay_last_time, pay_canceled;
    private Button pay_return, pay_look, pay_again;
    private LinearLayout pay_success, pay_failed;
    private ImageView pay_left;
    /**
     * Holds the "orderAgain" intent extra, which may be null when the extra is absent.
     */
    private String orderHttpInfo = "";
    /**
     * Chooses the layout in postOrder: 0 success, 1 failed with countdown, 2 timed out. It
     * defaults to 1, so a missing extra shows the failed layout.
     */
    private int order_result = 0;
    /**
     * Created only in the failed branch of postOrder and cancelled in onDestroy so it stops
     * updating the text after the screen is gone.
     */
    private CountDownTimer countDownTimer = null;
    private RelativeLayout pay_show_pdf;
    private PDFView pdf_view;
    private AppCompatButton btn;
    /**
     * Last parsed order from the server, null until a request succeeds. Both payment-result
     * branches and postOrder read getIsShowCertificate from it to decide whether pay_look is
     * shown.
     */
    private CertificateBean certificateBean = null;
    /**
     * Payment popup opened by pay_again; mHandler dismisses it once a payment outcome arrives.
     */
    private TakePhotoPopWin takePhotoPopWin = null;

    /**
     * Handles the hardware back key: it closes this screen and starts HomeActivity with
     * FLAG_ACTIVITY_CLEAR_TOP, so an existing HomeActivity in the task has the activities above it
     * cleared instead of a second copy being stacked on top.
     */
    public void finishThis() {
        Log.e("Test", "==== back");
        finish();
        Log.e("Test", "====" + AppManager.getAppManager().currentActivity());
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutID() {
        // Supplies pay_layout as the layout that the views below are looked up in.
        return R.layout.pay_layout;
    }

    //支付宝与微信支付结果
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Receives payment outcomes on the main thread. what 1 comes from the Alipay path with a
        // Map in msg.obj; what 2 is a self-repeating poll for the WeChat result.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.d(TAG, msg.obj.toString());
                    @SuppressWarnings("unchecked")
                    Map val = (Map) msg.obj;
                    // Only resultStatus decides the branch; result and memo are read but do not
                    // change what is shown.
                    String resultStatus = (String) val.get("resultStatus");
                    String result = (String) val.get("result");
                    String memo = (String) val.get("memo");
                    // 判断resultStatus 为"9000"则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toastInfo("支付成功");
                        pay_result.setVisibility(View.VISIBLE);
                        pay_success.setVisibility(View.VISIBLE);
                        // isShowCertificate equal to 1 hides the certificate button; a null bean
                        // or any other value shows it.
                        if (certificateBean != null && certificateBean.getIsShowCertificate() == 1) {
                            pay_look.setVisibility(View.GONE);
                        } else {
                            pay_look.setVisibility(View.VISIBLE);
                        }
                        pay_failed.setVisibility(View.GONE);
                        pay_result.setText("支付成功!");
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 该笔订单的支付结果确认中
                        toastInfo("支付结果确认中");
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        // 网络连接出错!
                        toastInfo("网络出错");
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        //支付取消!
                        toastInfo("交易取消");
                    } else {
                        toastInfo("支付失败");
                    }
                    // For Alipay the popup is closed after every outcome, including cancel and
                    // failure.
                    if (takePhotoPopWin != null && takePhotoPopWin.isShowing()) {
                        takePhotoPopWin.dismiss();
                    }
                    break;
                case 2:
                    // WXPayEntryActivity.code is reset to -1122 before WeChat is launched, so any
                    // other value means a result has arrived.
                    int code = WXPayEntryActivity.code;
                    if (code != -1122) {
                        // 微信支付已返回结果，停止轮询
                        mHandler.removeMessages(2);
                        if (code == 0) {
                            toastInfo("支付成功");
                            pay_result.setVisibility(View.VISIBLE);
                            pay_success.setVisibility(View.VISIBLE);
                            if (certificateBean != null && certificateBean.getIsShowCertificate() == 1) {
                                pay_look.setVisibility(View.GONE);
                            } else {
                                pay_look.setVisibility(View.VISIBLE);
                            }
                            pay_failed.setVisibility(View.GONE);
                            pay_result.setText("支付成功!");
                            // Resetting to -1122 after a success keeps a later poll from reading
                            // this payment's result again.
                            WXPayEntryActivity.code = -1122;
                        } else {
                            Log.d(TAG, "微信支付失败");
                        }
                        if (takePhotoPopWin != null && takePhotoPopWin.isShowing()) {
                            takePhotoPopWin.dismiss();
                        }
                    } else {
                        // No result yet: checks again in 200 ms. With no code change, this repeats
                        // five times per second.
                        mHandler.sendEmptyMessageDelayed(2, 200);
                    }
                    break;

            }

        }
    };

    /**
     * Asks the server to create a payment order for unitGuid. type 1 uses the Alipay endpoint and
     * type 2 the WeChat endpoint; any other value posts to an empty URL.
     */
    public void getOrder_money(final int type) {
        String url = "";
        if (type == 1) {
            //支付宝支付
            url = ConfigUtil.Alipay;
        } else if (type == 2) {
            //微信支付
            url = ConfigUtil.WxPay;
        }
        HttpParams params = new HttpParams();
        // The order is identified only by unitGuid, set from the intent in initdata.
        params.put("unitGuid", unitGuid);
        httpAction.postForm(true, "", url, params, new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestFailed(int code, String msg) {
                // Any failure code gives the same toast; code and msg are not shown.
                toastErro("订单生成失败");
            }

            @Override
            public void requestFinish() {

            }

            @Override
            public void requestSuccess(BaseResponseBean result) {
                // The installed-app check happens only after the server has created the order, so
                // a missing app is reported after the request.
                if (type == 1) {
                    if (hasPay(1)) {
                        //支付宝支付
                        try {
                            // The trimmed order string and mHandler are passed together; case 1 of
                            // handleMessage expects a Map with resultStatus, result and memo keys
                            // in msg.obj.
                            new Alipay().zhifubaozhifu(mHandler, PaySuccessActivity.this, result.getData().trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        toastWarn("请先安装支付宝");
                    }
                } else if (type == 2) {
                    if (hasPay(2)) {
                        // Reset before launching WeChat so the poll in mHandler cannot mistake an
                        // earlier payment's code for this one.
                        WXPayEntryActivity.code = -1122;
                        new WechatPay(PaySuccessActivity.this).weixinzhifu(result.getData());
                        // Starts the 200 ms poll that waits for WXPayEntryActivity.code to change.
                        mHandler.sendEmptyMessageDelayed(2, 200);
                    } else {
                        toastWarn("请先安装微信");
                    }
                }
            }
        });

    }

    /**
     * 是否安装该支付应用
     *
     * @param type 1、支付宝；2、微信支付
     */
    public boolean hasPay(int type) {
        // Stays false for any type other than 1 or 2.
        boolean has = false;
        if (type == 1) {
            // Alipay counts as installed when some activity on the device resolves a VIEW intent
            // for this alipays: URI; nothing is launched.
            Uri alipayUrl = Uri.parse("alipays://platformapi/startApp");
            Intent intent = new Intent(Intent.ACTION_VIEW, alipayUrl);
            ComponentName componentName = intent.resolveActivity(getPackageManager());
            if (componentName != null) {
                has = true;
            }
        } else if (type == 2) {
            has = isWxAppInstalledAndSupported(PaySuccessActivity.this);
        }
        return has;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitle(1, "", "");
        // The field is used later by getOrder_money and the PDF download, so it must be set before
        // any click can reach them.
        httpAction = new HttpAction().getInstance(getApplicationContext());
        pay_left = (ImageView) findViewById(R.id.pay_left);
        pay_number = (TextView) findViewById(R.id.pay_number);
        pay_acount = (TextView) findViewById(R.id.pay_acount);
        pay_type = (TextView) findViewById(R.id.pay_type);
        pay_data = (TextView) findViewById(R.id.pay_data);
        pay_result = (TextView) findViewById(R.id.pay_result);
        pay_success = (LinearLayout) findViewById(R.id.pay_success);
        pay_failed = (LinearLayout) findViewById(R.id.pay_failed);
        pay_return = (Button) findViewById(R.id.pay_return);
        pay_look = (Button) findViewById(R.id.pay_look);
        pay_again = (Button) findViewById(R.id.pay_again);
        pay_last_time = (TextView) findViewById(R.id.pay_last_time);
        pay_canceled = (TextView) findViewById(R.id.pay_canceled);
        pay_show_pdf = (RelativeLayout) findViewById(R.id.pay_show_pdf);
        pdf_view = (PDFView) findViewById(R.id.pdf_view);
        btn = (AppCompatButton) findViewById(R.id.btn);

        pay_left.setOnClickListener(this);
        btn.setOnClickListener(this);
        pay_return.setOnClickListener(this);
        pay_look.setOnClickListener(this);
        pay_again.setOnClickListener(this);

        // Runs after every view is bound, because postOrder's callback writes into these views.
        initdata();
        // Clears a static flag on OrderDetailActivity each time this screen is set up.
        OrderDetailActivity.callback = false;

    }


    /**
     * Reads the launch extras and starts the order request; defaults are 0 for result, 2 for
     * orderType and 1 for order_result.
     */
    public void initdata() {
        result = getIntent().getIntExtra("result", 0);
        unitGuid = getIntent().getStringExtra("unitGuid");
        orderType = getIntent().getIntExtra("orderType", 2);
        orderHttpInfo = getIntent().getStringExtra("orderAgain");
        order_result = getIntent().getIntExtra("order_result", 1);
        postOrder(unitGuid);
    }

    //检测是否安装了微信
    public boolean isWxAppInstalledAndSupported(Context context) {
        // The WeChat SDK is asked first; the supported API level is logged before the check.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        String sa = String.valueOf(msgApi.getWXAppSupportAPI());
        Log.d("zpzp", "" + sa);

        // True only if the SDK reports the app installed and a nonzero supported API level.
        boolean sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled()
                && msgApi.getWXAppSupportAPI() != 0x00000000;
        // Fallback: if the SDK check fails, the installed package list is scanned for the WeChat
        // package name, so the package alone can make this return true.
        if (!sIsWXAppInstalledAndSupported) {
            final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
            final List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {
                    String pn = pinfo.get(i).packageName;
                    if (pn.equals("com.tencent.mm")) {
                        sIsWXAppInstalledAndSupported = true;
                        break;
                    }
                }
            }
        }
        return sIsWXAppInstalledAndSupported;
    }

    /**
     * Hides the PDF overlay directly; the btn case in onClick does the same but posts the change.
     */
    public void lookClick(View view) {
        pay_show_pdf.setVisibility(View.GONE);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // The title-bar back arrow closes this screen and earlier ones through CommonUtil.
            // Unlike the hardware back key, it does not start HomeActivity.
            case R.id.pay_left:
                Log.e("Test", "==== back");
                finish();
                Log.e("Test", "====" + AppManager.getAppManager().currentActivity());
                CommonUtil.finishActivity();
                CommonUtil.finishActivity();
                break;
            case R.id.pay_return:
                Intent intent = new Intent(this, HomeActivity.class);
                // The static flag is set before startActivity, so it is already in place when the
                // new Intent is delivered.
                HomeActivity.isReturnToHome = true;
                startActivity(intent);
                finish();
                CommonUtil.finishActivity();
                break;
            case R.id.pay_look:
                // Storage permission is requested first; the certificate is only fetched when the
                // callback reports it granted.
                PermissionTool.getInstance().requestPermission(PaySuccessActivity.this,
                        CommonUtil.STORAGE_PERSSION,
                        new PermissionTool.IPermissionsCallBck() {
                            @Override
                            public void premissionsCallback(boolean saveSuccess) {
                                if (saveSuccess) {
                                    //显示证书
                                    HttpParams params = new HttpParams();
                                    params.put("unitGuid", unitGuid);
                                    new HttpAction().getInstance(getApplicationContext()).getFrom(true, "", ConfigUtil.OderResult,
                                            params, new OnRequestListener<BaseResponseBean>() {
                                                @Override
                                                public void requestFailed(int code, String msg) {

                                                }

                                                @Override
                                                public void requestFinish() {

                                                }

                                                @SuppressLint("SetTextI18n")
                                                @Override
                                                public void requestSuccess(BaseResponseBean result) {
                                                    // The order is fetched again rather than reusing
                                                    // certificateBean, so a report produced since the
                                                    // screen opened is picked up.
                                                    certificateBean = JSON.parseObject(result.getData(), CertificateBean.class);
                                                    // An empty report URL means the certificate is not
                                                    // ready yet, and the overlay stays hidden.
                                                    if (TextUtils.isEmpty(certificateBean.getCertificateReport())) {
                                                        toastInfo("证书正在制作中，请稍后再来...");
                                                    } else {
                                                        pay_show_pdf.setVisibility(View.VISIBLE);
                                                        // download_path is set only after a PDF has loaded,
                                                        // so a second tap just shows the overlay again and
                                                        // does not download again.
                                                        if (!TextUtils.isEmpty(download_path)) {
                                                            return;
                                                        }
                                                        // The file name is the current time in milliseconds
                                                        // plus .pdf, so each download gets a new name.
                                                        httpAction.downLoadFile(certificateBean.getCertificateReport(), System.currentTimeMillis() + ".pdf", new HttpAction.downLoadFile() {
                                                            @Override
                                                            public void success(String savePaths) {
                                                                pdf_view.fromFile(new File(savePaths))
                                                                        .defaultPage(0)
                                                                        .enableAnnotationRendering(true)
                                                                        .swipeHorizontal(false)
                                                                        .onLoad(nbPages -> {
                                                                            // Inside the lambda, this refers to the enclosing
                                                                            // download callback, which is where saveDownloadPath
                                                                            // is declared.
                                                                            this.saveDownloadPath(savePaths, nbPages);
                                                                        })
                                                                        .load();
                                                            }

                                                            private void saveDownloadPath(String savePaths, int nbPages) {
                                                                if (TextUtils.isEmpty(savePaths)) {
                                                                    return;
                                                                }
                                                                int androidIndex = savePaths.indexOf("Android");
                                                                if (androidIndex < 0) {
                                                                    return;
                                                                }
                                                                download_path = "手机存储" + File.separator + savePaths.substring(androidIndex, savePaths.length());
                                                            }

                                                            @Override
                                                            public void downLoadProgress(long progress, int total) {
                                                            }

                                                            @Override
                                                            public void failed(String msg) {

                                                            }
                                                        });
                                                    }

                                                }
                                            });
                                }
                            }
                        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.pay_again:
                // A new popup is created on each tap and kept in takePhotoPopWin so mHandler can
                // dismiss it.
                takePhotoPopWin = new TakePhotoPopWin(this, false);
                takePhotoPopWin.showAtLocation((View) PaySuccessActivity.this.findViewById(R.id.pay_for),
                        Gravity.BOTTOM, 0, 0);
                break;
            case R.id.btn:
                // Posting the hide defers it until the current click handling has finished.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        pay_show_pdf.setVisibility(View.GONE);
                    }
                });
                break;
        }
    }

    /**
     * Empty until a certificate PDF has loaded. It both blocks repeated downloads and names the
     * file checked in onDestroy.
     */
    String download_path = "";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mHandler != null) {
            // Clears pending Alipay result messages so none is handled after destruction.
            mHandler.removeMessages(1);
        }
        // Runs only after a PDF has loaded, and deletes the file named by download_path if that
        // file exists.
        if (!download_path.isEmpty()) {
            File file = new File(download_path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and routed through finishThis; other keys keep the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThis();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the order and fills the details, then shows one of three layouts chosen by
     * order_result.
     */
    @SuppressLint("SetTextI18n")
    public void postOrder(String unitGuid) {
        HttpParams params = new HttpParams();
        params.put("unitGuid", unitGuid);
        HttpAction httpAction = new HttpAction().getInstance(getApplicationContext());
        httpAction.getFrom(true, "", ConfigUtil.OderResult, params, new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestFailed(int code, String msg) {
                toastErro(msg);
            }

            @Override
            public void requestFinish() {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void requestSuccess(BaseResponseBean result) {
                try {
                    // A parse or view error anywhere in this block is caught below and only
                    // logged.
                    certificateBean = JSON.parseObject(result.getData(), CertificateBean.class);

                    pay_number.setText(certificateBean.getCertificateNumber() + "");
                    pay_acount.setText(certificateBean.getCertificateMechanismName() + "");
                    // The payment-type label comes from the "type" string extra, not from the
                    // server response.
                    String type = getIntent().getStringExtra("type");
                    pay_type.setText(type);
                    // An unpaid order has no end date yet: its period stays empty.
                    if (certificateBean.getCertificateEndTime() != null)
                        pay_data.setText(TimeUtil.getDateToString(certificateBean.getCreateTime())
                                + " ~ " + TimeUtil.getDateToString(certificateBean.getCertificateEndTime()));
                    // An order_result other than 0, 1 or 2 fills the details but leaves every
                    // result view as the layout defines it.
                    if (order_result == 0) {
                        pay_result.setVisibility(View.VISIBLE);
                        pay_success.setVisibility(View.VISIBLE);
                        if (certificateBean != null && certificateBean.getIsShowCertificate() == 1) {
                            pay_look.setVisibility(View.GONE);
                        } else {
                            pay_look.setVisibility(View.VISIBLE);
                        }
                        // userType 为 1 时显示存证成功
                        if (SPMgr.getInstance(PaySuccessActivity.this).getIntElement("userType") == 1) {
                            pay_result.setText("存证成功!");
                        } else {
                            pay_result.setText("支付成功!");
                        }

                    } else if (order_result == 1) {
                        pay_result.setVisibility(View.VISIBLE);
                        pay_result.setText("支付失败!");
                        pay_success.setVisibility(View.GONE);
                        pay_failed.setVisibility(View.VISIBLE);
                        // Initial text before the first tick: 60*60*24 = 86,400 seconds, a full
                        // day.
                        String remainTime = "请在"
                                + TimeUtil.getDateToStringTwo((long) (60 * 60 * 24))
                                + " " + "内完成支付";
                        CommonUtil.setTextColor(pay_last_time, remainTime);
                        try {

                            // Counts down 86,400,000 ms (24 hours) in 1000 ms steps. Each tick
                            // converts the remaining milliseconds to seconds; for example,
                            // 86,399,500 ms becomes 86,399 seconds for the text.
                            countDownTimer = new CountDownTimer(60 * 60 * 24 * 1000, 1000) {
                                @SuppressLint("SimpleDateFormat")
                                public void onTick(long millisUntilFinished) {
                                    String remainTime = "请在"
                                            + TimeUtil.getDateToStringTwo(millisUntilFinished / 1000)
                                            + " " + "内完成支付";
                                    CommonUtil.setTextColor(pay_last_time, remainTime);
                                }

                                public void onFinish() {
                                    // Stops the timer when it finishes; the last tick's text stays
                                    // on screen.
                                    this.cancel();
                                }
                            }.start();

                        } catch (Exception e) {
                            Log.d(TAG, e.getMessage());
                        }

                    } else if (order_result == 2) {
                        pay_result.setVisibility(View.VISIBLE);
                        pay_result.setText("支付超时!");
                        pay_success.setVisibility(View.GONE);
                        pay_canceled.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Parsing and display errors are logged and not shown to the user.
                    Log.e(TAG, e.getMessage());
                }

            }
        });
    }
}
