package com.gc.savecert.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.Common.ConfigUtil;
import com.gc.savecert.RequestInterface.OnRequestListener;
import com.gc.savecert.bean.BaseResponseBean;
import com.gc.savecert.http.HttpAction;

/**
 * 登录状态检测：首页运行期间每分钟请求一次 CheckToken。An expired token comes back as 401, which
 * HttpAction answers by sending the user to the login screen; the checks then stop. Nothing is
 * checked while no token is held.
 */
public class CheckTokenService extends Service {
    private static final String TAG = "CheckTokenService";
    private static final long INTERVAL = 60 * 1000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private HttpAction httpAction;
    private boolean isChecking = false;

    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            checkToken();
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        httpAction = new HttpAction(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mHandler.removeCallbacks(checkTask);
        mHandler.post(checkTask);
        return START_NOT_STICKY;
    }

    private void checkToken() {
        // One request at a time; a slow answer is not stacked with the next tick.
        if (isChecking || TextUtils.isEmpty(AppConfig.token)) {
            return;
        }
        isChecking = true;
        httpAction.getFrom(false, "", ConfigUtil.CheckToken, null, new OnRequestListener<BaseResponseBean>() {
            @Override
            public void requestSuccess(BaseResponseBean data) {
                isChecking = false;
            }

            @Override
            public void requestFailed(int errorCode, String errorMessage) {
                isChecking = false;
                Log.d(TAG, "token check failed " + errorCode + " " + errorMessage);
                if (errorCode == 401) {
                    stopSelf();
                }
            }

            @Override
            public void requestFinish() {
                isChecking = false;
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(checkTask);
        super.onDestroy();
    }
}
