/*
 * Checks a server for a newer build of the running app, then downloads, verifies and installs it.
 * The caller builds the query URL with getVersionInstall and runs the task. doInBackground fetches
 * and parses the JSON into the static version, and onPostExecute shows the prompt whose OK button
 * calls processThread. processThread shows a progress dialog and starts a worker that either
 * reuses a complete apk or checks free space and starts the Downloader, whose progress messages go
 * to mProHandler. State is held in static fields shared by every instance, so the constructor and
 * doInBackground must have run before processThread or mProHandler read mContext, mHandler and
 * version.
 */
package com.cyledor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;

import com.cyledor.util.downloader.Downloader;
import com.cyledor.util.downloader.LoadInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionTask extends AsyncTask<Void,Void,Void>{
	/**
	 * Created by the worker in processThread; mProHandler later calls delete on it with the url
	 * after a verified download.
	 */
	static Downloader downloader ;
	public static Thread mThread; 
	static LoadInfo loadInfo;
	/**
	 * Set only by getVersionInstall; when true, onPostExecute offers the update whatever the
	 * version codes are.
	 */
	static boolean mIsTest  = false ;
	/**
	 * Cleared by the progress dialog's cancel listener; the worker starts a download, and
	 * mProHandler verifies the file, only while it is true.
	 */
	static boolean  isDownload  = true;
	String url  ;
	static Context mContext ;
	static Version version  ;
	static VersionHandler mHandler ;
	/**
	 * Shared progress bar: the worker sets its max and start value, and mProHandler adds each
	 * chunk and compares progress with max to spot the end.
	 */
	static ProgressDialog dialog ;
	
	public VersionTask(String url,Context context,VersionHandler handler){
		super();
		this.url = url ;
		mContext = context ;
		mHandler = handler ;
	}
	
	/**
	 * Walks header indexes from 0 until getHeaderField returns null, keeping server order;
	 * LinkedHashMap keeps one entry per key, so a repeated key keeps only its last value.
	 */
	public static Map<String, String> getHttpResponseHeader(HttpURLConnection http) {
        Map<String, String> header = new LinkedHashMap<String, String>();
        for (int i = 0;; i++) {
            String value = http.getHeaderField(i);
            if (value == null)
                break;
            header.put(http.getHeaderFieldKey(i), value);
        }
        return header;
    }
	 
	/**
	 * Falls back to a fixed placeholder when there is no Wi-Fi service, no connection info or no
	 * reported address, so the query never carries null.
	 */
	public static String getMacAddress(Context context){
			String macAdress = null ;
			WifiManager wifiMgr = (WifiManager )context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = (null==wifiMgr ? null : wifiMgr.getConnectionInfo());
			if(null!=wifiInfo){
				macAdress = wifiInfo.getMacAddress();
			}
			return (null==macAdress ? "00:00:00:00:00:00" : macAdress);
	}
	   
	/**
	 * Returns null if the lookup fails, and that null then appears as "null" in the apk file name.
	 */
	public static String getPackageName(Context context){
		String packageName = null ;
	try { 
		packageName = context.getPackageManager().getPackageInfo(context.getPackageName(),0) .packageName ; 
	}
	catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace(); 
	}
		return packageName ;
	}
	
	/**
	 * 返回版本号
	 */
	public static int getVersionCode(Context context) { 
		// Stays 0 if the lookup fails, so any offered version code above 0 then counts as newer.
		int versionCode = 0; 
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode; 
			} 
	    catch (PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
		} 
	    return versionCode; 
	  } 
	
	/**
	 * Returns null only for null input. Setters run until a key is missing, and the caught
	 * JSONException leaves success false. Example: status "ok" with no "url" sets md5 and stops,
	 * so onPostExecute takes the error branch and posts code 5 with null error fields.
	 */
	public static Version getVersionData(String data){
		Version version = null;
		if(null!=data){
			version = new Version();
			JSONObject json;
			try {
				json = new JSONObject(data);
				if(json.getString("status").equals("ok")){
				version.setMd5(json.getString("md5"));
				version.setUrl(json.getString("url"));
				version.setVc(json.getInt("newversioncode"));
				version.setIsNecessary(json.getString("isNecessary"));
				version.setUpdateintro(json.getString("updateintro"));
				// Only a reply with every field counts as a success.
				version.setSuccess(true);
				}else{
					version.setSuccess(false);
					version.setErrorCode(json.getString("errcode"));
					version.setErrorInfo(json.getString("errinfo"));
				}
			 } 
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return version;
	}
	
	/**
	 * Builds the check URL from the app id, path value, MAC, version name, version code and
	 * network type. Text values go through Uri.encode, while the two numbers are inserted as they
	 * are. In test mode the device values are still read, but a fixed query is returned.
	 */
	public static String getVersionInstall(Activity activity,String appid, String path,boolean isTest){
		mIsTest = isTest ;
		String mac = VersionTask.getMacAddress(activity);
		String appversion = VersionTask.getVersionName(activity);
		int versionnow = VersionTask.getVersionCode(activity);   
		// Becomes 1 on Wi-Fi, 4 on mobile data and stays 0 with no active network or any other
		// type.
		int nt = 0;// 接入点的网络类型
		if (isWifi(activity)) {
			nt = 1;
		} else if(is3G(activity)) {
			nt = 4;
		}
		
		if(mIsTest){
			return "http://update.example/Common_AutoUpdate/checkUpdate/appid=YOUR_APP_ID&path=999999&mac=00:00:00:00:00:00&appversion=1.0&versionnow=1&nt=1&cc=CN";
		}else{
			return "http://update.example/Common_AutoUpdate/checkUpdate/appid="+Uri.encode(appid)+"&path="+Uri.encode(path)+"&mac="+Uri.encode(mac)+"&appversion="+Uri.encode(appversion)+"&versionnow="+versionnow+"&nt="+ nt +"&cc=CN";	
		}
	}
	
	public static String getVersionName(Context context) { 
		    String version = null;
			try {
				version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;  
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace(); 
			} 
		    return version; 
		  } 
		 
	/**
	 * Copies the stream in 1024-byte chunks into memory and decodes the bytes with the platform
	 * default charset when the stream ends.
	 */
	public static String inputStreamToString(InputStream in) throws IOException {
		String result = null;
		try {
			result = new String();
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = in.read(buffer)) > 0){
			 bos.write(buffer, 0, len);
			}
			result = bos.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// A reply cut off while read is no reply.
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Reads only the active network's type, so it returns false when no network is active; isWifi
	 * below works the same way.
	 */
	public static boolean is3G(Context context) {
        final ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
        }
        return false;
	}
	
	public static boolean isWifi(Context context) {
        final ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
        }
        return false;
	}
	
	public static void printResponseHeader(HttpURLConnection http) {
        Map<String, String> header = getHttpResponseHeader(http);
        for (Map.Entry<String, String> entry : header.entrySet()) {
            String key = entry.getKey() != null ? entry.getKey() + ":"
                    : "";
        }
    }
	
	/**
	 * Must run on the UI thread because it builds and shows the dialog; it is called from the
	 * update prompt's OK button. isDownload is reset so that a cancel during an earlier attempt
	 * does not block this one.
	 */
	public static void processThread(final Context context,final Version versionInfo,final VersionHandler handler){
		isDownload = true;
		dialog = new ProgressDialog(context);
		//显示方式为水平进度条
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		//设置标题
		dialog.setTitle("\u63d0\u793a\u4fe1\u606f");
		//显示的内容
		dialog.setMessage("\u6b63\u5728\u4e0b\u8f7d\uff0c\u8bf7\u7a0d\u7b49......");
		dialog.setIndeterminate(false);
		// A forced update's dialog cannot be cancelled with back, so the cancel listener below
		// only ever fires for optional updates.
		if(versionInfo.getIsNecessary().equals("1")){ // 強制更新
			dialog.setCancelable(false);
		}
		//显示进度条
		dialog.show();
		
		mThread = new Thread(){
			@Override
			public void run(){
				long size = 0 ;
				int blockSize = 0;
				int availableBlocks = 0 ;
				String sdPath = Environment.getExternalStorageDirectory()
						.getPath(); // 获取sdCard的根目录
				File sdPathfile = new File(sdPath);
				// The doubled slashes are treated as single separators, so the file ends up in an
				// apkPath folder at the storage root.
				String path = sdPath + "//apkPath//";
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();// 新建一级主目录
				}
				// Joins the package name and offered version code, so package p with version 12
				// gives p_12.apk; mProHandler rebuilds the same name to find the file.
				path = new File(file, getPackageName(context) + "_" + versionInfo.getVc() + ".apk").getPath();
				File apkFile = new File(path);
				
				StatFs statFs = new StatFs(sdPathfile.getPath());
				downloader = new Downloader(versionInfo.getUrl(), apkFile.getAbsolutePath(),
						1, context,"version.db",mProHandler);
				loadInfo = downloader.getDownloaderInfors();
				// The bar starts at the amount the loader reports as already complete, so a
				// resumed download does not restart from zero.
				dialog.setMax(loadInfo.getFileSize());
				dialog.setProgress(loadInfo.getComplete());
				blockSize = statFs.getBlockSize();
				availableBlocks = statFs.getAvailableBlocks();
			     // The cast comes before multiplying so large cards do not overflow int: 4096-byte
			     // blocks times 1,000,000 free blocks is about 4.1e9, above 2,147,483,647.
			     size = (long) blockSize * availableBlocks;
				    
				    try {
						String fileMd5 = MD5Util.getMd5(apkFile.getAbsolutePath());
						// An apk left from an earlier run is installed at once when both its md5
						// and its length match, skipping the space check and download; if hashing
						// throws IOException the code falls through to them.
						if(versionInfo.getMd5().equals(fileMd5) && loadInfo.getFileSize()==apkFile.length()){
							Uri uri = Uri.fromFile(new File(apkFile.getAbsolutePath()));
							Intent intent = new Intent(Intent.ACTION_VIEW); 
							intent.setDataAndType(uri, "application/vnd.android.package-archive"); 
							context.startActivity(intent);
							System.exit(0);
							return ;
						}
					} catch (IOException e) {
						e.printStackTrace();
					} 
				
				// Free space is compared with the whole file size; when short, the progress dialog
				// closes and code 6 carrying the forced flag makes VersionHandler show the
				// low-storage dialog.
				if(size<loadInfo.getFileSize()){
					dialog.dismiss();
					Message msg = handler.obtainMessage();
					msg.what = 6;
					msg.obj = versionInfo.getIsNecessary() ;
					handler.sendMessage(msg);
				}else if(isDownload){
					downloader.download();
					Log.i("tag", "run()-->"+Thread.currentThread().getName());
				}
			}
				
		};
		mThread.start();
		
		// Registered after the worker has started. Clearing isDownload also makes mProHandler skip
		// verification when the bar fills.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
            	 Log.e("11", "1111111111111111");
                 if(mThread!=null){
                	 isDownload = false;
                	 // The download stops after its current block and nothing is installed.
                	 Downloader.state = Downloader.PAUSE;
                 }
           }
        });
		Log.i("tag", "processThread()-->"+Thread.currentThread().getName());
	}
	
	/**
	 * Bound to the looper of whichever thread first initializes VersionTask; only code 1 is
	 * handled, and every other code is ignored.
	 */
	public static Handler mProHandler = new Handler(){
		public void  handleMessage(Message msg){
			switch (msg.what) {
			case 1:
				try {
				int progress = msg.arg1;
				// arg1 is added to the current value, so senders must pass the amount just loaded,
				// not a running total.
				dialog.incrementProgressBy(progress);
				String sdPath = Environment.getExternalStorageDirectory()
				.getPath(); // 获取sdCard的根目录
				String path = sdPath + "//apkPath//";
				File file = new File(path);
				File apkFile = new File(file, getPackageName(mContext) + "_" + version.getVc() + ".apk");
				// The end is detected when progress equals max, e.g. max 5,000,000 after chunks
				// summing to 5,000,000; Downloader.state is set to PAUSE before the file is
				// hashed.
				if(isDownload && dialog.getProgress() == dialog.getMax()){
					Log.e("version getMd5=>", version.getMd5());
					Downloader.state = Downloader.PAUSE;
					String fileMd5 = MD5Util.getMd5(apkFile.getAbsolutePath());
					  Log.e("file md5=>", fileMd5);
					// On a match the record for the url is deleted and the installer opens before
					// the process exits; on a mismatch the file stays and code 7 shows both
					// hashes.
					if(version.getMd5().equals(fileMd5)){
						downloader.delete(version.getUrl()); 
						Uri uri = Uri.fromFile(new File(apkFile.getAbsolutePath()));
						Intent  intent = new Intent(Intent.ACTION_VIEW); 
						intent.setDataAndType(uri, "application/vnd.android.package-archive"); 
						mContext.startActivity(intent);
						System.exit(0);
					}else{
						Message md5Msg = mHandler.obtainMessage();
						md5Msg.what = 7 ;
						Map<String, String> map = new HashMap<String, String>();
						map.put("old", version.getMd5());
						map.put("new", fileMd5);
						map.put("necessary", version.getIsNecessary());
						md5Msg.obj = map ;
						mHandler.sendMessage(md5Msg);	
					}
				}
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
				
			default:
				break;
			}
		}
	};
	@Override
	protected Void doInBackground(Void... params) {
		
		// Runs on a background thread; a failed request yields null data and so a null version,
		// which makes onPostExecute do nothing.
		String result = getData(url);
		version = getVersionData(result);
	
		return null;
	}

	/**
	 * Blocking GET with a 20-second connect timeout and a 60-second read timeout; a non-200 status
	 * or any exception is logged and returns null.
	 */
	public String getData(String url){
		String result = null;
		try {
			HttpGet get = new HttpGet(url);  
		      
		    BasicHttpParams httpParams = new BasicHttpParams();  
		    HttpConnectionParams.setConnectionTimeout(httpParams, 20000);  
		    HttpConnectionParams.setSoTimeout(httpParams, 60000);  
		    HttpConnectionParams.setSocketBufferSize(httpParams, 8192);  
		    HttpClientParams.setRedirecting(httpParams, true);
		    HttpProtocolParams.setUserAgent(httpParams, "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; MASM; .NET4.0C; .NET4.0E)");//IE模式   
		      
		    HttpClient client = new DefaultHttpClient(httpParams);  
	        HttpResponse response = null;  
	        // Locks only this task instance, so requests from different VersionTask objects are
	        // not serialized against each other.
	        synchronized(this) {  
	            response = client.execute(get);  
	        }  
	        
	        int statusCode = response.getStatusLine().getStatusCode();  
		      
	        if (HttpStatus.SC_OK == statusCode) {  
	            result = inputStreamToString(response.getEntity().getContent());
	        } else {  
	            Log.i("MLAndroid", "Failed to retrieve article - invalid HTTP status code: " + statusCode);  
	        }  
	        client.getConnectionManager().shutdown();
	    }  
	    catch (Exception ex) {  
	        Log.i("MLAndroid", "Failed to retrieve json: ", ex);  
	    }
		return result;
	}
	
	/**
	 * Runs on the UI thread after doInBackground. A null version, or a success with an empty
	 * forced flag, does nothing. A success prompts when the offered code is higher, e.g. 13
	 * against installed 12, or always in test mode. An error reply goes to VersionHandler as code
	 * 5.
	 */
	protected void onPostExecute(Void result){
		super.onPostExecute(result);
		if (version!=null){
				if(version.isSuccess()){
					if(version.getIsNecessary().equals("")){// 後台返回是否強制更新出錯
			  		}else if(version.getVc()>getVersionCode(mContext) || mIsTest){// 需要更新的判定標準
						String intro = version.getUpdateintro();
						AlertDialog.Builder alert = new AlertDialog.Builder(
								mContext);
						alert.setTitle("\u66f4\u65b0");
						alert.setMessage(intro);
						// Not cancelable, so back only reaches the key listener: on a forced
						// update any key ends the process, otherwise every key is consumed and the
						// dialog stays up.
						alert.setCancelable(false);
						alert.setOnKeyListener(new DialogInterface.OnKeyListener(){

							@Override
							public boolean onKey(DialogInterface dialog, int keyCode,
									KeyEvent event) {
								boolean consumed = true;
								if(version.getIsNecessary().equals("1")){ // 強制更新：任意按键都退出
									if (keyCode == KeyEvent.KEYCODE_SEARCH) {
										System.exit(0);
									} else {
										System.exit(0);
										consumed = false;
									}
								}
								return consumed;
							}
							
						});

						alert.setPositiveButton("\u786e\u5b9a",
								new DialogInterface.OnClickListener() {// 添加确定按钮
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Closes the prompt before starting the download flow with
										// the shared version and handler.
										processThread(mContext,version,mHandler);
									}
								});

						alert.setNegativeButton("\u53d6\u6d88",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										if(version.getIsNecessary().equals("1")){ // 強制更新
										     System.exit(0);
										}else{// 自愿更新
										   dialog.dismiss();
										}
									}
								});

						alert.show();

					}
				}else{
					Message msg = new Message();
					msg.what = 5 ;
					msg.obj = "ErroCode\u4e3a"+version.getErrorCode()+","+"error info \uff1a"+version.getErrorInfo();
					mHandler.sendMessage(msg);
				}
			}
		}
}
