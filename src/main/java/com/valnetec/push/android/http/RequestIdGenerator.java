/*
 * Hands out request ids that cycle through 1 to 10000; the first call returns 3.
 */
package com.valnetec.push.android.http;

/**
 * 功能：生成一個請求ID
 *
 */
public class RequestIdGenerator {
	private static int requestCounter = 1;
	private static int maxRequestId = 10000;

	public static int generateRequestId() {
		requestCounter++;
		return (requestCounter%maxRequestId)+1;
	}
}
