/*
 * Runnable that passes one NotifyInfo timer and the manager's context to
 * AppMsgDbHelper.delOneLocalTimerFromCache; it holds no state beyond these two final fields.
 */
package com.cocos.push.service.helper;

import com.cocos.push.service.model.NotifyInfo;

class DelLocalTimerTask implements Runnable {
    final LocalTimerManager manager;
    final NotifyInfo timer;

    DelLocalTimerTask(LocalTimerManager manager, NotifyInfo timer) {
        this.manager = manager;
        this.timer = timer;
    }

    @Override
    public void run() {
        AppMsgDbHelper.delOneLocalTimerFromCache(manager.context, timer);
    }
}
