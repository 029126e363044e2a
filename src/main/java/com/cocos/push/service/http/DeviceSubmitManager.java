/*
 * Reads a stored JSON app list and turns it into AppVersionInfo records, and starts the
 * device-info upload on a background thread when there is a network, otherwise calling
 * PushMethod.setTimer(0). One shared instance is kept through getInstance. DeviceSubmitTask reads
 * its context and calls its parser.
 */
package com.cocos.push.service.http;

import android.content.Context;
import android.text.TextUtils;

import com.cocos.push.service.PushMethod;
import com.cocos.push.service.helper.NetworkMonitor;
import com.cocos.push.service.model.AppVersionInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSubmitManager {
	/**
	 * Created lazily, and the context given on the first getInstance call is the one kept;
	 * contexts passed on later calls are ignored.
	 */
	private static DeviceSubmitManager instance = null;
	Context context;
	
	public DeviceSubmitManager(Context context)
	{
		this.context = context;
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static DeviceSubmitManager getInstance(Context context) {
		if (null == instance) {
			instance = new DeviceSubmitManager(context);
		}

		return instance;
	}
	
	/**
	 * Returns a list only when the JSON holds a non-empty "applist" array; empty input, a missing
	 * or empty array, or a JSONException all give null. A field missing from an entry becomes an
	 * empty string, e.g. {"appid":"a"} yields appId "a" with empty channel, pkg, gamever and ver.
	 */
	public ArrayList<AppVersionInfo> parseDeviceSubmitList(String jsonStr)
	{
		
		if (!TextUtils.isEmpty(jsonStr)) {
			ArrayList<AppVersionInfo> list = new ArrayList<AppVersionInfo>(); 
			try
			{
				JSONObject jObject = new JSONObject(jsonStr);
				if (jObject.has("applist")) {
					JSONArray jarr = (JSONArray) jObject.get("applist");
					if (null != jarr && jarr.length()>0){
						for (int i = 0; i< jarr.length(); i++) {
							JSONObject tmp = (JSONObject) jarr.get(i);
							AppVersionInfo appVersion = new AppVersionInfo();
							appVersion.setAppId(tmp.has("appid")?tmp.getString("appid"):"");
							appVersion.setChannel(tmp.has("channel")?tmp.getString("channel"):"");
							appVersion.setPkg(tmp.has("pkg")?tmp.getString("pkg"):"");
							appVersion.setGamever(tmp.has("gamever")?tmp.getString("gamever"):"");
							appVersion.setVer(tmp.has("ver")?tmp.getString("ver"):"");
							list.add(appVersion);
						}
						return list;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public void submitDeviceInfo()
	{
		String netState = NetworkMonitor.getInstance().getNetState();
		if (netState != "none") {
			// The upload does network I/O, so it runs on its own thread and this call returns at
			// once.
			new Thread(new DeviceSubmitTask(this)).start();
		}
		else{
			PushMethod.setTimer(0);
		}
	}
}
