/*
 * Reads the pending device-submit JSON from the database, parses it through the manager, and posts
 * it together with the device info built by PushPackageCodec. When the reply has ret_code 0, each
 * app is stamped with a submit time, saved to the success cache and removed from the pending
 * tasks. Any other ret_code calls PushMethod.setTimer(0). Nothing more happens on an empty list, a
 * non-OK HTTP result or an empty body.
 */
package com.cocos.push.service.http;

import android.text.TextUtils;

import com.cocos.push.service.CCPushService;
import com.cocos.push.service.PushMethod;
import com.cocos.push.service.model.DeviceInfo;
import com.cocos.push.service.model.AppVersionInfo;
import com.cocos.push.service.model.HttpResult;
import com.cocos.push.service.helper.AppMsgDbHelper;
import com.cocos.push.service.helper.PushPackageCodec;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

class DeviceSubmitTask implements Runnable {

	/**
	 * Supplies both the parser and the context used for the database calls.
	 */
	final DeviceSubmitManager model;
	
	DeviceSubmitTask(DeviceSubmitManager deviceSubmitManager) {
		model = deviceSubmitManager;
	}

	@Override
	public void run() {
		String jsonStr = AppMsgDbHelper.readDeviceSubmitTask(model.context);
		List<AppVersionInfo> deviceSubmitList = model.parseDeviceSubmitList(jsonStr);
		// Null or empty means nothing is pending or the stored JSON could not be parsed, so no
		// request is sent.
		if (deviceSubmitList != null && deviceSubmitList.size() != 0) {
			DeviceInfo deviceInfo = PushPackageCodec
					.createDeviceSubmitRequest(model.context);
			deviceInfo.setAppList(deviceSubmitList);
			HttpResult result = HttpHelper
					.doPost("http://push.api.example/api/gather",
							PushPackageCodec.generatePackageBody(2002, deviceInfo));
			if ((result != null) && result.isHttpStatusOK()) {
				String strResult = result.getStrResult();
				if (!TextUtils.isEmpty(strResult)) {
					try {
						JSONObject jObject = new JSONObject(strResult);
						// The default of -1 sends a reply without ret_code to the else branch, so
						// the timer is reset just as for an error code.
						int ret_code = -1;
						if (jObject.has("ret_code")) {
							ret_code = jObject.getInt("ret_code");
						}

						if (ret_code == 0) {
							if (deviceSubmitList != null || deviceSubmitList.size() > 0) {
								for (int i = 0; i < deviceSubmitList.size(); i++) {
									AppVersionInfo appInfo = deviceSubmitList.get(i);
									if (appInfo != null) {
										// Submit time in epoch milliseconds, stored with each app
										// that succeeded.
										appInfo.setSubmitTime( new Date().getTime());
										AppMsgDbHelper.saveOneSuccessDeviceSubmitInCache(CCPushService.appContext, appInfo);
										// Runs after the success is cached, so an app is dropped
										// from the pending tasks only once its success has been
										// recorded.
										AppMsgDbHelper.removeOneDeviceSubmitTask(model.context, appInfo.getAppId());
									}
								}
							}
						} else {
							PushMethod.setTimer(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
		

		
	}
