/*
 * Describes one app's version details: app id, package, channel, game version, a version string
 * and a submit time. isAllNotEmpty reports whether the three fields it checks are all set.
 */
package com.cocos.push.service.model;

import android.text.TextUtils;

public class AppVersionInfo {
    /**
     * A plain long whose unit is not given here; it stays 0 until setSubmitTime is called.
     */
    private long submitTime;
    private String appId;
    private String pkg;
    private String channel;
    private String gamever;
    private String ver;

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public String getGamever() {
        return gamever;
    }

    public String getPkg() {
        return pkg;
    }

    public long getSubmitTime() {
        return submitTime;
    }

    public String getVer() {
        return ver;
    }

    /**
     * Checks only appId, pkg and gamever; channel and ver may be empty. TextUtils.isEmpty treats
     * null and "" the same way, so a null appId makes the result false.
     */
    public boolean isAllNotEmpty() {
        return (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(gamever));
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setGamever(String gamever) {
        this.gamever = gamever;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

}
