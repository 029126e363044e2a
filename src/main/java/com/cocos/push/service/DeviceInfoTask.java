/*
 * Submits device information via DeviceSubmitManager as a one-shot timer under code 0. Returning
 * false leaves re-arming to TimerManager.setTaskAlarm, which rebuilds the task from its last
 * period.
 */
package com.cocos.push.service;

import android.content.Context;

import com.cocos.push.service.http.DeviceSubmitManager;

public class DeviceInfoTask implements PushTimerTask {
	final TimerManager manager;
	public int period = 0;
	private Context context = null;
	
	public DeviceInfoTask(TimerManager mgr, Context context, int period) {
		manager = mgr;
		this.context = context;
		this.period = period;
	}

	@Override
	public boolean executeOnTime() {
		DeviceSubmitManager.getInstance(context).submitDeviceInfo();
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
			period = 30;
		} else if (period == 30) {
			period = 60;
		} else if (period == 60) {
			period = 300;
		} else {
			period = 300;
		}
		return period * 1000;
	}

	@Override
	public int getTimerCode() {
		return 0;
	}

	@Override
	public int getLastTaskPeriod() {
		return period;
	}
}
