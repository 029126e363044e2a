/*
 * Receipt for one push message. It ties a message id and app id to a context string and to the
 * return code and message of the reply. It is a plain bean whose fields stay null or 0 until set.
 */
package com.cocos.push.service.model;

public class MsgReceipt {
    private String appId;
    private String context;
    private String msgId;
    private int retCode;
    private String retMsg;

    public String getAppId() {
        return appId;
    }

    public String getContext() {
        return context;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

}
