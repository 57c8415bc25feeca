package com.gc.savecert.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.gc.savecert.R;

/**
 * 前台常驻服务：取证期间显示一条常驻通知，让系统不回收应用进程。It does no work of its own and is
 * restarted by the system if killed.
 */
public class MemoryInfoService extends Service {
    private static final String CHANNEL_ID = "MemoryInfoService";
    private static final int NOTIFICATION_ID = 1001;

    @Override
    public void onCreate() {
        super.onCreate();
        // Tapping the notification brings the app to the front.
        startForeground(NOTIFICATION_ID, buildNotification(this, CHANNEL_ID, "易存链取证服务",
                "易存链正在运行，保障取证过程不被中断", getPackageManager().getLaunchIntentForPackage(getPackageName())));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    /** An ongoing notification on its own low-importance channel; tapping it starts intent (when not null). */
    static Notification buildNotification(Context context, String channelId, String channelName, String text, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        }
        return builder.build();
    }
}
