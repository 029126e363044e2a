/*
 * Caches this app's registration request and device-info submission in the local database, each
 * only when an identical one has not already succeeded, then starts the push service with command
 * 0 on the UI thread.
 */
package com.cocos.push.client;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.cocos.push.service.helper.AppMsgDbHelper;
import com.cocos.push.service.helper.CommMethod;
import com.cocos.push.service.helper.PushLog;
import com.cocos.push.service.helper.PushPackageCodec;
import com.cocos.push.service.model.AppVersionInfo;
import com.cocos.push.service.model.GameInfo;

/**
 *	注册任务：缓存应用注册与设备信息，然后启动推送服务
 */
class RegisterTask extends AsyncTask<Context, Integer, Boolean> 
{
	private Context context;
	
	RegisterTask(PushClient owner) 
	{
		
	}
	
	@Override
	protected Boolean doInBackground(Context... params) 
	{
		// Kept in a field because onPostExecute runs later and needs it; the caller must pass the
		// context as the first execute argument.
		context = params[0];
		GameInfo gameInfo = PushPackageCodec.createAppStateRequest(context);
		gameInfo.setAction("register");
		// Skipping requests already in the success cache keeps repeated launches from queueing
		// duplicate work.
		if (!AppMsgDbHelper.isAppRegisterExistInSuccessCache(context,gameInfo))
		{
			AppMsgDbHelper.saveOneAppRegisterTask(context, gameInfo);
		}
		
		AppVersionInfo appVersionInfo = PushPackageCodec.createDeviceSubmit(context);
		if (!AppMsgDbHelper.isDeviceSubmitExistInSuccessCache(context, appVersionInfo))
		{
			AppMsgDbHelper.saveOneDeviceSubmitTask(context, appVersionInfo);
		}
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result) 
	{
		Intent intent = CommMethod.createIntent(context);

		intent.putExtra("command", 0);
		intent.putExtra("debug", PushLog.getDebugMode());
		intent.putExtra("apppackage", CommMethod.getAppPackageName(context));
		intent.putExtra("pushversion", 17005);
		context.startService(intent);
		super.onPostExecute(result);
	}
}
