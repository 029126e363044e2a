package com.cocos.push.service;

public interface TimerTask2 {
	public boolean executeOnTime();
	public void setInitTime();
	public long setNextTaskTime();
	public int getTimerCode();
	public int getLastTaskPeriod();
}
