/*
 * Blocking HTTP helpers built on Apache DefaultHttpClient, each creating a fresh client and
 * shutting it down in finally. Each returns a new HttpResult that is marked OK and given a body
 * only on status 200. UnknownHostException is recorded as error code 1004, and a socket or connect
 * timeout as 1001. Other exceptions are only printed, leaving the result not OK with no error code
 * set. GET uses 40 second timeouts and both POSTs use 30 seconds, and each call blocks the calling
 * thread until a reply or a timeout.
 */
package com.cocos.push.service.http;

import android.util.Log;

import com.cocos.push.service.model.HttpResult;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

	/**
	 * Logs the full URL, query included, to the debug log before sending.
	 */
	public static HttpResult doGet(String strUrl){
		Log.d("ccc","doGet strUrl="+strUrl);
		HttpResult result = new HttpResult();
		HttpClient client = null;
		try {
			client = new DefaultHttpClient();
			HttpGet httpRequest = new HttpGet(strUrl);
			HttpParams httpParams = client.getParams();
			// 请求超时
			HttpConnectionParams.setSoTimeout(httpParams, 40 * 1000);
			// 连接超时
			HttpConnectionParams.setConnectionTimeout(httpParams, 40 * 1000);

			// Blocks until a response arrives, or throws once the connect or read timeout set
			// above runs out.
			HttpResponse httpResponse = client.execute(httpRequest);

			// Any other status, such as 404 or 500, returns a result that is not marked OK, has no
			// body set and gets no error code.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				result.setStrResult(strResult);
				result.setHttpStatusOK(true);
			} 
		} catch (UnknownHostException e2) {
			result.setErrorCode(1004);
		} catch (SocketTimeoutException e2) {
			result.setErrorCode(1001);
		} catch (ConnectTimeoutException e3) {
			result.setErrorCode(1001);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The client is null only if its constructor threw. Shutting down its connection
			// manager frees the connections of this single-use client.
			if (client != null)
			{	try
				{
					client.getConnectionManager().shutdown();	
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}
	/**
	 * Sends the string as the raw body with Content-Type text/xml whatever its real format is. The
	 * whole body is written to the debug log.
	 */
	public static HttpResult doPost(String strUrl, String param){
		Log.d("ccc","doPost strUrl="+strUrl +", param="+param);
		HttpResult result = new HttpResult();

		HttpClient client = null;
		try {
			client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			// 请求超时
			HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
			// 连接超时
			HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
			HttpPost httpPost = new HttpPost(strUrl);
			httpPost.addHeader("Content-Type", "text/xml");
			// StringEntity(String) encodes the text with its default charset, not UTF-8.
			httpPost.setEntity(new StringEntity(param));
			HttpResponse httpResponse = client.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				result.setStrResult(strResult);
				result.setHttpStatusOK(true);
			} 
		} catch (UnknownHostException e2) {
			result.setErrorCode(1004);
		} catch (SocketTimeoutException e2) {
			result.setErrorCode(1001);
		} catch (ConnectTimeoutException e3) {
			result.setErrorCode(1001);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (client != null)
			{	try
				{
					client.getConnectionManager().shutdown();	
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}
	/**
	 * Sends a form-encoded POST in UTF-8. With null or empty params no entity is attached, so the
	 * body is empty.
	 */
	public static HttpResult doPost(String strUrl,
				ArrayList<NameValuePair> params) {
		Log.d("ccc","doPost strUrl="+strUrl);
		HttpResult result = new HttpResult();
		HttpClient client = null;

			HttpPost httpPost = null;
			try {
				httpPost = new HttpPost(strUrl);
				if (null != params && params.size() > 0) {
					httpPost.setEntity(new UrlEncodedFormEntity(params,
							"UTF-8"));
				}
				// The client is built after the entity, so a failure while encoding the form
				// leaves client null and the finally block skips shutdown.
				client = new DefaultHttpClient();
				HttpParams httpParams = client.getParams();
				// 请求超时
				HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
				// 连接超时
				HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
				HttpResponse httpResponse = client.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
				{
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					result.setStrResult(strResult);
					result.setHttpStatusOK(true);
				}
			} catch (UnknownHostException e2) {
				result.setErrorCode(1004);
			} catch (SocketTimeoutException e2) {
				result.setErrorCode(1001);
			} catch (ConnectTimeoutException e3) {
				result.setErrorCode(1001);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				if (client != null)
				{	try
					{
						client.getConnectionManager().shutdown();	
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		return result;
	}
}
