package com.cocos.push.service.helper;

import android.content.Context;

import java.util.UUID;

/**
 * The device's push id (dvid): made once, kept in PushPreferences, the same for every later call.
 */
public class DeviceIdManager
{
    private static DeviceIdManager instance = null;

    public static synchronized DeviceIdManager getInstance()
    {
        if (instance == null)
        {
            instance = new DeviceIdManager();
        }
        return instance;
    }

    public synchronized String getUniqId(Context context)
    {
        String id = PushPreferences.getSP(context).getString("dvid", "");
        if (id.length() == 0)
        {
            id = Md5Util.getMD5(UUID.randomUUID().toString());
            PushPreferences.getSP(context).edit().putString("dvid", id).commit();
        }
        return id;
    }
}
