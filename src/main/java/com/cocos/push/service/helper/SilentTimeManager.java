/*
 * Saves and deletes per-package silent time ranges on HelperTaskExecutor, and reports whether a
 * package is inside its range now. The tasks report back through handler, which broadcasts the
 * result. The no-argument Handler constructor binds handler to the looper of the thread that
 * creates the manager, so that thread needs a Looper.
 */
package com.cocos.push.service.helper;

import android.content.Context;
import android.os.Handler;

import com.cocos.push.service.HelperTaskExecutor;
import com.cocos.push.service.model.DailyTimeRange;

import java.util.Calendar;

/**
 * Manages per-package silent time ranges.
 */

public class SilentTimeManager
{
    Context context;

    Handler handler = new SilentTimeHandler(this);

    public SilentTimeManager(Context ctx)
    {
        this.context = ctx;
    }

    private static SilentTimeManager instance;

    /**
     * The Context from the first call is kept, and later ones are ignored.
     */
    public static synchronized SilentTimeManager getInstance(Context ctx)
    {
        if (null == instance)
        {
            instance = new SilentTimeManager(ctx);
        }
        return instance;
    }

    public void delOneSilentTime(String timeItem)
    {
        Runnable runTask = new DeleteSilentTimeTask(this, timeItem);
        HelperTaskExecutor.execute(runTask);
    }

    public boolean isPkgInSilentTime(String pkg)
    {
        DailyTimeRange timeRange = AppMsgDbHelper.readOneSilentTimesFromCache(this.context, pkg);
        if (null != timeRange)
        {
            int startHour = timeRange.getStartHour();
            int startMin = timeRange.getStartMinute();
            int endHour = timeRange.getEndHour();
            int endMin = timeRange.getEndMinute();
            Calendar calendar = Calendar.getInstance();
            int curHour = calendar.get(Calendar.HOUR_OF_DAY);
            int curMin = calendar.get(Calendar.MINUTE);
            int curTime = curHour * 60 + curMin;
            // Both bounds are exclusive and no range wraps past midnight. For 09:00–17:30 only
            // minutes 541 to 1049 match, while 22:00–07:00 never matches.
            if (curTime > startHour * 60 + startMin && curTime < endHour * 60 + endMin)
            {
                return true;
            }
        }
        return false;
    }

    public void saveOneSilentTime(String pkg, int sHour, int sMin, int eHour, int eMin)
    {
        Runnable runTask = new SaveSilentTimeTask(this, pkg, sHour, sMin, eHour, eMin);
        HelperTaskExecutor.execute(runTask);
    }
}
