/*
 * An Activity that runs HTTP work for native code and reports the results back through native
 * callbacks. Initialize registers the progress receiver, hands this object to native code, builds
 * a fixed pool of request handles and loads a bundled CA certificate. The pool handles DELETE,
 * GET, POST, PUT and PATCH, and each finished request reaches GetRequestEnd with its send ID. An
 * Authorization value made by CreateAuthorizationString waits in a static field until the next
 * request or download takes it. Download and plain request methods cover blocking and
 * service-based transfers.
 */
package jp.jalrito.memories.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import jp.jalrito.memories.DebugLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HTTPConnectActivity extends Activity {

	/**
	 * Built by LoadSSL from the asset certificate, and null if loading failed. When it is null,
	 * FileDownload opens https URLs with a plain default connection.
	 */
	public static SSLContext m_MySSLContext = null;
	
	/**
	 * Holds the Authorization value for one request only. It is set by CreateAuthorizationString
	 * and cleared by whichever MyRunable constructor or FileDownload_Async reads it first.
	 */
	public static String Authoriz = null;

	DownloadProgressBroadcastReceiver m_ProgressReceiver; //プログレス用
	IntentFilter m_IntentFilter; // プログレス用 フィルター
	
	int m_SendID;
	String m_Url;
	String m_Post;

	public  enum  Network_ErrorType
	{
		Succeed,	// 成功
		DataError,	// データーエラー
		Failed,		// 通信失敗
		TimeOut,	//タイムアウト
		NotFound,	// URLが存在しない
		StringCoadError// 文字コードエラー
	};

	// リクエスト用のクラスを作成
	public class RequestHandleData
	{
		/**
		 * Slot in the request pool. While use is true, SerchFreeHandle skips this slot; the
		 * handler's completion or failure callback sets it back to false.
		 */
		public HttpPostHandler handle;
		public boolean use;
		public RequestHandleData()
		{
			// HttpPostHandler は HTTPConnectActivity の UI スレッドで作成する
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// When the constructor is called on the UI thread, as it is from onCreate,
					// runOnUiThread runs this at once, so handle is assigned before the
					// constructor returns.
					handle = new HttpPostHandler()
					{
						@Override
						public void onPostCompleted(String resultString)
						{
							// Success results also go through GetRequestEnd, whatever the HTTP
							// method. The slot is released only after native code has been told.
							GetRequestEnd(mErrorType, resultString, mSendID,mStatusCoad , http_ret_data , http_ret_size );
							use = false;
						}
						@Override
						public void onPostFailed(String errorString)
						{
							// When no body arrived, a 4-byte array is passed instead, so the
							// native side always receives a non-null array; size keeps the
							// handler's value.
							if( http_ret_data == null )
								http_ret_data = new byte[4];
							GetRequestEnd(mErrorType, errorString , mSendID, mStatusCoad,http_ret_data,http_ret_size);

							use = false;
						}
					};
				}
			});			
			use = false;
		}
	};

	// ユーザー用
	protected abstract class MyRunable implements Runnable
	{	protected String Url;
		protected int SendID;
		protected String Header;
		protected byte [] Param;
		// The Authorization made for this request is taken on the calling thread, before another
		// request's can replace it.
		public MyRunable(String _url,int sendIDnow,String header)
		{
			Url = _url;
			SendID = sendIDnow;
			// Header pairs are joined with "#,#". For example, header "Accept#,#json" with a
			// pending value M becomes "Authorization#,#M#,#Accept#,#json".
			Header = Authoriz == null ? header : "Authorization#,#" + Authoriz + "#,#" + header;
			Authoriz = null;
		}
		public MyRunable(String _url,int sendIDnow,String header,byte[] _Param )
		{
			Url = _url;
			SendID = sendIDnow;
			Header = Authoriz == null ? header : "Authorization#,#" + Authoriz + "#,#" + header;
			Authoriz = null;
			Param = _Param;
		}
		
		public abstract void run();
	};

	/**
	 * Used for both the connect and the read timeout by every request path here.
	 */
	int m_TimeOutMSec;// タイムアウト時間
	/**
	 * Its size caps how many requests can run at once.
	 */
	RequestHandleData[] m_HandleList=null;	// ハンドルリスト
	/**
	 * Registered for https on port 443 in the Apache clients of PostRequest and GetRequest, and
	 * passed to the async tasks. It is null when LoadSSL fails.
	 */
	Scheme m_MyScheme = null;


	// ネットワークのJavaインスタンスのセット
	private native void SetNetworkJavaObject();


	//! @brief		Activity初期化
	//! @param		TimeOutMSec				[in]	タイムアウト秒数(ミリ秒単位)
	//! @param		HandleCount				[in]	同時に処理可能なHTTPアクセス数
	public void Initialize(int TimeOutMSec,int HandleCount)
	{
		m_TimeOutMSec = TimeOutMSec;


		m_ProgressReceiver = new DownloadProgressBroadcastReceiver(); // プログレス変数受け取るやつ
		m_IntentFilter = new IntentFilter();
		m_IntentFilter.addAction("DOWNLOAD_PROGRESS_ACTION");
		// Unregistered in Term, so the two calls must stay paired.
		registerReceiver(m_ProgressReceiver, m_IntentFilter); // レシーバーを登録して使用できるようにする



	SetNetworkJavaObject();
		
		// When every slot is busy, SerchFreeHandle returns null and the async methods start
		// nothing. With 4 handles, a fifth request made while four are running gets no callback.
		m_HandleList = new RequestHandleData[HandleCount];
		for (int i = 0; i < m_HandleList.length; ++i)
			m_HandleList[i] = new RequestHandleData();

		LoadSSL("cert.crt");
		

	}


	/**
	 * Builds a key store holding only the one asset CA. That store backs both the SSLContext used
	 * by FileDownload and the Apache socket factory behind m_MyScheme. Any exception sets both to
	 * null.
	 */
	protected void LoadSSL(String filename)
	{
	    try {
	        // Load CAs from an InputStream
	        CertificateFactory cf = CertificateFactory.getInstance("X.509");
	        InputStream caInput = new BufferedInputStream(getAssets().open(filename));
	        Certificate ca = null;
	        try {
	            ca = cf.generateCertificate(caInput);
	            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
	        } finally {
	            caInput.close();
	        }

	        // Create a KeyStore containing our trusted CAs
	        String keyStoreType = KeyStore.getDefaultType();
	        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
	        // Loading with null parameters creates an empty store; without it, setCertificateEntry
	        // fails because the store is not initialised.
	        keyStore.load(null, null);
	        keyStore.setCertificateEntry("ca", ca);

	        // Create a TrustManager that trusts the CAs in our KeyStore
	        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
	        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
	        tmf.init(keyStore);

	        // Create an SSLContext that uses our TrustManager
	        m_MySSLContext = SSLContext.getInstance("TLS");
	        m_MySSLContext.init(null, tmf.getTrustManagers(), null);
	        
			SSLSocketFactory sf = new SSLSocketFactory(keyStore);
		    sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		    m_MyScheme = new Scheme("https", sf, 443);

	    } catch (Exception e) {
	    	e.printStackTrace();
	    	m_MyScheme = null;
	    	m_MySSLContext = null;
	    }
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		// Timeout is 20000 ms (20 seconds) with 4 concurrent handles. m_Instance is set
		// afterwards, which works because the tasks that read it only start later from queued
		// UI-thread runnables.
		Initialize( 20000, 4 );
		// メインスレッドのインスタンス保存
		m_Instance = this;
	}

	// http Authorization ヘッダーを作成
	public String CreateAuthorizationString(String nonce,String extData1,String extData2,String extData3,String extData4,byte[] key,String keyid,byte[] urlByte,long timestamp )
	{
		// Signs urlByte with HMAC-SHA256 under key. For keyid "k1", timestamp 1000 and nonce "abc"
		// the result is MAC id="k1", nonce="1000:abc", ts="1000", mac="<Base64 of HMAC>". NO_WRAP
		// keeps the Base64 on one line so the header has no line break. On failure it returns ""
		// and leaves Authoriz unchanged.
		DebugLog.v("CreateAuthorizationString","Start");
		String mac;
		try {
			Mac instance = Mac.getInstance( "HmacSHA256" );
			instance.init(new SecretKeySpec( key, "HmacSHA256" ));

			byte [] hmac =instance.doFinal(urlByte);
			
			mac = "MAC id=\"" + keyid + "\", nonce=\"" + timestamp + ":" + nonce + "\", ts=\"" + timestamp + "\", mac=\"" + Base64.encodeToString( hmac,Base64.NO_WRAP ) + "\"";
			
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			return "";
		}
		Authoriz = mac;
		DebugLog.v("CreateAuthorizationString","End");
		return mac;
	}

	public void DeleteRequest_Async(String _url, int sendIDnow,String header)
	{
		// The MyRunable constructor runs here on the calling thread and takes the pending
		// Authorization. The slot lookup and task start happen later on the UI thread, so the pool
		// is read and marked from that one thread.
		runOnUiThread( new MyRunable(_url,sendIDnow,header)
				{

					public void run() {
					RequestHandleData requestHandleData = SerchFreeHandle();
					if (requestHandleData != null)
					{
						// Marked before the task starts so a request queued right after cannot
						// pick the same slot.
						requestHandleData.use = true;
						new HttpDeleteTask(m_Instance, Url,requestHandleData.handle,m_TimeOutMSec,SendID,Header,m_MyScheme).execute();

					}
				}});

	}
	public void GetRequest_Async(String _url, int sendIDnow,String header)
	{

		runOnUiThread( new MyRunable(_url,sendIDnow,header)
		{

			public void run() {
				RequestHandleData requestHandleData = SerchFreeHandle();
				if (requestHandleData != null)
				{
					requestHandleData.use = true;
					new HttpGetTask(m_Instance, Url,requestHandleData.handle,m_TimeOutMSec,SendID,Header,m_MyScheme).execute();

				}
			}});

	}

	public void PostRequest_Async(String _url, byte[] _post, int sendIDnow,String header)
	{

		runOnUiThread( new MyRunable(_url,sendIDnow,header,_post)
		{

			public void run() {
				RequestHandleData requestHandleData = SerchFreeHandle();
				if (requestHandleData != null)
				{
					requestHandleData.use = true;
					new HttpPostTask(m_Instance, Url,Param,requestHandleData.handle,m_TimeOutMSec,SendID,Header,m_MyScheme).execute();

				}
			}});

	}

	public void PutRequest_Async(String _url, byte[] _post, int sendIDnow,String header)
	{

		runOnUiThread( new MyRunable(_url    ,    sendIDnow,   header     ,      _post)
		{

			public void run() {
				RequestHandleData requestHandleData = SerchFreeHandle();
				if (requestHandleData != null)
				{
					requestHandleData.use = true;
					new HttpPutTask(m_Instance, Url,Param,requestHandleData.handle,m_TimeOutMSec,SendID,Header,m_MyScheme).execute();

				}
			}});

	}

	public void PatchRequest_Async(String _url, byte[] _post, int sendIDnow,String header)
	{

		runOnUiThread( new MyRunable(_url    ,    sendIDnow,   header     ,      _post)
		{

			public void run() {
				RequestHandleData requestHandleData = SerchFreeHandle();
				if (requestHandleData != null)
				{
					requestHandleData.use = true;
					new HttpPatchTask(m_Instance, Url,Param,requestHandleData.handle,m_TimeOutMSec,SendID,Header,m_MyScheme).execute();

				}
			}});

	}
	
	HTTPConnectActivity m_Instance;

	private native void GetRequestEnd(int errorID, String http_ret_data, int sendIDnow,int state,byte[] data,int size);		// リクエスト終わった事を教える関数

	private native void PostRequestEnd(int errorID, String http_ret_data, int sendIDnow,int state,byte[] data,int size);


	public void OpenUrl(String str_url )
	{
		Uri uri = Uri.parse(str_url);

		Intent intent = new   Intent(Intent.ACTION_VIEW, uri);
		
		startActivity(intent);
		
	}
	/**
	 * Sets a static flag that DownloadService reads.
	 */
	public void OnDownloadError()
	{
		// ダウンロードエラーが起きて普通に戻ってきた場合
		DownloadService.m_CompErrorFlag = true;
	}	
	
	// ダウンロードサービス
	public void FileDownload_Async(String URLPath, String save_path , int sendIDnow,String requestHeader )
	{
		DebugLog.v("FileDownload","URLPath:"+URLPath+":save_path:"+save_path);
		// Same one-shot Authorization handling as MyRunable, done inline because no runnable is
		// involved.
		if( Authoriz != null )
		{
			requestHeader = "Authorization#,#" + Authoriz + "#,#" + requestHeader;
			Authoriz = null;
		}
		Intent serviceIntent = new Intent(this, DownloadService.class); // ファイルダウンロードサービスIntent用意
		serviceIntent.putExtra( "url", URLPath ); // DLするURL
		// When save_path is null the OutputPath extra is omitted entirely.
		if( save_path != null )
			serviceIntent.putExtra( "OutputPath" , save_path); // DL保存先LocalPath
		serviceIntent.putExtra( "sendID", sendIDnow );
		serviceIntent.putExtra( "timeOut", m_TimeOutMSec );
		serviceIntent.putExtra( "requestHeader", requestHeader);
		startService(serviceIntent); // サービス開始
	}
	
	/**
	 * Blocking copy of the URL body into save_path in 4096-byte chunks. The custom CA is used only
	 * for https URLs and only when LoadSSL succeeded. Exceptions are printed and swallowed, so the
	 * caller receives no result either way.
	 */
	public void FileDownload(String URLPath, String save_path)
	{
		try {
			FileOutputStream  fos = new FileOutputStream(save_path);
			int    n;

			URL url = new URL(URLPath);
			DataInputStream dataInStream = null;
			if( m_MySSLContext != null && URLPath.startsWith("https://") )
			{
				HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
				connection.setSSLSocketFactory(m_MySSLContext.getSocketFactory());
				connection.setReadTimeout(m_TimeOutMSec);
				connection.setConnectTimeout(m_TimeOutMSec);
				connection.connect();
	 
		        dataInStream = new DataInputStream(
		        		connection.getInputStream());//データを取得するためのストリームを取得。
			}else
			{
				HttpURLConnection connection = (HttpURLConnection)url.openConnection();
				connection.setReadTimeout(m_TimeOutMSec);
				connection.setConnectTimeout(m_TimeOutMSec);
				connection.connect();
	 
		        dataInStream = new DataInputStream(
		        		connection.getInputStream());//データを取得するためのストリームを取得。
			}
	        byte[] b = new byte[4096];
	        
	        while((n=dataInStream.read(b))!=-1) {
	                fos.write(b, 0, n);
	        }

			dataInStream.close();

			fos.close();
			System.out.println("ダウンロード完了しました");
		}catch(Exception e){
			System.out.println(e + "例外が発生しました");
		}
	}

	//! @brief		Activityの終了処理
	public void Term()
	{
		// Called from onDestroy. The pool is emptied, so SerchFreeHandle must not run after this.
		for (int i = 0; i < m_HandleList.length; ++i)
			m_HandleList[i] = null;
		m_HandleList = null;
		unregisterReceiver( m_ProgressReceiver );
	}

	//! @brief		空いているHTTPリクエストを返す
	//! @return		空いているHTTPリクエスト
	protected RequestHandleData SerchFreeHandle()
	{
		// Scans the whole list and keeps the last free slot. For example, with slots 0 and 2 free
		// it returns slot 2; with none free it returns null.
		RequestHandleData requestHandleData = null;
		for (int i = 0; i < m_HandleList.length; ++i)
		{
			if (m_HandleList[i].use == false)
			{
				requestHandleData = m_HandleList[i];
			}
		}
		return requestHandleData;
	}


	//! ネットワーク接続しているか確認する
	public boolean isConnectNetwork() {
		// True only when an active network exists and reports itself connected; false when there
		// is no active network.
		boolean retFlag = false;
		ConnectivityManager connectivityMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNet = connectivityMgr.getActiveNetworkInfo();
		// ネットワークの状態(接続されているかどうか)
		if ((activeNet != null) && activeNet.isConnected()) {
			retFlag = true;
		}

		return retFlag;
	}

	protected void onDestroy()
	{
		super.onDestroy();
		Term();
	}
	
	//! @brief		タッチ状態の設定
	//! @param 		action		タッチアクションの種類。MotionEventクラスの定数値
	//! @param 		x			(ピクセル単位)
	//! @param 		y			(ピクセル単位)			
	private native void setTouch(int action, int x, int y);

	/**
	 * Synchronous form-encoded POST on a new client each call; the client is shut down in finally.
	 * It returns the UTF-8 body only for status 200; any other status or any exception gives null.
	 */
	public String PostRequest( String url, String data )
	{
		HttpPost _req;
		DefaultHttpClient _client;
		
		_req = null;					// 初期化
		_client = null;					// 初期化
		String json  = null;
		
		try
		{
			_req = new HttpPost(url);	// http/POSTリクエスト生成

			_client = new DefaultHttpClient();

			if( m_MyScheme != null && url.startsWith("https://") )
				_client.getConnectionManager().getSchemeRegistry().register(m_MyScheme);


			HttpParams params = _client.getParams();
			HttpConnectionParams.setConnectionTimeout( params , m_TimeOutMSec );
			HttpConnectionParams.setSoTimeout( params , m_TimeOutMSec );

			StringEntity entity = new StringEntity(data);
			// Not chunked, so the request carries a Content-Length for the whole body.
			entity.setChunked(false);
			entity.setContentType("application/x-www-form-urlencoded");

			_req.setEntity(entity);

			// ステータスコードが200番以外の場合は例外を発生させる
			HttpResponse res = _client.execute(_req);
			if( 200 != res.getStatusLine().getStatusCode() ){
				throw new Exception("");
			}

			HttpEntity ent = res.getEntity();
			// 文字コードは"UTF-8"にします
			json = EntityUtils.toString(ent, "UTF-8");


			// The body has already been read into a string, so the shutdown in finally afterwards
			// does not lose it.
			return json;
		}catch( Exception ex ){}
		finally {
			if( _client != null ) _client.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Synchronous GET built like PostRequest. It returns the UTF-8 body for status 200 and null
	 * for any other status or exception; the client is shut down after each call.
	 */
	public String GetRequest( String url )
	{
		HttpGet httpGet =null;
		DefaultHttpClient httpClient  = null;

		// 初期化
		httpGet = null;
		httpClient = null;

		String json = null;
		try {
			httpGet = new HttpGet( url );

			// HttpClientの初期化
			httpClient = new DefaultHttpClient();

			// The custom scheme is registered only for https URLs and only if LoadSSL succeeded;
			// otherwise the client's default scheme registry applies.
			if( m_MyScheme != null && url.startsWith("https://") )
				httpClient.getConnectionManager().getSchemeRegistry().register(m_MyScheme);

			// ConnectionヘッダにKeep-Aliveを指定する
			httpGet.setHeader("Connection", "Keep-Alive");
			HttpParams params = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout( params , m_TimeOutMSec );
			HttpConnectionParams.setSoTimeout( params , m_TimeOutMSec );
			// 接続
			HttpResponse response = null;
			response = httpClient.execute(httpGet);

			// ステータスコードが200番以外の場合は例外を発生させる
			if( 200 != response.getStatusLine().getStatusCode() ){
				throw new Exception("");
			}

			// 本文(body)部分を文字列(String)として取得
			json = EntityUtils.toString(response.getEntity(), "UTF-8");

			return json;

		}catch( Exception e )
		{
			return null;
		}
		finally {
			if( httpClient != null ) httpClient.getConnectionManager().shutdown();
		}



	}

	}
