/*
 * Receives the Boolean results that the save and delete silent-time tasks post from the executor
 * thread. Each becomes a RECEIVE broadcast with code 1008 for this app's package, whose last
 * argument repeats the message number: 1 for save, 2 for delete.
 */
package com.cocos.push.service.helper;

import android.os.Handler;
import android.os.Message;

class SilentTimeHandler extends Handler
{
    final SilentTimeManager owner;

    SilentTimeHandler(SilentTimeManager silentTimeManager)
    {
        this.owner = silentTimeManager;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // The value is unboxed before the switch, so every message must carry a non-null Boolean.
        // Success broadcasts at once, while failure waits 20,000 ms.
        boolean result = (boolean) msg.obj;
        int delayTime = 20 * 1000;
        if (result)
        {
            delayTime = 0;
        }
        switch (msg.what)
        {
            case 1: //send broadcast
                //send broadcast after delayTime
                BroadcastSender.sendBroadcastAfterSilentTime(this.owner.context, "com.cocos.push.service.action.RECEIVE",
                        1, delayTime, 1008, "", CommMethod.getAppPackageName
                                (this.owner.context), 1);
                break;
            case 2://send broadcast
                //send broadcast after delayTime
                BroadcastSender.sendBroadcastAfterSilentTime(this.owner.context, "com.cocos.push.service.action.RECEIVE",
                        1, delayTime, 1008, "", CommMethod.getAppPackageName
                                (this.owner.context), 2);
                break;
        }
    }
}
