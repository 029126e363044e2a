/*
 * Groups two device identifiers, ckId and dvId, with a version string, as a plain bean whose
 * fields stay null until set.
 */
package com.cocos.push.service.model;

public class DeviceIds {
    private String ckId;
    private String dvId;
    private String ver;

    public String getCkId() {
        return ckId;
    }

    public String getDvId() {
        return dvId;
    }

    public String getVer() {
        return ver;
    }

    public void setCkId(String ckId) {
        this.ckId = ckId;
    }

    public void setDvId(String dvId) {
        this.dvId = dvId;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

}
