/*
 * Callbacks for a request's outcome: failure with its result, or success with the result and a
 * data string.
 */
package com.valnetec.push.android.http;

/**
 * 功能：網絡請求回調
 *
 */
public interface ResponseListener {
	public void onRequestFail(RequestResult requestResult);
	public void onRequestSuccess(RequestResult requestResult,
			                     String szData);

}
