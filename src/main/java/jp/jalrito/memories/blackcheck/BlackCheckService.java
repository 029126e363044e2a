package jp.jalrito.memories.blackcheck;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.punchbok.black.check.CheckBlack;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.jalrito.memories.DebugLog;

/**
 * Bound service that regularly asks a library for listed entries on the device, by process,
 * package and activity, passing the app id and version code. isRigged schedules a timer task that
 * runs at once and then repeats. The first run with a non-empty result sends an empty message to
 * the given handler and cancels the timer. onCreate creates the timer that isRigged uses, and
 * onDestroy cancels it.
 */
public class BlackCheckService extends Service {
	private BlackCheckBind mBlackCheckBind = new BlackCheckBind();
	protected String appid = "YOUR_APP_ID";	
	private int versionCode;
	private String packageName;
	private Timer timer;//计时器
	private MyTimerTask myTimerTask;
	private Context context;
	
	@Override
	public IBinder onBind(Intent intent) {

	    // Returns the same binder on every bind; its getService gives callers this service
	    // instance directly.
	    return mBlackCheckBind ;
	}
	
	/*public Service实例*/
	public class BlackCheckBind extends Binder {
		public BlackCheckService getService() {
		    return BlackCheckService.this;
		}	
	}
	
	@Override
	
	public void onCreate() {
		super.onCreate();
		context= getApplicationContext();
		packageName = context.getPackageName();
		//是否查看日志，true为查看
		CheckBlack.setShowLog(false);
		//得到当前app的版本号
		try {
			// If the lookup fails, versionCode stays 0 and that value is sent with each query.
			versionCode = context.getPackageManager().getPackageInfo(
					packageName, 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}		
		// A single timer thread serves the service; once cancelled, this Timer accepts no new
		// tasks.
		timer = new Timer();	
	}

	    /**将定时器任务清空*/
		public void cancelTimer(){
			if(timer != null) {
				// Cancelling the Timer stops every task on it; cancelling the task also ends its
				// own repeats.
				timer.cancel();
			}	
			if(myTimerTask != null){
			   myTimerTask.cancel();
			}
		}		 
		@Override
		public void onDestroy() {
			super.onDestroy();
			this.cancelTimer();			
		}	

		/**
		 * First delay is 0 and the period is 1000*100 = 100,000 ms, so a check runs now and then
		 * every 100 seconds.
		 */
		public void isRigged(BlackCheckManager.BlackCheckHandler blackCheckHandler){
		// 设定指定的定时器要调用的任务
		myTimerTask = new MyTimerTask(blackCheckHandler);
		// 立即调度指定的任务, 每100秒循环
		timer.schedule(myTimerTask, 0 , 1000 * 100);
		}	

	/*用来循环调用检测是否有黑名单程序的服务*/
		class MyTimerTask extends TimerTask{
			BlackCheckManager.BlackCheckHandler mHandler;
			public MyTimerTask(BlackCheckManager.BlackCheckHandler blackCheckManager) {
				mHandler = blackCheckManager;
			}
			/*循环检查*/
			@Override
			public void run() {
				// Runs on the timer's thread; the handler delivers the message on its own looper's
				// thread.
				DebugLog.v("BlackCheckManager","检索外挂黑名单");
				//循环获得进程的黑名单
				Map<String, String> blackProcess = CheckBlack.getBlackInfo(context, "process", appid, String.valueOf(versionCode));
				// Lookups go in order process, package, activity; each later one runs only when
				// the earlier result is null or empty, so a run sends at most one message.
				if(blackProcess != null && blackProcess.size() > 0){
					//发送数据
					mHandler.sendEmptyMessage(0);
					// Stopping the schedule after a match means the handler is messaged only once.
					cancelTimer();
				}else{
					//循环获得包名的黑名单
				   Map<String, String> blackPackage = CheckBlack.getBlackInfo(context, "package",appid, String.valueOf(versionCode));
					if(blackPackage != null && blackPackage.size() > 0){
						mHandler.sendEmptyMessage(0);
						cancelTimer();
					}else{
						//循环活动的黑名单
				      Map<String, String> blackActivity = CheckBlack.getBlackInfo(context, "activity", appid, String.valueOf(versionCode));
				       if(blackActivity != null && blackActivity.size() > 0){
				    	   mHandler.sendEmptyMessage(0);
							cancelTimer();
				       }
					}
				}					
			}
		} 
}
