/*
 * Keeps one process-wide list of push timer tasks and arms each one as a delayed message on
 * ExecuteThread's handler, with what set to the timer code + 100. setTaskAlarm builds a fresh task
 * that carries the previous period, which makes the one-shot tasks back off. doTimerTask runs the
 * matching task and re-arms it only when the task returns true.
 */
package com.cocos.push.service;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class TimerManager {
	private Context context;
	private ArrayList<PushTimerTask> mTasks = new ArrayList<PushTimerTask>();
	
	private void cancelAlarm(Context context, int timerCode) {
		Log.e("ccc", "CCTimerManage.cancelAlarm() timerCode=" + timerCode);
		ExecuteThread.getExecuteHandler().removeMessages(timerCode + 100);
	}

	private void startAlarm(Context context, int timerCode, long delayMillis) {
		Log.e("ccc", "CCTimerManage.startAlarm() ThreadName="
				+ Thread.currentThread().getName() + ", timerCode=" + timerCode
				+ ", time " + delayMillis);
		// Removing first keeps at most one pending message per code, so re-arming replaces the
		// alarm instead of adding a second one.
		ExecuteThread.getExecuteHandler().removeMessages(timerCode + 100);
		ExecuteThread.getExecuteHandler().sendEmptyMessageDelayed(
				timerCode + 100, delayMillis);
	}

	private TimerManager(Context context) {
		this.context = context;
	}

	private static TimerManager instance = null;

	/**
	 * The first caller's Context serves every task. Later arguments are ignored.
	 */
	public static synchronized TimerManager getInstance(Context context) {
		if (instance == null) {
			instance = new TimerManager(context);
		}
		return instance;
	}
	
	public synchronized void cancelAllTaskAlarm() {
		if (mTasks == null) {
			return;
		}
		for (PushTimerTask task : mTasks) {
			if (task == null) {
				continue;
			}
			cancelAlarm(context, task.getTimerCode());
		}
		mTasks.clear();
	}

	public synchronized void cancelTaskAlarmOnReconnect() {
		if (mTasks == null)
			return;

		// every task except the connect (1) and device info (0) ones is cancelled
		Iterator<PushTimerTask> iterator = mTasks.iterator();
		while (iterator.hasNext()) {
			PushTimerTask task = iterator.next();
			if (task == null) {
				continue;
			}
			if (task.getTimerCode() != 1
					&& task.getTimerCode() != 0) {
				cancelAlarm(context, task.getTimerCode());
				// Iterator.remove drops entries during iteration without a
				// ConcurrentModificationException.
				iterator.remove();
			}
		}
	}
	
	public synchronized void doTimerTask(int timerCode) {
		if (timerCode == -1) {
			return;
		}
		for (PushTimerTask task : mTasks) {
			if (task.getTimerCode() == timerCode) {
				// Tasks that return false stay listed but get no new alarm until setTaskAlarm is
				// called for their code.
				if (task.executeOnTime()) {
					long delay = task.setNextTaskTime();
					if (delay > 0) {
						startAlarm(context, task.getTimerCode(), delay);
					}
				}
				break;
			}
		}
	}

	public PushTimerTask getTimerTask(int timerCode, int period) {
		PushTimerTask task = null;
		// Unknown codes give null, which setTaskAlarm logs instead of scheduling.
		switch (timerCode) {
		case 0:
			task = new DeviceInfoTask(this, context, period);
			break;
		case 1:
			task = new ConnectTask(this, context, period);
			break;
		case 2:
			task = new HeartBeatTask(this, context, period);
			break;
		case 3:
			task = new AppRegisterTask(this, context, period);
			break;
		case 4:
			task = new InitTask(this, context, period);
		}

		return task;
	}

	public synchronized void setTaskAlarm(int timerCode) {
		if (timerCode == -1) {
			return;
		}

		PushTimerTask task = null;
		int period = 0;
		if (mTasks != null) {
			for (PushTimerTask t : mTasks) {
				if (t.getTimerCode() == timerCode) {
					task = t;
					period = task.getLastTaskPeriod();
					// Removing inside the for-each works only because the loop breaks straight
					// after.
					mTasks.remove(task);
					break;
				}
			}
		}

		// Carrying the period forward drives the backoff. For example, AppRegisterTask waits 1
		// second on the first call, then 3, 5 and so on.
		task = getTimerTask(timerCode, period);
		if (task != null && mTasks != null && !mTasks.contains(task)) {
			try {
				// The task is listed before its delay is computed, so if setNextTaskTime throws,
				// it stays in mTasks with no alarm.
				mTasks.add(task);
				long delay = task.setNextTaskTime();
				if (delay > 0) {
					startAlarm(context, task.getTimerCode(), delay);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			Log.e("ccc", "CCTimerManage.setTaskAlarm() task == null is "
					+ (task == null) + ", mTasks == null is "
					+ (mTasks == null) + ", mTasks.contains(task) is "
					+ (mTasks.contains(task)));
		}
	}
}
