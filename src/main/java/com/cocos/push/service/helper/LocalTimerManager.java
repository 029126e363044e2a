/*
 * Manages local timer notifications for games. It keeps a static in-memory list of NotifyInfo and
 * a handler whose message what 11 carries a task as obj. Saving, reading and deleting timers run
 * as background tasks on HelperTaskExecutor. Adding and rebuilding are fully handed to those
 * tasks. Cancelling first drops matching list entries and their pending handler messages on the
 * calling thread, then queues the stored delete.
 */
package com.cocos.push.service.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cocos.push.service.HelperTaskExecutor;
import com.cocos.push.service.model.NotifyInfo;

import java.util.ArrayList;

public class LocalTimerManager {
    /**
     * Created in getInstance together with the singleton, and null before that. Both cancel
     * methods check for null.
     */
    public static volatile ArrayList<NotifyInfo> localTimerTasks;

    private static LocalTimerManager instance = null;

    Context context;

    Handler handler = new LocalTimerHandler(this);

    public LocalTimerManager(Context context) {
        this.context = context;
    }

    /**
     * Tasks match when time, game package, custom param, title and text are all equal, with null
     * matching null, or when both tasks are null. A null game package never matches, not even
     * another null.
     */
    private static boolean isSameTimerTask(NotifyInfo task, NotifyInfo curTask) {
        return (task == null && curTask == null) || task != null && curTask != null && (task.getTime() == curTask.getTime())
                && (task.getGamePkg() != null && task.getGamePkg().equals(curTask.getGamePkg()))
                && ((task.getCustomParam() == null && curTask.getCustomParam() == null)
                || (task.getCustomParam() != null && task.getCustomParam().equals(curTask.getCustomParam())))
                && ((task.getNotifyTitle() == null && curTask.getNotifyTitle() == null)
                || (task.getNotifyTitle() != null && task.getNotifyTitle().equals(curTask.getNotifyTitle())))
                && ((task.getNotifyText() == null && curTask.getNotifyText() == null)
                || (task.getNotifyText() != null && task.getNotifyText().equals(curTask.getNotifyText())));
    }

    /**
     * Only the first context is kept.
     */
    public static synchronized LocalTimerManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalTimerManager(context);
            localTimerTasks = new ArrayList<NotifyInfo>();
        }
        return instance;
    }

    /**
     * Returns at once; SaveLocalTimerTask does the saving on the executor.
     */
    public void addNewLocalTimerTask(NotifyInfo notify) {
        HelperTaskExecutor.execute(new SaveLocalTimerTask(this, notify));
    }

    public void cancelAllLocalTimerTask(String gamePkg) {
        // Drops the pending messages 11 and list entries of gamePkg only, as the DB delete does.
        if (localTimerTasks != null) {
            // Iterates backwards so that remove(i) does not shift entries not yet visited.
            for (int i = localTimerTasks.size() - 1; i >= 0; i--) {
                if (TextUtils.equals(gamePkg, localTimerTasks.get(i).getGamePkg())) {
                    handler.removeMessages(11, localTimerTasks.remove(i));
                }
            }
        }
        HelperTaskExecutor.execute(new DelAllLocalTimerTask(this, gamePkg));
    }

    public void cancelOneLocalTimerTask(NotifyInfo task) {
        Message msg = handler.obtainMessage(11);
        msg.obj = task;
        if (localTimerTasks != null && localTimerTasks.size() > 0) {
            for (int i = 0; i < localTimerTasks.size(); i++) {
                // Only the first matching entry is removed. The stored instance, not task, is
                // passed to removeMessages, because the handler compares obj by reference.
                if (isSameTimerTask(task, localTimerTasks.get(i))) {
                    NotifyInfo dupliTask = localTimerTasks.get(i);
                    handler.removeMessages(11, dupliTask);
                    localTimerTasks.remove(i);
                    break;
                }
            }
        }
        // Queued even when no in-memory entry matched.
        HelperTaskExecutor.execute(new DelLocalTimerTask(this, task));
    }

    /**
     * Returns at once; ReadLocalTimerTask reads the stored timers on the executor thread.
     */
    public void rebuildLocalTimerTaskOnServiceCreate() {
        HelperTaskExecutor.execute(new ReadLocalTimerTask(this));
    }
}
