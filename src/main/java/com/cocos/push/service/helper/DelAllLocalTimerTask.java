/*
 * Runnable that asks AppMsgDbHelper.delAllLocalTimerFromCache to drop the cached local timers for
 * one game package, using the manager's context.
 */
package com.cocos.push.service.helper;

class DelAllLocalTimerTask implements Runnable {
    final LocalTimerManager manager;
    final String gamePkg;

    DelAllLocalTimerTask(LocalTimerManager manager, String gamePkg) {
        this.manager = manager;
        this.gamePkg = gamePkg;
    }

    @Override
    public void run() {
        AppMsgDbHelper.delAllLocalTimerFromCache(manager.context, gamePkg);
    }
}
