/*
 * Pairs an alias with the app id and package it belongs to, as a plain bean with no validation;
 * each field is null until set.
 */
package com.cocos.push.service.model;

public class AliasInfo {
    private String alias;
    private String appId;
    private String pkg;

    public String getAlias() {
        return alias;
    }

    public String getAppId() {
        return appId;
    }

    public String getPkg() {
        return pkg;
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

}
