/*
 * Runs submitted helper tasks one at a time, in submission order, on a single background thread.
 * That thread is created lazily, and the synchronized getter makes concurrent first calls share
 * one executor.
 */
package com.cocos.push.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HelperTaskExecutor {
	private static ExecutorService executor = null;
	
	public static void execute(Runnable task) {
		ExecutorService es = getExecutorService();
		es.execute(task);
	}
	
	public static synchronized ExecutorService getExecutorService() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		return executor;
	}
}
