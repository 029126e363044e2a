/*
 * Static entry points that drive the connection lifecycle and queue outgoing protocol packets.
 * reConnect and closeConnet tear down the transport and cancel all alarms, while startConnect and
 * setTimer arm TimerManager alarms by code. The send methods build MessagePackets and queue them
 * as MessageTasks on TaskExecutor. Each send method first checks network state, the
 * PushExecuteLogic connected and initSent flags, or both, and queues nothing when a check fails.
 */
package com.cocos.push.service;

import android.content.Context;
import android.util.Log;

import com.cocos.push.service.helper.AppMsgDbHelper;
import com.cocos.push.service.helper.NetworkMonitor;
import com.cocos.push.service.helper.PushLog;
import com.cocos.push.service.helper.PushPackageCodec;
import com.cocos.push.service.model.GameInfo;
import com.cocos.push.service.model.MsgReceipt;
import com.cocos.push.service.model.PushMessage;

public class PushMethod {

    /**
     * Shared teardown for close and reconnect. It notifies the service that the socket is gone and
     * cancels every pending alarm.
     */
    private static void resetConnection() {
        CCPushService.onSocketDisConnect();
        TimerManager.getInstance(CCPushService.appContext).cancelAllTaskAlarm();
    }

    /**
     * 无重试断开连接
     */
    public static void closeConnet() {
        // Drops the transport, resets state, then closes the message database. reConnect does the
        // first two steps but keeps the database open.
        PushConnection.disConnectNoRetry();
        resetConnection();
        // 断开数据库连接
        com.cocos.push.service.cache.AppMsgDbHelper.closeDB();
    }

    /**
     * 发送应用注册消息
     */
    public static void doAppRegister(Context context) {
        PushLog.d("send app register request.");
        // 如果网络断开、未连接、未初始化，重新设置定时任务，不发送注册信息
        if ("none" == NetworkMonitor.getInstance().getNetState() || !PushExecuteLogic.connected || !PushExecuteLogic.initSent) {
            setTimer(3);
        } else {

            boolean needSent = true;
            GameInfo appAction = AppMsgDbHelper.readOneAppRegisterTask(context);
            // An empty queue, or a head task whose action is not register, ends the chain: the
            // service becomes ready and cached packets start sending.
            if (appAction == null || !"register".equals(appAction.getAction())) {
                // 如果运行到此处，表示所有游戏已经注册成功，设置APP已经就绪，并发送之前缓存的消息
                PushLog.i("cocos push init succeed!");
                PushExecuteLogic.ready = true;
                CCPushService.sendNextCachePackage();
                needSent = false;
            }

            if (needSent) {
                Log.d("ccc", "CCPushMethod.doAppRegister(). pkg==" + appAction.getPkg());
                // Sends one register packet per call; PackageHandler calls back in after each
                // reply, so apps register one at a time.
                String data = PushPackageCodec.generatePackageBody(1003, appAction);
                MessagePacket pack = new MessagePacket(1003, data);
                MessageTask task = new MessageTask(7, 0, 0, pack);
                TaskExecutor.execute(task);
            }
        }
    }

    /**
     * 反馈收到推送收到 消息
     */
    public static void feedbackPush(Context context, PushMessage pushMessage, int seq) {
        PushLog.d("send feedback push msg request.");
        // 未连接或未初始化时不发送
        if (!PushExecuteLogic.connected || !PushExecuteLogic.initSent) {
            return;
        } else {
            MsgReceipt msgReceipt = PushPackageCodec.createPushRequest(context);
            msgReceipt.setAppId(pushMessage.getAppId());
            msgReceipt.setContext(pushMessage.getContext());
            msgReceipt.setMsgId(pushMessage.getMsgId());
            msgReceipt.setRetCode(0);
            msgReceipt.setRetMsg("success.");

            String data = PushPackageCodec.generatePackageBody(1006, msgReceipt);
            MessagePacket pack = new MessagePacket(1006, data);
            // The receipt reuses the incoming push's seq in place of its random one.
            pack.setSeq(seq);
            MessageTask task = new MessageTask(7, 0, 0, pack);
            TaskExecutor.execute(task);
        }
    }

    public static void reConnect() {
        PushConnection.disConnectNoRetry();
        resetConnection();
        // Reconnecting always goes through the timer rather than connecting inline.
        startConnect();
    }

    public static void sendHeartBeat() {
        PushLog.d("send heart beat request.");
        // 未连接或未初始化时不发送
        if (!PushExecuteLogic.connected || !PushExecuteLogic.initSent) {
            return;
        } else {
            // A null body is allowed only because MessagePacket skips body handling for id 1002.
            MessagePacket pack = new MessagePacket(1002, null);
            MessageTask task = new MessageTask(7, 0, 0, pack);
            TaskExecutor.execute(task);
        }
    }

    /**
     * 发送 初始化 消息
     */
    public static void sendInit() {
        // 如果网络断开，直接返回
        if ("none" == NetworkMonitor.getInstance().getNetState()) {
            return;
        } else {
            MessageTask task = new MessageTask(8);
            TaskExecutor.execute(task);
        }
    }

    public static void setTimer(int what) {
        TimerManager.getInstance(CCPushService.appContext).setTaskAlarm(what);
    }

    public static void startConnect() {
        setTimer(1);
    }
}
