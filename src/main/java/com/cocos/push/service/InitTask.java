/*
 * Sends the init request via PushMethod.sendInit as a one-shot timer under code 4. Its backoff
 * advances each time TimerManager.setTaskAlarm rebuilds it from the last period.
 */
package com.cocos.push.service;

import android.content.Context;

import java.util.Random;

public class InitTask implements PushTimerTask {
	final TimerManager manager;
	public int period = 0;
	private Context context = null;
	
	public InitTask(TimerManager mgr, Context context, int period) {
		manager = mgr;
		this.context = context;
		this.period = period;
	}

	@Override
	public boolean executeOnTime() {
		PushMethod.sendInit();
		return false;
	}

	@Override
	public void setInitTime() {
	}

	@Override
	public long setNextTaskTime() {
		// nextInt(10) gives 0 to 9, so the first delay is 3 to 12 seconds. After that come 60, 180
		// and 300, then 600 for good.
		if (period == 0) {
			Random r = new Random();
			period = (r.nextInt(10) + 3);
		} else if (period >= 3 && period <= 13) {
			period = 60;
		} else if (period == 60) {
			period = 180;
		} else if (period == 180) {
			period = 300;
		} else if (period == 300) {
			period = 600;
		} else {
			period = 600;
		}
		return period * 1000;
	}

	@Override
	public int getTimerCode() {
		return 4;
	}

	@Override
	public int getLastTaskPeriod() {
		return period;
	}

}
