/*
 * Bootstraps a native game engine and serves as its Java-side bridge for storage, assets, SQL,
 * device services and push registration. onCreate loads the native libraries and picks internal or
 * external storage, remembered in default preferences. It then creates the directory tree, hands
 * the paths and device details to native code, and copies bundled databases and sounds. Last, it
 * mounts a GLES 2 surface and starts GCM registration and Flurry. After startup, native code calls
 * the public instance methods through the static instance, and they delegate to SQLManager,
 * AssetLoader and system services.
 */
package jp.jalrito.memories;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import it.partytrack.sdk.Track;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The static pause, resume and getInstance members work only after onCreate has stored the
 * instance in m_Instance.
 */
public class MainActivity extends Activity
{
	public static final String SENDER_ID = "<GCM sender id>";	
	/**
	 * Key under which storeRegistrationId saves the registration id in the class-named preferences
	 * file.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	/**
	 * Boolean key set by storeRegistrationId. isRegistrationSucceed reads it to decide whether
	 * registration can be skipped.
	 */
	private static final String GCM_SUCCESS = "gcmSeverSuccess";
	
	Context context;
    GoogleCloudMessaging gcm;
    /**
     * Stays empty until a background gcm.register call succeeds.
     */
    String mRegid = "";
	
	/**
	 * Set in onCreate and never cleared, so pause, resume and getInstance see it from then on.
	 */
	static MainActivity m_Instance = null;
	public GLSurfaceView mGLSurfaceView;
	public static String mGpuName = "";
	/**
	 * Filled in onCreate before SetFileDir. AssetOpen uses LocalDocuments_Path to turn absolute
	 * paths back into relative ones.
	 */
	static public String LocalData_Path = "";
	static public String LocalDocuments_Path = "";
	private SQLManager mSQLManager;
	
	public final static String EXP_PATH		= "/Android/data/";
	public final static String DOCUMENTS_PATH = "/Documents";
	public final static String TMP_PATH = "/tmp";
	public final static String CACHES_PATH= "/Caches";
	
	private Activity mInstance ;
	
	private Vibrator mVib;
	private ClipboardManager mClipboard ;
	
	private AssetLoader mAssetLoader;
    
    /**
     * A recoverable error returns false without finishing, so GCM setup is just skipped. An
     * unrecoverable one also closes the activity.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                DebugLog.i("GCM", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }


    /**
     * Returns versionCode, so a change detected in isRegistrationSucceed forces a new
     * registration. A missing package is rethrown as an unchecked exception.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Uses a private file named after this class, which is separate from the default preferences
     * used by the PullSystem and PutSystem methods.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences(MainActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }
    
    private void registerInBackground() {
    	DebugLog.d("GCM", "registerBackGround");
    	// The AsyncTask is built and started on the UI thread, which older AsyncTask versions
    	// require. This lets the method be called from any thread.
    	runOnUiThread(new Runnable() {  
		    @Override  
		    public void run() {  
						AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
				            @Override
				            protected Object doInBackground(Object... params) {
				                String msg = "";
				                try {
				                    if (gcm == null) {
				                        gcm = GoogleCloudMessaging.getInstance(context);
				                    }
				                    // Only updates mRegid. Nothing here persists it;
				                    // storeRegistrationId writes it to preferences and sets the
				                    // success flag.
				                    mRegid = gcm.register(SENDER_ID);
				                    msg = "Device registered, registration ID=" + mRegid;
				                    DebugLog.d("GCM", msg);		                   
				                } catch (IOException ex) {
				                    msg = "Error :" + ex.getMessage();
				                }
				                return msg;
				            }
						};
				        task.execute(null, null, null);
		    }  
		});		 
    }
   
    /**
     * Sends params as a form body and throws IOException for any status other than 200. A
     * malformed URL becomes IllegalArgumentException.
     */
    public static void post(final String urlString, Map<String, String> params) throws IOException {
        URL url;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + urlString);
        }

        // Joins entries in map iteration order without encoding, so {a=1, b=2} becomes "a=1&b=2".
        StringBuilder paramsBuilder = new StringBuilder();
        for (Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, String> param = iterator.next();
            paramsBuilder.append(param.getKey());
            paramsBuilder.append('=');
            paramsBuilder.append(param.getValue());
            if (iterator.hasNext()) {
                paramsBuilder.append('&');
            }
        }

        String body = paramsBuilder.toString();
        byte[] bytes = body.getBytes();

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // The length is fixed to the byte count, so the body is streamed instead of buffered.
            // The Content-Length must match exactly what out.write sends.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            int status = conn.getResponseCode();
            if (status != 200) {
            	 throw new IOException("Post failed with error code " + status);
            }
        } finally {
            // Runs on success and on failure, so the connection is released even when the status
            // check throws.
            if (conn != null) {
            	conn.disconnect();
            }
        }
    }
    
	private boolean ExistSDCard() {  
		return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}  
	  
	/**
	 * Both loaders are shut down after the platform callback. They were created in onCreate, which
	 * must have finished.
	 */
	protected void onDestroy() {
		super.onDestroy();
		GCMRegistrar.onDestroy(this);
		mAssetLoader.Term();
		mSQLManager.Term();
	}

	/**
	 * Resolved from the "tos" library, which onCreate loads before any of these are called.
	 */
	private native void mainTerm();
	private native void SetFileDir(String local_Dir, String exp_Dir, String tmp_dir,String cache_dir);
	private native void OnResume();
	private native void OnSuspend();
	
	private native void setTouch(int action, int x, int y);
	
	private native void SetDeviceData(String deviceName, String versionName, String androidID, String macAdress, String deviceID, String subscriberId);
	
	private native void SetGpuName(String gpuName);	
	
	private native void SetActivityJavaObject();	
	
	/**
	 * Lets native or other callers forward suspend and resume to the engine. Nothing happens
	 * before onCreate sets the instance.
	 */
	static public void pause() {
		if( m_Instance != null ) m_Instance.OnSuspend();
	}
	
	static public void resume() {
		if( m_Instance != null ) m_Instance.OnResume();
	}
	
	public static MainActivity getInstance() {
		return m_Instance;
	}

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        // The SQLCipher libraries and the engine library must be loaded before SQLManager or any
        // native method is used.
        SQLiteDatabase.loadLibs(this);
        System.loadLibrary("tos" );
        m_Instance = this;
        mSQLManager = new SQLManager();
	   	//画面デバッグ
	   	{
 	   		DisplayMetrics metrics = new DisplayMetrics();
			Display dis = getWindowManager().getDefaultDisplay();
 			dis.getMetrics(metrics);
 			// Queried before any GL surface exists. The GPU block below handles a null result.
 			mGpuName = GLES10.glGetString(GLES10.GL_RENDERER) ;
 			DebugLog.v("widthPixels", String.valueOf(metrics.widthPixels));
 			DebugLog.v("heightPixels", String.valueOf(metrics.heightPixels));
 			DebugLog.v("xdpi", String.valueOf(metrics.xdpi));
 			DebugLog.v("ydpi", String.valueOf(metrics.ydpi));
 			DebugLog.v("density", String.valueOf(metrics.density));
 			DebugLog.v("scaledDensity", String.valueOf(metrics.scaledDensity));
 			DebugLog.v("refreshRate", String.valueOf(dis.getRefreshRate()));
 			DebugLog.v("pixelFormat", String.valueOf(dis.getPixelFormat()));
 			DebugLog.v("rotation", String.valueOf(dis.getRotation()));
	   	}
	   	
		 //設備データ所得
	   	{
		 	// Each identifier read here is replaced by "" when null, so SetDeviceData never
		 	// receives null strings.
		 	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		 	
	        String DeviceId = tm.getDeviceId() ;
	        String phoneId = tm.getSubscriberId();	        

	        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String mac = info.getMacAddress();
			
			String androidID = Settings.Secure.getString(getContentResolver(),
		    		Settings.Secure.ANDROID_ID); 
		    
		    SetDeviceData(android.os.Build.DEVICE, android.os.Build.VERSION.RELEASE, androidID == null ? "" : androidID, mac == null ? "":mac, DeviceId == null ? "": DeviceId,phoneId == null ? "": phoneId);
	    }
	   	
	   	//GPU情報
	   	{
	   		// A non-null renderer string goes to native code. Otherwise only the Java field gets a
	   		// fixed fallback, and SetGpuName is not called.
	   		if( mGpuName != null)
	   		{
	   			SetGpuName(mGpuName);
	   		}else{
	   			mGpuName = "PowerVR";
	   		}
	   	}
	   	
	   	//SD存在
		{
			String documents_path = this.getFilesDir().getPath();
			
			// Once isNotSDPath is 1, external storage is never considered again.
			if( PullSystemIntData("isNotSDPath") == 0 && ExistSDCard())
			{
				int IsSd = PullSystemIntData("isSDPath");
				boolean IsFreeEnough = false;
				// getSDFreeSize reports megabytes, so this means more than 500 MB free.
				if (getSDFreeSize() > 500)
				{
					IsFreeEnough = true;
				}
				// On the first run, 800 MB free selects external storage and stores isSDPath=1.
				// With 300 MB free, isNotSDPath=1 is stored and internal storage is used from then
				// on.
				if (IsSd == 1 || (IsSd == 0 && IsFreeEnough))
				{
					documents_path = getApplicationContext().getExternalFilesDir(null).getPath();
					PutSystemIntData("isSDPath",1);
					DebugLog.d("使用SD存储,documents_path:" + documents_path + " sd大小:" + getSDFreeSize() + "M");
				}
				else
				{
					PutSystemIntData("isNotSDPath",1);
				}
			}
			else
			{
				PutSystemIntData("isNotSDPath",1);
			}
			
			// Every later path is built from documents_path. Example: base B gives B/Documents,
			// B/tmp and B/Caches.
			String sd_document_path = documents_path + DOCUMENTS_PATH;
			String tmp_path = documents_path + TMP_PATH;
			String caches_path = documents_path + CACHES_PATH;
			//フォールドーを作る
			LocalData_Path = documents_path;
			LocalDocuments_Path = sd_document_path;
			MakeDir(documents_path);
			MakeDir(sd_document_path);
			MakeDir(sd_document_path+"/db");
			MakeDir(sd_document_path+"/apk_db");
			MakeDir(sd_document_path + "/sound");
			MakeDir(sd_document_path + "/sound/se");
			MakeDir(tmp_path);
			MakeDir(caches_path);
			MakeDir(documents_path + "/_Data");
			MakeDir(documents_path + "/_ExtraData");
			// Called only after every directory exists, so the engine gets paths it can write to.
			SetFileDir(documents_path,sd_document_path,tmp_path,caches_path);
		}
		
		SetActivityJavaObject();
		
		// アセットからデータ転送
		{
			mAssetLoader = new AssetLoader();
			mAssetLoader.Init(this);
			
			String sd_document_path = LocalDocuments_Path;
			// Both apk_db databases are copied on every launch. The sound banks below are copied
			// only when missing.
			mAssetLoader.AssetCopy("Data/db/const.sqlite",sd_document_path+"/apk_db/const.sqlite");
			mAssetLoader.AssetCopy("Data/db/database.sqlite",sd_document_path+"/apk_db/database.sqlite");
			String SESoundPathString = "Data";
			if(!mAssetLoader.IsFile(sd_document_path + "/sound/se/menu.acb"))
			{
				mAssetLoader.AssetCopy(SESoundPathString + "/sound/se/menu.acb",sd_document_path+"/sound/se/menu.acb");
			}
			if(!mAssetLoader.IsFile(sd_document_path + "/sound/se/battle.acb"))
			{
				mAssetLoader.AssetCopy(SESoundPathString + "/sound/se/battle.acb",sd_document_path+"/sound/se/battle.acb");
			}

			//分包逻辑	
			if(isLoadAllRes())
			{
				DebugLog.d("allRes","**************使用全资源****************");
				// The isAllRes flag makes this one-time copy into db and the version files happen
				// only on the first launch with full resources.
				if(PullSystemIntData("isAllRes") == 0)
				{
					mAssetLoader.AssetCopy("Data/db/const.sqlite",sd_document_path+"/db/const.sqlite");
					mAssetLoader.AssetCopy("Data/db/database.sqlite",sd_document_path+"/db/database.sqlite");
					mAssetLoader.AssetCopy("Data/version/asset_version.txt",LocalData_Path+"/_Data/asset_version.txt");
					mAssetLoader.AssetCopy("Data/version/voice_version.txt",LocalData_Path+"/_Data/voice_version.txt");
					PutSystemIntData("isAllRes",1);
				}
			}
		}
		
		{
			mVib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			
			mClipboard = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
		}
		
		{
			mGLSurfaceView = new GLSurfaceView(this);

			// Requests a GLES 2 context; MainChooser picks the config.
			mGLSurfaceView.setEGLContextClientVersion(2);
			
			mGLSurfaceView.setEGLConfigChooser(new MainChooser());
			
			mGLSurfaceView.setRenderer(new GLRenderer(this));
			
			// Keeping the EGL context across pause needs API 11 or newer. Older devices skip the
			// call.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				mGLSurfaceView.setPreserveEGLContextOnPause(true);
			}
			
			setContentView(mGLSurfaceView);
		}
	    
		//GCMの登録処理
		context = getApplicationContext();
		// isRegistrationSucceed reads preferences through the context field, so context must be
		// assigned just before this check.
		if (checkPlayServices()) {
		    gcm = GoogleCloudMessaging.getInstance(this);
		    if (!isRegistrationSucceed()) {
		        registerInBackground();
		    }
		 }
		 try	{
		//Flurry
		DebugLog.d(ActivityGroupActivity.class.getSimpleName(), ">>>启动SDK：FLURRY");
		FlurryAgent.setLogEnabled(false);
		// Any exception from analytics startup is swallowed so launch continues.
		FlurryAgent.onStartSession(this, "<flurry api key>");
		}catch(Exception e){
			//Flurryの失敗は無視する
		}
    }

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the analytics session started in onCreate, ignoring failures the same way.
		try	{
		//Flurry
		FlurryAgent.onEndSession(this);
		}catch(Exception e){
			//Flurryの失敗は無視する
		}
	}

    @Override
    public void finish()
    {
    	super.finish();
    }
    
	/**
	 * The platform pause step runs only here. onPause deliberately leaves it out, so the engine
	 * decides when it happens.
	 */
	public void ActivityPause()
	{
		super.onPause();
	}
	protected void onPause() {
		//super.onPause()はActivityPauseから呼ぶ
	}	

    
    /**
     * Opens the store listing for this app's package.
     */
    public void OpenMarket()
    {
    	String applicationID = getPackageName();
    	Uri uri = Uri.parse("market://details?id=" + applicationID);
        
    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    
    /**
     * The SQL_ methods pass a numeric handle straight to SQLManager. LoadSql, Prepare, Step, the
     * getters and CloseDB all share its handle space.
     */
    public float[] SQL_GetFloat(int handle){
    	return mSQLManager.GetFloat(handle);
    }
    
    public int[] SQL_GetInt(int handle){
    	return mSQLManager.GetInt(handle);
    }
    
    public String SQL_GetString(int handle){
    	return mSQLManager.GetString(handle);
    }
    
    public void SQL_Prepare(int handle, String str){
    	mSQLManager.Prepare(handle, str);
    }
    
    public int[] SQL_Step(int handle){
    	return mSQLManager.Step(handle);
    }
    
    public void SQL_CloseDB(int handle){
    	mSQLManager.CloseDB(handle);
    }
    
    /**
     * Normalises an engine path into an asset path and returns the handle in a one-element array.
     * Example: "host0:app/sound/x.acb" becomes "sound/x.acb", then "Data/sound/x.acb".
     */
    public int[] AssetOpen(String filename,int openType){
    	{
    		//内部ストレージ用
			if (filename.indexOf("host0:app/") == 0) {				
				filename = filename.substring("host0:app/".length());
			}else if( filename.indexOf(LocalDocuments_Path) >= 0){
				filename = filename.substring(LocalDocuments_Path.length());
			}
			
			//脚にあるファイルかどうか == 頭に"Data"がつくかどうか
			if (filename.indexOf(0x5f) == 0) {				
				filename = filename.substring(1);
			}
			// Paths already rooted at Data/ or ExtraData/ stay as they are. Anything else is
			// placed under Data/.
			if (!((filename.indexOf("ExtraData/") == 0) || (filename.indexOf("Data/") == 0)))
			{
				filename = "Data/"+filename;
			}
		}
        return new int[]{mAssetLoader.AssetOpen(filename,openType)};
    }
    
	 public void AssetClose(int handle){
		 mAssetLoader.AssetClose(handle);
	 }
   
	 public byte[] AssetRead(int handle,int readSize){
	    return mAssetLoader.AssetRead(handle,readSize);
	 }
	 
	 public int[] AssetSeek(int handle,int pos,int offset){
		 return new int[]{mAssetLoader.AssetSeek(handle,pos,offset)};
	 }
  
	 public int[] AssetTell(int handle){
		 return new int[]{mAssetLoader.AssetTell(handle)};
	 }
	 
	 /**
	  * Applies the same rules as AssetOpen except the LocalDocuments_Path stripping. The result is
	  * wrapped in a one-element array.
	  */
	 public int[] IsAssetFile(String filename){
		 {
				if (filename.indexOf("host0:app/") == 0) {
					filename = filename.substring("host0:app/".length());
				}
				//脚にあるファイルかどうか == 頭に"Data"がつくかどうか
				if (filename.indexOf(0x5f) == 0) {				
					filename = filename.substring(1);
				}
				if (!((filename.indexOf("ExtraData/") == 0) || (filename.indexOf("Data/") == 0)))
				{
					filename = "Data/"+filename;
				}
			}
		 return new int[]{mAssetLoader.IsAssetFile(filename)};
	 }
    
    public int LoadSql(String path,String sql){
    	return mSQLManager.LoadSql(path, sql);
    }
    
    /**
     * Creates only the last path element, so the parent must already exist. onCreate orders its
     * calls to ensure this.
     */
    public void MakeDir(String path)
    {
    	File f = new File(path);
    	if(!f.exists() ){
    		f.mkdir();
    	}
    }
    
    public void SetVibration( int time ) {
    	mVib.vibrate(time);
    }
    
    public void StopVibration() {
    	mVib.cancel();
    }
      
    /**
     * Returns 0 when no external storage is mounted. Example: 4096-byte blocks × 262144 free
     * blocks = 1024 MB.
     */
    public long getSDFreeSize(){
           if (!ExistSDCard()) {
               return 0L;
           }
           //取得SD卡文件路径
          File path = Environment.getExternalStorageDirectory(); 
           StatFs sf = new StatFs(path.getPath()); 
           //获取单个数据块的大小(Byte)
           long blockSize = sf.getBlockSize(); 
           //空闲的数据块的数量
           long freeBlocks = sf.getAvailableBlocks();
           //返回MB单位大小
           return (freeBlocks * blockSize )/ 1024 / 1024; 
  }
   public void SetTextToClipBord(String text)
   {
	   mClipboard.setText(text);
   }
   
   /**
    * Passing false keeps the screen on and true allows sleep. AssetLoader is flushed first in both
    * cases. Window flags change on the caller's thread and the view flag on the UI thread.
    */
   public void DisplyaSleepEnable( boolean isEnable ) {
	   AssetLoader.AssetFlush();
		if(!isEnable){
			getWindow( ).addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
			runOnUiThread(new Runnable() {  
			    @Override  
			    public void run() {  
			           mGLSurfaceView.setKeepScreenOn(true);
			    }  
			});
	 	}else{
			getWindow( ).clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
			runOnUiThread(new Runnable() {  
			    @Override  
			    public void run() {  
			           mGLSurfaceView.setKeepScreenOn(false);
			    }  
			});
		}
  }
  
  	/**
  	 * Returns "" for null or empty input. Otherwise only the first character is upper-cased, so
  	 * "acme" becomes "Acme".
  	 */
  	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

  
	/**
	 * Tapping the button opens the store and immediately posts the same dialog again. The user can
	 * never get past it.
	 */
	public void MakeVersionUpDialog(){
		mInstance = this;
		
		runOnUiThread( new Runnable() {
			   public void run() {
			       new AlertDialog.Builder(mInstance)
			       .setMessage(ConstText.get("javamainactivity.text00"))
			       .setTitle(ConstText.get("javamainactivity.text01"))
			       .setPositiveButton(ConstText.get("javamainactivity.text02"),
			          new DialogInterface.OnClickListener() {
			             public void onClick(DialogInterface dialog, int whichButton) {
					        	MainActivity.getInstance().OpenMarket();		
					        	//バージョンアップのダイアログ出すまでループ
					        	MainActivity.getInstance().MakeVersionUpDialog();
			             }
			         })
			       .show();
			 
			  }
		});
	}
	
	/**
	 * Returns "" if the package lookup fails.
	 */
	public String getApplicationVersion(){
    	String versionName = "";
    	try{
    		PackageInfo packInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);  
    		versionName = packInfo.versionName; 
    	}catch(PackageManager.NameNotFoundException e){  
    		e.printStackTrace(); 
    	}
    	return versionName; 
    }
    
	//デバイスモデル
	public String GetDeviceModel(){
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Avoids repeating the maker. Manufacturer "acme" with model "acme X1" gives "Acme X1",
		// and with model "X1" it gives "Acme X1".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	//OSバージョン
	public String GetOSVersion(){
		return Build.VERSION.RELEASE;
	}
	
	//内部ストレージの総容量
	public long GetFreeSDCardMemory()
	{
		// Multiplies block size by total block count, so the result is the full capacity in bytes
		// of the filesystem holding the files directory, not its free space.
		String path = getFilesDir().getAbsolutePath();
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long blockCount = stat.getBlockCount();
		long size = blockSize * blockCount;
		return size;
	}
    
	//GCM
	public boolean isRegistrationSucceed() {
		// Returns true only when storeRegistrationId has run and the stored versionCode equals the
		// current one. A missing version defaults to Integer.MIN_VALUE, which never matches.
		SharedPreferences prefs = getGCMPreferences(context);
		boolean succeed = prefs.getBoolean(GCM_SUCCESS,false);
		if (!succeed) {
			DebugLog.i("GCM", "Registration not found.");
			return false;
		}

		// バージョンのチェックもしておく
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			DebugLog.i("GCM", "App version changed.");
			return false;
		}
		return true;
	}
	
	public boolean isLoadAllRes()
	{
		try
		{
			AssetManager assetmanager = getAssets();
			InputStream in	= assetmanager.open( "allres.properties" );

			Properties prop_allres = new Properties();
			prop_allres.load( in );
			in.close();

			// Returns true only when the bundled allres.properties has isAllRes=yes. A missing
			// asset raises IOException and gives false.
			if(prop_allres.getProperty("isAllRes").equals("yes"))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch(IOException e)
		{
			return false;
		}
	}
	
	public void setLocalNotification(String msgId ,long delaySeconds)
	{
		Intent intent = new Intent(this, NotificationReceiver.class);
		intent.putExtra("body", msgId);
		// The request code and target are fixed and FLAG_CANCEL_CURRENT is set, so each call
		// replaces any pending alarm from this method.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// The delay is relative to boot time. Example: 3600 seconds becomes elapsedRealtime() +
		// 3,600,000 ms, and the alarm wakes the device.
		long futureInMillis = (SystemClock.elapsedRealtime() + (delaySeconds * 1000));
		AlarmManager alarmManager = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
		alarmManager.set( AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
	}
	public String getRegistrationId()
	{
		return mRegid;
	}
	
	/**
	 * Stores the current mRegid with the version code and sets the success flag that
	 * isRegistrationSucceed checks.
	 */
	public void storeRegistrationId() {
		SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		DebugLog.d("GCM", "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID,mRegid);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.putBoolean(GCM_SUCCESS,true);
		editor.commit();
	}
	
	//TODO ここをtrueにするとpartytrackが動く
	public boolean IsUsePartyTrack(){
		// While this returns false, sendEvent forwards no events to Track.
		return false;
	}
	
	public void sendEvent(int func){
		if(IsUsePartyTrack())
		{
			Track.event(func);
		}
	}
	
	/**
	 * Returns 0 when the key is absent, so unset flags such as isNotSDPath read as 0.
	 */
	public int PullSystemIntData(String pullKey){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int data = prefs.getInt(pullKey, 0);
		DebugLog.v("SystemLoad","Pull:" + pullKey + ":" + data);	
		return data;
	}
	
	public void PutSystemStringData( String key, String message )
	{
		// A failed commit is only logged and the caller is not told.
		DebugLog.v("SystemSave","CallChack");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		DebugLog.v("SystemSave", "Put:"+key + ":" + message);
		if (!prefs.edit().putString(key, message).commit())
		{
			DebugLog.v("PutSystemStringData", "PutError:" + key +";"+message);
		}
	}
	
	public String PullSystemStringData( String pullKey )
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String string = prefs.getString(pullKey, null);
		DebugLog.v("SystemLoad", "Pull:" + pullKey + ":" + string);
		return string;
	}
	
	public void PutSystemIntData( String key, int message )
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		DebugLog.v("SystemSave", "Put:"+key + ":" + message);
		if (!prefs.edit().putInt(key, message).commit())
		{
			DebugLog.v("PutSystemIntData", "PutError");
		}
	}
	
	public int RegisterSystemIntData( String key, int message )
	{
		int base_message = 0;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Keeps an existing value and otherwise stores the given default. Absent key with 5 stores
		// and returns 5. Key holding 2 writes 2 back and returns 2.
		base_message = prefs.getInt(key, message);
		DebugLog.v("SystemSave", "Register:" + key + ":" + message + ":" + base_message);
		if (!prefs.edit().putInt(key, base_message).commit())
		{
			DebugLog.v("RegisterSystemIntData", "RegisterError");
		}
		return base_message;
	}

}
