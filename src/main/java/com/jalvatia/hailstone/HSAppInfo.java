package com.jalvatia.hailstone;

import android.app.Activity;

/**
 * The application's statistics identity as the hailstone features read it: its activity, app id
 * and channel (no statistics server is named here, so the key and extra data go unused).
 */
public class HSAppInfo {
	private Activity activity;
	private String appId;
	private String channelId;

	public HSAppInfo(Activity activity, String appId, String appKey, String channelId, String extra) {
		this.activity = activity;
		this.appId = appId;
		this.channelId = channelId;
	}

	public Activity getActivity() {
		return activity;
	}

	public String getAppId() {
		return appId;
	}

	public String getChannelId() {
		return channelId;
	}
}
