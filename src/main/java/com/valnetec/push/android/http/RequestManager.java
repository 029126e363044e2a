/*
 * Limits concurrent HTTP tasks through one shared instance: sendNetworkRequest starts a task at
 * once while fewer than maxRunningNum (5 by default) are running, and otherwise queues it. Each
 * task gets a handler on the caller's looper, or on the main looper if the caller has none.
 * Cancelling a running task frees its slot and promotes the oldest waiting task. The instance's
 * monitor guards both lists.
 */
package com.valnetec.push.android.http;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：網絡請求管理
 *
 */
public class RequestManager {

	private List<NetworkTask> waitingTasks = new ArrayList<NetworkTask>();
	private List<NetworkTask> runningTasks = new ArrayList<NetworkTask>();
	protected int maxRunningNum = 5;
	
	private static RequestManager sInstance = null;

	/**
	 * Creates the shared instance lazily on the first call.
	 */
	public static RequestManager getEngine() {
		if (sInstance == null) {
			sInstance = new RequestManager();
		}

		return sInstance;
	}

	protected RequestManager() {
	}

	protected NetworkTask CreateNetworkTask(BaseRequest request,
			ResponseListener networkResponse) {
		return new NetworkTask(request, getNetworkHandler(), networkResponse);
	}

	/**
	 * Searches the running list first, matching by request id; a running task is flagged so that
	 * its result is not posted if it has not yet finished, and its slot passes to the next waiting
	 * task.
	 */
	public void cancelNetworkRequest(BaseRequest request) {
		if (request != null) {
			NetworkTask task = popRunningTask(request.getmId());
			if (task != null) {
				task.setCancel(true);
				moveWatingTaskToRunning();

			} else {
				// A request that is still waiting is dropped from the queue.
				synchronized (this) {
					for (int i = 0; i < waitingTasks.size(); i++) {
						if (waitingTasks.get(i).getRequest().getmId() == request.getmId()) {
							waitingTasks.remove(i);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Flags waiting tasks as cancelled and empties the queue, and leaves running tasks alone.
	 */
	public void clean() {
		synchronized (this) {
			for (int i = 0; i < waitingTasks.size(); i++) {
				waitingTasks.get(i).setCancel(true);
			}
			waitingTasks.clear();
		}
	}
	
	protected Handler getNetworkHandler() {
		Looper looper = Looper.myLooper();
		return new ResponseHandler(this, looper == null?Looper.getMainLooper():looper);
	}

	public int getmMaxRunningNum() {
		return maxRunningNum;
	}

	protected void moveWatingTaskToRunning() {
		synchronized (this) {
			int sizeOfWaitingTasks = waitingTasks.size();
			int sizeOfRunningTasks = runningTasks.size();
			// Promotes at most one task per call, always the oldest; with the default limit and 5
			// tasks running, nothing moves.
			if (sizeOfWaitingTasks > 0 && sizeOfRunningTasks < maxRunningNum) {
				NetworkTask task = waitingTasks.get(0);
				if (task != null) {
					runningTasks.add(task);
					task.start();
				}
				waitingTasks.remove(0);
			}

		}
	}

	protected NetworkTask popRunningTask(int requestId) {
		synchronized (this) {
			for (int i = 0; i < runningTasks.size(); i++) {
				NetworkTask task = runningTasks.get(i);
				if (task != null && task.getRequest().getmId() == requestId) {
					runningTasks.remove(i);
					return task;
				}
			}
		}
		return null;
	}

	protected void pushRunningTask(BaseRequest request,
			ResponseListener networkResponse) {
		synchronized (this) {
			NetworkTask nt = CreateNetworkTask(request, networkResponse);
			runningTasks.add(nt);
			nt.start();
		}
	}

	protected void pushWaitingTask(BaseRequest request,
			ResponseListener networkResponse) {
		synchronized (this) {
			NetworkTask nt = CreateNetworkTask(request, networkResponse);
			waitingTasks.add(nt);
		}
	}

	/**
	 * Locks the same monitor that the push methods lock again, which Java's reentrant locks allow.
	 */
	public synchronized void sendNetworkRequest(BaseRequest request,
			ResponseListener networkResponse) {
		if (runningTasks.size() < maxRunningNum) {
			pushRunningTask(request, networkResponse);
		} else {
			pushWaitingTask(request, networkResponse);
		}
	}

	/**
	 * A new limit does not start any queued tasks by itself; it takes effect at the next send or
	 * promotion.
	 */
	public void setmMaxRunningNum(int maxRunningNum) {
		this.maxRunningNum = maxRunningNum;
	}
}
