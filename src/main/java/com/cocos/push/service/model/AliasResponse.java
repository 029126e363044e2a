/*
 * Result of an alias operation: the package, app id and alias, plus a return code and message.
 * Fields are filled one at a time through setters; retCode is 0 and the strings are null until
 * then.
 */
package com.cocos.push.service.model;

public class AliasResponse {
    private String pkg;
    private String appId;
    private String alias;
    private int retCode;
    private String retMsg;

    public String getAlias() {
        return alias;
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

    public void setAlias(String alias) {
        this.alias = alias;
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
