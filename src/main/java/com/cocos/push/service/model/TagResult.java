/*
 * Result of a tag command. It carries the package, app id and command, the tags split into
 * successTags and failTags, and a return code and message. Both lists are stored as the references
 * passed in and are null until set, so a caller has to check for null before iterating over them.
 */
package com.cocos.push.service.model;

import java.util.List;

public class TagResult {
    private String pkg;
    private String appId;
    private String cmd;
    private List<String> successTags;
    private List<String> failTags;
    private int retCode;
    private String retMsg;

    public String getAppId() {
        return appId;
    }

    public String getCmd() {
        return cmd;
    }

    public List<String> getFailTags() {
        return failTags;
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

    public List<String> getSuccessTags() {
        return successTags;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setFailTags(List<String> failTags) {
        this.failTags = failTags;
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

    public void setSuccessTags(List<String> successTags) {
        this.successTags = successTags;
    }

}
