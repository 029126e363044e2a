/*
 * Wraps android.util.Log under the tag "CocosPush". Only d depends on the static debug flag, which
 * starts off and is switched by setDebugMode; e, i and v always log.
 */
package com.cocos.push.service.helper;

import android.util.Log;

/**
 * Logger for Push log, debug output controllable
 */

public class PushLog
{
    private static boolean debugEnabled = false;

    public static void d(String msg)
    {
        if (debugEnabled)
        {
            Log.d("CocosPush", msg);
        }
    }

    public static void e(String msg)
    {
        Log.e("CocosPush", msg);
    }

    public static boolean getDebugMode()
    {
        return debugEnabled;
    }

    public static void i(String msg)
    {
        Log.i("CocosPush", msg);
    }

    public static void setDebugMode(boolean isDebug)
    {
        debugEnabled = isDebug;
    }

    public static void v(String msg)
    {
        Log.v("CocosPush", msg);
    }
}
