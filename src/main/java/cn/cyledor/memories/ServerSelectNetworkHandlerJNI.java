/*
 * Fetches a server list over HTTP on a background thread and reports the outcome to native code
 * through sendServerListResult, with a 10-second timer that reports a timeout if the request has
 * not answered. The static thread, timer, client and request fields are shared between the worker
 * thread and the timeout task. Each new call cancels the previous timer and stops the previous
 * thread before it arms a new timer and starts a new worker. On HTTP 200 the body is parsed as a
 * JSON array, and each element is flattened into one delimited string.
 */
package cn.cyledor.memories;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import jp.jalrito.memories.DebugLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServerSelectNetworkHandlerJNI {

	/**
	 * Native callback for every outcome: code 0 with the flattened array on success, otherwise one
	 * of the error codes below with a null list.
	 */
	public static native void sendServerListResult(int resultCode, String message, String[] serverList);

	/**
	 * Joins the seven fields of one server entry in the fixed order ip, port, nameZN,
	 * protocalType, server_id, desc, descColor, so the native side must split on the same token
	 * and in the same order.
	 */
	private static final String SPLIT = "||";
	private static final int ERROR_CODE_TIMEOUT = 1;			// 网络超时
	private static final int ERROR_CODE_EXCEPTION = 2;			// 发生异常
	private static final int ERROR_CODE_DATA_ERROR = 3;			// 数据不正确
	
	/**
	 * These static fields are reassigned on each request, so the timeout task always acts on
	 * whichever request, client and thread are current when it fires.
	 */
	private static Thread threadNetwork = null;
	
	private static Timer timer = null;
	
	private static HttpClient httpClient = null;
	private static HttpGet httpGet = null;
	
	public static void sendServerListRequest(final String urlStr) {
		DebugLog.d(ServerSelectNetworkHandlerJNI.class.getSimpleName(), "sendServerListRequest() urlStr=" + urlStr);

		try {
			// A new request cancels the earlier request's timer, so only the latest request has a
			// timeout armed, then stops it if it still runs (where the platform can stop a thread).
			if (timer != null) {
				timer.cancel();
			}
			
			if (threadNetwork != null && threadNetwork.isAlive()) {
				threadNetwork.stop();
				threadNetwork = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		TimerTask timeoutTask = new TimerTask() {

			@Override
			public void run() {
				try {
					if (httpGet != null) {
						httpGet.abort();
					}
					
					if (httpClient != null) {
						httpClient.getConnectionManager().closeExpiredConnections();
						httpClient.getConnectionManager().shutdown();
					}
					
					if (threadNetwork != null && threadNetwork.isAlive()) {
						threadNetwork.stop();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Cancels the static timer, which at this point is the timer that scheduled this
				// task.
				timer.cancel();
				
				sendServerListResult(ERROR_CODE_TIMEOUT, "网络请求超时", null);
			}
		};

		timer = new Timer(true);
		// Fires once after 10000 ms; the timer's thread is a daemon, so it does not keep the
		// process alive.
		timer.schedule(timeoutTask, 10000);

		threadNetwork = new Thread(new Runnable() {
			
			@Override
			public void run() {
				long start = System.currentTimeMillis();

				// 请求服务器地址信息
				httpGet = new HttpGet(urlStr);
				
				HttpParams params = httpGet.getParams();
				params.getParameter("true");

				httpClient = new DefaultHttpClient();

				try {
					HttpResponse response = httpClient.execute(httpGet);
					
					int httpCode = response.getStatusLine().getStatusCode();
					
					if (httpCode == 200) {
						InputStream is = response.getEntity().getContent();

						BufferedReader reader = new BufferedReader(new InputStreamReader(is));

						// Lines are concatenated without their line breaks, which JSON parsing
						// tolerates.
						String body = "";
						String line = "";

						while ((line = reader.readLine()) != null) {
							body += line;
						}

						is.close();
						reader.close();

						// A body that is not an array, or an element missing any of the seven
						// keys, throws here and is reported as ERROR_CODE_EXCEPTION with the
						// exception's message.
						JSONArray jArray = new JSONArray(body);

						String[] strArray = new String[jArray.length()];

						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jObject = jArray.getJSONObject(i);
							String ip = jObject.getString("ip");
							String port = jObject.getString("port");
							String nameZn = jObject.getString("nameZN");
							String protocalType = jObject.getString("protocalType");
							int server_id = jObject.getInt("server_id");
							String desc = jObject.getString("desc");
							String descColor = jObject.getString("descColor");
							
							strArray[i] = ip + SPLIT + port + SPLIT + nameZn + SPLIT + protocalType + SPLIT + server_id + SPLIT +
									desc + SPLIT + descColor;
						}
						
						// The timer is cancelled before reporting so that the timeout task does
						// not also send a result for this request.
						if (timer != null) {
							timer.cancel();
						}

						sendServerListResult(0, "成功", strArray);
					}
					else {
						// Any status other than 200 is reported as a data error, and the body is
						// not read.
						if (timer != null) {
							timer.cancel();
						}

						sendServerListResult(ERROR_CODE_DATA_ERROR, "访问服务器列表地址失败", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A request the timeout aborted has had its one result from the timeout task.
					if (httpGet.isAborted()) return;

					if (timer != null) {
						timer.cancel();
					}
					
					sendServerListResult(ERROR_CODE_EXCEPTION, e.getLocalizedMessage(), null);
				}

				long stop = System.currentTimeMillis();
				DebugLog.d(ServerSelectNetworkHandlerJNI.class.getSimpleName(), "服务器列表请求共耗时：" + (stop - start) + " ms");
			}
		});
		
		threadNetwork.start();
	}
	
}
