/*
 * Collects a description of one device: brand, identifiers, locale, network, SIM, screen and OS
 * details, plus a list of app versions. Several accessors use short names that differ from their
 * fields: getCc and setCc for countryCode, getDt for deviceType, getDtn and setDtn for
 * deviceTypeName, getLang for language, getNet for network and getSr for screenResolution.
 * Anything that maps this object by accessor names therefore sees the short forms. deviceType is
 * set to "Android" in the constructor and has no setter.
 */
package com.cocos.push.service.model;

import java.util.List;

public class DeviceInfo {
    /**
     * setAppList keeps the caller's list reference without copying it, so later changes to that
     * list show through getAppList.
     */
    private List<AppVersionInfo> appList;
    private String brand;
    private String ckId;
    private String countryCode;
    private String deviceType;
    private String deviceTypeName;
    private String dvId;
    private String imei;
    private String imsi;
    private String language;
    private String mac;
    private String network;
    private String osv;
    private String sim;
    private String screenResolution;
    private String ver;

    public DeviceInfo() {
        super();
        // The only field given a value here; every other field is null until its setter runs.
        this.deviceType = "Android";
    }

    public List<AppVersionInfo> getAppList() {
        return appList;
    }

    public String getBrand() {
        return brand;
    }

    public String getCc() {
        return countryCode;
    }

    public String getCkId() {
        return ckId;
    }

    /**
     * Because deviceType has no setter, this returns the "Android" set in the constructor.
     */
    public String getDt() {
        return deviceType;
    }

    public String getDtn() {
        return deviceTypeName;
    }

    public String getDvId() {
        return dvId;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getLang() {
        return language;
    }

    public String getMac() {
        return mac;
    }

    public String getNet() {
        return network;
    }

    public String getOsv() {
        return osv;
    }

    public String getSim() {
        return sim;
    }
    
    public String getSr() {
        return screenResolution;
    }

    public String getVer() {
        return ver;
    }

    public void setAppList(List<AppVersionInfo> appList) {
        this.appList = appList;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCc(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCkId(String ckId) {
        this.ckId = ckId;
    }

    /**
     * Sets deviceTypeName, which getDtn reads; deviceType and getDt are not affected.
     */
    public void setDtn(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }

    public void setDvId(String dvId) {
        this.dvId = dvId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setLang(String language) {
        this.language = language;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setNet(String network) {
        this.network = network;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public void setSr(String screenResolution) {
        this.screenResolution = screenResolution;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

}
