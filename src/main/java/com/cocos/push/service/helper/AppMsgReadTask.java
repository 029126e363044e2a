/*
 * Runnable that drains the stored app messages of one package: it reads them from the database,
 * deletes those same rows, then posts the list to the broadcaster's handler as message what 1 with
 * the list as obj.
 */
package com.cocos.push.service.helper;

import android.os.Message;

import com.cocos.push.service.model.AppMsg;

import java.util.ArrayList;

class AppMsgReadTask implements Runnable
{
    final CacheMsgBroadcaster broadcaster;

    final String pkgName;

    AppMsgReadTask(CacheMsgBroadcaster broadcaster, String pkg)
    {
        super();
        this.broadcaster = broadcaster;
        pkgName = pkg;
    }

    @Override
    public void run()
    {
        ArrayList<AppMsg> appMsgList = AppMsgDbHelper.readAppMsgsFromDB(broadcaster.context, pkgName);
        // Runs after the read so the list posted below holds exactly the messages passed for
        // deletion.
        AppMsgDbHelper.delAppMsgFromDB(broadcaster.context, appMsgList);
        Message msg = broadcaster.handler.obtainMessage(1);
        msg.obj = appMsgList;
        broadcaster.handler.sendMessage(msg);
    }
}
