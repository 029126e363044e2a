/*
 * Holds one parsed reply from the update check. VersionTask.getVersionData fills it from the
 * server's JSON. A good reply gives md5, url, version code, forced flag and intro text plus a
 * success flag, and an error reply gives an error code and message.
 */
package com.cyledor.util;

import java.io.Serializable;

public class Version implements Serializable{

	private boolean   isSuccess ;
	/**
	 * Offered build number: onPostExecute compares it with the installed versionCode, and it also
	 * forms part of the downloaded apk's file name.
	 */
	private int       vc        ;
	private String    version   ;
	private String    url       ;
	private String    md5       ;
	private String    errorCode ;
	private String    errorInfo ;
	/**
	 * Kept as text: "1" marks a forced update, and an empty string makes onPostExecute skip the
	 * update prompt altogether.
	 */
	private String isNecessary;
	private String updateintro;
	
	public Version(){
		
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getIsNecessary() {
		return isNecessary;
	}

	public String getMd5() {
		return md5;
	}

	public String getUpdateintro() {
		return updateintro;
	}

	public String getUrl() {
		return url;
	}

	public int getVc() {
		return vc;
	}

	public String getVersion() {
		return version;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public void setIsNecessary(String isNessary) {
		this.isNecessary = isNessary;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public void setUpdateintro(String intro) {
		this.updateintro = intro;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVc(int vc) {
		this.vc = vc;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
