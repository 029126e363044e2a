/*
 * Runnable that saves one timer to the cache, then sends it to the manager's handler as a code 1
 * message. The message's arg1 records the result: 1 after a successful save, 0 otherwise.
 * LocalTimerHandler schedules the timer only when arg1 is 1.
 */
package com.cocos.push.service.helper;

import android.os.Message;

import com.cocos.push.service.model.NotifyInfo;

class SaveLocalTimerTask implements Runnable {
    final LocalTimerManager manager;
    final NotifyInfo timer;

    SaveLocalTimerTask(LocalTimerManager manager, NotifyInfo timer) {
        this.manager = manager;
        this.timer = timer;
    }

    @Override
    public void run() {
        boolean isSaveSuccess = AppMsgDbHelper.saveOneLocalTimerInCache(manager.context, timer);
        Message msg = manager.handler.obtainMessage(1);
        msg.arg1 = 0;
        msg.obj = timer;
        if (isSaveSuccess) {
            msg.arg1 = 1;
        }
        manager.handler.sendMessage(msg);
    }
}
