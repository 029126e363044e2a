/*
 * Owns the single static SocketTransport and ties it to the rest of the service. connect creates
 * or restarts the transport and opens the socket. The on* callbacks queue MessageTasks on
 * TaskExecutor or choose between reconnecting and closing. sendMessage gates each outgoing packet
 * on PushExecuteLogic flags before writing its bytes: init packets need only connected, register
 * requests need initSent, and every other packet needs ready.
 */
package com.cocos.push.service;

import android.text.TextUtils;
import android.util.Log;

import com.cocos.push.service.helper.NetworkMonitor;
import com.cocos.push.service.helper.PushLog;

import org.json.JSONObject;

public class PushConnection {
    /**
     * Null before the first connect and again after disConnectNoRetry.
     */
    private static SocketTransport transport = null;

    /**
     * 建立连接
     */
    public static void connect(String ip, int port) {
        // First use: the transport is started before connect is called on it.
        if (null == transport) {
            PushLog.d("mCCTrans is null");
            transport = new SocketTransport();
            transport.start();
            transport.connect(ip, port);
        } else {
            PushLog.d("mCCTrans is not null. isAlive " + transport.isAlive());
            // If restarting a dead transport throws, it is closed and replaced by a fresh
            // transport, which is started before connecting.
            if (!transport.isAlive()) {
                try {
                    transport.start();
                } catch (Exception ex) {
                    PushLog.d("mCCTrans start exception. " + ex.toString());
                    disConnectNoRetry();
                    transport = new SocketTransport();
                    transport.start();
                }
            }
            transport.connect(ip, port);
        }

    }

    /**
     * 无重试断开连接
     */
    public static void disConnectNoRetry() {
        if (null != transport) {
            transport.close();
            transport = null;
        }
    }


    /**
     * Outcomes are only queued on the single task thread, so their handling runs after every task
     * queued earlier.
     */
    public static void onConnectFail() {
        TaskExecutor.execute(new MessageTask(3));
        PushLog.i("push connect fail");
    }

    /**
     * 连接成功的 操作
     */
    public static void onConnectSucc() {
        TaskExecutor.execute(new MessageTask(2));
        PushLog.i("cocos push connect succeed!");
    }

    /**
     * 断开连接自动重连
     */
    public static void onDisConnect() {
        // After a disconnect, the service reconnects unless NetworkMonitor reports "none", in
        // which case it closes without retry.
        if (NetworkMonitor.getInstance().getNetState() != "none") {
            PushLog.d("on reconnect " + NetworkMonitor.getInstance().getNetState());
            PushMethod.reConnect();
        } else {
            PushLog.d("on close connect " + NetworkMonitor.getInstance().getNetState());
            PushMethod.closeConnet();
        }
    }

    /**
     * Decoded packets are handled on the task thread rather than the caller's. A null packet is
     * dropped without a log.
     */
    public static void receiveMessage(MessagePacket pack) {
        if (pack != null) {
            MessageTask messageTask = new MessageTask(4, 0, 0, pack);
            TaskExecutor.execute(messageTask);
            Log.e("ccc", "收到消息 ：msgid  =" + pack.getMsgId());
            Log.e("ccc", "收到消息 ：bodylen  =" + pack.getDataLength());
            Log.e("ccc", "收到消息 ：seq  =" + pack.getSeq());
            Log.e("ccc", "收到消息 ：body  =" + pack.getDataInfo());
        }
    }

    /**
     * 发送消息，判断链接状态，转人transport发送
     *
     * @param pkg 要发送的消息包
     * @return 是否发送成功
     */
    public static boolean sendMessage(MessagePacket pkg) {
        // Stays false for a null packet, a closed gate, or a failed write.
        boolean ret = false;

        if (pkg == null) {
            PushLog.d("send message pack = null");
        } else {
            Log.d("ccc", "send message MsgId=" + pkg.getMsgId() + ", data=" + pkg.getDataInfo());
            // Init skips the initSent and ready gates, since its reply is what sets initSent.
            if (pkg != null && 1001 == pkg.getMsgId()) {
                if (PushExecuteLogic.connected) {
                    PushLog.d("send message send init");
                    Log.e("ccc", "发送消息 ： MsgId=" + pkg.getMsgId() + ", data=" + pkg.getDataInfo());
                    ret = transport.writeBuf(pkg.getData());
                    Log.e("ccc", "发送消息 ： ret=" + ret);
                }
            } else {
                boolean stateAllowsSend = PushExecuteLogic.ready;
                PushLog.d("send message init");

                // 注册请求只要求已初始化
                if (1003 == pkg.getMsgId()) {
                    String data = pkg.getDataInfo();
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject object = new JSONObject(data);
                            if (object != null && object.has("action")) {
                                String action = object.getString("action");
                                if ("register".equals(action)) {
                                    stateAllowsSend = PushExecuteLogic.initSent;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (!PushExecuteLogic.connected) {
                    PushLog.d("send message error connect");
                } else if (!stateAllowsSend) {
                    PushLog.d("send message error init");
                } else {
                    PushLog.d("send message send");
                    Log.e("ccc", "发送消息 ： MsgId=" + pkg.getMsgId() + ", data=" + pkg.getDataInfo());
                    ret = transport.writeBuf(pkg.getData());
                    Log.e("ccc", "发送消息 ： ret=" + ret);
                }

                // Only non-init sends log a failure here.
                if (!ret) {
                    PushLog.d("send message failed");
                }
            }
        }
        return ret;
    }
}
