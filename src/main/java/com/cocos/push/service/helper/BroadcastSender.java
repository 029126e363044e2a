/*
 * Builds intents with fixed extra keys and broadcasts them to game packages. There are three
 * kinds: result callbacks carrying a send flag, error code, message id and body; local timer
 * notifications; and server push notifications. For push notifications, sound and vibration are
 * forced off while the target package is in silent time. Each method takes its action from the
 * caller's event name and copies the caller's values into extras, so receivers must read the same
 * key strings.
 */
package com.cocos.push.service.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cocos.push.service.model.PushMessage;

public class BroadcastSender {

    /**
     * The intent is left without a target package only when gamepkg is null. In that case any
     * receiver registered for eventName can get it.
     */
    public static void sendBroadcast(Context context, String eventName, int sendFlag, int errCode,
                                     int msgId, String packageBody, String gamepkg) {
        Intent it = new Intent();
        it.setAction(eventName);
        it.putExtra("send_flag", sendFlag);
        it.putExtra("error_code", errCode);
        it.putExtra("msg_id", msgId);
        it.putExtra("package_body", packageBody);
        if (gamepkg!=null) {
            it.setPackage(gamepkg);
        }
        context.sendBroadcast(it);
    }

    /**
     * Carries the same extras as sendBroadcast plus silentTimeOperateType. The package is set
     * unconditionally, and Intent.setPackage(null) clears the target, so a null gamepkg broadcasts
     * unrestricted.
     */
    public static void sendBroadcastAfterSilentTime(Context context, String eventName, int sendFlag, int errCode,
                                                    int msgId, String packageBody, String gamepkg, int type) {
        Intent it = new Intent();
        it.setAction(eventName);
        it.putExtra("send_flag", sendFlag);
        it.putExtra("error_code", errCode);
        it.putExtra("msg_id", msgId);
        it.putExtra("package_body", packageBody);
        it.putExtra("silentTimeOperateType", type);
        it.setPackage(gamepkg);
        context.sendBroadcast(it);
    }

    /**
     * Sends a local timer notification with no click URL and no confirm step, and with sound,
     * vibration and delete all turned on. The game package is sent both as the "package" extra and
     * as the delivery target.
     */
    public static void sendLocalTimerNotifyBroadcast(Context context, String eventName,
                                                     String title, String content, String customparam, String gamepkg) {
        Intent it = new Intent();
        it.setAction(eventName);
        it.putExtra("is_local_timer", true);
        it.putExtra("notify_title", title);
        it.putExtra("notify_text", content);
        it.putExtra("notify_custom_param", customparam);
        it.putExtra("package", gamepkg);
        it.putExtra("notify_on_click_open_url", "");
        it.putExtra("notify_on_click_confirm", false);
        it.putExtra("notify_alert_sound", true);
        it.putExtra("notify_alert_vibrate", true);
        it.putExtra("notify_alert_delete", true);
        it.setPackage(gamepkg);
        context.sendBroadcast(it);
    }

    /**
     * Reports a local timer outcome using the fixed message id 1007 and an empty body, and echoes
     * customparam back to the game.
     */
    public static void sendLocalTimerNotifyBroadcastCallback(Context context, String eventName,
                                                             int sendflag, int errCode, String customparam, String gamepkg) {
        Intent it = new Intent();
        it.setAction(eventName);
        it.putExtra("send_flag", sendflag);
        it.putExtra("error_code", errCode);
        it.putExtra("msg_id", 1007);
        it.putExtra("package_body", "");
        it.putExtra("notify_custom_param", customparam);
        it.setPackage(gamepkg);
        context.sendBroadcast(it);
    }

    /**
     * msgInfo must be non-null. Its package is both the delivery target and the "package" extra.
     */
    public static void sendNotifyBroadcast(Context context, String eventName, PushMessage msgInfo) {
        Intent it = new Intent();
        it.setAction(eventName);
        it.putExtra("is_local_timer", false);
        it.setPackage(msgInfo.getPkg());

        it.putExtra("notify_title", msgInfo.getTitle());
        it.putExtra("notify_text", msgInfo.getMsg());
        it.putExtra("package", msgInfo.getPkg());
        it.putExtra("notify_Appid", msgInfo.getAppId());
        it.putExtra("notify_Msgid", msgInfo.getMsgId());
        it.putExtra("notify_on_click_open_url", msgInfo.getOnClickUrl());
        it.putExtra("notify_on_click_confirm", msgInfo.isOnClickConfirm());

        // Silent time overrides the message's own alert settings. For example, a message asking
        // for sound and vibration inside the silent window is sent with custom alert on and both
        // turned off.
        boolean silentTime = SilentTimeManager.getInstance(context).isPkgInSilentTime(msgInfo.getPkg());
        if (silentTime) {
            it.putExtra("notify_custom_alert", true);
            it.putExtra("notify_alert_sound", false);
            it.putExtra("notify_alert_vibrate", false);
        } else {
            it.putExtra("notify_custom_alert", msgInfo.isCustomAlert());
            it.putExtra("notify_alert_sound", msgInfo.isAlertSound());
            it.putExtra("notify_alert_vibrate", msgInfo.isAlertVibrate());
        }

        it.putExtra("notify_alert_delete", msgInfo.isAlertDelete());

        // The icon extra is added only for a non-empty URL, so receivers see it as absent rather
        // than empty.
        if (!TextUtils.isEmpty(msgInfo.getIconUrl())) {
            it.putExtra("notifyCustomIconUrl", msgInfo.getIconUrl());
        }
        context.sendBroadcast(it);
    }
}
