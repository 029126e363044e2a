/*
 * Describes a game for an action request: the action, app id, channel, game version and package,
 * as a plain bean.
 */
package com.cocos.push.service.model;

import android.text.TextUtils;

public class GameInfo {
    private String action;
    private String appId;
    private String channel;
    private String gameVer;
    private String pkg;

    public String getAction() {
        return action;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public String getGameVer() {
        return gameVer;
    }

    public String getPkg() {
        return pkg;
    }

    /**
     * True only when appId, pkg, action and gameVer are all non-null and non-empty; channel is not
     * checked. For example, pkg set but action "" gives false.
     */
    public boolean isAllNotEmpty() {
        return (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(action) && !TextUtils.isEmpty(gameVer));
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setGameVer(String gameVer) {
        this.gameVer = gameVer;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }
}
