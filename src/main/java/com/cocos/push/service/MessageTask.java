/*
 * Runnable that, when run, posts one message to the execute handler: a bare what code from the
 * one-argument constructor, or a message with arg1, arg2 and an object such as a packet.
 */
package com.cocos.push.service;

import android.os.Handler;
import android.os.Message;

public class MessageTask implements Runnable 
{

	private int what=0; 
	private Message message = null;
	
	MessageTask(int what)
	{
		this.what = what;
	}
	
	
	MessageTask(int what, int arg1, int arg2, Object obj)
	{
		message = new Message();
		message.what = what;
		message.arg1 = arg1;
		message.arg2 = arg2;
		message.obj = obj;
	}
	
	
	@Override
	public void run() 
	{
		Handler executeHandler = ExecuteThread.getExecuteHandler();
		
		if(message != null)
		{
			executeHandler.sendMessage(message);
		}else
		{
			Message mes = new Message();
			mes.what = what;
			executeHandler.sendMessage(mes);
		}
	}
}
