/*
 * Runs the order-and-payment screen for one evidence record passed in the launching intent. On
 * start it labels the record, then asks the server for the storage fee. The year stepper re-prices
 * the order locally from that fee. Confirming either creates a new order, renews an existing
 * certificate, or reuses an existing order id, and then opens a payment popup unless the amount is
 * zero. Payment results come back to mHandler: Alipay posts a result map, while WeChat is polled
 * through a static code on WXPayEntryActivity. Every path ends by opening PaySuccessActivity or
 * returning to HomeActivity.
 */
package com.gc.savecert.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.MyView.SelfDialog;
import com.gc.savecert.MyView.TakePhotoPopWin;
import com.gc.savecert.R;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.bean.FeeBean;
import com.gc.savecert.bean.OderBean;
import com.gc.savecert.database.SQLiteDatabaseHelper;
import com.gc.savecert.http.HttpAction;
import com.gc.savecert.utils.Alipay;
import com.gc.savecert.utils.AppManager;
import com.gc.savecert.utils.DialogUtils;
import com.gc.savecert.utils.MyOnclickClickListener;
import com.gc.savecert.utils.SPMgr;
import com.gc.savecert.utils.WechatPay;
import com.gc.savecert.wxapi.WXPayEntryActivity;
import com.lzy.okgo.model.HttpParams;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class OrderActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = OrderActivity.class.getSimpleName();
    private Button order_sure;
    private ImageView order_left;
    private TextView order_mechanism, order_type, order_year, order_amount;
    private Button order_minus_bt, order_add_bt;
    private OderBean oderBean;
    /**
     * Number of storage years currently chosen; billing overwrites it with the server's years, and
     * the stepper moves it by year.
     */
    private int orderyear = 1;
    private int filesize = 0;
    /**
     * Kept as a string so that empty can mean "no price yet"; the confirm button refuses to
     * proceed while it is empty.
     */
    private String orderMoney = "";//接口返回的订单金额
    /**
     * The per-year fee as text; the stepper divides it by year and multiplies by orderyear to
     * re-price.
     */
    private String orderBaseMoney = "";//接口返回的标准订单金额
    private HttpAction httpAction = null;
    /**
     * Step size of the year stepper; billing resets it to 1 after a successful fee lookup.
     */
    private int year = 1;
    private int chargingRules = -1;//收费规则，为3时不可修改年数
    private String type;

    TakePhotoPopWin takePhotoPopWin = null;
    boolean clickOne = false;
    /**
     * Set from the fee response; when it equals 2 the amount label always shows "¥ 0", though
     * orderMoney still holds the computed amount.
     */
    private int frontAndRear;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.order_layout;
    }

    @Override
    protected void initViewsAndEvents() {
        initTitle(1, "", "");
        order_sure = findViewById(R.id.order_sure);
        order_left = findViewById(R.id.order_left);
        order_mechanism = findViewById(R.id.order_mechanism);
        order_type = findViewById(R.id.order_type);
        order_minus_bt = findViewById(R.id.order_minus_bt);
        order_add_bt = findViewById(R.id.order_add_bt);
        order_year = findViewById(R.id.order_year);
        order_amount = findViewById(R.id.order_amount);
        order_sure.setOnClickListener(this);
        order_left.setOnClickListener(this);
        order_minus_bt.setOnClickListener(this);
        order_add_bt.setOnClickListener(this);
        // Resets the static callback flag on OrderDetailActivity every time this screen builds its
        // views.
        OrderDetailActivity.callback = false;
        initdata();
    }


    /**
     * Creates httpAction only once, so repeated calls reuse it.
     */
    public void initdata() {
        if (httpAction == null)
            httpAction = new HttpAction().getInstance(this);
        // The intent must carry an OderBean under "order"; every later step reads it, so without
        // one this method fails at the next line.
        oderBean = (OderBean) getIntent().getSerializableExtra("order");
        // The certificate type is turned into text so it can be compared with "1" to "6" below,
        // and parsed back to an int for the fee request.
        type = oderBean.getCertificateType() + "";
        filesize = oderBean.getFileSize();
        Log.d(TAG, "getIntent type == " + type + " filesize== " + filesize);
        if ("1".equals(type)) {
            order_type.setText("拍照");
        } else if ("2".equals(type)) {
            order_type.setText("录像");
        } else if ("3".equals(type)) {
            order_type.setText("录屏");
        } else if ("4".equals(type)) {
            order_type.setText("录音");
        } else if ("5".equals(type)) {
            order_type.setText("本地文件上传");
        } else if ("6".equals(type)) {
            order_type.setText("远程桌面取证");
        } else order_type.setText("");

        // With no mechanism on the order, the name falls back to the "NotaryName" value stored
        // through SPMgr.
        if (TextUtils.isEmpty(oderBean.getCertificateMechanism()))
            order_mechanism.setText(SPMgr.getInstance(this).getElement("NotaryName"));
        else
            order_mechanism.setText(oderBean.getCertificateMechanism());

        order_year.setText(orderyear + "");
        // Shows the default of 1 year first; billing replaces it once the server answers.
        billing();
    }

    @Override
    public void onClick(View view) {
        // Every click disables the tapped view for 3 seconds; the confirm branch also has its own
        // 1-second guard.
        disabledView(view);
        switch (view.getId()) {
            case R.id.order_left:
                // The back arrow only asks for confirmation; nothing is sent until "确认放弃" runs
                // abandonOrder.
                SelfDialog dialog = new SelfDialog(this, true);
                dialog.setTitle("");
                dialog.setMessage("退出将会导致存证流程中断且不能恢复，确定要放弃存证吗？");
                dialog.setYesOnclickListener("确认放弃", () -> abandonOrder(dialog));
                dialog.setNoOnclickListener("点错了", () -> dismissSelfDialog(dialog));
                dialog.show();
                break;
            case R.id.order_add_bt:
                // Charging rule 3 locks the year count, so both stepper buttons return without
                // changing anything.
                if (chargingRules == 3) return;
                orderyear = orderyear + year;
                order_year.setText(orderyear + "");
                if (!orderMoney.isEmpty()) {
                    // The price is rebuilt from the per-year fee, not added to the old total. For
                    // example, with fee 9.9, year 1 and orderyear going from 1 to 2, the result is
                    // 2 * 9.9 / 1 = 19.8, rounded half-up to two places.
                    BigDecimal b = new BigDecimal((orderyear * Double.parseDouble(orderBaseMoney) / year));
                    double addorderMoney = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    if (frontAndRear == 2) order_amount.setText("¥ " + 0);
                    else order_amount.setText("¥ " + addorderMoney);
                    // The rounded total is written back so the confirm and zero-amount checks see
                    // the new price.
                    orderMoney = addorderMoney + "";
                }

                break;
            case R.id.order_minus_bt:
                if (chargingRules == 3) return;
                // The count never drops below the years returned by billing, and never reaches
                // zero or below.
                if (orderyear <= years || orderyear - year <= 0) break;
                orderyear = orderyear - year;
                order_year.setText(orderyear + "");
                if (!orderMoney.isEmpty()) {
                    BigDecimal b = new BigDecimal((orderyear * Double.parseDouble(orderBaseMoney) / year));
                    double addorderMoney = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    if (frontAndRear == 2) order_amount.setText("¥ " + 0);
                    else order_amount.setText("¥ " + addorderMoney);
                    orderMoney = addorderMoney + "";
                }

                break;
            case R.id.order_sure:
                // Ignores a second confirm tap within 1000 ms of the last accepted one, measured
                // through the time field.
                if (System.currentTimeMillis() - time < 1000) return;
                time = System.currentTimeMillis();
                // An empty orderMoney means billing failed or has not answered, so no order can be
                // priced.
                if (orderMoney.isEmpty()) {
                    toastInfo("获取支付金额失败，请重新提交");
                    Log.e("exception", orderMoney + "==orderMoney获取支付金额失败，请重新提交");
                    return;
                }

                // An empty payMoney on the order means no server order exists yet; otherwise
                // certificatePayType 2 means a renewal, and any other type pays the existing order
                // directly.
                if (oderBean.getPayMoney().isEmpty()) {
                    CreateOrder();
                } else {
                    if (oderBean.getCertificatePayType() == 2) {
                        doRenewal();//续费
                    } else {
                        // order_number must hold the unit guid before the popup opens, because
                        // getOrder_money sends it as the order to pay.
                        order_number = oderBean.getUnitGuid();
                        if (takePhotoPopWin == null)
                            takePhotoPopWin = new TakePhotoPopWin(this, false);
                        takePhotoPopWin.showAtLocation((View) findViewById(R.id.order_layoutt), Gravity.BOTTOM, 0, 0);
                    }
                }
                break;
        }
    }

    /**
     * Time of the last accepted confirm tap, in milliseconds; 0 lets the first tap through.
     */
    long time = 0;

    /**
     * Posts the order to the same endpoint as CreateOrder, with orderStatus 4 and payMoney "0", to
     * give it up.
     */
    private void abandonOrder(SelfDialog dialog) {
        dialog.dismiss();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("audioTime", "");
        jsonObject.put("certificatePayType", 1);
        jsonObject.put("certificateYears", 3);
        jsonObject.put("obEndTime", oderBean.getObEndTime());
        jsonObject.put("payMoney", "0");
        jsonObject.put("userType", SPMgr.getInstance(this).getIntElement("userType"));
        jsonObject.put("md5", "");
        jsonObject.put("orderStatus", 4);
        jsonObject.put("unitGuid", oderBean.getUnitGuid());
        new HttpAction(this).post(false, "", ConfigUtil.OderSure, jsonObject.toJSONString(), new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestFailed(int statusCode, String responseString) {
                // Success and failure both finish and return home, so a failed request never keeps
                // the user on this screen.
                finish();
                Intent intent = new Intent(OrderActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void requestSuccess(BaseResponseBean bean) {
                finish();
                Intent intent = new Intent(OrderActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void requestFinish() {

            }
        });
    }

    /**
     * Closes the dialog and leaves the order untouched.
     */
    private static void dismissSelfDialog(SelfDialog dialog) {
        dialog.dismiss();
    }

    //获取存储金额
    public void billing() {
        HttpParams post = new HttpParams();
        post.put("certificateYears", 3);
        post.put("fileSize", filesize);
        post.put("fileType", Integer.parseInt(type));
        post.put("userType", oderBean.getUserType());
        post.put("unitGuid", oderBean.getUnitGuid());
        httpAction.postForm(true, "", ConfigUtil.CalculateCount, post, new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestFailed(int statusCode, String responseString) {
                toastErro("订单获取失败");
                // Clearing the price blocks the confirm button until a later lookup succeeds.
                orderMoney = "";
            }

            @Override
            public void requestSuccess(BaseResponseBean bean) {
                if (!TextUtils.isEmpty(bean.getData())) {
                    JSON.parseObject(bean.getData());
                    FeeBean feeBean = JSON.parseObject(bean.getData(), FeeBean.class);
                    if (feeBean == null) return;
                    fee = feeBean.getFee();
                    chargingRules = feeBean.getChargingRules();
                    frontAndRear = feeBean.getFrontAndRear();
                    years = feeBean.getYears();
                    // The stepper starts at the server's year count, which is also its lower bound
                    // in the minus branch.
                    orderyear = years;
                    // Total = fee * years, rounded half-up to two places. For example, fee 12.5
                    // and years 2 give 25.0, shown as "¥ 25.0" unless frontAndRear is 2.
                    BigDecimal b = new BigDecimal(fee * years);
                    double amount = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    if (frontAndRear == 2) order_amount.setText("¥ " + 0);
                    else order_amount.setText("¥ " + amount);
                    orderMoney = amount + "";
                    orderBaseMoney = fee + "";
                    year = 1;
                    order_year.setText(orderyear + "");
                }
            }

            @Override
            public void requestFinish() {

            }
        });
    }

    //创建订单
    public void CreateOrder() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("audioTime", oderBean.getAudioTime());
        jsonObject.put("certificatePayType", oderBean.getCertificatePayType());
        jsonObject.put("certificateYears", orderyear);
        jsonObject.put("obAnnex", oderBean.getObAnnex());
        jsonObject.put("obEndTime", oderBean.getObEndTime());
        // payMoney carries fee, the per-year amount from billing, not the multiplied orderMoney.
        jsonObject.put("payMoney", fee + "");
        jsonObject.put("userType", oderBean.getUserType());
        jsonObject.put("md5", oderBean.getMd5());
        // A zero fee, or a label forced to "¥ 0" by frontAndRear 2, marks the order with status 2
        // instead of 1.
        if (String.valueOf(fee).equals("0") || String.valueOf(fee).equals("0.0") || order_amount.getText().toString().equals("¥ 0"))
            jsonObject.put("orderStatus", 2);
        else
            jsonObject.put("orderStatus", 1);
        // The server's unitGuid field is filled from the local order id, which is also the key
        // deleted from SQLite on success.
        jsonObject.put("unitGuid", oderBean.getOrderId());
        jsonObject.put("frontAndRear", frontAndRear);
        httpAction.post(true, "", ConfigUtil.OderSure, jsonObject.toJSONString(), new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestFailed(int statusCode, String responseString) {
                Log.e("exception", "CreateOrder===" + responseString);
                if (TextUtils.isEmpty(responseString)) toastErro("订单创建失败");
                else {
                    // The server's "企业空间不足" error gets a modal dialog whose only way out is its
                    // button, which returns home; other errors are shown as a toast.
                    if (responseString.contains("企业空间不足")) {
                        Dialog dialog = DialogUtils.getInstance().getCenterDialog(OrderActivity.this, R.layout.space_layout);

                        Button button = (Button) dialog.findViewById(R.id.sure);
                        button.setOnClickListener(new MyOnclickClickListener() {
                            @Override
                            public void mOnClick(View v) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    finish();
                                    Intent intent = new Intent(OrderActivity.this, HomeActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            }
                        });
                        // Consuming the back key keeps the dialog open until the button is
                        // pressed.
                        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                return true; // 拦截事件，阻止返回键操作
                            }
                            return false; // 其他键按下不拦截
                        });
                        dialog.show();
                    } else toastErro(responseString);

                }
            }

            @Override
            public void requestSuccess(BaseResponseBean bean) {
                if (bean.isSuccess()) {
                    // Once the server has the order, the local draft row with the same order id is
                    // deleted and the helper is closed.
                    SQLiteDatabaseHelper databaseHelper = new SQLiteDatabaseHelper(OrderActivity.this);
                    databaseHelper.delete(oderBean.getOrderId());
                    databaseHelper.Close();
                    clickOne = true;
                    // The server returns the new order id in data; payment and the result screen
                    // both refer to it.
                    order_number = bean.getData();
                    // Any form of zero amount (empty, "0", "0.0" or the "¥ 0" label) skips payment
                    // and reports success with order_result 0.
                    if (orderMoney.isEmpty() || orderMoney.equals("0") || orderMoney.equals("0.0") || order_amount.getText().toString().equals("¥ 0")) {
                        Intent intent = new Intent(OrderActivity.this, PaySuccessActivity.class);
                        intent.putExtra("type", order_type.getText().toString());
                        intent.putExtra("unitGuid", order_number);
                        intent.putExtra("order_result", 0);
                        startActivity(intent);
                        finish();
                    } else {
                        if (takePhotoPopWin == null)
                            takePhotoPopWin = new TakePhotoPopWin(OrderActivity.this, false);
                        takePhotoPopWin.showAtLocation((View) findViewById(R.id.order_layoutt), Gravity.BOTTOM, 0, 0);
                    }
                }

            }

            @Override
            public void requestFinish() {

            }
        });
    }

    //续费
    public void doRenewal() {
        Log.d(TAG, "doRenewal 续费");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("certificateId", oderBean.getUnitGuid());
        jsonObject.put("certificatePayType", 2);
        jsonObject.put("certificateYears", orderyear);
        // The renewal price is orderyear times the per-year fee, sent without rounding; for
        // example, 2 years at 9.9 sends 2 * 9.9 as text.
        jsonObject.put("payMoney", orderyear * Double.parseDouble(orderBaseMoney) + "");
        jsonObject.put("userType", oderBean.getUserType());
        httpAction.post(true, "", ConfigUtil.Renewal, jsonObject.toJSONString(), new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestFailed(int statusCode, String responseString) {
            }

            @Override
            public void requestSuccess(BaseResponseBean bean) {
                if (bean.isSuccess()) {
                    clickOne = true;
                    // Renewals keep paying against the existing certificate's unit guid.
                    order_number = oderBean.getUnitGuid();
                    Log.d(TAG, "doRenewal requestSuccess" + bean.getData());
                    if (orderMoney.isEmpty() || orderMoney.equals("0") || orderMoney.equals("0.0") || order_amount.getText().toString().equals("¥ 0")) {
                        Intent intent = new Intent(OrderActivity.this, PaySuccessActivity.class);
                        intent.putExtra("type", order_type.getText().toString());
                        intent.putExtra("unitGuid", order_number);
                        intent.putExtra("order_result", 0);
                        startActivity(intent);
                        finish();
                    } else {
                        if (takePhotoPopWin == null)
                            takePhotoPopWin = new TakePhotoPopWin(OrderActivity.this, false);
                        takePhotoPopWin.showAtLocation((View) findViewById(R.id.order_layoutt), Gravity.BOTTOM, 0, 0);
                    }
                }
            }

            @Override
            public void requestFinish() {

            }
        });

    }

    /**
     * Minimum years from the fee response; the minus button cannot go below it.
     */
    int years = 1;
    double fee = 0.0;
    /**
     * Id of the order being paid; it is set by the confirm branch, CreateOrder or doRenewal before
     * any payment request.
     */
    String order_number = "";

    //获取支付信息
    public void getOrder_money(int Order_money) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("unitGuid", order_number);
        String url = "";
        if (Order_money == 1) {

            url = ConfigUtil.Alipay;
        } else if (Order_money == 2) {
            url = ConfigUtil.WxPay;
        }

        httpAction.postForm(true, "", url, httpParams, new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestFailed(int statusCode, String responseString) {
                toastErro("第三方支付接口错误，请重试");
                Log.e("exception", "调用第三方支付接口错误===" + responseString);
            }

            @Override
            public void requestSuccess(BaseResponseBean bean) {
                if (Order_money == 1) {//支付宝
                    // The payment app is checked only after the server answers, so a missing app
                    // still costs one request.
                    if (hasPay(1)) {
                        try {
                            // Alipay reports back through mHandler, which the handler reads as
                            // message 1.
                            new Alipay().zhifubaozhifu(mHandler, OrderActivity.this, bean.getData());

                        } catch (Exception e) {
                            e.printStackTrace();
                            toastWarn("支付宝打开失败");
                        }
                    } else {
                        toastWarn("请先安装支付宝");
                    }
                } else if (Order_money == 2) {
                    Log.d(TAG, "WechatPay: " + bean.getData().trim());
                    if (hasPay(2)) {
                        // The sentinel -1122 is stored before WeChat starts, so the polling loop
                        // waits for a fresh result instead of reading an older code.
                        WXPayEntryActivity.code = -1122;
                        new WechatPay(OrderActivity.this).weixinzhifu(bean.getData());
                        // Starts the 200 ms poll that message 2 repeats until
                        // WXPayEntryActivity.code changes.
                        mHandler.sendEmptyMessageDelayed(2, 200);
                    } else {
                        toastWarn("请先安装微信");
                    }
                }
            }

            @Override
            public void requestFinish() {

            }
        });
    }

    // 安卓判断支付宝和微信是否安装
    public boolean hasPay(int i) {
        boolean hasPay = false;
        if (i == 1) {
            Uri uri = Uri.parse("alipays://platformapi/startApp");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            ComponentName componentName = it.resolveActivity(getPackageManager());
            if (componentName != null) {
                hasPay = true;
            }
        } else if (i == 2) {
            hasPay = isWxAppInstalledAndSupported(this);
        }
        return hasPay;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Log.d("pay", "支付宝支付回调结果：" + msg.obj.toString());
                @SuppressWarnings("unchecked")
                Map<String, String> payResult = (Map<String, String>) msg.obj;
                String resultStatus = payResult.get("resultStatus");
                String result = payResult.get("result");
                String memo = payResult.get("memo");
                // The payment popup is closed before the status is read, whatever the outcome.
                if (takePhotoPopWin != null) takePhotoPopWin.dismiss();
                int res = 0;
                // Status 9000 and 6002 leave res at 0, while 6001 and any unlisted status set it
                // to 1; all of these open the result screen with res as order_result.
                if (TextUtils.equals(resultStatus, "9000")) {
                    toastInfo("支付成功");
                } else {
                    if (TextUtils.equals(resultStatus, "8000")) {
                        toastInfo("支付结果确认中");
                        // Status 8000 leaves the screen open and opens no result screen.
                        return;
                    } else {
                        if (TextUtils.equals(resultStatus, "6002")) {
                            toastInfo("网络出错");
                        } else {
                            if (TextUtils.equals(resultStatus, "6001")) {
                                toastInfo("交易取消");
                            } else {
                                toastInfo("支付失败");
                            }
                            res = 1;
                        }
                    }
                }
                Intent intent = new Intent(OrderActivity.this, PaySuccessActivity.class);
                intent.putExtra("type", order_type.getText().toString());
                intent.putExtra("unitGuid", order_number);
                // Tells the result screen which channel was used: 1 for Alipay, 2 for WeChat.
                intent.putExtra("orderType", 1);//1:支付宝 2:微信
                intent.putExtra("order_result", res);
                startActivity(intent);
                finish();
            } else if (msg.what == 2) {
                //微信支付结果
                if (WXPayEntryActivity.code != -1122) {
                    // Any queued tick is removed before navigating, so the polling stops exactly
                    // once.
                    mHandler.removeMessages(2);
                    int ret = 0;
                    // A code of 0 counts as success and is put back to the sentinel; any other
                    // non-sentinel code reports failure with ret 1.
                    if (WXPayEntryActivity.code == 0)
                        WXPayEntryActivity.code = -1122;
                    else {
                        ret = 1;
                        Log.d(TAG, "微信支付失败");
                    }
                    Intent intent = new Intent(OrderActivity.this, PaySuccessActivity.class);
                    intent.putExtra("type", order_type.getText().toString());
                    intent.putExtra("orderType", 2);//1:支付宝 2:微信
                    intent.putExtra("unitGuid", order_number);
                    intent.putExtra("order_result", ret);
                    startActivity(intent);
                    finish();
                } else
                    mHandler.sendEmptyMessageDelayed(2, 200);
            }

        }
    };

    /**
     * 判断是否安装了微信app
     */
    public boolean isWxAppInstalledAndSupported(Context context) {
        // The SDK check needs the app to be installed and to report a non-zero supported API
        // level.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER");
        Log.d("zpzp", api.getWXAppSupportAPI() + "");
        boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled() && api.getWXAppSupportAPI() != 0;
        // If the SDK check fails, the installed-package list is scanned for "com.tencent.mm", and
        // finding it alone is enough to return true.
        if (!sIsWXAppInstalledAndSupported) {
            List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
            if (packageInfos != null) {
                for (int i = 0; i < packageInfos.size(); i++) {
                    String pn = packageInfos.get(i).packageName;
                    if (pn.equals("com.tencent.mm")) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 快速点击设置 View 为不可点击 指定时间后恢复点击
     */
    public void disabledView(final View v) {
        //设置View不可重复点击
        v.setClickable(false);

        //在指定时间后恢复
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Removing messages 1 and 2 stops the WeChat poll, which would otherwise keep rescheduling
        // itself after the activity is gone.
        super.onDestroy();
        //清空handler
        if (mHandler != null) {
            mHandler.removeMessages(1);
            mHandler.removeMessages(2);
        }

        // Closes the popup so it does not outlive the activity window.
        if (takePhotoPopWin != null && takePhotoPopWin.isShowing())
            takePhotoPopWin.dismiss();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //点击了系统返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    public void showDialog() {

        // The payment popup is closed first, so back always dismisses it.
        if (takePhotoPopWin != null && takePhotoPopWin.isShowing())
            takePhotoPopWin.dismiss();
        // When getProgressStatus() reports true, back does nothing more.
        if (getProgressStatus())
            return;

        // The dialog is attached to whatever AppManager reports as the current activity.
        Dialog dialog = DialogUtils.getInstance().getCenterDialog(AppManager.getAppManager().currentActivity(), R.layout.isstopscreen);
        dialog.setCanceledOnTouchOutside(false);
        Button screen_continue = (Button) dialog.findViewById(R.id.screen_continue);
        Button screen_sure = (Button) dialog.findViewById(R.id.screen_sure);
        TextView content = (TextView) dialog.findViewById(R.id.content);
        content.setText("存证未完成，确定要退出吗？");
        screen_continue.setOnClickListener(v -> {
            dismissDialogOnClick(dialog, v);

        });

        // Confirming leaves through exitToHome; "screen_continue" only closes the dialog.
        screen_sure.setOnClickListener(v -> exitToHome(dialog, v));
        dialog.show();
    }

    private static void dismissDialogOnClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Finishes this screen and opens HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, so any activities
     * above an existing HomeActivity are also closed.
     */
    private void exitToHome(Dialog dialog, View v) {
        dialog.dismiss();
        finish();
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

}
