/*
 * Request sent as POST with a raw byte body; it inherits GetRequest's query-string building, so
 * any added params still go into the URL.
 */
package com.valnetec.push.android.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 功能：post請求的URL組裝
 *
 */
public class PostRequest extends GetRequest {
	private byte[] body = null;

	public PostRequest(String url, byte[] body) {
		super(url);
		this.body = body;
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		// A null body gives a null entity, so the POST goes out without a body.
		if (body != null) {
			try {
				entity = new ByteArrayEntity(body);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entity;
	}

	// 2 表示 POST
	@Override
	public int getmMethod() {
		return 2;
	}

}
