package com.cocos.push.service.helper;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps the push service's view of the network: "none" while nothing is connected, otherwise the
 * connected network's kind: "wifi", "mobile" or "other". Callers compare with the
 * "none" literal itself.
 */
public class NetworkMonitor
{
    private static NetworkMonitor instance = null;

    private volatile String netState = "none";

    public static synchronized NetworkMonitor getInstance()
    {
        if (instance == null)
        {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    public String getNetState()
    {
        return netState;
    }

    /**
     * Takes the active network (null for none) and tells whether the state changed.
     */
    public synchronized boolean setNetState(NetworkInfo info)
    {
        String state = "none";
        if (info != null && info.isConnected())
        {
            state = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi"
                    : info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
        }
        boolean changed = !state.equals(netState);
        netState = state;
        return changed;
    }
}
