/*
 * Android service that owns the push connection and the queue of outgoing packets. onCreate sets
 * up statistics and network state, reloads persisted packets and raises the sequence counter above
 * them, posts a connect task, rebuilds local timers and schedules a repeating alarm.
 * onStartCommand then dispatches on the integer command extra sent by clients such as
 * RegisterTask. Connection work is not done here: MessageTask posts codes to the execute thread,
 * where PushExecuteLogic.handle runs them. The static cachePackages list and the PushExecuteLogic
 * connected and ready flags are shared across threads and decide whether a packet is sent at once
 * or left cached.
 */
package com.cocos.push.service;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.valnetec.push.StatisticsAgent;
import com.valnetec.push.analyse.CCLog;
import com.cocos.CCPush;
import com.cocos.push.service.helper.AppMsgDbHelper;
import com.cocos.push.service.helper.CacheMsgBroadcaster;
import com.cocos.push.service.helper.CommMethod;
import com.cocos.push.service.helper.LocalTimerManager;
import com.cocos.push.service.helper.NetworkMonitor;
import com.cocos.push.service.helper.PushLog;
import com.cocos.push.service.helper.SilentTimeManager;
import com.cocos.push.service.http.DeviceSubmitManager;
import com.cocos.push.service.model.NotifyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CCPushService extends Service 
{
	// 用于获取全自增序号，由多线程保护。
	private volatile static int seqCounter = 0;
	
	// 维护全自增的序号，生成全异增的序号
	public synchronized static int genSeq() {
		// Static synchronized, so callers lock CCPushService.class, the same lock the cache
		// methods and the block in onStartCommand use; the first call returns 1 unless onCreate
		// has raised the counter from cached packets.
		seqCounter += 1;
		return seqCounter;
	}
	
	/**
	 * 当前网络状态无效，取消正在执行的任务
	 */
	public static void onSocketDisConnect() 
	{
		PushLog.d("CCPushService :push service.onSocketDisConnect.");
		
		Handler executeHandler = ExecuteThread.getExecuteHandler();
		// Clears pending handler messages with codes 0 through 7 (connect, connect results,
		// received packets, heartbeats, client sends); code 8 and the timer codes 100 to 104 stay
		// queued.
		for(int i=0; i <= 7; i++)
		{
			Log.d("ccc", "push service handler.removeMessages. what="+i);
			executeHandler.removeMessages(i);
		}

		// Resetting all three flags makes this service leave new packets cached and skip
		// registration until a new connection completes.
		PushExecuteLogic.initSent = false; // 已经发送过初始化消息
		PushExecuteLogic.ready = false;// 能够正常的用来发送逻辑消息
		PushExecuteLogic.connected = false; // 能够连接，但是还不能发送消息
	}

	/**
	 * Set in onCreate and read statically by PushExecuteLogic and the cache methods; it is null
	 * until the service has been created.
	 */
	public volatile static Context appContext = null; //PushService context

	/**
	 * Registered in onCreate and unregistered in onDestroy; it receives connectivity changes for
	 * this service.
	 */
	private BroadcastReceiver netReceiver = new ConnectivityReceiver(this);
	ConnectivityManager connectivityManager;
	NetworkInfo networkInfo;
	
	/**
	 * If the icon lookup fails iconResId stays 0; tapping the notification sends the service
	 * intent back to this service.
	 */
	private void showForegroundNotification()
	{
		PackageManager pm = getPackageManager();
		String pkg = getPackageName();
		ApplicationInfo info;
		int iconResId = 0;
		try
		{
			info = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
			iconResId = info.icon;
		}catch(Exception e)
		{
			PushLog.e("set for ground failed");
		}

		CharSequence contentText = "wf update service is running！";
		CharSequence contentTitle = "WF Update Service";
		PendingIntent mContentIntent = PendingIntent.getService(this, 0, CommMethod.createIntent(getApplicationContext()), 0);
		Notification mNotification = new Notification.Builder(this).setSmallIcon(iconResId).setTicker("wf update service is running")
				.setWhen(System.currentTimeMillis()).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(mContentIntent).build();
		startForeground(0, mNotification);
		PushLog.d("set forground");
	}
	
	/**
	 * The trigger time 0 is already past, so the first AUTOCHECK broadcast fires at once and then
	 * every 10000 ms; cancelling first drops any alarm set by an earlier onCreate.
	 */
	private void scheduleAutoCheck(Context context) 
	{
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent broadcast = new Intent("com.cocos.push.service.action.AUTOCHECK");
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, broadcast, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);
		am.setRepeating(AlarmManager.RTC_WAKEUP, 0, 10000, pi);// 10 second
	}
	
	/**
	 * Started-only service: clients talk to it through onStartCommand intents, so binding returns
	 * null.
	 */
	@Override
	public IBinder onBind(Intent arg0) 
	{
		return null;
	}

	@Override
	public void onCreate() 
	{
		PushLog.d("201409011329_9067");
		PushLog.i("cocos push service onCreate!");
		//初始化统计库
		CCPush.setDebugMode(false);
		appContext = this.getApplicationContext();
		CCLog.setEnable(false);//统计库的日志开关
		StatisticsAgent.initContext(getApplicationContext(), "100000001", "");
		StatisticsAgent.onEvent("cc_push_service_oncreate", true);
		
		connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// Read once here; later changes arrive through netReceiver.
		networkInfo = connectivityManager.getActiveNetworkInfo();
		NetworkMonitor.getInstance().setNetState(networkInfo);

		/*注册网络状态的广播接收者BroadcastReceiver*/
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		CCPushService.this.registerReceiver(netReceiver, filter);
		
		//SDK一被初始化调用此方法就会从本地读取缓存包并且重置seqCounter
		PushLog.d("load cache package");
		// Reloads packets that were cached but not yet removed by removeCachePackage before the
		// process last stopped.
		cachePackages = AppMsgDbHelper.loadCachePackage(this);
		if(cachePackages != null && cachePackages.size() >0){
			for(int i=0;i<cachePackages.size();i++)
			{
				MessagePacket pack = cachePackages.get(i);
				// Raises the counter to the highest cached seq so new packets never reuse one:
				// cached seqs 3, 7 and 5 leave seqCounter at 7, and the next genSeq returns 8.
				if(seqCounter < pack.getSeq()){
					seqCounter = pack.getSeq();//防止多次启动从本地读取的seq一样问题
				}
			}
		}
		
		if(NetworkMonitor.getInstance().getNetState() != "none"){
			PushLog.d("start connect");
			// Code 0 reaches PushExecuteLogic.handle, which calls connectToServer on the execute
			// thread.
			TaskExecutor.execute(new MessageTask(0));
		}

		LocalTimerManager.getInstance(this.getApplicationContext()).rebuildLocalTimerTaskOnServiceCreate();
		showForegroundNotification();
		scheduleAutoCheck(this);
		super.onCreate();
	}
	
	/**
	 * Outgoing packets waiting to be removed by seq; every change is written back with
	 * AppMsgDbHelper.saveCachePackage, and changes made outside onCreate hold the
	 * CCPushService.class lock.
	 */
	public volatile static ArrayList<MessagePacket> cachePackages = null;
	
	@Override
	public void onDestroy() 
	{
		PushLog.i("cocos push service onDestroy");
		// Teardown order: close the socket, drop the receiver, quit the execute thread, then end
		// this whole process.
		PushMethod.closeConnet();
		// unregisterReceiver throws if the receiver is not registered, so the failure is only
		// logged and teardown continues.
		try{
			this.unregisterReceiver(netReceiver);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		ExecuteThread.stop();
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		Log.d("ccc", "CCPushService.onStartCommand ThreadName="+Thread.currentThread().getName());
		// A null intent comes from the system restarting the sticky service; nothing is dispatched
		// then.
		if(intent == null)
		{
			PushLog.d("push service onStartCommand. intent==null, FilesDir="+appContext.getFilesDir());
		}
		else
		{
			// Every command resets the log mode from its own debug extra, defaulting to off.
			PushLog.setDebugMode(intent.getBooleanExtra("debug", false));
			// A missing command yields -1, which matches no case and does nothing.
			int command = intent.getIntExtra("command", -1);
			PushLog.d("command=="+command);
			switch(command)
			{
				case 0://默认的初始化
					String appPackageName = intent.getStringExtra("apppackage");
					int sdkVer = intent.getIntExtra("pushversion", 0);
					if(appPackageName != null && appPackageName.length() != 0)
					{
						PushLog.d("CCPushService.onStartCommand sdkVer in app="+sdkVer+", sdkVer in service=17005");
						// An app built with a push version above 17005, for example 17006, is told
						// by broadcast and the command stops here, skipping device submission and
						// registration; an empty package name skips this check.
						if(sdkVer >= 0 && sdkVer > 17005)
						{
							Intent intentNewVersion = new Intent();
							intentNewVersion.setAction("com.cocos.push.service.action.UPDATE");
							intentNewVersion.setPackage(appPackageName);
							intentNewVersion.putExtra("is_push_version_new", true);
							this.sendBroadcast(intentNewVersion);
							break;
						}
					}
					
					DeviceSubmitManager.getInstance(appContext).submitDeviceInfo();
					
					// Registration goes out now only after connect and init have finished;
					// otherwise nothing is sent from here.
					if(PushExecuteLogic.connected && PushExecuteLogic.ready)
					{
						PushMethod.doAppRegister(appContext);
					}
					
					//broadcast 缓存的App消息，发送给app的Receiver接收到，去保护消息
					CacheMsgBroadcaster.getInstance(getApplicationContext()).broadcastCacheAppMsgs(appPackageName);
					break;

				case 1://发送上行数据包
					// The packet is read from the extras under the key package; without extras it
					// stays null and the error branch runs.
					MessagePacket pack = null;//bundle中get不到
					Bundle requestData = intent.getExtras();
					if(requestData != null){
						pack = (MessagePacket)requestData.get("package");
					}
					
					if(pack != null && pack.getDataInfo() != null)
					{
						// A fresh seq is assigned first so the cached copy and the sent copy carry
						// the same seq that removeCachePackage matches on.
						pack.setSeq(genSeq());//设置seq值后再缓存
						synchronized (CCPushService.class) {
							if (cachePackages != null) {
								int existIndex = -1;
								for (int i = 0; i < cachePackages.size(); i++) {
									MessagePacket cachePack = cachePackages.get(i);
									// Only message ids 1003, 1004 and 1005 are deduplicated: a
									// cached packet with the same id and equal data is dropped and
									// the new one appended, e.g. cached [1003/x seq 4] plus new
									// 1003/x seq 9 gives [1003/x seq 9]; any other id is always
									// appended.
									if (cachePack != null) {
										//发送的消息包是否已经存在于文件中
										if (pack.getMsgId() == 1003
												|| pack.getMsgId() == 1004
												|| pack.getMsgId() == 1005) {
											if (pack.getMsgId() == cachePack.getMsgId()) {
												if (pack.getDataInfo().equals(cachePack.getDataInfo())) {
													existIndex = i;
													break;
												}
											}
										}
									}
								}
								if (existIndex != -1) {
									cachePackages.remove(existIndex);
									cachePackages.add(pack);
								} else {
									cachePackages.add(pack);
								}
							} else {
								cachePackages = new ArrayList<MessagePacket>();
								cachePackages.add(pack);
							}
							// Written inside the lock so the stored list matches the one in
							// memory.
							AppMsgDbHelper.saveCachePackage(this, cachePackages);
						}
						
						Log.d("ccc", "CCPushService.onStartCommand() case COMMAND_CLIENT_MESSAGE. mCachePackage.size()="+cachePackages.size());
						// When not ready the packet only stays cached; sendNextCachePackage can
						// send it later.
						if (PushExecuteLogic.ready) {
							//发送消息
							TaskExecutor.execute(new MessageTask(7, 0, 0, pack));
						}
					}
					else
					{
						PushLog.e("CCPushService.onStartCommand() case COMMAND_CLIENT_MESSAGE. pack == null || pack.getDataInfo()==null");
					}
					break;
				case 3:
					boolean isLocalTimer = intent.getBooleanExtra("isLocalTimer", false);
					int notificationId = intent.getIntExtra("notificationId", 0);
					// The click clears its own notification by the id from the intent, defaulting
					// to 0.
					NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					manager.cancel(notificationId);
					PushLog.d("CCPushService.onStartCommand COMMAND_NOTIFICATION_ONCLICK. cancel notification "+notificationId);
					try
					{
						String customParam = null;
						String openUrl = null;
						boolean needAuthority = true;
						
						// Local timer clicks carry a custom parameter and never a URL, so they
						// always take the launch-app branch below; remote clicks carry a URL and a
						// confirm flag that defaults to true.
						if(isLocalTimer)
						{
							customParam = intent.getStringExtra("customParam");
							needAuthority = true;
						}else
						{
							openUrl = intent.getStringExtra("notifyOnClickOpenUrl");
							needAuthority = intent.getBooleanExtra("notifyOnClickConfirm", true);
						}
						
						String pkg = intent.getStringExtra("package");
						PushLog.d("CCPushService pkg="+pkg);
						// With no URL, the launcher activity of the notification's package is
						// started with customParam attached; only remote notifications log a click
						// event with appId and msgId.
						if(TextUtils.isEmpty(openUrl))
						{
							Intent notiIntent = new Intent(Intent.ACTION_MAIN);  
							notiIntent.addCategory(Intent.CATEGORY_LAUNCHER);
							notiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							notiIntent.putExtra("customParam", customParam);
							notiIntent.setComponent(new ComponentName(pkg, CommMethod.getAppActivityByPkg(appContext, pkg)));
							startActivity(notiIntent);
							
							//推送消息打开应用的统计
    						if(!isLocalTimer){
    							String appId = intent.getStringExtra("appId");
        						String msgId = intent.getStringExtra("msgId");
        						Map<String,Object> notifyMsg=new HashMap<String, Object>();
        						notifyMsg.put("appId", appId);
        						notifyMsg.put("msgId", msgId);
        						StatisticsAgent.onEvent("cc_push_notification_onclick", notifyMsg, true);
    						}
    						
						}
						else
						{
							String url = openUrl;
							url = url.trim();
							if(url.indexOf("http://") != 0 && url.indexOf("https://") != 0)
							{
								url = "http://"+url;
							}
							if(needAuthority == true)
							{
								try
								{
									// A service has no activity window, so the confirmation dialog
									// uses a system alert window; its texts are looked up by
									// resource name in this package, and the two listeners open
									// the URL or dismiss.
									AlertDialog.Builder builder = new AlertDialog.Builder(this);
									builder.setMessage(getResources().getString(getResources().getIdentifier("cc_permit_open_url", "string", this.getPackageName())));
									builder.setPositiveButton(getResources().getString(getResources().getIdentifier("cc_permit","string",this.getPackageName())), new OpenUrlClickListener(this, url));
									builder.setNegativeButton(getResources().getString(getResources().getIdentifier("cc_refuse", "string", this.getPackageName())), new DismissClickListener(this));
									AlertDialog dialog = builder.create();
									Window window = dialog.getWindow();
									window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
									dialog.show();
								}catch(Exception e)
								{
									// If building or showing the dialog fails, the URL is opened
									// directly without confirmation.
									PushLog.e("service open dialog exception. "+e.toString());
									try
									{
										Intent activityIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));  
										activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							            startActivity(activityIntent);
									}
									catch(Exception exception)
									{
										exception.printStackTrace();
									}
									e.printStackTrace();
								}
							}
							else
							{
								try
								{
									Intent activityIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));  
									activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(activityIntent);
								}
								catch(Exception exception)
								{
									exception.printStackTrace();
								}
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					break;
				case 4:
					// Copies the timer fields from the intent into a NotifyInfo for
					// LocalTimerManager; a missing time defaults to 0.
					NotifyInfo notifyInfo = new NotifyInfo();
					notifyInfo.setGamePkg(intent.getStringExtra("package"));
					notifyInfo.setTimeoutAvailable(intent.getBooleanExtra("timeoutAvailable", false));
					notifyInfo.setTime(intent.getLongExtra("time", 0));
					notifyInfo.setCustomParam(intent.getStringExtra("customParam"));
					notifyInfo.setNotifyTitle(intent.getStringExtra("notifyTitle"));
					notifyInfo.setNotifyText(intent.getStringExtra("notifyText"));
					Log.d("ccc", "CCPushService.onStartCommand notifyTitle="+notifyInfo.getNotifyTitle());
					LocalTimerManager.getInstance(this.getApplicationContext()).addNewLocalTimerTask(notifyInfo);
					break;
				case 5:
					// cancelType 1 cancels the one timer matching the given fields, 2 cancels all
					// timers of the package; any other value, or no package extra, does nothing.
					int cancelType = 0;
					if(intent.hasExtra("localTimerCancelType"))
					{
						cancelType = intent.getIntExtra("localTimerCancelType", 0);
					}
					
					if(intent.hasExtra("package"))
					{
						String cancelPkg = intent.getStringExtra("package");
						if(cancelType == 1)
						{
							NotifyInfo notify = new NotifyInfo();
							notify.setGamePkg(cancelPkg);
							Log.d("ccc", "CCPushService.onStartCommand cancelOneLocalTimerTask notifyTitle="+notify.getNotifyTitle());
							notify.setTime(intent.getLongExtra("time", 0));
							notify.setCustomParam(intent.getStringExtra("customParam"));
							notify.setNotifyTitle(intent.getStringExtra("notifyTitle"));
							notify.setNotifyText(intent.getStringExtra("notifyText"));
							LocalTimerManager.getInstance(this.getApplicationContext()).cancelOneLocalTimerTask(notify);
						}
						else if(cancelType == 2)
						{
							Log.d("ccc", "CCPushService.onStartCommand cancelAllLocalTimerTask");
							LocalTimerManager.getInstance(this.getApplicationContext()).cancelAllLocalTimerTask(cancelPkg);
						}
					}
					break;
				case 6:
					// operateType 1 stores four values from the silentTime array, which must hold
					// at least four entries, and 2 deletes the package's silent time; other values
					// are ignored.
					int operateType = intent.getIntExtra("silentTimeOperateType", -1);
					String silentPkg = intent.getStringExtra("package");
					Log.d("ccc", "CCPushService.onStartCommand operateType="+operateType+", pkg="+silentPkg);
					if(operateType == 1)
					{
						int[] silentTime = intent.getIntArrayExtra("silentTime");
						Log.d("ccc", "CCPushService.onStartCommand silentTime="+silentTime);
						SilentTimeManager.getInstance(this.getApplicationContext()).saveOneSilentTime(silentPkg,
								silentTime[0], silentTime[1], silentTime[2], silentTime[3]);
					}else if(operateType == 2)
					{
						SilentTimeManager.getInstance(this.getApplicationContext()).delOneSilentTime(silentPkg);
					}
					break;
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, which leads to
		// the null-intent case above.
		return START_STICKY;
	}

	/**
	 * 从缓存表中移除指定seq的消息包并保存
	 */
	public synchronized static void removeCachePackage(int seq)
	{
		// Removes only the first packet whose seq matches and saves the list; the loop stops right
		// after removal so shifted indices are never read, and an unknown seq changes nothing.
		PushLog.d("PushService.removeCachePackage() seq="+seq);
		if(cachePackages != null && cachePackages.size() > 0)
		{
			for(int i=0;i<cachePackages.size();i++)
			{
				MessagePacket pack = cachePackages.get(i);
				PushLog.d("PushService.removeCachePackage() pack.getSeq()="+pack.getSeq());
				if(pack.getSeq() == seq)
				{
					cachePackages.remove(i);
					AppMsgDbHelper.saveCachePackage(appContext, cachePackages);
					break;
				}
			}
		}
	}
	
	/**
	 * 发送缓存表中的当前最后一包消息
	 */
	public synchronized static void sendNextCachePackage()
	{
		// Sends the last element, which after a command 1 is the newest packet, and only while
		// ready; it stays cached until removeCachePackage drops it by seq.
		if (cachePackages != null && cachePackages.size() > 0 && PushExecuteLogic.ready)
		{
			PushLog.d("PushService.sendNextCachePackage cache size=" + cachePackages.size());
			MessagePacket cachePack = cachePackages.get(cachePackages.size() - 1);
			TaskExecutor.execute(new MessageTask(7, 0, 0, cachePack));
		}
	}
}
