/*
 * Holds the shared state and lifecycle for one-shot HTTP request tasks that run as AsyncTask.
 * Subclasses build and execute the request in doInBackground, passing response_handler to the
 * client. onPreExecute must create that handler first, and AsyncTask guarantees this order. The
 * handler runs on the background thread and stores the status, body bytes and error fields.
 * onPostExecute then runs on the UI thread, reads those fields, and sends one Message with a
 * Bundle to ui_handler. sendID lets the receiver match each reply to its request.
 */
package jp.jalrito.memories.network;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.jalrito.memories.DebugLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.conn.scheme.Scheme;

//　httptaskの基底クラス。
public abstract class HttpTaskBase extends AsyncTask<Void, Void, Void>
{
	
	protected String request_encoding 	= "UTF-8";					//　リクエストエンコード。基本はUTF-8
	protected String response_encoding 	= "UTF-8";					//　レスポンスデコード。基本はUTF-8

	protected HTTPConnectActivity parent_activity 	= null;		//　自分を作ったアクティビティ
	protected String send_url 				= null;					//  送信URL

	protected Handler ui_handler			= null;					//　メッセージ処理ハンドラー

	protected byte[] send_param				= null;					//　送信パラメータ

	protected byte[] http_ret_data 			= null;					//　レスポンスデータ
	protected int http_ret_size				= 0;					//　レスポンスデータサイズ
	protected int timeout_msec;										//　タイムアウト時間（ms）
	/**
	 * This stays null until onPreExecute runs.
	 */
	protected ResponseHandler<Void> response_handler=null;			//　コネクションレスポンスハンドラ
	/**
	 * The value stays 0 when no response arrives, for example with a bad URL or an I/O failure.
	 */
	protected int status_coad;										//　HTTPステータスコード
	protected String http_err_msg 			= null;					//　エラーメッセージ
	protected String http_ret_msg 			= null;					//　処理結果メッセージ
	protected HTTPConnectActivity.Network_ErrorType err_type 
								= HTTPConnectActivity.Network_ErrorType.Succeed;
	protected int sendID;											//　送信時のID。
	protected String requestHeader	= null;							//　設定するリクエストヘッダー
	protected Scheme m_MyScheme=null;								//　https接続時に登録するScheme
	protected String LogType		="base";						//　デバッグログの表示文字列
	// コンストラクタ
	public HttpTaskBase(HTTPConnectActivity parent_activity, String send_url, byte[] send_param, 
		Handler ui_handler, int timeout_msec,int sendID,String requestHeader,Scheme m_MyScheme) 
	{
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
	protected abstract Void doInBackground(Void... arg0);

	@Override
	//　処理結果を親に返す
	protected void onPostExecute(Void result) 
	{
		Message message = new Message();
		Bundle http_data = new Bundle();
		// Success is decided only by whether http_err_msg was set, so a 404 or a network failure
		// both give false.
		if(http_err_msg != null)
		{
			http_data.putBoolean("http_post_success", false);
			http_data.putString("http_response", http_err_msg);
		}
		else
		{
			http_data.putBoolean("http_post_success", true);
			http_data.putString("http_response", http_ret_msg);
		}
		http_data.putInt("status_coad", status_coad);
		//　エラーの種類を通知
		http_data.putInt("http_error_type", err_type.ordinal());
		
		//送信ID
		http_data.putInt("sendID", sendID);

		//　データサイズを通知
		http_data.putInt("http_ret_size", http_ret_size);
		
		//　データがあれば格納
		if(http_ret_data != null )
		{
				http_data.putByteArray("http_ret_data", http_ret_data);
		}
		
		message.setData(http_data);
		ui_handler.sendMessage(message);
	}

	@Override
	protected void onPreExecute() 
	{
		// handleResponse runs inside client.execute on the background thread. It writes the same
		// fields that onPostExecute reads later.
		response_handler = new ResponseHandler<Void>(){
			//　返ってきたデータを諸々処理する
			@Override
			public Void handleResponse(HttpResponse response) throws IOException {
				DebugLog.d(LogType,"レスポンスコード："+ response.getStatusLine().getStatusCode());
				status_coad=response.getStatusLine().getStatusCode();
				if(response.getEntity()!=null)
				{
					InputStream is = response.getEntity().getContent();
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int length = 0;
					//　バイナリで受け取るので、いったん固定サイズのバッファで受け取りそれを結合する。
					while(true) 
					{
						// The body is copied in chunks until read returns -1. For example, a
						// 10000-byte body arrives as reads of up to 4096 bytes, such as 4096, 4096
						// and 1808, giving http_ret_size 10000.
						length = is.read(buf);
						if(length <= -1)
							break;
						os.write(buf, 0, length);
					}
					
					http_ret_data = os.toByteArray();
					int ret_size = http_ret_data.length;
					DebugLog.d(LogType, "size:"+ret_size);
					http_ret_size = ret_size;
					
				}
				
				switch(response.getStatusLine().getStatusCode())
				{
					case 200:
						DebugLog.d(LogType,"レスポンス取得に成功");
						http_ret_msg = "";
						break;
					case 204:
						DebugLog.d(LogType,"成功");
						// For a 204 the receiver gets a 4-byte array but a size of 0, so
						// http_ret_size should be trusted over the array length.
						http_ret_data = new byte[4];
						http_ret_size = 0;
						http_ret_msg = "";
						break;
					case 404:
						DebugLog.d(LogType,"存在しない");
						http_err_msg = "404 Not Found";
						err_type = HTTPConnectActivity.Network_ErrorType.NotFound;
						break;
					// Any other status, such as 201 or 500, is reported as Failed. Any body
					// already read stays in http_ret_data.
					default:
						DebugLog.d(LogType,"通信エラー");
						http_err_msg = "通信エラーが発生";
						err_type = HTTPConnectActivity.Network_ErrorType.Failed;
						break;
				}
				return null;
			}
		};
	}

}
