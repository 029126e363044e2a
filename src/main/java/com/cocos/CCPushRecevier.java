/*
 * Turns push-service broadcasts into calls on the abstract callbacks a subclass implements.
 * onReceive reads the send_flag, error_code, msg_id and package_body extras, then takes one of
 * three paths. The first is the MESSAGE_V2 action, where a message for this app gets its package
 * name stamped in and goes to PackageHandler. The second is flag 1, where the body is raw JSON and
 * the result code comes from the extra. The third is flag 2, where PushPackageCodec decodes the
 * body into model objects that carry their own result code.
 */
package com.cocos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cocos.push.service.helper.CommMethod;
import com.cocos.push.service.helper.PushLog;
import com.cocos.push.service.helper.PushPackageCodec;
import com.cocos.push.service.model.ActionResponse;
import com.cocos.push.service.model.AliasResponse;
import com.cocos.push.service.model.PushMessage;
import com.cocos.push.service.model.TagResult;
import com.cocos.push.service.PackageHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CCPushRecevier extends BroadcastReceiver {

	/* 启动push客户端异步返回
	 * retCode: 启动结果
	 */
	public abstract void onStartPush(Context context, int retCode);
	
	/* 停止push客户端异步返回
	 * retCode: 停止结果
	 */
	public abstract void onStopPush(Context context, int retCode);
	
	/* 设置/更新账号异步返回
	 * retCode: 设置结果
	 * account: 账号值
	 */
	public abstract void onSetAccount(Context context, int retCode, String account);
	
	/* 删除账号异步返回
	 * retCode: 删除结果
	 */
	public abstract void onDelAccount(Context context, int retCode);

	/* 接收到消息通知推送
	 * message: 推送消息内容
	 */
	public abstract void onMessage(Context context, String message);

	/* 设置标签返回
	 * retCode: 设置标签结果
	 * 
	 * successTags：标签设置成功返回的标签集
	 * 
	 * failTags：标签设置失败返回的标签集
	 */
	public abstract void onSetTags(Context context, int retCode, List<String> successTags , List<String> failTags);


	/* 删除标签返回
	 * retCode: 删除标签结果
	 * 
	 * successTags：标签删除成功返回的标签集
	 * 
	 * failTags：标签删除失败返回的标签集
	 */
	public abstract void onDelTags(Context context, int retCode, List<String> successTags , List<String> failTags);

	/* 本地推送定时器触发返回
	 * message: 定时器的自定义参数
	 */

	public  abstract void onLocalTimer(Context context, String message);

	/**
	 * Filled lazily on the first MESSAGE_V2 broadcast and reused only for as long as this receiver
	 * instance lives.
	 */
	private String appid = null;
	
	/**
	 * Parses content as a JSON object and adds or replaces its "pkg" key. For example {"a":1} with
	 * pkg "p" becomes {"a":1,"pkg":"p"}. A null pkg leaves the object unchanged, and non-object
	 * content throws JSONException.
	 */
	public static String setPkg(String content, String pkg) throws JSONException {
		JSONObject j = new JSONObject(content);
		j.putOpt("pkg", pkg);
		return j.toString();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String appPackageName = CommMethod.getAppPackageName(context);
		Log.d("ccc", "Receive push broadcast. Action=" + intent.getAction() + ", current app packge=" + appPackageName);
		// Missing extras default to -1. A flag of -1 matches neither flag branch, so only the
		// MESSAGE_V2 action is handled then.
		int flag = intent.getIntExtra("send_flag", -1);
		int retCode = intent.getIntExtra("error_code", -1);
		int msgPackageId = intent.getIntExtra("msg_id", -1);
		String body = intent.getStringExtra("package_body");
		PushLog.i("sendFlag:" + flag + ", retCode:" + retCode + ", msgId=" + msgPackageId);
		// The action is compared ignoring case, and this branch always returns, so the flag
		// dispatch below never sees these broadcasts.
		if ("com.cocos.push.service.action.MESSAGE_V2".equalsIgnoreCase( intent.getAction())) {
			if(appid == null){
				appid = CommMethod.getAppId(context);
			}
			// The body is decoded as message type 1006 whatever the msg_id extra says; an
			// undecodable body drops the broadcast.
			PushMessage pm = (PushMessage) PushPackageCodec.parseBody(1006, body);
			if (pm == null) {
				return;
			}
			// Messages whose appId is null or differs from this app's, ignoring case, are dropped
			// before any handling.
			if (pm.getAppId() != null && pm.getAppId().equalsIgnoreCase(appid)) {
				pm.setPkg(appPackageName);
			} else {
				return;
			}
			try {
				// The raw JSON also gets the package name, so the model and the string passed on
				// agree; malformed JSON abandons the message.
				body = setPkg(body, appPackageName);
			} catch (JSONException e) {
				return;
			}
			PackageHandler.handlePushResponse(context, pm, msgPackageId, body, false);
			return;
		}
		// In flag 1, any JSON error or a non-string field caught below ends the broadcast without
		// a callback.
		if (flag == 1) {
			if (msgPackageId == 1003) {
				if (TextUtils.isEmpty(body)) {
					return;
				}
				try {
					JSONObject jobj = new JSONObject(body);
					if (jobj.has("action")) {
						String action = (String) jobj.get("action");
						if ("register".equals(action)) {
							// 注册无回调
						} else if ("login".equals(action)) {
							onStartPush(context, retCode);
						} else if ("logout".equals(action)) {
							onStopPush(context, retCode);
						} else {
							//不支持
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msgPackageId == 1005) {
				if (TextUtils.isEmpty(body)) {
					return;
				}
				try {
					JSONObject jobj = new JSONObject(body);
					if (jobj.has("alias")) {
						String alias = (String) jobj.get("alias");
						// An empty alias is how account deletion is reported; a JSON null alias
						// fails the String cast and no callback fires.
						if (!TextUtils.isEmpty(alias)) {
							onSetAccount(context, retCode, alias);
						} else {
							onDelAccount(context, retCode);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msgPackageId == 1004) {
				if (TextUtils.isEmpty(body)) {
					return;
				}
				try {
					JSONObject jobj = new JSONObject(body);
					if (jobj.has("cmd")) {
						String cmd = (String) jobj.get("cmd");
						
						ArrayList<String> tags = new ArrayList<String>();
						// getJSONArray throws when "tags" is missing, so no callback fires then.
						JSONArray jsonarrays = jobj.getJSONArray("tags");
						if(jsonarrays != null && jsonarrays.length() > 0) {
							for(int i = 0 ; i < jsonarrays.length() ; i++) {
								tags.add(jsonarrays.getString(i));
							}
						}
						
						if ("set".equals(cmd)) {
						
								// This path has no success list, so it passes null and reports
								// every listed tag as failed.
								onSetTags(context, retCode, null, tags);
						
						} else if ("del".equals(cmd)) {
						
								onDelTags(context, retCode, null, tags);
						
						} 
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				//不支持
			}
		} else if (flag == 2) {
			// In flag 2 the result code comes from the decoded object, not from the error_code
			// extra.
			if (msgPackageId == 1003) {
				ActionResponse actionRes = (ActionResponse) PushPackageCodec.parseBody(msgPackageId, body);
				if (actionRes == null) {
					return;
				}
				if ("register".equals(actionRes.getAction())) {
					// 注册无回调
				} else if ("login".equals(actionRes.getAction())) {
					onStartPush(context, actionRes.getRetCode());
				} else if ("logout".equals(actionRes.getAction())) {
					onStopPush(context, actionRes.getRetCode());
				} else {
					//不支持
				}
			} else if (msgPackageId == 1005) {
				AliasResponse aliasRes = (AliasResponse) PushPackageCodec.parseBody(msgPackageId, body);
				if (aliasRes == null) {
					return;
				}
				if (!TextUtils.isEmpty(aliasRes.getAlias())) {
					onSetAccount(context, aliasRes.getRetCode(), aliasRes.getAlias());
				} else {
					onDelAccount(context, aliasRes.getRetCode());
				}
			} else if (msgPackageId == 1006) {
				PushMessage mes = (PushMessage) PushPackageCodec.parseBody(msgPackageId, body);
				if (mes == null) {
					return;
				}
				// Subclasses receive only the appmsg field, not the whole decoded message.
				onMessage(context, mes.getAppmsg());
			}  else if (msgPackageId == 1004) {
				TagResult tagResult = (TagResult) PushPackageCodec.parseBody(msgPackageId, body);
				if (tagResult != null) {
					int tagRetCode = tagResult.getRetCode();
					// 有成功的标签即视为成功
					if(tagResult.getSuccessTags() != null && tagResult.getSuccessTags().size() > 0) {
						tagRetCode = 0 ;
					}
					
					if ("set".equals(tagResult.getCmd())) {
					
							onSetTags(context, tagRetCode, tagResult.getSuccessTags() , tagResult.getFailTags());
					
					} else if ("del".equals(tagResult.getCmd())) {
					
							onDelTags(context, tagRetCode, tagResult.getSuccessTags() , tagResult.getFailTags());
					
					}
				}
			}  else if (msgPackageId == 1007) {
				// Type 1007 ignores the body; the parameter comes from its own extra and is null
				// when absent.
				String customParam = intent.getStringExtra("notify_custom_param");
				onLocalTimer(context, customParam );
			}
		}
	}
}
