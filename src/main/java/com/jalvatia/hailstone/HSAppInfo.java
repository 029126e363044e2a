package com.jalvatia.hailstone;

import android.app.Activity;

/**
 * The application's statistics identity: its activity, app id and key, channel and extra data.
 */
public class HSAppInfo {
	private Activity activity;
	private String appId;
	private String appKey;
	private String channelId;
	private String extra;

	public HSAppInfo(Activity activity, String appId, String appKey, String channelId, String extra) {
		this.activity = activity;
		this.appId = appId;
		this.appKey = appKey;
		this.channelId = channelId;
		this.extra = extra;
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
