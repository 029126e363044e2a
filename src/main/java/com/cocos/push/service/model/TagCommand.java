/*
 * A tag command for one package and app: the command name and the list of tags it applies to.
 * setTags keeps the given list reference without copying, so changes made to that list afterwards
 * are visible through getTags.
 */
package com.cocos.push.service.model;

import java.util.List;

public class TagCommand {
    private String pkg;
    private String appId;
    private String cmd;
    private List<String> tags;

    public String getAppId() {
        return appId;
    }

    public String getCmd() {
        return cmd;
    }

    public String getPkg() {
        return pkg;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

}
