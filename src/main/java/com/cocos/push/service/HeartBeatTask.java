/*
 * Sends a heartbeat on timer code 2. Unlike the one-shot tasks, it returns true, so
 * TimerManager.doTimerTask re-arms it after every beat.
 */
package com.cocos.push.service;

import android.content.Context;

import com.cocos.push.service.helper.AppMsgDbHelper;

public class HeartBeatTask implements PushTimerTask {
	final TimerManager manager;
	public int period = 0;
	private Context context = null;

	public HeartBeatTask(TimerManager mgr, Context context, int period) {
		manager = mgr;
		this.context = context;
		this.period = period;
	}

	@Override
	public boolean executeOnTime() {
		PushMethod.sendHeartBeat();
		return true;
	}

	@Override
	public void setInitTime() {
	}

	@Override
	public long setNextTaskTime() {
		// The interval is reread in seconds from the stored heartbeat strategy on each re-arm. The
		// period field keeps its constructor value.
		return AppMsgDbHelper.readHeartBeatStrategy(context).getInterval() * 1000;
	}

	@Override
	public int getTimerCode() {
		return 2;
	}

	@Override
	public int getLastTaskPeriod() {
		return period;
	}
}
