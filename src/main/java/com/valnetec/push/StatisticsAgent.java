package com.valnetec.push;

import android.content.Context;

import com.valnetec.push.analyse.CCLog;

import java.util.Map;

/**
 * The push SDK's event statistics. It keeps what initContext gets and records each event through
 * CCLog; no statistics server is named, so nothing is sent.
 */
public class StatisticsAgent
{
    private static Context context = null;
    private static String appId = "";
    private static String channel = "";

    public static void initContext(Context ctx, String id, String channelId)
    {
        context = ctx;
        appId = id;
        channel = channelId;
    }

    public static void onEvent(String eventId, boolean includeDurationIfAvailable)
    {
        onEvent(eventId, null, includeDurationIfAvailable);
    }

    public static void onEvent(String eventId, Map<String, Object> attributes, boolean includeDurationIfAvailable)
    {
        CCLog.d("event " + eventId + " app " + appId + " channel " + channel + (attributes == null ? "" : " " + attributes)
                + (context == null ? " (not initialized)" : ""));
    }
}
