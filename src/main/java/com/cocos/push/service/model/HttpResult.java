/*
 * Records an HTTP call's outcome in parts: whether the status was OK, whether the body parsed as
 * JSON, an error code and message, and the raw result text.
 */
package com.cocos.push.service.model;

public class HttpResult {
    private boolean httpStatusOK;
    private boolean parseJsonOK;
    private int errorCode;
    private String erorrMsg;
    private String strResult;

    /**
     * Starts in a failed state: both flags false, errorCode 1000, and no message or result text. A
     * caller sees failure unless code sets each part after a successful call.
     */
    public HttpResult() {
        super();
        this.httpStatusOK = false;
        this.parseJsonOK = false;
        this.errorCode = 1000;
        this.erorrMsg = null;
        this.strResult = null;
    }

    public String getErorrMsg() {
        return erorrMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getStrResult() {
        return strResult;
    }

    public boolean isHttpStatusOK() {
        return httpStatusOK;
    }

    public boolean isParseJsonOK() {
        return parseJsonOK;
    }

    public void setErorrMsg(String erorrMsg) {
        this.erorrMsg = erorrMsg;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setHttpStatusOK(boolean httpStatusOK) {
        this.httpStatusOK = httpStatusOK;
    }

    public void setParseJsonOK(boolean parseJsonOK) {
        this.parseJsonOK = parseJsonOK;
    }

    public void setStrResult(String strResult) {
        this.strResult = strResult;
    }

}
