/*
 * Describes a notification for a game package: a title, text, a custom parameter string, a time
 * and a timeoutAvailable flag. It is a plain bean with no checks.
 */
package com.cocos.push.service.model;

public class NotifyInfo {
    /**
     * A long whose unit is not given here; it is 0 until setTime is called.
     */
    private long time;
    private String gamePkg;
    /**
     * Reads false until setTimeoutAvailable is called.
     */
    private boolean timeoutAvailable;
    private String notifyTitle;
    private String notifyText;
    private String customParam;

    public String getCustomParam() {
        return customParam;
    }

    public String getGamePkg() {
        return gamePkg;
    }

    public String getNotifyText() {
        return notifyText;
    }

    public String getNotifyTitle() {
        return notifyTitle;
    }

    public long getTime() {
        return time;
    }

    public boolean isTimeoutAvailable() {
        return timeoutAvailable;
    }

    public void setCustomParam(String customParam) {
        this.customParam = customParam;
    }

    public void setGamePkg(String gamePkg) {
        this.gamePkg = gamePkg;
    }

    public void setNotifyText(String notifyText) {
        this.notifyText = notifyText;
    }

    public void setNotifyTitle(String notifyTitle) {
        this.notifyTitle = notifyTitle;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTimeoutAvailable(boolean timeoutAvailable) {
        this.timeoutAvailable = timeoutAvailable;
    }

}
