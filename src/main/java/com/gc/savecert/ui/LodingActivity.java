/*
 * Startup screen that asks a maintenance endpoint whether the Android app may continue before it
 * opens the login screen. checkMaintain disables the button and runs fetchMaintainStatus on a new
 * thread, which posts its result back to the UI thread. Code 300001 shows the maintenance page
 * with an exit button, and any other code opens LoginActivity and finishes. Any failure shows an
 * error page whose button runs the check again.
 */
package com.gc.savecert.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.R;
import com.gc.savecert.utils.SPMgr;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class LodingActivity extends BaseActivity {

    private RelativeLayout loading_background;
    private LinearLayout loading_maintain;
    private TextView loading_text;
    private Button loginOut;

    /**
     * Runs on the UI thread; the lifecycle check discards the result if the screen closed while
     * the request was in flight.
     */
    private void handleMaintainStatus(int code, JSONObject data) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (code == 300001) {
            String message = data.getString("message");
            // An empty server message falls back to a default upgrade notice.
            showMaintainPage(TextUtils.isEmpty(message) ? "系统升级中，请稍后再试" : message, false);
        } else {
            startActivity(new Intent(LodingActivity.this, LoginActivity.class));
            finish();
        }
    }

    private void showNetworkError() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        showMaintainPage("无法获取服务状态，请检查网络后重试", true);
    }

    /**
     * Blocking HTTP GET, so it must run off the UI thread. Every error, including a missing
     * ycl_app_android object or code, lands in the catch and ends in showNetworkError.
     */
    private void fetchMaintainStatus() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(AppConfig.checkMaintain).openConnection();
            // 5 s connect and 5 s read limits bound how long startup waits before the error page
            // appears.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            StringBuilder body = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    body.append(line);
                }
            }
            JSONObject response = JSON.parseObject(body.toString());
            JSONObject data = response.getJSONObject("ycl_app_android");
            if (data == null || data.getInteger("code") == null) {
                throw new IllegalStateException("Missing Android maintenance status");
            }

            int code = data.getIntValue("code");
            Log.i("StartupStatus", "maintenance status=" + code);
            runOnUiThread(() -> handleMaintainStatus(code, data));
        } catch (Exception e) {
            Log.w("StartupStatus", "maintenance check failed: " + e.getClass().getSimpleName());
            runOnUiThread(this::showNetworkError);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void showMaintainPage(String message, boolean retry) {
        loading_background.setBackgroundResource(R.mipmap.checkmaintain);
        loading_maintain.setVisibility(View.VISIBLE);
        loading_text.setText(message);
        loginOut.setText(retry ? "重试" : "退出");
        loginOut.setEnabled(true);
        // Each call replaces the listener, so the button acts according to the page shown most
        // recently.
        loginOut.setOnClickListener(view -> {
            if (retry) {
                checkMaintain();
            } else {
                finish();
            }
        });
    }

    public void checkMaintain() {
        // Stays disabled until a result page enables it again, so repeated taps cannot start
        // parallel checks.
        loginOut.setEnabled(false);
        new Thread(this::fetchMaintainStatus).start();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.loading_layout;
    }

    @Override
    protected void initViewsAndEvents() {
        loading_background = findViewById(R.id.loading_background);
        loading_maintain = findViewById(R.id.loading_maintain);
        loading_text = findViewById(R.id.loading_text);
        loginOut = findViewById(R.id.loginOut);

        checkMaintain();
        Log.e("Test", "重新启动");
        //重置前台服务通知的显示标记
        SPMgr.getInstance(this).putBooleanElement("isNeedShowMemoryForeNotification", true);
        SPMgr.getInstance(this).putBooleanElement("isNeedShowScreenForeNotification", true);
    }
}
