package com.valnetec.push.android.http;

import android.net.Uri;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * 功能：get請求的URL組裝
 *
 */
public class GetRequest extends BaseRequest {
	private String url = null;
	private Map<String, Object > params = null;

	public GetRequest(String url) {
		this.url = url;
	}

	/**
	 * The map is created on the first added param.
	 */
	public void addParam(String key,Object value) {
		if (params == null) {
			params = new HashMap<String, Object>();
		}

		try{
			params.put(key, value);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public String getExtData() {
		return null;
	}

	@Override
	public HttpEntity getHttpEntity() {
		return null;
	}

	// 1 表示 GET
	@Override
	public int getmMethod() {
		return 1;
	}

	/**
	 * Params are appended as key=value& in HashMap order, values URL-encoded, so a trailing &
	 * remains. For example, url "u" with a=1 gives "u?a=1&", and a null value appears as "a=null".
	 */
	@Override
	public String getmUrl() {
		String realUrl;
		if (params != null && params.size()!=0) {
			realUrl = url + "?";
			Iterator<String> iterator = params.keySet().iterator();
			String key = "";
			while (iterator.hasNext()) {
				key = iterator.next();
				realUrl += key + "=" + Uri.encode(String.valueOf(params.get(key))) + "&";
			}
		} else {
			realUrl = url;
		}
		return realUrl;
	}

	/**
	 * Replaces any params added so far with the given map itself.
	 */
	public void setParams(Map<String,Object> params) {
		this.params = params;
	}

}
