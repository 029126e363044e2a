/*
 * Pairs a request with the HTTP status code of its outcome for ResponseListener callbacks; setters
 * can change both fields.
 */
package com.valnetec.push.android.http;

/**
 * 功能：網絡狀態
 *
 */
public class RequestResult {
	protected BaseRequest request;
	protected int statusCode;

	public RequestResult(BaseRequest request, int statusCode)
	{
		this.request = request;
		this.statusCode = statusCode;
	}

	public BaseRequest getmRequest() {
		return request;
	}

	public int getmStatusCode() {
		return statusCode;
	}

	public void setmRequest(BaseRequest request) {
		this.request = request;
	}

	public void setmStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
