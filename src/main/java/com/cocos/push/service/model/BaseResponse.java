/*
 * Minimal response holding a numeric return code and a message; retCode is 0 and retMsg null until
 * set.
 */
package com.cocos.push.service.model;

public class BaseResponse {
    private int retCode;
    private String retMsg;

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

}
