package com.cocos.push.service.helper;

import android.os.Message;

class SaveSilentTimeTask implements Runnable
{
    final SilentTimeManager owner;
    final String pkg;
    final int startHour;
    final int startMin;
    final int endHour;
    final int endMin;

    SaveSilentTimeTask(SilentTimeManager silentTimeManager, String packageName, int sH, int sM, int eH, int eM)
    {
        this.owner = silentTimeManager;
        pkg = packageName;
        startHour = sH;
        startMin = sM;
        endHour = eH;
        endMin = eM;
    }

    /**
     * Runs on HelperTaskExecutor, off the handler thread. The save result is posted as message 1 so the
     * broadcast is sent from the handler.
     */
    @Override
    public void run()
    {
        boolean isSave = AppMsgDbHelper.saveOneSilentTime(this.owner.context, pkg, startHour, startMin,
                endHour, endMin);
        Message msg = this.owner.handler.obtainMessage(1);
        msg.obj = isSave;
        this.owner.handler.sendMessage(msg);
    }
}
