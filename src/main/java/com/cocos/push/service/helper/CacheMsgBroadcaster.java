/*
 * broadcastCacheAppMsgs only queues an AppMsgReadTask on HelperTaskExecutor's single background
 * thread, then returns. The handler on the main looper takes what == 1 messages whose obj is an
 * ArrayList of AppMsg, so the broadcasts go out on the main thread whatever thread posted them.
 * The one instance keeps the context it was first created with and uses it for every broadcast.
 */
package com.cocos.push.service.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cocos.push.service.HelperTaskExecutor;
import com.cocos.push.service.model.AppMsg;
import com.cocos.push.service.model.PushMessage;

import java.util.ArrayList;

/**
 * Hands the pass-through messages stored while their app was not running to that app, once it
 * starts the service: each goes out as a MESSAGE broadcast with the 1006 body the app's receiver
 * reads.
 */
public class CacheMsgBroadcaster
{
    private static CacheMsgBroadcaster instance = null;

    final Context context;

    /**
     * Messages with any other what are ignored; for what 1 the cast assumes obj is an ArrayList of
     * AppMsg.
     */
    final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what != 1)
            {
                return;
            }
            @SuppressWarnings("unchecked")
            ArrayList<AppMsg> appMsgs = (ArrayList<AppMsg>) msg.obj;
            for (AppMsg appMsg : appMsgs)
            {
                PushMessage push = new PushMessage();
                push.setAppId(appMsg.getAppId());
                push.setPkg(appMsg.getPkg());
                push.setMsgId(appMsg.getMsgId());
                push.setAppmsg(appMsg.getAppMsg());
                // Flag 2, retCode 0 and msgId 1006, with each broadcast addressed to the package
                // stored with that message.
                BroadcastSender.sendBroadcast(context, "com.cocos.push.service.action.MESSAGE", 2, 0, 1006,
                        PushPackageCodec.generateResponse(1006, push), appMsg.getPkg());
            }
        }
    };

    private CacheMsgBroadcaster(Context context)
    {
        this.context = context;
    }

    /**
     * Only the first caller's context is kept; later contexts are ignored.
     */
    public static synchronized CacheMsgBroadcaster getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new CacheMsgBroadcaster(context);
        }
        return instance;
    }

    /**
     * Returns at once; the task gets this instance and the package, and the stored messages are
     * read on the helper thread.
     */
    public void broadcastCacheAppMsgs(String pkg)
    {
        HelperTaskExecutor.execute(new AppMsgReadTask(this, pkg));
    }
}
