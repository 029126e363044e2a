/*
 * Adapts the CCPush service to InterfacePush. The constructor reads aid and cid from the developer
 * info and posts CCPush initialisation to the main thread. Every other method forwards to CCPush
 * with the stored context, and LogD writes its messages only while the static debug flag is set.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.cocos.CCPush;

import java.util.ArrayList;
import java.util.Hashtable;

public class PushCoco implements InterfacePush {

	protected static String TAG = "PushCoco";

	private static final String PLUGIN_VERSION = "2.0.11.0.4";
	private static final String SDK_VERSION = "1.0.4";
	/**
	 * These are static, so each new instance overwrites the values that every instance shares.
	 */
	private static String aid = "";
	private static String cid = "";

	private static String mAlias = "";

	private Context mContext = null;

	private static boolean isDebug = true;

	/**
	 * The context must be an Activity, because the initialisation cast on the main thread requires
	 * one.
	 */
	public PushCoco(Context context) {
		mContext = context;
		Hashtable<String, String> cpInfo = Wrapper.getDeveloperInfo();
		aid = cpInfo.get("coco_aid");
		cid = cpInfo.get("coco_cid");
		LogD("aid:" + aid + ", cid:" + cid);
		PluginWrapper.runOnMainThread(new Runnable(){
			@Override
			public void run() {
				CCPush.init((Activity)mContext, aid, cid);
				CCPush.setDebugMode(true);
			}
		});
	}

	protected static void LogE(String msg, Exception e) {
		Log.e(TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		if (isDebug) {
			Log.d(TAG, msg);
		}
	}

	@Override
	public void setDebugMode(boolean isDebugMode) {
		// The flag is static, so it switches logging for every instance at once.
		isDebug = isDebugMode;
	}

	@Override
	public String getSDKVersion() {
		LogD("getSDKVersion invoked!");
		return SDK_VERSION;
	}

	@Override
	public String getPluginVersion() {
		return PLUGIN_VERSION;
	}

	@Override
	public void startPush() {
		LogD("startPush invoked!");
		CCPush.startPush(mContext);
	}

	@Override
	public void closePush() {
		LogD("closePush invoked!");
		CCPush.stopPush(mContext);
	}

	@Override
	public void setAlias(String alias) {
		LogD("setAlias(String tags) invoked!");
		LogD("set alias:" + alias);
		CCPush.setAccount(mContext, alias);
	}

	@Override
	public void delAlias(String alias) {
		LogD("delAlias(String tags) invoked!");
		CCPush.delAccount(mContext);
	}

	@Override
	public void setTags(ArrayList<String> tags) {
		LogD("setTags(ArrayList<String> tags) invoked!");
		// tags.toString() throws NullPointerException if tags is null.
		LogD("set tags:" + tags.toString());
		CCPush.setTags(mContext,tags);
	}

	@Override
	public void delTags(ArrayList<String> tags) {
		LogD("delTags(ArrayList<String> tags) invoked!");
		CCPush.delTags(mContext,tags);

	}
}
