/*
 * Runs on the execute thread and acts on the codes posted there: 0 connects, 2 marks the
 * connection up and sends init, 3 drops the connection and arms retry timer 1, 4 and 5 hand
 * packets to PackageHandler, 7 sends an upstream packet, 8 sends the init packet, and 100 to 104
 * fire timer slots 0 to 4. The static flags are shared with CCPushService, which reads connected
 * and ready to decide whether to send now and clears all three in onSocketDisConnect.
 * connectToServer picks the next server from a test override or serverList, with retryRound
 * counting full passes through the list.
 */
package com.cocos.push.service;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cocos.push.service.helper.AppMsgDbHelper;
import com.cocos.push.service.helper.CommMethod;
import com.cocos.push.service.helper.NetworkMonitor;
import com.cocos.push.service.helper.PushLog;
import com.cocos.push.service.helper.PushPackageCodec;
import com.cocos.push.service.http.ServerListManager;
import com.cocos.push.service.model.ServerAddress;

import java.util.ArrayList;
import java.util.List;

public class PushExecuteLogic 
{
	/*以下为多线程共享变量处理标志位，标记，可能的共享冲突找出并加以保护，解决多线程环境下的共享冲突*/
	//标记服务是否准备好
	public volatile static boolean connected = false;
	public volatile static boolean ready = false;
	public volatile static boolean initSent = false;//是否已经发送了INIT请求，返回正常可正常发送
	/**
	 * Servers still to try in the current pass; connectToServer removes one per attempt and
	 * refills the list when it is empty.
	 */
	public volatile static List<ServerAddress> serverList = null;
	/**
	 * Incremented whenever connectToServer takes the last server of a list; round 1 is the only
	 * later round that asks the network for a new list.
	 */
	public volatile static int retryRound = 0;
	
				
	//发送初始化包
	private static void sendInitMessage(){
		if(NetworkMonitor.getInstance().getNetState() != "none")//网络可用才连接
		{
			MessagePacket packInit = new MessagePacket(1001, PushPackageCodec.generatePackageBody(
					1001, PushPackageCodec.createInitRequest(CCPushService.appContext)));
			// When the init packet cannot be sent, timer 4 is armed to try again.
			if(!PushConnection.sendMessage(packInit))
			{
				//发送初始化请求失败
				PushLog.d("init failed");
				PushMethod.setTimer(4);//重试
			}
		}
	}
	
	private static void connectToServer() 
	{
		Log.d("ccc", "CCExecute.onInitConnect() ===========================roundOfRerty="+retryRound);
		if (NetworkMonitor.getInstance().getNetState() != "none")//网络可用才连接
		{
			String testServer = AppMsgDbHelper.readTestServerToCache(CCPushService.appContext);
			
			// A stored test server in host:port form overrides the list: host:9000 splits at the
			// first colon into host and port 9000; a non-numeric port makes parseInt throw.
			if(!TextUtils.isEmpty(testServer) && testServer.contains(":"))
			{
				int colon = testServer.indexOf(":");
				String host = testServer.substring(0, colon);
				int port = Integer.parseInt(testServer.substring(colon + 1));
				PushConnection.connect(host, port);
			}
			else
			{
				// First round: take the cached list, else fetch from the network and reread, else
				// fall back to the one built-in server.
				if(retryRound == 0)
				{
					if(serverList == null || serverList.size() == 0)
					{
						serverList = AppMsgDbHelper.readServerList(CCPushService.appContext);
						if(serverList == null || serverList.size() <=0)
						{
							ServerListManager.getInstance(CCPushService.appContext).getServerFromNet();
							serverList = AppMsgDbHelper.readServerList(CCPushService.appContext);
							if(serverList == null || serverList.size() == 0)
							{
								serverList = new ArrayList<ServerAddress>();
								serverList.add(new ServerAddress("203.0.113.10", 8091));
								Log.d("ccc", "CCExecute.onInitConnect() use defualt add");
							}
						}
						else
						{
							Log.d("ccc", "CCExecute.onInitConnect() use cache add");
						}
					}
				}
				else
				{
					// Later rounds refill an emptied list from cache, fetching from the network
					// only in round 1, with the same built-in fallback.
					if(serverList == null || serverList.size() == 0)
					{
						if(retryRound == 1)
						{
							ServerListManager.getInstance(CCPushService.appContext).getServerFromNet();
						}
						serverList = AppMsgDbHelper.readServerList(CCPushService.appContext);
						if(serverList == null || serverList.size() <=0)
						{
							serverList = new ArrayList<ServerAddress>();
							serverList.add(new ServerAddress("203.0.113.10", 8091));
							Log.d("ccc", "CCExecute.onInitConnect() use defualt add");
						}
						else
						{
							Log.d("ccc", "CCExecute.onInitConnect() use cache add");
						}
					}
				}
				if (serverList != null && serverList.size() > 0) 
				{
					// Takes the head server; e.g. with [S1, S2] in round 0, calls connect to S1
					// then S2, the second call raises retryRound to 1, and the third refills the
					// list.
					ServerAddress server = serverList.get(0);
					serverList.remove(0);
					if(serverList.size() == 0)
					{
						retryRound++;
					}
					PushConnection.connect(server.getHost(), server.getPort());
				}
			}
		}
	}
	
	public static void handle(Message msg)
	{
		PushLog.d("CCExecute.handle() message.what="+msg.what);
		switch(msg.what)
		{
			case 0:
				PushLog.d("execute on init");
				connectToServer();//初始化连接到服务器
				break;
			case 2:// 连接成功后发送初始化请求
				PushLog.d("execute connect succ");
			
				// Only connected is set here; ready is not, so CCPushService keeps caching packets
				// until it is.
				PushExecuteLogic.connected = true;
				CommMethod.stopOldPushService(CCPushService.appContext);//通知老版本的推送SDK
				
				PushMethod.sendInit();
				
				break;
			case 3:// 重连失败
				PushLog.d("execute connect failed");
				// Closes the socket without its own retry before arming timer 1 to try again.
				PushConnection.disConnectNoRetry();
				PushMethod.setTimer(1);// 等待后重试					
				
				break;				
			case 4:
				//读到消息后直接处理
				PushLog.d("execute receive message");
				MessagePacket packet = (MessagePacket)msg.obj;
				PackageHandler.handle(packet);			
				break;
			case 5:
				PushLog.d("execute heartbeat");
				PackageHandler.handle((MessagePacket)msg.obj);
				break;
			case 7:
				PushLog.d("execute client message");
				MessagePacket sendPack = (MessagePacket)msg.obj;//上行消息
				PushConnection.sendMessage(sendPack);
				break;
			case 8:
				PushLog.d("execute send init msg");
				sendInitMessage();
				break;				
			case 100:
			case 101:
			case 102:
			case 103:
			case 104:
				//time whell 超时时间到
				TimerManager.getInstance(CCPushService.appContext).doTimerTask(msg.what-100);
				break;
		}
	}
}
