/*
 * Runnable posted by IconFetchTask to ExecuteThread's handler; it logs the current thread and
 * hands the fetch result to that task's IconCallback, so OnFinish runs on the handler's thread.
 */
package com.cocos.push.service.helper;

import android.util.Log;

class IconCallbackTask implements Runnable {
    final IconFetchTask task;
    final boolean success;

    IconCallbackTask(IconFetchTask task, boolean success) {
        this.task = task;
        this.success = success;
    }

    @Override
    public void run() {
        Log.d("ccc", "getIconAndSaveToCache CCWorkThread.execute() mHandler.post() " + Thread.currentThread().getName());
        task.callback.OnFinish(success);
    }
}
