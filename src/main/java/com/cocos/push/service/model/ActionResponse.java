/*
 * Holds the result of an action request for one package and app: the action name, a numeric return
 * code and a return message. It is a plain bean with no checks, and each field is null or 0 until
 * its setter runs.
 */
package com.cocos.push.service.model;

public class ActionResponse {
    private String pkg;
    private String appId;
    private String action;
    private int retCode;
    private String retMsg;

    public String getAction() {
        return action;
    }

    public String getAppId() {
        return appId;
    }

    public String getPkg() {
        return pkg;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

}
