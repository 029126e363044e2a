/*
 * Turns each public call into a start of the push service: command() builds the base intent with
 * the command code, the debug mode and the caller's package, and each method adds its own extras
 * before ctx.startService. Server requests (app state 1003, tags 1004, alias 1005) are encoded by
 * PushPackageCodec and travel inside a MessagePacket through send(). Bad alias or tag input never
 * reaches the service and is echoed back by refuse(); bad silent-time or timer input only returns
 * ERROR_PARAM. A result of 0 means the request was handed to the service, not that the service
 * carried it out.
 */
package com.cocos.push.client;

import android.content.Context;
import android.content.Intent;

import com.cocos.push.service.MessagePacket;
import com.cocos.push.service.helper.BroadcastSender;
import com.cocos.push.service.helper.CommMethod;
import com.cocos.push.service.helper.PushLog;
import com.cocos.push.service.helper.PushPackageCodec;
import com.cocos.push.service.helper.PushPreferences;
import com.cocos.push.service.model.AliasInfo;
import com.cocos.push.service.model.GameInfo;
import com.cocos.push.service.model.TagCommand;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push client behind CCPush. It keeps the app id and channel where CommMethod reads them and
 * asks CCPushService, through its commands, for everything else: 0 start, 1 send an upstream
 * packet, 4 and 5 set and cancel local timers, 6 set and delete the silent time. A parameter it
 * refuses reaches the app as the flag-1 RECEIVE broadcast CCPushRecevier reads, with retCode -1.
 */
public class PushClient
{
    /** Returned, and broadcast, for a parameter that is refused. */
    public static final int ERROR_PARAM = -1;

    /**
     * Both values go into one synchronous commit, so they are stored together before this returns;
     * SharedPreferences treats a null value as a removal of that key.
     */
    public static void init(Context ctx, String appId, String channel)
    {
        PushPreferences.getSP(ctx).edit().putString("appId", appId).putString("channel", channel).commit();
    }

    /**
     * Reads both values from the manifest through CommMethod, then stores them exactly as the
     * three-argument init does.
     */
    public static void init(Context ctx)
    {
        init(ctx, CommMethod.getAppIdFromManifest(ctx), CommMethod.getAppChannelFromManifest(ctx));
    }

    public static String getSDKVersion()
    {
        return "1.0.4";
    }

    /**
     * Base intent for every service command. It carries the current PushLog debug mode, so the
     * service logs the same way as the app, and this app's package name; callers add the extras
     * their command needs.
     */
    private static Intent command(Context ctx, int command)
    {
        Intent intent = CommMethod.createIntent(ctx);
        intent.putExtra("command", command);
        intent.putExtra("debug", PushLog.getDebugMode());
        intent.putExtra("package", CommMethod.getAppPackageName(ctx));
        return intent;
    }

    /**
     * Every server request goes out through here: msgId names the request type and body is the
     * codec output for that same id.
     */
    private static void send(Context ctx, int msgId, String body)
    {
        // Command 1 carries the packet under "package", in place of the package name.
        ctx.startService(command(ctx, 1).putExtra("package", new MessagePacket(msgId, body)));
    }

    /**
     * Reports the refusal to this app itself: flag 1, retCode ERROR_PARAM, the msgId of the
     * refused request and a JSON echo of the rejected input, all addressed to this app's package.
     */
    private static void refuse(Context ctx, int msgId, JSONObject body)
    {
        BroadcastSender.sendBroadcast(ctx, "com.cocos.push.service.action.RECEIVE", 1, ERROR_PARAM, msgId,
                body.toString(), CommMethod.getAppPackageName(ctx));
    }

    /**
     * The codec fills the app-state request from the context, and only the action is stamped here
     * ("login" or "logout" in this class). It is always sent as msgId 1003.
     */
    private static void sendAction(Context ctx, String action)
    {
        GameInfo info = PushPackageCodec.createAppStateRequest(ctx);
        info.setAction(action);
        send(ctx, 1003, PushPackageCodec.generatePackageBody(1003, info));
    }

    /** Queues registration and the device submit, starts the service, then logs in. */
    public static void startPush(Context ctx)
    {
        new RegisterTask(new PushClient()).execute(ctx);
        sendAction(ctx, "login");
    }

    /**
     * Sends the same app-state request as startPush, with action "logout"; nothing here stops the
     * service.
     */
    public static void stopPush(Context ctx)
    {
        sendAction(ctx, "logout");
    }

    public static void setAccount(Context ctx, String account)
    {
        if (!CommMethod.isAliasParamValid(account))
        {
            try
            {
                // A null account is echoed as "" so the refusal body still carries the alias key,
                // which JSONObject.put would otherwise drop for null.
                refuse(ctx, 1005, new JSONObject().put("alias", account == null ? "" : account));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return;
        }
        AliasInfo alias = PushPackageCodec.createAliasRequest(ctx);
        alias.setAlias(account);
        send(ctx, 1005, PushPackageCodec.generatePackageBody(1005, alias));
    }

    /**
     * Deleting uses the same msgId 1005 as setting, but with the codec's alias request left
     * without an alias; there is no validation, so this always sends.
     */
    public static void delAccount(Context ctx)
    {
        send(ctx, 1005, PushPackageCodec.generatePackageBody(1005, PushPackageCodec.createAliasRequest(ctx)));
    }

    /**
     * Shared by setTags ("set") and delTags ("del"). The whole list is refused if it is null or
     * empty or if any tag fails CommMethod's check, and the loop stops at the first bad tag: for
     * ["a", bad, "c"] it stops at index 1 and nothing is sent.
     */
    private static void tags(Context ctx, String cmd, List<String> tags)
    {
        boolean valid = tags != null && !tags.isEmpty();
        for (int i = 0; valid && i < tags.size(); i++)
        {
            valid = CommMethod.isTagParamValid(tags.get(i));
        }
        if (!valid)
        {
            try
            {
                // The refusal echoes the whole list, valid tags included, and a null list is
                // echoed as an empty array.
                refuse(ctx, 1004, new JSONObject().put("cmd", cmd).put("tags", tags == null ? new JSONArray() : new JSONArray(tags)));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return;
        }
        TagCommand command = PushPackageCodec.createTagRequest(ctx);
        command.setCmd(cmd);
        command.setTags(tags);
        send(ctx, 1004, PushPackageCodec.generatePackageBody(1004, command));
    }

    public static void setTags(Context ctx, List<String> tags)
    {
        tags(ctx, "set", tags);
    }

    public static void delTags(Context ctx, List<String> tags)
    {
        tags(ctx, "del", tags);
    }

    /**
     * Unlike the account and tag calls, a refusal here only returns ERROR_PARAM and sends no
     * broadcast. Operation type 1 means set, and the array keeps the order start hour, start
     * minute, end hour, end minute.
     */
    public static int setSilentTime(Context ctx, int startHour, int startMinute, int endHour, int endMinute)
    {
        if (!CommMethod.isSilentTimeParamValid(startHour, startMinute, endHour, endMinute))
        {
            return ERROR_PARAM;
        }
        Intent intent = command(ctx, 6);
        intent.putExtra("silentTimeOperateType", 1);
        intent.putExtra("silentTime", new int[] { startHour, startMinute, endHour, endMinute });
        ctx.startService(intent);
        return 0;
    }

    /**
     * Operation type 2 deletes; there is nothing to validate, so this always returns 0.
     */
    public static int delSilentTime(Context ctx)
    {
        Intent intent = command(ctx, 6);
        intent.putExtra("silentTimeOperateType", 2);
        ctx.startService(intent);
        return 0;
    }

    /**
     * A timer may fire late (timeoutAvailable) when loopInHour is set: one found past its time
     * still shows, 30 s on.
     */
    public static int setLocalTimer(Context ctx, boolean loopInHour, long triggerTime, String text, String title,
            String customParam)
    {
        // Only the trigger time, custom param and text are checked; the title is passed on
        // unchecked. A refusal returns ERROR_PARAM without a broadcast.
        if (!CommMethod.isLocalTimerParamValid(triggerTime, customParam, text))
        {
            return ERROR_PARAM;
        }
        ctx.startService(timer(ctx, 4, triggerTime, text, title, customParam).putExtra("timeoutAvailable", loopInHour));
        return 0;
    }

    /**
     * Cancel type 1 names one timer by the same four values it was set with; there is no
     * validation and the result is always 0.
     */
    public static int cancelLocalTimer(Context ctx, long triggerTime, String text, String title, String customParam)
    {
        ctx.startService(timer(ctx, 5, triggerTime, text, title, customParam).putExtra("localTimerCancelType", 1));
        return 0;
    }

    /**
     * Shared by set and cancel, so both carry identical keys for the time, custom param, title and
     * text.
     */
    private static Intent timer(Context ctx, int command, long triggerTime, String text, String title, String customParam)
    {
        return command(ctx, command).putExtra("time", triggerTime).putExtra("customParam", customParam)
                .putExtra("notifyTitle", title).putExtra("notifyText", text);
    }

    /**
     * Cancel type 2 carries no timer fields, only the package that command() adds, so it covers
     * every timer of this app.
     */
    public static int cancelAllLocalTimer(Context ctx)
    {
        Intent intent = command(ctx, 5);
        intent.putExtra("localTimerCancelType", 2);
        ctx.startService(intent);
        return 0;
    }
}
