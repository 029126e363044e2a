/*
 * Each list-type store (tasks, success caches, packets, timers, servers) reads the whole JSON
 * array from preferences, rebuilds it and writes it back with a synchronous commit. The preference
 * methods are synchronized on the class, so these read-modify-write cycles do not interleave
 * within one process. Registration and device submit each have a task queue and a success cache,
 * and both hold at most one entry per app id. Stored text that fails to parse reads as an empty
 * list, and the next write replaces it.
 */
package com.cocos.push.service.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cocos.push.service.MessagePacket;
import com.cocos.push.service.cache.AppMsgCacheDao;
import com.cocos.push.service.model.AppMsg;
import com.cocos.push.service.model.AppVersionInfo;
import com.cocos.push.service.model.DailyTimeRange;
import com.cocos.push.service.model.GameInfo;
import com.cocos.push.service.model.NotifyInfo;
import com.cocos.push.service.model.RetryPolicy;
import com.cocos.push.service.model.ServerAddress;
import com.cocos.push.service.util.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push SDK's stored state. Registration and device-submit tasks, the heartbeat strategy,
 * upstream packets waiting for an answer, silent times, local timers, the server list and the
 * test server setting are JSON kept in PushPreferences; pass-through messages are rows of
 * AppMsgCacheDao; notification icons are PNG files under the push cache folder.
 */
public class AppMsgDbHelper
{
    /** msgids of the pushes this process has taken, to drop repeats. */
    public static volatile HashSet<String> receivedMsgIds = null;

    /**
     * A missing key reads as "[]", and unparseable text as an empty array, so callers never see an
     * exception and only ever get a list.
     */
    private static JSONArray readArray(Context context, String key)
    {
        try
        {
            return new JSONArray(PushPreferences.getSP(context).getString(key, "[]"));
        }
        catch (JSONException e)
        {
            return new JSONArray();
        }
    }

    /**
     * Overwrites the whole stored list; commit is synchronous and its result is what the save
     * methods return.
     */
    private static boolean writeArray(Context context, String key, JSONArray array)
    {
        return PushPreferences.getSP(context).edit().putString(key, array.toString()).commit();
    }

    /**
     * isNull is true for both a missing key and JSON null, so either one reads back as Java null
     * rather than the text optString would give.
     */
    private static String str(JSONObject o, String key)
    {
        return o.isNull(key) ? null : o.optString(key);
    }

    /**
     * Null-safe equality: two nulls count as equal.
     */
    private static boolean same(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }

    // ---- app registrations

    private static JSONObject toJson(GameInfo info) throws JSONException
    {
        return new JSONObject().put("appid", info.getAppId()).put("pkg", info.getPkg())
                .put("gamever", info.getGameVer()).put("channel", info.getChannel()).put("action", info.getAction());
    }

    private static GameInfo gameInfo(JSONObject o)
    {
        GameInfo info = new GameInfo();
        info.setAppId(str(o, "appid"));
        info.setPkg(str(o, "pkg"));
        info.setGameVer(str(o, "gamever"));
        info.setChannel(str(o, "channel"));
        info.setAction(str(o, "action"));
        return info;
    }

    /**
     * Compares app id, package, version and channel but not action, so the same app's login and
     * logout entries match.
     */
    private static boolean sameApp(GameInfo a, GameInfo b)
    {
        return same(a.getAppId(), b.getAppId()) && same(a.getPkg(), b.getPkg())
                && same(a.getGameVer(), b.getGameVer()) && same(a.getChannel(), b.getChannel());
    }

    /** Whether this app, at this version and channel, has registered already. */
    public static synchronized boolean isAppRegisterExistInSuccessCache(Context context, GameInfo info)
    {
        JSONArray done = readArray(context, "appRegisterSuccess");
        for (int i = 0; i < done.length(); i++)
        {
            if (sameApp(gameInfo(done.optJSONObject(i)), info))
            {
                return true;
            }
        }
        return false;
    }

    /** Queues the registration, replacing one queued for the same app id. */
    public static synchronized boolean saveOneAppRegisterTask(Context context, GameInfo info)
    {
        try
        {
            // Removing first keeps at most one queued task per app id, and the new one goes to the
            // end of the queue.
            removeOneAppRegisterTask(context, info.getAppId());
            JSONArray tasks = readArray(context, "appRegisterTasks");
            tasks.put(toJson(info));
            return writeArray(context, "appRegisterTasks", tasks);
        }
        catch (JSONException e)
        {
            return false;
        }
    }

    /**
     * The oldest queued task (the first in the array), or null when none is queued. It stays
     * queued; only removeOneAppRegisterTask takes it out.
     */
    public static synchronized GameInfo readOneAppRegisterTask(Context context)
    {
        JSONArray tasks = readArray(context, "appRegisterTasks");
        return tasks.length() == 0 ? null : gameInfo(tasks.optJSONObject(0));
    }

    /**
     * Returns the first match only; a null appId matches an entry stored without an appid.
     */
    public static synchronized GameInfo readOneAppRegisterTaskById(Context context, String appId)
    {
        JSONArray tasks = readArray(context, "appRegisterTasks");
        for (int i = 0; i < tasks.length(); i++)
        {
            GameInfo info = gameInfo(tasks.optJSONObject(i));
            if (same(info.getAppId(), appId))
            {
                return info;
            }
        }
        return null;
    }

    /**
     * Drops every entry with that app id and rewrites the list even when nothing matched.
     */
    public static synchronized void removeOneAppRegisterTask(Context context, String appId)
    {
        JSONArray tasks = readArray(context, "appRegisterTasks");
        JSONArray kept = new JSONArray();
        for (int i = 0; i < tasks.length(); i++)
        {
            if (!same(str(tasks.optJSONObject(i), "appid"), appId))
            {
                kept.put(tasks.optJSONObject(i));
            }
        }
        writeArray(context, "appRegisterTasks", kept);
    }

    /**
     * One success entry per app id, so a newer entry replaces the old one: after registering
     * gamever 1 and then gamever 2, only 2 is kept, and the success check for gamever 1 then
     * returns false.
     */
    public static synchronized void saveOneSuccessAppRegisterInCache(Context context, GameInfo info)
    {
        if (info == null)
        {
            return;
        }
        try
        {
            JSONArray done = readArray(context, "appRegisterSuccess");
            JSONArray kept = new JSONArray();
            for (int i = 0; i < done.length(); i++)
            {
                if (!same(str(done.optJSONObject(i), "appid"), info.getAppId()))
                {
                    kept.put(done.optJSONObject(i));
                }
            }
            kept.put(toJson(info));
            writeArray(context, "appRegisterSuccess", kept);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    // ---- device submits

    private static JSONObject toJson(AppVersionInfo info) throws JSONException
    {
        return new JSONObject().put("appid", info.getAppId()).put("pkg", info.getPkg()).put("gamever", info.getGamever())
                .put("channel", info.getChannel()).put("ver", info.getVer()).put("submittime", info.getSubmitTime());
    }

    /**
     * Compares five fields but not submittime, so entries that differ only in submit time count as
     * the same.
     */
    private static boolean sameVersion(JSONObject o, AppVersionInfo info)
    {
        return same(str(o, "appid"), info.getAppId()) && same(str(o, "pkg"), info.getPkg())
                && same(str(o, "gamever"), info.getGamever()) && same(str(o, "channel"), info.getChannel())
                && same(str(o, "ver"), info.getVer());
    }

    public static synchronized boolean isDeviceSubmitExistInSuccessCache(Context context, AppVersionInfo info)
    {
        JSONArray done = readArray(context, "deviceSubmitSuccess");
        for (int i = 0; i < done.length(); i++)
        {
            if (sameVersion(done.optJSONObject(i), info))
            {
                return true;
            }
        }
        return false;
    }

    /** Queues the app for the next device submit, replacing one queued for the same app id. */
    public static synchronized boolean saveOneDeviceSubmitTask(Context context, AppVersionInfo info)
    {
        try
        {
            removeOneDeviceSubmitTask(context, info.getAppId());
            JSONArray tasks = readArray(context, "deviceSubmitTasks");
            tasks.put(toJson(info));
            return writeArray(context, "deviceSubmitTasks", tasks);
        }
        catch (JSONException e)
        {
            return false;
        }
    }

    /** The queued apps as {"applist":[...]}, or null when none waits. */
    public static synchronized String readDeviceSubmitTask(Context context)
    {
        // The whole queue goes into one body, in queue order; null lets the caller skip the submit
        // when nothing is queued.
        JSONArray tasks = readArray(context, "deviceSubmitTasks");
        if (tasks.length() == 0)
        {
            return null;
        }
        try
        {
            return new JSONObject().put("applist", tasks).toString();
        }
        catch (JSONException e)
        {
            return null;
        }
    }

    public static synchronized void removeOneDeviceSubmitTask(Context context, String appId)
    {
        JSONArray tasks = readArray(context, "deviceSubmitTasks");
        JSONArray kept = new JSONArray();
        for (int i = 0; i < tasks.length(); i++)
        {
            if (!same(str(tasks.optJSONObject(i), "appid"), appId))
            {
                kept.put(tasks.optJSONObject(i));
            }
        }
        writeArray(context, "deviceSubmitTasks", kept);
    }

    /**
     * Same replacement rule as the registration success cache: the newest entry for an app id
     * wins.
     */
    public static synchronized void saveOneSuccessDeviceSubmitInCache(Context context, AppVersionInfo info)
    {
        try
        {
            JSONArray done = readArray(context, "deviceSubmitSuccess");
            JSONArray kept = new JSONArray();
            for (int i = 0; i < done.length(); i++)
            {
                if (!same(str(done.optJSONObject(i), "appid"), info.getAppId()))
                {
                    kept.put(done.optJSONObject(i));
                }
            }
            kept.put(toJson(info));
            writeArray(context, "deviceSubmitSuccess", kept);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    // ---- heartbeat

    public static synchronized void saveHeartBeatStrategy(Context context, RetryPolicy policy)
    {
        // A null policy leaves the stored values as they were; otherwise all three values go into
        // a single commit.
        if (policy == null)
        {
            return;
        }
        PushPreferences.getSP(context).edit().putInt("hbInterval", policy.getInterval())
                .putInt("hbTimeout", policy.getTimeout()).putInt("hbRetrys", policy.getRetrys()).commit();
    }

    /** The stored strategy; all zero (no heartbeat) until the server gives one. */
    public static synchronized RetryPolicy readHeartBeatStrategy(Context context)
    {
        RetryPolicy policy = new RetryPolicy();
        policy.setInterval(PushPreferences.getSP(context).getInt("hbInterval", 0));
        policy.setTimeout(PushPreferences.getSP(context).getInt("hbTimeout", 0));
        policy.setRetrys(PushPreferences.getSP(context).getInt("hbRetrys", 0));
        return policy;
    }

    // ---- upstream packets waiting for their answer

    public static synchronized boolean saveCachePackage(Context context, ArrayList<MessagePacket> packets)
    {
        // Replaces the whole stored list, so an empty list stores "[]" and clears it. If encoding
        // fails, nothing is written and the previous list stays.
        JSONArray array = new JSONArray();
        try
        {
            for (MessagePacket p : packets)
            {
                array.put(new JSONObject().put("msgid", p.getMsgId()).put("seq", p.getSeq()).put("body", p.getDataInfo()));
            }
        }
        catch (JSONException e)
        {
            return false;
        }
        return writeArray(context, "cachePackages", array);
    }

    public static synchronized ArrayList<MessagePacket> loadCachePackage(Context context)
    {
        // Stored order is kept; a missing msgid or seq reads as 0 and a missing body as "".
        JSONArray array = readArray(context, "cachePackages");
        ArrayList<MessagePacket> packets = new ArrayList<MessagePacket>();
        for (int i = 0; i < array.length(); i++)
        {
            JSONObject o = array.optJSONObject(i);
            MessagePacket p = new MessagePacket(o.optInt("msgid"), o.optString("body"));
            // Set after construction, so the packet carries the stored seq.
            p.setSeq(o.optInt("seq"));
            packets.add(p);
        }
        return packets;
    }

    // ---- pass-through messages for apps that were not running

    public static boolean saveOneAppMsgToDB(Context context, AppMsg appMsg)
    {
        // Not synchronized here; these three calls go straight to the AppMsgCacheDao instance.
        return AppMsgCacheDao.getInstance(context).saveAppMsg(appMsg);
    }

    public static ArrayList<AppMsg> readAppMsgsFromDB(Context context, String pkg)
    {
        return AppMsgCacheDao.getInstance(context).getAppMsgList(pkg);
    }

    public static boolean delAppMsgFromDB(Context context, List<AppMsg> appMsgs)
    {
        return AppMsgCacheDao.getInstance(context).deleteAppMsg(appMsgs);
    }

    // ---- silent times, one per package

    public static synchronized boolean saveOneSilentTime(Context context, String pkg, int startHour, int startMin,
            int endHour, int endMin)
    {
        // Stored unpadded as "H:M-H:M" under one key per package: 22, 0, 7, 30 gives "22:0-7:30",
        // and a later call for the same package overwrites it.
        String range = startHour + ":" + startMin + "-" + endHour + ":" + endMin;
        return PushPreferences.getSP(context).edit().putString("silentTime." + pkg, range).commit();
    }

    public static synchronized boolean delOneSilentTime(Context context, String pkg)
    {
        return PushPreferences.getSP(context).edit().remove("silentTime." + pkg).commit();
    }

    public static synchronized DailyTimeRange readOneSilentTimesFromCache(Context context, String pkg)
    {
        String range = PushPreferences.getSP(context).getString("silentTime." + pkg, null);
        if (range == null)
        {
            return null;
        }
        // Splitting on ':' or '-' gives four parts: "22:0-7:30" becomes [22, 0, 7, 30].
        String[] t = range.split("[:-]");
        return new DailyTimeRange(pkg, Integer.parseInt(t[0]), Integer.parseInt(t[1]), Integer.parseInt(t[2]),
                Integer.parseInt(t[3]));
    }

    // ---- local timers

    private static JSONObject toJson(NotifyInfo timer) throws JSONException
    {
        return new JSONObject().put("time", timer.getTime()).put("pkg", timer.getGamePkg())
                .put("timeout", timer.isTimeoutAvailable()).put("title", timer.getNotifyTitle())
                .put("text", timer.getNotifyText()).put("custom", timer.getCustomParam());
    }

    private static NotifyInfo notifyInfo(JSONObject o)
    {
        NotifyInfo timer = new NotifyInfo();
        // A missing time reads as 0 and a missing timeout flag as false.
        timer.setTime(o.optLong("time"));
        timer.setGamePkg(str(o, "pkg"));
        timer.setTimeoutAvailable(o.optBoolean("timeout"));
        timer.setNotifyTitle(str(o, "title"));
        timer.setNotifyText(str(o, "text"));
        timer.setCustomParam(str(o, "custom"));
        return timer;
    }

    /**
     * Appends without checking for duplicates, so saving the same timer twice stores two entries.
     */
    public static synchronized boolean saveOneLocalTimerInCache(Context context, NotifyInfo timer)
    {
        try
        {
            JSONArray timers = readArray(context, "localTimers");
            timers.put(toJson(timer));
            return writeArray(context, "localTimers", timers);
        }
        catch (JSONException e)
        {
            return false;
        }
    }

    public static synchronized ArrayList<NotifyInfo> readLocalTimerFromCache(Context context)
    {
        JSONArray timers = readArray(context, "localTimers");
        ArrayList<NotifyInfo> list = new ArrayList<NotifyInfo>();
        for (int i = 0; i < timers.length(); i++)
        {
            list.add(notifyInfo(timers.optJSONObject(i)));
        }
        return list;
    }

    /** Deletes the first stored timer with the same time, package, title, text and custom param. */
    public static synchronized void delOneLocalTimerFromCache(Context context, NotifyInfo timer)
    {
        JSONArray timers = readArray(context, "localTimers");
        JSONArray kept = new JSONArray();
        boolean removed = false;
        for (int i = 0; i < timers.length(); i++)
        {
            NotifyInfo t = notifyInfo(timers.optJSONObject(i));
            // timeoutAvailable is not compared. The removed flag lets only the first match go, so
            // one copy of a duplicate remains.
            if (!removed && t.getTime() == timer.getTime() && same(t.getGamePkg(), timer.getGamePkg())
                    && same(t.getNotifyTitle(), timer.getNotifyTitle()) && same(t.getNotifyText(), timer.getNotifyText())
                    && same(t.getCustomParam(), timer.getCustomParam()))
            {
                removed = true;
            }
            else
            {
                kept.put(timers.optJSONObject(i));
            }
        }
        writeArray(context, "localTimers", kept);
    }

    /**
     * Removes every timer of that package; a null pkg matches entries stored without one.
     */
    public static synchronized void delAllLocalTimerFromCache(Context context, String pkg)
    {
        JSONArray timers = readArray(context, "localTimers");
        JSONArray kept = new JSONArray();
        for (int i = 0; i < timers.length(); i++)
        {
            if (!same(str(timers.optJSONObject(i), "pkg"), pkg))
            {
                kept.put(timers.optJSONObject(i));
            }
        }
        writeArray(context, "localTimers", kept);
    }

    // ---- notification icons

    private static File iconFile(Context context, String iconName)
    {
        // mkdirs runs on every call and its result is not checked; the file is named iconName plus
        // ".png".
        File dir = new File(PathUtils.getWriteablePath(context), "joyCache/push/icons");
        dir.mkdirs();
        return new File(dir, iconName + ".png");
    }

    /** The icon saved for the url, or null. */
    public static Bitmap readIconFromCache(Context context, String url)
    {
        // The file name is the MD5 of the url, so an icon is found only if saveIconImgToCache was
        // given that same MD5 string as its name.
        File file = iconFile(context, Md5Util.getMD5(url));
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public static boolean saveIconImgToCache(Context context, Bitmap bitmap, String iconName)
    {
        try (FileOutputStream out = new FileOutputStream(iconFile(context, iconName)))
        {
            // PNG is lossless, so the quality of 100 has no effect; try-with-resources closes the
            // stream even when compress fails.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    // ---- servers

    public static synchronized boolean saveServerList(Context context, List<ServerAddress> list)
    {
        // Replaces the whole stored list; if encoding fails, nothing is written and the old list
        // stays.
        JSONArray array = new JSONArray();
        try
        {
            for (ServerAddress s : list)
            {
                array.put(new JSONObject().put("host", s.getHost()).put("port", s.getPort()));
            }
        }
        catch (JSONException e)
        {
            return false;
        }
        return writeArray(context, "serverList", array);
    }

    public static synchronized List<ServerAddress> readServerList(Context context)
    {
        JSONArray array = readArray(context, "serverList");
        List<ServerAddress> list = new ArrayList<ServerAddress>();
        for (int i = 0; i < array.length(); i++)
        {
            JSONObject o = array.optJSONObject(i);
            // A missing host reads as "" and a missing port as 0.
            list.add(new ServerAddress(o.optString("host"), o.optInt("port")));
        }
        return list;
    }

    /** The push server setting "host:port" that overrides the server list, or "" when unset. */
    public static String readTestServerToCache(Context context)
    {
        return PushPreferences.getSP(context).getString("testServer", "");
    }
}
