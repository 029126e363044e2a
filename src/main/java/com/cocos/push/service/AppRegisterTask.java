/*
 * Runs app registration through PushMethod.doAppRegister as a one-shot timer under code 3.
 * TimerManager.setTaskAlarm rebuilds it from the last period, so each re-arm waits longer.
 */
package com.cocos.push.service;

import android.content.Context;

public class AppRegisterTask implements PushTimerTask {
	final TimerManager manager;
	public int period = 0;
	private Context context = null;
	
	public AppRegisterTask(TimerManager mgr, Context context, int period) {
		manager = mgr;
		this.context = context;
		this.period = period;
	}

	@Override
	public boolean executeOnTime() {
		PushMethod.doAppRegister(context);
		return false;
	}

	@Override
	public void setInitTime() {
	}

	@Override
	public long setNextTaskTime() {
		// 一次性定时器任务
		if (period == 0) {
			period = 1;
		} else if (period == 1) {
			period = 3;
		} else if (period == 3) {
			period = 5;
		} else if (period == 5) {
			period = 10;
		} else if (period == 10) {
			period = 30;
		} else {
			period = 30;
		}
		return period * 1000;
	}

	@Override
	public int getTimerCode() {
		return 3;
	}

	@Override
	public int getLastTaskPeriod() {
		return period;
	}
}
