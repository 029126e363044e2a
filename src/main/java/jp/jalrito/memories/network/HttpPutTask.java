/*
 * Sends one HTTP PUT request with an optional byte body on the AsyncTask background thread. The
 * steps run in this order: URL check, headers, body, https Scheme registration, timeouts, then
 * execution with the inherited response_handler. That handler stores the status code and body.
 * Caught failures are written to http_err_msg and err_type for onPostExecute to forward to
 * ui_handler.
 */
package jp.jalrito.memories.network;

import android.os.Handler;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import jp.jalrito.memories.DebugLog;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

//　PUTメソッドタスク。
public class HttpPutTask extends HttpTaskBase
{

	//　コンストラクタ。
	public HttpPutTask(HTTPConnectActivity parent_activity, String send_url, byte[] send_param, 
						Handler ui_handler, int timeout_msec, int sendID,String requestHeader,
						Scheme m_MyScheme)
	{
		super(parent_activity, send_url, send_param, ui_handler, timeout_msec,sendID,requestHeader,m_MyScheme);
		LogType="puttest";
	
		this.parent_activity = parent_activity;
		this.send_url = send_url;
		this.ui_handler = ui_handler;
		this.send_param = send_param;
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
		catch (URISyntaxException e) 
		{				
			e.printStackTrace();
			http_err_msg = "不正なURL";
			err_type = HTTPConnectActivity.Network_ErrorType.Failed;
			return null;
		}
		HttpPut httpPut = new HttpPut(uri);
		if( requestHeader!=null && requestHeader.length() > 0 )
		{//リクエストヘッダーの設定。必要時のみ。
			String [] splitResult = requestHeader.split("#,#");
			if( splitResult != null )
			{
				for(int i=0;i+1<splitResult.length;i+=2)
				{
					DebugLog.d(LogType,"RequestHeader:"+splitResult[i]+":"+splitResult[i+1]);
					httpPut.setHeader(splitResult[i],splitResult[i+1]);
				}
			}
		}
		
		// The body is attached only when send_param is non-null and non-empty. Otherwise the PUT
		// goes out without an entity.
		if(send_param!=null && send_param.length > 0 )
		{
			httpPut.setEntity(new ByteArrayEntity(send_param));
		}
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		//httpClientにhttpsを登録
		if( m_MyScheme != null )
		{
			if(send_url.startsWith("https://"))
			{
				httpClient.getConnectionManager().getSchemeRegistry().register(m_MyScheme);
			}
		}

		//通信タイムアウトの設定
		HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout_msec);
        HttpConnectionParams.setSoTimeout(httpParams, timeout_msec);
		
		try {
			DebugLog.d(LogType, "put開始");
			// When execute returns normally, err_type still holds the value set in the constructor
			// unless the handler changed it for a 404 or another status.
			httpClient.execute(httpPut,response_handler);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			http_err_msg = "プロトコルのエラー";
			err_type = HTTPConnectActivity.Network_ErrorType.TimeOut;
		} catch (IOException e) {
			e.printStackTrace();
			http_err_msg = "IOエラー";
			err_type = HTTPConnectActivity.Network_ErrorType.TimeOut;
		}
		// Each task owns its client, so shutting down its connection manager here frees that
		// task's connections.
		httpClient.getConnectionManager().shutdown();
		return null;
	}

}
