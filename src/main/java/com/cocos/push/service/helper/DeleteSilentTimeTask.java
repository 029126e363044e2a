/*
 * Deletes the silent time stored for one package through AppMsgDbHelper, run on
 * HelperTaskExecutor, then posts the Boolean outcome to the manager's handler as message 2.
 */
package com.cocos.push.service.helper;

import android.os.Message;

class DeleteSilentTimeTask implements Runnable
{
    final SilentTimeManager owner;
    final String pkg;

    DeleteSilentTimeTask(SilentTimeManager silentTimeManager, String packageName)
    {
        this.owner = silentTimeManager;
        pkg = packageName;
    }

    @Override
    public void run()
    {
        boolean isDel = AppMsgDbHelper.delOneSilentTime(this.owner.context, pkg);
        Message msg = this.owner.handler.obtainMessage(2);
        msg.obj = isDel;
        this.owner.handler.sendMessage(msg);
    }
}
