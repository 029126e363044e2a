/*
 * Sends one HTTP DELETE request on the AsyncTask background thread. It uses the URL, header
 * string, timeout and optional https Scheme held in the HttpTaskBase fields. Nothing is returned
 * directly. The response_handler built in onPreExecute fills the status and body fields, and this
 * method only sets http_err_msg and err_type when a step fails. onPostExecute then packs all of it
 * into a Message for ui_handler.
 */
package jp.jalrito.memories.network;

import android.os.Handler;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import jp.jalrito.memories.DebugLog;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

//　DELETEメソッドタスク。
//　送信データがないので基底クラスにはnullを渡す。
public class HttpDeleteTask extends HttpTaskBase
{

	//　コンストラクタ。
	public HttpDeleteTask(HTTPConnectActivity parent_activity, String send_url , 
						Handler ui_handler, int timeout_msec,int sendID,String requestHeader,
						Scheme m_MyScheme) {
		super(parent_activity, send_url,null, ui_handler, timeout_msec,sendID,requestHeader,m_MyScheme);
		LogType="deletetest";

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
		HttpDelete httpDelete = new HttpDelete(uri);
		if( requestHeader!=null && requestHeader.length() > 0 )
		{//リクエストヘッダーの設定。必要時のみ。
			// The header string alternates names and values separated by "#,#". For example,
			// "Accept#,#text/plain#,#X-Id#,#7" sets Accept and X-Id. A trailing name with no value
			// is skipped because the loop needs i+1 to be in range.
			String [] splitResult = requestHeader.split("#,#");
			if( splitResult != null )
			{
				for(int i=0;i+1<splitResult.length;i+=2)
				{
					DebugLog.d(LogType,"RequestHeader:"+splitResult[i]+":"+splitResult[i+1]);
					httpDelete.setHeader(splitResult[i],splitResult[i+1]);
				}
			}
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
			DebugLog.d(LogType, "Delete開始");
			// response_handler is already set here because AsyncTask runs onPreExecute before
			// doInBackground. Creating this task by any other path would pass a null handler.
			httpClient.execute(httpDelete,response_handler);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			http_err_msg = "プロトコルのエラー";
			err_type = HTTPConnectActivity.Network_ErrorType.TimeOut;
		} catch (IOException e) {
			e.printStackTrace();
			http_err_msg = "IOエラー";
			err_type = HTTPConnectActivity.Network_ErrorType.TimeOut;
		}
		// This line runs after success and after either caught exception, and it closes the
		// connections of the client this call created.
		httpClient.getConnectionManager().shutdown();
		return null;
	}

}
