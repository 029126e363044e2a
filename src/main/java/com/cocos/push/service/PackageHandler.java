/*
 * Dispatches packets received from the push server by message id and turns each reply into local
 * effects. These are init success or retry, storage of the heartbeat strategy, chained app
 * registration, tag and alias results broadcast to the owning app, and incoming pushes. Bodies are
 * decoded by PushPackageCodec. State is shared through the PushExecuteLogic flags (initSent,
 * ready, retryRound, serverList) and the CCPushService packet cache, where replies to cached
 * requests remove their packet by seq and trigger the next send. Incoming pushes are acknowledged,
 * de-duplicated by message id, and routed by handlePushResponse.
 */
package com.cocos.push.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valnetec.push.StatisticsAgent;
import com.cocos.push.service.helper.AppMsgDbHelper;
import com.cocos.push.service.helper.BroadcastSender;
import com.cocos.push.service.helper.CommMethod;
import com.cocos.push.service.helper.HeartBeatResponseBuilder;
import com.cocos.push.service.helper.NotifyIconManager;
import com.cocos.push.service.helper.PushLog;
import com.cocos.push.service.helper.PushPackageCodec;
import com.cocos.push.service.model.ActionResponse;
import com.cocos.push.service.model.AliasResponse;
import com.cocos.push.service.model.AppMsg;
import com.cocos.push.service.model.GameInfo;
import com.cocos.push.service.model.PushMessage;
import com.cocos.push.service.model.RetryPolicy;
import com.cocos.push.service.model.ServiceConfigResponse;
import com.cocos.push.service.model.ServiceConfigResult;
import com.cocos.push.service.model.TagResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class PackageHandler {

    /**
     * @param isReport    是否上报统计事件
     */
    public static void handlePushResponse(Context appContext, PushMessage pushMessage, int msgId, String dataInfo, boolean isReport) {

        // Payload shared by every statistics event below; only the foreground branch adds a reason
        // key.
        Map<String, Object> map = new HashMap<>();
        map.put("appId", pushMessage.getAppId());
        map.put("msgId", pushMessage.getMsgId());

        Log.d("ccc", "CCPackageHandler handle() if (!TextUtils.isEmpty(pushMessage.getPkg())) {, " + pushMessage.getPkg());

        // Routing order: if the target app is missing, the push is dropped. A non-empty appmsg is
        // pass-through data. Otherwise a non-empty msg is a notification. A push with neither does
        // nothing.
        if (!CommMethod.isPackageInstalled(appContext, pushMessage.getPkg())) {
            PushLog.d("receive push. Target app is not found.");
            if (isReport) {
                StatisticsAgent.onEvent("cc_push_pkg_not_exist", map, true);
            }
        } else if (!TextUtils.isEmpty(pushMessage.getAppmsg())) {
            Log.d("ccc", "receive msg push. appMsg=" + pushMessage.getAppmsg());
            // A running app gets the raw packet body by broadcast at once. Otherwise only the ids,
            // package and appmsg are stored through AppMsgDbHelper, and no statistics event is
            // sent.
            if (CommMethod.isPackageRunning(appContext, pushMessage.getPkg())) {
                Log.d("ccc", "receive msg push. isPackageRunning true. " + pushMessage.getPkg());
                BroadcastSender.sendBroadcast(appContext, "com.cocos.push.service.action.MESSAGE",
                        2, 0, msgId, dataInfo, pushMessage.getPkg());
                if (isReport) {
                    StatisticsAgent.onEvent("cc_push_message_broadcast", map, true);
                }
            } else {
                Log.d("ccc", "receive msg push. isPackageRunning false. " + pushMessage.getPkg());
                AppMsg appMsg = new AppMsg();
                appMsg.setAppId(pushMessage.getAppId());
                appMsg.setPkg(pushMessage.getPkg());
                appMsg.setMsgId(pushMessage.getMsgId());
                appMsg.setAppMsg(pushMessage.getAppmsg());
                // 目标进程没有运行时，透传消息保存在数据库
                AppMsgDbHelper.saveOneAppMsgToDB(appContext, appMsg);
            }
        } else if (!TextUtils.isEmpty(pushMessage.getMsg())) {
            Log.d("ccc", "receive notification push. msg=" + pushMessage.getMsg());
            if (CommMethod.isPackageInForeground(appContext, pushMessage.getPkg())) {
                // 目标应用在前台时不显示通知
                map.put("reason", "foreground");
                PushLog.d("receive notification push msg. Target app is Running. msg=" + pushMessage.getMsg());
                if (isReport) {
                    StatisticsAgent.onEvent("cc_push_not_show_notification", map, true);
                }
            } else {
                Log.d("ccc", "CCPackageHandler handle() show notification");
                if (isReport) {
                    StatisticsAgent.onEvent("cc_push_show_notification", map, true);
                }

                // A missing title is replaced by the app name for the package. This changes the
                // PushMessage that is later broadcast.
                if (TextUtils.isEmpty(pushMessage.getTitle())) {
                    pushMessage.setTitle(CommMethod.getNameByPackage(appContext, pushMessage.getPkg()));
                }

                // With an icon URL, the show broadcast is handed to NotifyIconCallback, so it
                // happens only if the icon fetch reports success.
                if (!TextUtils.isEmpty(pushMessage.getIconUrl())) //通知栏图标 URL 不为空时，需要先获取并保存图标
                {
                    NotifyIconCallback callback = new NotifyIconCallback(appContext, pushMessage);
                    NotifyIconManager.getInstance(appContext).getIconAndSaveToCache(pushMessage.getIconUrl(), callback);
                } else {
                    BroadcastSender.sendNotifyBroadcast(appContext, "com.cocos.push.service.action.notification.SHOW", pushMessage);
                }
            }
        }
    }

    public static void handle(MessagePacket pack) {
        Log.d("ccc", "CCPackageHandler.handle ThreadName=" + Thread.currentThread().getName());
        // A null packet is only logged; nothing is dispatched.
        if (pack == null) {
            PushLog.e("CCPackageHandler.handle() pack==null");
            return;
        }

        Log.d("ccc", "CCPackageHandler handle() message.what=ReceiveMessage. mMsgId(命令ID)=" + pack.getMsgId());

        // Ids outside 1001 to 1006 fall to default and are dropped without a log.
        switch (pack.getMsgId()) {
            case 1001:  //初始化
            {
                PushLog.d("message init");
                ServiceConfigResult ret = (ServiceConfigResult) PushPackageCodec.parseBody(1001, pack.getDataInfo());

                // A missing reply or a non-zero retCode counts as failure. Timer code 4 is armed
                // and initSent is left as it was.
                if (ret == null || ret.getRetCode() != 0) {
                    PushLog.i("Cocos Push SDK init failed!");
                    Log.d("ccc", "CCPackageHandler handle() message.what=ReceiveMessage. MsgInit 初始化失败");
                    PushMethod.setTimer(4);
                } else {
                    //初始化成功，设置状态为“已初始化”
                    PushExecuteLogic.initSent = true;
                    // On success, serverList is emptied when it exists and retryRound goes back to
                    // 0 in the shared PushExecuteLogic state.
                    if (PushExecuteLogic.serverList != null) {
                        PushExecuteLogic.serverList.clear();
                    }

                    PushExecuteLogic.retryRound = 0;

                    Log.d("ccc", "CCPackageHandler handle() message.what=ReceiveMessage. MsgInit 初始化成功");
                    // 保存心跳间隔时间至本地
                    HeartBeatResponseBuilder builder = HeartBeatResponseBuilder.getInstance(CCPushService.appContext);
                    RetryPolicy retStrategy = builder.bodyInitResponseToHeartBeat(ret);
                    AppMsgDbHelper.saveHeartBeatStrategy(CCPushService.appContext, retStrategy);

                    // initSent must already be true here, because doAppRegister sends nothing
                    // without it and only re-arms timer code 3.
                    PushMethod.doAppRegister(CCPushService.appContext);
                    PushMethod.setTimer(2);
                }
            }
            break;
            case 1002:  //心跳
            {
                PushLog.d("message heart beat");
                // Unlike the init reply, a heartbeat reply is stored without a retCode check. A
                // reply that fails to parse leaves the stored strategy unchanged.
                ServiceConfigResponse ret = (ServiceConfigResponse) PushPackageCodec.parseBody(1002, pack.getDataInfo());
                if (ret != null) {
                    HeartBeatResponseBuilder builder = HeartBeatResponseBuilder.getInstance(CCPushService.appContext);
                    RetryPolicy retStrategy = builder.bodyInitResponseToHeartBeat(ret);
                    // 保存心跳间隔时间至本地
                    AppMsgDbHelper.saveHeartBeatStrategy(CCPushService.appContext, retStrategy);
                }
            }
            break;
            case 1003:  //App 注册
            {
                PushLog.d("message set app state");
                ActionResponse ret = (ActionResponse) PushPackageCodec.parseBody(1003, pack.getDataInfo());
                if (ret != null) {
                    // Register replies drive the registration queue. Any other action is treated
                    // as a reply to a cached request and forwarded to the package named in the
                    // reply.
                    if ("register".equals(ret.getAction())) {
                        if (ret.getRetCode() == 0) {
                            // The task for the reply's appId is read before it is removed, so the
                            // success cache gets the full GameInfo.
                            GameInfo appAction = AppMsgDbHelper.readOneAppRegisterTaskById(CCPushService.appContext, ret.getAppId());
                            AppMsgDbHelper.saveOneSuccessAppRegisterInCache(CCPushService.appContext, appAction);

                            AppMsgDbHelper.removeOneAppRegisterTask(CCPushService.appContext, ret.getAppId());
                            // If another task is pending, a new register round starts. If none is
                            // left, every queued app is registered, so the service becomes ready
                            // and cached packets start flowing.
                            appAction = AppMsgDbHelper.readOneAppRegisterTask(CCPushService.appContext);
                            if (appAction != null) {
                                PushMethod.doAppRegister(CCPushService.appContext);
                            } else {
                                PushLog.i("Cocos Push SDK init Success!");
                                PushExecuteLogic.ready = true;
                                CCPushService.sendNextCachePackage();
                            }
                        } else {
                            // A failed registration keeps its task queued. doAppRegister resends
                            // whatever readOneAppRegisterTask returns, which can be the same task
                            // again.
                            GameInfo appAction = AppMsgDbHelper.readOneAppRegisterTask(CCPushService.appContext);
                            if (appAction != null) {
                                PushMethod.doAppRegister(CCPushService.appContext);
                            }
                        }
                    } else {
                        BroadcastSender.sendBroadcast(CCPushService.appContext, "com.cocos.push.service.action.RECEIVE",
                                2, 0, pack.getMsgId(), pack.getDataInfo(),
                                ret.getPkg());
                        // The cached request is removed by this packet's seq before the next send,
                        // so the cache advances one packet per reply. A 1003 reply that fails to
                        // parse advances nothing.
                        CCPushService.removeCachePackage(pack.getSeq());
                        // 发送下一条缓存消息
                        CCPushService.sendNextCachePackage();
                    }
                }
            }
            break;
            case 1004: {
                PushLog.d("message set tags");
                TagResult tagResult = (TagResult) PushPackageCodec.parseBody(1004, pack.getDataInfo());
                // A reply that fails to parse names no app to tell; its packet still leaves the queue.
                if (tagResult != null) {
                    BroadcastSender.sendBroadcast(CCPushService.appContext, "com.cocos.push.service.action.RECEIVE",
                            2, 0, pack.getMsgId(), pack.getDataInfo(),
                            tagResult.getPkg()); //标签
                }
                CCPushService.removeCachePackage(pack.getSeq());
                // 发送下一条缓存消息
                CCPushService.sendNextCachePackage();
            }
            break;
            case 1005:  //账号
            {
                PushLog.d("message set account");
                AliasResponse aliasResponse = (AliasResponse) PushPackageCodec.parseBody(1005, pack.getDataInfo());
                // As with tags, a parse failure skips only the broadcast; the cached packet is
                // still removed and the next one is sent.
                if (aliasResponse != null) {
                    BroadcastSender.sendBroadcast(CCPushService.appContext, "com.cocos.push.service.action.RECEIVE",
                            2, 0, pack.getMsgId(), pack.getDataInfo(),
                            aliasResponse.getPkg());
                }
                CCPushService.removeCachePackage(pack.getSeq());
                // 发送下一条缓存消息
                CCPushService.sendNextCachePackage();
            }
            break;
            case 1006:  //收推送
            {
                PushLog.d("message push");
                Log.d("ccc", "CCPackageHandler handle() CCMessage.MsgPush");
                PushMessage pushMessage = (PushMessage) PushPackageCodec.parseBody(1006, pack.getDataInfo());
                if (pushMessage != null) {
                    // Every parsed push is acknowledged with the incoming seq before the duplicate
                    // check, so repeats are acknowledged too. feedbackPush itself sends nothing
                    // unless the service is connected and initSent is set.
                    Log.d("ccc", "CCPackageHandler receive push msg. title=" + pushMessage.getTitle() + ", msg=" + pushMessage.getMsg() + ", appMsg=" + pushMessage.getAppmsg());
                    Log.d("ccc", "receive push msg. title=" + pushMessage.getTitle() + ", msg=" + pushMessage.getMsg() + ", appMsg=" + pushMessage.getAppmsg());
                    //反馈消息收到
                    PushMethod.feedbackPush(CCPushService.appContext, pushMessage, pack.getSeq());

                    Map<String, Object> map = new HashMap<>();
                    map.put("appId", pushMessage.getAppId());
                    map.put("msgId", pushMessage.getMsgId());

                    // Counted once per parsed push, including repeats and silent pushes.
                    StatisticsAgent.onEvent("cc_push_receive_push", map, true); //"接收消息内容"

                    // The static id set is created on first use and only grows here. Duplicates
                    // are caught only while this in-memory set survives.
                    if (AppMsgDbHelper.receivedMsgIds == null) {
                        AppMsgDbHelper.receivedMsgIds = new HashSet<>();
                    }
                    // Example: two pushes with the same msgId produce one delivery and one
                    // cc_push_repeated_msgid event.
                    if (AppMsgDbHelper.receivedMsgIds.contains(pushMessage.getMsgId())) {
                        StatisticsAgent.onEvent("cc_push_repeated_msgid", map, true); //"收到重复id消息"
                        PushLog.d("CCPackageHandler receive repeated push msg.");
                    } else {
                        AppMsgDbHelper.receivedMsgIds.add(pushMessage.getMsgId());
                        // A silent push is marked as seen and reported, but never delivered.
                        if (pushMessage.isSilent()) { //支持静默调试
                            StatisticsAgent.onEvent("cc_push_receive_debug_push", map, true); //"收到静默调试消息"
                            PushLog.d("CCPackageHandler receive debug push msg.");
                        } else {
                            // With a target package, the push is routed with reporting on. Without
                            // one, the raw body goes out as a MESSAGE_V2 broadcast with no
                            // package.
                            if (!TextUtils.isEmpty(pushMessage.getPkg())) {//支持透传
                                handlePushResponse(CCPushService.appContext, pushMessage, pack.getMsgId(), pack.getDataInfo(), true);
                            } else {
                                BroadcastSender.sendBroadcast(CCPushService.appContext, "com.cocos.push.service.action.MESSAGE_V2",
                                        2, 0, pack.getMsgId(), pack.getDataInfo(), null);
                            }
                        }
                    }
                } else {
                    Log.d("ccc", "CCPackageHandler receive push msg. ret=null");
                    PushLog.e("receive push msg. ret=null");
                }
            }
            break;
            default:
                break;
        }
    }


}
