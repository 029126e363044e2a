/*
 * Holds one push message: its app id, package and message id, the title and msg text, a separate
 * appMsg payload, a click URL, an icon URL and a context string. Six flags cover custom alert,
 * sound, vibration, delete, click confirmation and silent delivery. No field has a default other
 * than Java's null or false, and the setters do no validation.
 */
package com.cocos.push.service.model;

public class PushMessage {
    private String appId;
    private String pkg;
    private String msgId;
    private String title;
    /**
     * msg and appMsg are separate fields with separate accessors; setting one leaves the other
     * unchanged.
     */
    private String msg;
    /**
     * Read and written through getAppmsg and setAppmsg, with a lowercase m unlike the field, so
     * anything that maps by accessor names sees appmsg.
     */
    private String appMsg;
    private String onClickUrl;
    private String context;
    private String iconUrl;
    /**
     * Each of the six boolean flags reads false until its setter is called.
     */
    private boolean customAlert;
    private boolean alertSound;
    private boolean alertVibrate;
    private boolean alertDelete;
    private boolean onClickConfirm;
    private boolean silent;

    public String getAppId() {
        return appId;
    }

    public String getAppmsg() {
        return appMsg;
    }

    public String getContext() {
        return context;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getOnClickUrl() {
        return onClickUrl;
    }

    public String getPkg() {
        return pkg;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAlertDelete() {
        return alertDelete;
    }

    public boolean isAlertSound() {
        return alertSound;
    }

    public boolean isAlertVibrate() {
        return alertVibrate;
    }

    public boolean isCustomAlert() {
        return customAlert;
    }

    public boolean isOnClickConfirm() {
        return onClickConfirm;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setAlertDelete(boolean alertDelete) {
        this.alertDelete = alertDelete;
    }

    public void setAlertSound(boolean alertSound) {
        this.alertSound = alertSound;
    }

    public void setAlertVibrate(boolean alertVibrate) {
        this.alertVibrate = alertVibrate;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppmsg(String appMsg) {
        this.appMsg = appMsg;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setCustomAlert(boolean customAlert) {
        this.customAlert = customAlert;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setOnClickConfirm(boolean onClickConfirm) {
        this.onClickConfirm = onClickConfirm;
    }

    public void setOnClickUrl(String onClickUrl) {
        this.onClickUrl = onClickUrl;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
