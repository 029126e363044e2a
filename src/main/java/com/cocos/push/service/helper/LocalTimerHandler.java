/*
 * Drives local timer scheduling on the handler's thread through three message codes. Code 1
 * carries a single timer from SaveLocalTimerTask, and code 2 carries a list read from the cache by
 * ReadLocalTimerTask. Each future or timeout-tolerant timer is queued back to the manager's
 * handler as a delayed code 11 message and added to the static LocalTimerManager.localTimerTasks
 * list; overdue ones go to cancelOneLocalTimerTask. When a code 11 message fires, the timer is
 * cancelled. If its game package is installed, a callback broadcast then goes to the foreground
 * game, or a notification broadcast is sent.
 */
package com.cocos.push.service.helper;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cocos.push.service.CCPushService;
import com.cocos.push.service.model.NotifyInfo;

import java.util.ArrayList;
import java.util.Date;

class LocalTimerHandler extends Handler {
    final LocalTimerManager manager;

    LocalTimerHandler(LocalTimerManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // arg1 is 1 only when SaveLocalTimerTask stored the timer in the cache, so a timer
                // whose save failed is dropped here.
                if (msg.arg1 == 1) {
                    NotifyInfo timer = (NotifyInfo) msg.obj;
                    // Milliseconds until the timer's time; for example, a time 5000 ms ahead gives
                    // delay 5000 and the fire message arrives about 5 s later.
                    long delay = timer.getTime() - new Date().getTime();

                    // if Allow time-out
                    if (timer.isTimeoutAvailable() && (delay <= 0)) {
                        // An overdue timer that allows timeout fires 30 s from now instead of
                        // being dropped; for example, 1000 ms overdue gives delay -1000, which
                        // becomes 30000.
                        delay = 30 * 1000;
                    }

                    // 如果本地任务的时间大于当前时间，则创建新的本地通知任务，只存到内存中即可
                    if (delay > 0) {
                        Message pushMsg = manager.handler.obtainMessage(11);
                        pushMsg.obj = timer;
                        // Removes any queued code 11 message holding this same timer object, so
                        // rescheduling it does not fire twice; the message obtained above is not
                        // queued yet and is unaffected.
                        manager.handler.removeMessages(11, timer);

                        manager.handler.sendMessageDelayed(pushMsg, delay);
                        // The shared static list is created lazily on first use.
                        if (LocalTimerManager.localTimerTasks == null) {
                            LocalTimerManager.localTimerTasks = new ArrayList<NotifyInfo>();
                        }
                        LocalTimerManager.localTimerTasks.add(timer);
                    } else {
                        // 如果任务已经超时，则直接删除任务
                        manager.cancelOneLocalTimerTask(timer);
                    }
                }
                break;
            }
            case 2: {
                // Unchecked cast of the list sent by ReadLocalTimerTask; a null or empty list does
                // nothing.
                ArrayList<NotifyInfo> tmpLocalTimerTasks = (ArrayList<NotifyInfo>) msg.obj;
                if (tmpLocalTimerTasks != null && tmpLocalTimerTasks.size() > 0) {
                    // One reference time for the whole batch, so every timer's delay is measured
                    // from the same instant.
                    long curTime = new Date().getTime();
                    PushLog.d("CCLocalTimerManager handleMessage() have cache localtimer. " + tmpLocalTimerTasks.size());
                    if (LocalTimerManager.localTimerTasks == null) {
                        LocalTimerManager.localTimerTasks = new ArrayList<NotifyInfo>();
                    }

                    for (int i = 0; i < tmpLocalTimerTasks.size(); i++) {
                        NotifyInfo timer = tmpLocalTimerTasks.get(i);
                        long delay = timer.getTime() - curTime;

                        // if Allow time-out
                        if (timer.isTimeoutAvailable() && (delay <= 0)) {
                            delay = 30 * 1000;
                        }

                        // 如果任务的时间大于当前时间，则创建本地任务，只存到内存中即可
                        if (delay > 0) {
                            Message pushmsg = manager.handler.obtainMessage(11);
                            pushmsg.obj = timer;
                            // Same de-duplication as for a single timer: a pending fire message
                            // for this object is dropped before the new one is queued.
                            manager.handler.removeMessages(11, timer);

                            manager.handler.sendMessageDelayed(pushmsg, delay);
                            LocalTimerManager.localTimerTasks.add(timer);
                            PushLog.d("CCLocalTimerManager handleMessage() execute cache localtimer. " + timer.getNotifyTitle());
                        } else {
                            // 如果任务已经超时，则直接删除任务
                            PushLog.d("CCLocalTimerManager handleMessage() del cache localtimer. " + timer.getNotifyTitle());
                            manager.cancelOneLocalTimerTask(timer);
                        }
                    }
                    // The batch list is emptied after processing; scheduled timers stay reachable
                    // through localTimerTasks and the queued messages.
                    tmpLocalTimerTasks.clear();
                }
                break;
            }
            case 11: {
                // The timer is checked for null below; a fire message without one only logs.
                NotifyInfo timer = (NotifyInfo) msg.obj;
                PushLog.e( "CCLocalTimerManager handleMessage() localTimer come. ");

                if (timer != null) {
                    PushLog.d("CCLocalTimerManager handleMessage() localTimer come. " + timer.getNotifyTitle() + ", " + timer.getGamePkg());
                    // 删除本地任务 Timer
                    manager.cancelOneLocalTimerTask(timer);

                    //判断消息所对应的游戏在android是否存在
                    String gamePkg = timer.getGamePkg();
                    // An empty package leaves nothing to notify, so only an error is logged.
                    if (!TextUtils.isEmpty(gamePkg)) {
                        //判断包名的应用是否存在手机内
                        if (CommMethod.isPackageInstalled(CCPushService.appContext, gamePkg)) {
                            //判断游戏是否与前台因为切在前台 ，提示栏不提示。
                            if (CommMethod.isPackageInForeground(CCPushService.appContext, gamePkg)) {
                                //给处于前台的游戏发送广播。

                                BroadcastSender.sendLocalTimerNotifyBroadcastCallback(manager.context,
                                        "com.cocos.push.service.action.RECEIVE",
                                        2,
                                        0,
                                        timer.getCustomParam(),
                                        gamePkg);
                            } else {
                                //游戏没有被切在前台，提示栏提示。
                                String title = timer.getNotifyTitle();
                                // Falls back to the app name looked up from the package when the
                                // timer has no title.
                                if (TextUtils.isEmpty(title)) {
                                    title = CommMethod.getNameByPackage(CCPushService.appContext, gamePkg);
                                }
                                BroadcastSender.sendLocalTimerNotifyBroadcast(manager.context,
                                        "com.cocos.push.service.action.notification.SHOW",
                                        title,
                                        timer.getNotifyText(),
                                        timer.getCustomParam(),
                                        gamePkg);
                            }
                        } else {
                            PushLog.d("CCLocalTimerManager handleMessage() Target app is foreground. title=" + timer.getNotifyTitle());
                        }
                    } else {
                        PushLog.e("CCLocalTimerManager handleMessage() WHAT_LOCAL_TIMER getGamePkg is null");
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
