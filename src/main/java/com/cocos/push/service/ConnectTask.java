/*
 * When NetworkMonitor's state check passes, it queues a MessageTask(0) on TaskExecutor to open the
 * push connection. It is a one-shot timer under code 1, and its delay grows each time
 * TimerManager.setTaskAlarm rebuilds it from the last period.
 */
package com.cocos.push.service;

import android.content.Context;

import com.cocos.push.service.helper.NetworkMonitor;
import com.cocos.push.service.helper.PushLog;

import java.util.Random;

public class ConnectTask implements PushTimerTask {
	final TimerManager manager;
	public int period = 0;
	private Context context = null;
	
	public ConnectTask(TimerManager mgr, Context context, int period) {
		manager = mgr;
		this.context = context;
		this.period = period;
	}

	@Override
	public boolean executeOnTime() {
		if (NetworkMonitor.getInstance().getNetState() != "none") {
			PushLog.d("start connect");
			TaskExecutor.execute(new MessageTask(0));
		}
		return false;
	}

	@Override
	public void setInitTime() {
	}

	@Override
	public long setNextTaskTime() {
		// The first delay is a random 1 to 5 seconds. Any value from 1 to 13 then becomes 60,
		// followed by 180, 300 and a steady 600.
		if (period == 0) {
			Random r = new Random();
			period = (r.nextInt(5) + 1);
		} else if (period >= 1 && period <= 13) {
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
		return 1;
	}

	@Override
	public int getLastTaskPeriod() {
		return period;
	}
}
