/*
 * Hooks a timed push task offers: run, reset, schedule next, report.
 */
package com.cocos.push.service;

public interface PushTimerTask {
	public boolean executeOnTime();
	public void setInitTime();
	public long setNextTaskTime();
	public int getTimerCode();
	public int getLastTaskPeriod();
}
