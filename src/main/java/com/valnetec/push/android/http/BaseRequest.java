/*
 * Abstract HTTP request that takes an id from RequestIdGenerator when constructed; subclasses
 * supply the URL, method code, body entity and extra data.
 */
package com.valnetec.push.android.http;

import org.apache.http.HttpEntity;

/**
 * 功能：網絡請求基類
 *
 */
public abstract class BaseRequest {
	private int requestId;

	public BaseRequest() {
		super();
		requestId = RequestIdGenerator.generateRequestId();
	}

	public abstract String getExtData();

	public abstract HttpEntity getHttpEntity();

	public int getmId() {
		return requestId;
	}

	public abstract int getmMethod();

	public abstract String getmUrl();
}
