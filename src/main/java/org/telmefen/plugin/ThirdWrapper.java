/*
 * Static bridge between the app's activities, an analytics SDK and native code: it initializes the
 * SDK with a channel id read from native code, reports user logins, checks whether the app's own
 * process is in the foreground, and shows a blocking dialog that closes the app.
 */
package org.telmefen.plugin;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalvatia.hailstone.HSAppInfo;
import com.jalvatia.hailstone.HSInstance;

import java.util.List;

import jp.jalrito.memories.ActivityGroupActivity;
import jp.jalrito.memories.DebugLog;
import jp.jalrito.memories.MainActivity;

public class ThirdWrapper {
	// =========== InitPlugin ===========
    public static void initialized(String extra) {
		// Needs ActivityGroupActivity.m_Instance set and the native library loaded first, since
		// nativeGetChannelId is a native call.
		HSInstance.initialized(new HSAppInfo(ActivityGroupActivity.m_Instance, "YOUR_HS_APP_ID", "YOUR_HS_APP_ID", nativeGetChannelId(), extra));
    }
	
	/**
	 * True only when a running process has exactly the package name and foreground importance;
	 * names with a suffix such as "pkg:remote" fail the equals check.
	 */
	public static boolean isAppOnForeground(Context context) {
    	DebugLog.d("ThirdWrapper isAppOnForeground被调用");
		boolean bRet = false;
        // Returns a list of application processes that are running on the device  
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);  
  
        String packageName = context.getApplicationContext().getPackageName();  
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
        // No process list means the app cannot be confirmed as foreground, so false is returned.
        if (appProcesses == null){
            return bRet;
        }
  
        for (RunningAppProcessInfo appProcess : appProcesses) {  
            // The name of the process that this object is associated with.  
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            	bRet = true;
                break;
            }  
        }
        return bRet;
    }
	
	public static void payRecord(String transactionID,// 玩家游戏内交易识别码
            String productID,// 计费点
            String productName,// 计费点名称
            String count,// 购买数量
            String eventID// 事件编号
    ) {
    	
    }

	public static void loginRecord(String pInfo) {
		// The same id is passed as both arguments.
		HSInstance.userLogin(pInfo, pInfo);

		DebugLog.d("BI登录统计==>获取到的用户id为：" + pInfo);
	}

	public static void logoutGame() {
		AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.getInstance())
				.setTitle("温馨提示")
				.setMessage("用户未登录，请重新登录")
				.setCancelable(false)
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	ActivityGroupActivity.m_Instance.appFinish();
				    }
				}).create();
		alertDialog.show();
	}
	
	public static native void excuteFunction(String sName);
	
	public static native void nativeInitPlugins();
	
	public static native String nativeGetChannelId();
	
	public static boolean isAppForeground = true;
}
