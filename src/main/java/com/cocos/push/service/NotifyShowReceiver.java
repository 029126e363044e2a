package com.cocos.push.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cocos.push.service.helper.AppMsgDbHelper;
import com.cocos.push.service.helper.CommMethod;

/**
 * Shows the notification a com.cocos.push.service.action.notification.SHOW broadcast describes:
 * title, text, the icon fetched into the cache, and its sound, vibrate and delete flags. Its tap
 * starts CCPushService with command 3 and what that command reads: the id to cancel, the local
 * timer's custom param, or the url to open and whether to confirm it.
 */
public class NotifyShowReceiver extends BroadcastReceiver
{
    private static int nextId = 1000;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        int notificationId;
        synchronized (NotifyShowReceiver.class)
        {
            notificationId = ++nextId;
        }
        boolean isLocalTimer = intent.getBooleanExtra("is_local_timer", false);
        String pkg = intent.getStringExtra("package");

        Intent click = CommMethod.createIntent(context);
        click.putExtra("command", 3);
        click.putExtra("isLocalTimer", isLocalTimer);
        click.putExtra("notificationId", notificationId);
        click.putExtra("package", pkg);
        click.putExtra("appId", intent.getStringExtra("notify_Appid"));
        click.putExtra("msgId", intent.getStringExtra("notify_Msgid"));
        click.putExtra("customParam", intent.getStringExtra("notify_custom_param"));
        click.putExtra("notifyOnClickOpenUrl", intent.getStringExtra("notify_on_click_open_url"));
        click.putExtra("notifyOnClickConfirm", intent.getBooleanExtra("notify_on_click_confirm", true));
        PendingIntent pi = PendingIntent.getService(context, notificationId, click, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(intent.getStringExtra("notify_title"))
                .setContentText(intent.getStringExtra("notify_text"))
                .setContentIntent(pi);
        String iconUrl = intent.getStringExtra("notifyCustomIconUrl");
        if (!TextUtils.isEmpty(iconUrl))
        {
            Bitmap icon = AppMsgDbHelper.readIconFromCache(context, iconUrl);
            if (icon != null)
            {
                builder.setLargeIcon(icon);
            }
        }
        // Sound and vibrate follow the message's flags only for a custom alert (silent time makes
        // one); otherwise both are on.
        boolean custom = intent.getBooleanExtra("notify_custom_alert", false);
        int defaults = Notification.DEFAULT_LIGHTS;
        if (!custom || intent.getBooleanExtra("notify_alert_sound", true))
        {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (!custom || intent.getBooleanExtra("notify_alert_vibrate", true))
        {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        builder.setDefaults(defaults);
        // One the user may not delete stays until it is tapped.
        boolean deletable = intent.getBooleanExtra("notify_alert_delete", true);
        builder.setAutoCancel(true).setOngoing(!deletable);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, builder.build());
    }
}
