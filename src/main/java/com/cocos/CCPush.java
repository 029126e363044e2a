/*
 * Static entry points for a push client, each passing its arguments unchanged to PushClient; debug
 * mode alone goes to PushLog. Return codes from PushClient are handed back as-is. The receiver
 * comments call the start, stop, account and tag results asynchronous: they arrive later through
 * the matching CCPushRecevier callbacks.
 */
package com.cocos;

import android.content.Context;

import com.cocos.push.client.PushClient;
import com.cocos.push.service.helper.PushLog;

import java.util.List;

public class CCPush {

	/* 初始化push客户端 */
	public static void init(Context ctx, String appId, String appKey) {
		PushClient.init(ctx, appId, appKey);
	}

	/**
	 * Overload with no appId or appKey; PushClient.init(ctx) decides where those come from.
	 */
	public static void init(Context ctx) {
		PushClient.init(ctx);
	}

	/* 设置push客户端debug模式 */
	public static void setDebugMode(boolean debugMode) {
		PushLog.setDebugMode(debugMode);
	}

	/* 启动推送服务 */
	public static void startPush(Context ctx) {
		PushClient.startPush(ctx);
	}

	/* 停止推送服务 */
	public static void stopPush(Context ctx) {
		PushClient.stopPush(ctx);
	}

	/* 设置/更新账号 */
	public static void setAccount(Context ctx, String account) {
		PushClient.setAccount(ctx, account);
	}

	/* 删除账号 */
	public static void delAccount(Context ctx) {
		PushClient.delAccount(ctx);
	}

	/* 设置静默时间 */
	public static int setSilentTime(Context ctx, int startHour,
			int startMinute, int endHour, int endMinute) {
		// Hours and minutes are passed through without range checks here, so any validation and
		// the meaning of the returned code belong to PushClient.
		return PushClient.setSilentTime(ctx, startHour, startMinute, endHour,
				endMinute);
	}

	/* 获取push客户端版本号 */
	public static String getSDKVersion() {
		return PushClient.getSDKVersion();
	}

	/**
	 * The set and failed tags come back asynchronously through onSetTags rather than through a
	 * return value here.
	 */
	public static void setTags(Context contex, List<String> tags) {
		PushClient.setTags(contex, tags);
	}

	public static void delTags(Context contex, List<String> tags) {
		PushClient.delTags(contex, tags);
	}

	public static int delSilentTime(Context contex) {
		return PushClient.delSilentTime(contex);
	}

	/**
	 * The custom parameter is what onLocalTimer later receives when the timer fires.
	 */
	public static int setLocalTimer(Context contex, boolean loopInHour, long triggerTime, String text , String title, String customParam) {
		return PushClient.setLocalTimer(contex, loopInHour, triggerTime, text, title, customParam);
	}

	/**
	 * Timers are identified by time, text, title and parameter together, so those values need to
	 * match the ones given to setLocalTimer.
	 */
	public static int cancelLocalTimer(Context contex, long triggerTime, String text , String title, String customParam) {
		return PushClient.cancelLocalTimer(contex, triggerTime, text, title, customParam);
	}

	public static int cancelAllLocalTimer(Context contex) {
		return PushClient.cancelAllLocalTimer(contex);
	}

}
