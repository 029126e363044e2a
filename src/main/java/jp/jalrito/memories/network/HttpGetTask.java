/*
 * Sends one HTTP GET request on the AsyncTask background thread. It builds the request from the
 * base-class fields, adds the optional headers, registers the https Scheme when needed and applies
 * the timeout before executing. The status code and body are stored by the inherited
 * response_handler. Failures are only recorded in http_err_msg and err_type, and onPostExecute
 * reports the outcome to ui_handler.
 */
package jp.jalrito.memories.network;

import android.os.Handler;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import jp.jalrito.memories.DebugLog;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

//　GETメソッドタスク。
public class HttpGetTask extends HttpTaskBase
{

	//　コンストラクタ。
	public HttpGetTask(HTTPConnectActivity parent_activity, String send_url , 
						Handler ui_handler, int timeout_msec,int sendID,String requestHeader,
						Scheme m_MyScheme) {
		// A GET carries no body, so null is passed as send_param.
		super(parent_activity, send_url,null, ui_handler, timeout_msec,sendID,requestHeader,m_MyScheme);
		LogType="gettest";

		this.parent_activity = parent_activity;
		this.send_url = send_url;
		this.ui_handler = ui_handler;
		this.timeout_msec = timeout_msec;
		this.err_type = HTTPConnectActivity.Network_ErrorType.Succeed;
		this.sendID = sendID;
		this.requestHeader=requestHeader;
		this.m_MyScheme = m_MyScheme;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		URI uri = null;
		try {
			DebugLog.d(LogType, send_url);
			uri = new URI(send_url);
			DebugLog.d(LogType,"URLはOK");
		} 
		catch (URISyntaxException e) {
			e.printStackTrace();
			http_err_msg = "不正なURL";
			err_type = HTTPConnectActivity.Network_ErrorType.Failed;
			return null;
		}
		HttpGet httpGet = new HttpGet(uri);
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		if( requestHeader!=null && requestHeader.length() > 0 )
		{//リクエストヘッダーの設定。必要時のみ。
			String [] splitResult = requestHeader.split("#,#");
			if( splitResult != null )
			{
				for(int i=0;i+1<splitResult.length;i+=2)
				{
					DebugLog.d(LogType,"RequestHeader:"+splitResult[i]+":"+splitResult[i+1]);
					httpGet.setHeader(splitResult[i],splitResult[i+1]);
				}
			}
		}
		//httpClientにhttpsを登録
		if( m_MyScheme != null )
		{
			if(send_url.startsWith("https://"))
			{
				httpClient.getConnectionManager().getSchemeRegistry().register(m_MyScheme);
			}
		}
		DebugLog.d(LogType, "Timeout:"+timeout_msec+"ms");
		//通信タイムアウトの設定
		HttpParams httpParams = httpClient.getParams();
        // The same millisecond value limits both connecting and each wait for data, so a slow
        // response can run well past timeout_msec in total. In this client a value of 0 means no
        // limit.
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout_msec);
        HttpConnectionParams.setSoTimeout(httpParams, timeout_msec);
		
		try {
			httpClient.execute(httpGet,response_handler);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			http_err_msg = "プロトコルのエラー";
			// Protocol errors and I/O errors, including those thrown while the handler reads the
			// body, are both reported with the TimeOut error type.
			err_type = HTTPConnectActivity.Network_ErrorType.TimeOut;
		} catch (IOException e) {
			e.printStackTrace();
			http_err_msg = "IOエラー";
			err_type = HTTPConnectActivity.Network_ErrorType.TimeOut;
		}
		httpClient.getConnectionManager().shutdown();

		return null;
	}

}
