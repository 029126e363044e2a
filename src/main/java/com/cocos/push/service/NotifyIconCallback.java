/*
 * Finishes a notification push once its icon fetch completes. On success it broadcasts the
 * show-notification action with the stored PushMessage. On failure it only logs, so that message
 * never reaches the show broadcast. PackageHandler creates one of these for each notification that
 * has an icon URL.
 */
package com.cocos.push.service;

import android.content.Context;
import android.util.Log;

import com.cocos.push.service.helper.BroadcastSender;
import com.cocos.push.service.helper.IconCallback;
import com.cocos.push.service.helper.PushLog;
import com.cocos.push.service.model.PushMessage;

/**
 * 更新通知栏图标回调
 */
final class NotifyIconCallback implements IconCallback {
    final Context context;
    final PushMessage message;

    NotifyIconCallback(Context appContext, PushMessage pushResponse) {
        context = appContext;
        message = pushResponse;
    }

    @Override
    public void OnFinish(boolean ret) {
        Log.d("ccc", "CCPackageHandler CCNotifyIconManager.getIconAndSaveToCache OnFinish ret=" + ret);
        if (ret) {
            BroadcastSender.sendNotifyBroadcast(context, "com.cocos.push.service.action.notification.SHOW", message);
        } else {
            PushLog.d("CCPackageHandler CCNotifyIconManager.getIconAndSaveToCache OnFinish ret=" + ret);
        }
    }
}
