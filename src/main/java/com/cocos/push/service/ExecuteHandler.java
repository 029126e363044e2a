/*
 * Handler on the execute thread's looper that passes every message to PushExecuteLogic.handle, so
 * that logic runs on that one thread.
 */
package com.cocos.push.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ExecuteHandler extends Handler 
{

	ExecuteHandler(Looper looper) 
	{
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) 
	{
		PushExecuteLogic.handle(msg);
	}
}
