/*
 * Holds one HandlerThread and its ExecuteHandler, both created lazily on the first
 * getExecuteHandler call; stop quits the thread's looper.
 */
package com.cocos.push.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ExecuteThread {
	private static HandlerThread thread = new HandlerThread("PushExecuteThread");
	private static Handler handler = null;
	
	public static Handler getExecuteHandler()
	{
		if(handler == null)
		{
			if(thread == null)
			{
				thread = new HandlerThread("PushExecuteThread");
			}
			if(!thread.isAlive()){
				thread.start();
			}
			// getLooper blocks until the started thread has prepared its looper.
			Looper mLooper = thread.getLooper();
			handler = new ExecuteHandler(mLooper);
		}
		
		return handler;
	}
	
	public static void stop()
	{
		thread.quit();
	}
}
