/*
 * Fetches the push server address list with an HTTP GET whose query carries device identifiers,
 * the SIM provider and the network state. It parses the JSON reply into ServerAddress entries and
 * saves them through AppMsgDbHelper. getServerFromNet returns true only when a non-empty list was
 * parsed and the save reported success. One shared instance is kept, bound to the first context
 * passed in.
 */
package com.cocos.push.service.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cocos.push.service.model.HttpResult;
import com.cocos.push.service.model.ServerAddress;
import com.cocos.push.service.helper.CommMethod;
import com.cocos.push.service.helper.AppMsgDbHelper;
import com.cocos.push.service.helper.NetworkMonitor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerListManager {
	private static ServerListManager instance = null;
	private Context context;

	public ServerListManager(Context context) {
		this.context = context;
	}

	public synchronized static ServerListManager getInstance(Context context) {
		if (null == instance) {
			instance = new ServerListManager(context);
		}

		return instance;
	}
	
	/**
	 * Builds a query such as "?ckid=..&dvid=..&ver=1&sim=..&net=..", appending each value as-is
	 * without URL encoding.
	 */
	public boolean getServerFromNet()
	{
		boolean bRet = false;
		StringBuilder parameter = new StringBuilder();
        parameter.append("?").append("ckid=").append(CommMethod.getCkid(this.context));
        parameter.append("&dvid=").append(CommMethod.getDvid(this.context));
        parameter.append("&ver=").append(1);
        parameter.append("&sim=").append(CommMethod.getProviders(this.context));
        parameter.append("&net=").append(NetworkMonitor.getInstance().getNetState());
        
       
		HttpResult result = HttpHelper
				.doGet("http://push.api.example/api/push_intf"
						+ parameter.toString());
		if ((result != null) && result.isHttpStatusOK()) {
			String jsonStr = result.getStrResult();
			Log.d("ccc", "get server list "+jsonStr);
			// 解析所有服务器地址
			List<ServerAddress> list = parseDeviceSubmitList(jsonStr);
			// When the parse gives null or an empty list nothing is saved, and false is returned
			// even though the HTTP call succeeded.
			if(list!= null && list.size() >0)
			{
				bRet = AppMsgDbHelper.saveServerList(this.context,list);
			}
		}
		else
		{
			Log.d("ccc", "get server list !cchttpResult.isHttpStatusOK() ErrorCode="+result.getErrorCode());
		}
		return bRet;
	}
	
	/**
	 * Accepts a reply only if ret_code is 0; org.json's getString turns a numeric 0 into "0", so a
	 * number or a string both pass.
	 */
	public List<ServerAddress> parseDeviceSubmitList(String jsonStr){
		List<ServerAddress> list = null;

		if (!TextUtils.isEmpty(jsonStr)) {
			try
			{
				JSONObject resultJson = new JSONObject(jsonStr);
				
				if(resultJson.has("ret_code") && "0".equals(resultJson.getString("ret_code")))
				{
					if (resultJson.has("list")) {
						JSONArray jarr = (JSONArray) resultJson.get("list");
						if (null != jarr && jarr.length() > 0) {
							list = new ArrayList<ServerAddress>();
							for (int i = 0; i < jarr.length(); i++) {
								JSONObject tmp = (JSONObject) jarr.get(i);
								// Entries lacking IP or Port are skipped. If Port cannot be read
								// as an int, getInt throws and the catch returns the entries
								// parsed so far.
								if(tmp.has("IP") && tmp.has("Port"))
								{
									ServerAddress serverAddress = new ServerAddress(tmp.getString("IP"),tmp.getInt("Port"));
									list.add(serverAddress);
								}
								
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Null for empty input, a ret_code other than 0, or a missing or empty list. An empty list
		// when no entry had both IP and Port.
		return list;
	}
}
