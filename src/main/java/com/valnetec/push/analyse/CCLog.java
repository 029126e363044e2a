/*
 * Wraps android.util.Log under the tag CCLog behind one switch shared by all callers; it starts
 * enabled, and volatile makes setEnable seen by other threads at once.
 */
package com.valnetec.push.analyse;

import android.util.Log;

/**
 * The statistics library's log: it writes only while enabled.
 */
public class CCLog
{
    private static volatile boolean enabled = true;

    public static void setEnable(boolean enable)
    {
        enabled = enable;
    }

    public static void d(String msg)
    {
        if (enabled)
        {
            Log.d("CCLog", msg);
        }
    }

    public static void e(String msg)
    {
        if (enabled)
        {
            Log.e("CCLog", msg);
        }
    }
}
