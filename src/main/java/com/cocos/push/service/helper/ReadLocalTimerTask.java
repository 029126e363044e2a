/*
 * Runnable that reads the cached local timers through AppMsgDbHelper and hands the whole list to
 * the manager's handler as a code 2 message; LocalTimerHandler's code 2 branch then schedules or
 * cancels each timer.
 */
package com.cocos.push.service.helper;

import android.os.Message;

import com.cocos.push.service.model.NotifyInfo;

import java.util.ArrayList;

class ReadLocalTimerTask implements Runnable {
    final LocalTimerManager manager;

    ReadLocalTimerTask(LocalTimerManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        ArrayList<NotifyInfo> cacheLocalTimers = AppMsgDbHelper.readLocalTimerFromCache(manager.context);
        Message msg = manager.handler.obtainMessage(2);
        msg.obj = cacheLocalTimers;
        manager.handler.sendMessage(msg);
    }
}
