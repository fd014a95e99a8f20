/*
 * Posts a notification that opens RHomeActivity on tap and clears itself. On API 26 and later it
 * first registers the run_push channel, named after the app, and builds against it; older versions
 * build without a channel.
 */
package com.talmeno.run.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talmeno.run.R;
import com.talmeno.run.ui.activity.RHomeActivity;

/**
 * 通知栏消息
 */
public class RNotifyUtil {
    private static final String CHANNEL_ID = "run_push";
    /**
     * Incremented before each post, so ids start at 1 and every notification gets a new one,
     * stacking instead of replacing; it restarts with the process.
     */
    private static int notifyId = 0;

    /**
     * 显示一条通知，点击打开首页
     */
    public static void showNotification(Context context, String title, String body, String ticker) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // NEW_TASK lets the start work from a context that is not an activity.
        Intent intent = new Intent(context, RHomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.drawable.r_icon_loc)
                .setContentTitle(title)
                .setContentText(body)
                .setTicker(ticker)
                .setAutoCancel(true)
                .setContentIntent(pending);
        manager.notify(++notifyId, builder.build());
    }
}
