/*
 * Three integers for retrying: interval, retry count and timeout. Each is 0 until set; no units
 * are stated here and no bounds are checked.
 */
package com.cocos.push.service.model;

public class RetryPolicy {
    private int interval;
    private int retrys;
    private int timeout;

    public int getInterval() {
        return interval;
    }

    public int getRetrys() {
        return retrys;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setRetrys(int retrys) {
        this.retrys = retrys;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

}
