/*
 * Broadcast receiver that turns connectivity broadcasts into NetworkEventBusType events on the
 * default EventBus. It posts 0 when no active network is connected, and 1 on a connection,
 * followed by 11 for mobile or 12 for Wi-Fi. The active-network check runs for every broadcast,
 * whatever its action.
 */
package com.gc.savecert.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.gc.savecert.bean.NetworkEventBusType;

import org.greenrobot.eventbus.EventBus;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    /**
     * 获取需要访问的网络名称
     *
     * @param type  网络类型标识
     * @return  网络名称
     */
    private String getNetworkTypeName(int type) {
        // Types other than mobile and Wi-Fi yield an empty name, so the connect log line then
        // holds only "连上".
        String typeName = "";
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
                typeName = "移动网络数据";
                break;
            case ConnectivityManager.TYPE_WIFI:
                typeName = "WIFI网络";
                break;

        }
        return typeName;
    }
    /**
     * 判断网络状况
     * 需要添加
     *  <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>
     * @param context 上下文
     */
    public boolean isNetConnection(Context context) {
        if (null != context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // Requires both isConnected and the CONNECTED state on the active network. A null
            // active network counts as offline.
            if (null != networkInfo && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs before the action check, so any broadcast delivered here can post 0.
        if(!isNetConnection(context)){
            Log.i("Test","当前无可用网络");
            EventBus.getDefault().post(new NetworkEventBusType(0));

        }
        // 如果相等的话就说明网络状态发生了变化
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // The extra describes the network the broadcast is about, which need not be the active
            // one.
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (null != networkInfo) {
                //判断当前网络是否连接
                NetworkInfo.State state = networkInfo.getState();
                // Also requires isAvailable(); a connected but unavailable network posts 0 only when
                // no network is active.
                boolean isConnected = state == NetworkInfo.State.CONNECTED && networkInfo.isAvailable();
                if (isConnected) {
                    Log.i("Test",getNetworkTypeName(networkInfo.getType()) + "连上");
                    EventBus.getDefault().post(new NetworkEventBusType(1));
                    // At most one of 11 or 12 follows 1; other connected types post 1 alone.
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        EventBus.getDefault().post(new NetworkEventBusType(11));
                    } else if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                        EventBus.getDefault().post(new NetworkEventBusType(12));
                    }
                } else if (!isNetConnection(context)) {
                    // When no network is active, a disconnect broadcast reaches this line after
                    // the check above already posted 0, so 0 is posted twice.
                    EventBus.getDefault().post(new NetworkEventBusType(0));
                }

            }
        }
    }
}
