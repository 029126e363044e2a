/*
 * Service configuration reply holding interval, retry count and timeout together with a return
 * code and message. It has the same five fields and accessors as ServiceConfigResult. RetryPolicy
 * holds the same three retry numbers without the code and message.
 */
package com.cocos.push.service.model;

public class ServiceConfigResponse {
    private int interval;
    private int retCode;
    private String retMsg;
    private int retrys;
    private int timeout;

    public int getInterval() {
        return interval;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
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

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public void setRetrys(int retrys) {
        this.retrys = retrys;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

}
