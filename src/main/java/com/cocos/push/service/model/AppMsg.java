/*
 * One cached push message as stored in app_msg_cache: id mirrors the _id column, and pkg, appId,
 * msgId and appMsg mirror pkg, app_id, msg_id and app_msg.
 */
package com.cocos.push.service.model;

public class AppMsg {
    /**
     * Stays 0 on a newly built message. Only messages read back through getAppMsgList carry the
     * real _id that the delete methods match.
     */
    private int id;
    private String pkg;
    private String appId;
    private String msgId;
    private String appMsg;

    public String getAppId() {
        return appId;
    }

    public String getAppMsg() {
        return appMsg;
    }

    public int getId() {
        return id;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getPkg() {
        return pkg;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppMsg(String appMsg) {
        this.appMsg = appMsg;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, e.g. "id=3, pkg=…, appId=…, msgId=…, appMsg=…",
        // and a null field prints as null.
        StringBuilder sbuf = new StringBuilder();
        sbuf.append("id=").append(id);
        sbuf.append(", pkg=").append(pkg);
        sbuf.append(", appId=").append(appId);
        sbuf.append(", msgId=").append(msgId);
        sbuf.append(", appMsg=").append(appMsg);
        return sbuf.toString();
    }

}
