/*
 * Wraps one SDK server reply. The parsing constructor reads a JSON string that has a "state"
 * object (code, msg, updateFreq), a top-level id and a data value. It turns a null input or a
 * parse failure into an error code that depends on whether the network is available. A second
 * constructor and the static factories build responses directly, without parsing. A static
 * UpdateListener, shared by all instances, receives updateFreq on a new thread after each parse
 * that gets that far. The accessors read the open-test status and the alpha flag out of the data
 * object.
 */
package cn.uc.sdk.response;

import cn.uc.sdk.core.common.Logger;
import cn.uc.sdk.core.common.ConfigKeys;
import cn.uc.sdk.core.common.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkResponse {

	private static final String LOG_TAG = "SdkResponse";

	/**
	 * Shared by every instance; each parse reads it once, at the time of construction.
	 */
	private static UpdateListener listener = null;

	public static final int CODE_1 = 1; // 成功

	public static final int CODE_NEG1 = -1; // 未知错误
	public static final int CODE_NEG3 = -3; // 手机无网络
	public static final int CODE_NEG4 = -4; // 客户端未能正确进行初始化
	public static final int CODE_NEG5 = -5; // 服务器未能正常响应
	public static final int CODE_NEG6 = -6;
	public static final int CODE_NEG7 = -7;
	public static final int CODE_NEG8 = -8;
	public static final int CODE_NEG9 = -9;
	public static final int CODE_NEG10 = -10;
	public static final int CODE_NEG11 = -11;

	public static final int CODE_10 = 10;

	public static final int CODE_12 = 12;
	public static final int CODE_13 = 13;
	public static final int CODE_20 = 20;
	public static final int CODE_21 = 21;
	public static final int CODE_22 = 22;
	public static final int CODE_23 = 23;
	public static final int CODE_24 = 24;
	public static final int CODE_99 = 99;
	public static final int CODE_101 = 101;
	public static final int CODE_11 = 11;
	public static final int CODE_133 = 133;
	public static final int CODE_134 = 134;

	public static final int CODE_102 = 102;

	public static final int CODE_137 = 137;

	public static final int CODE_139 = 139;

	public static final int CODE_140 = 140;

	public static final int CODE_150 = 150;

	private String requestName;

	private int code;
	private String message;

	private boolean success;
	private Object data;

	private JSONObject state;

	private long id;

	private int updateFreq;

	/**
	 * 根据SDKserver提供的json字符串构造
	 */
	public SdkResponse(String requestName, String httpResponse) {
		this.requestName = requestName;
		// A null body means the HTTP call failed; networkErrorCode gives -5 when a network is
		// available and -3 when it is not.
		if (httpResponse == null) {
			// 如果http网络错误
			message = "网络异常";
			code = networkErrorCode();
			success = false;
			data = null;
		} else {
			try {
				JSONObject jObject = new JSONObject(httpResponse);
				state = jObject.getJSONObject("state");
				// getInt throws if "state" or its "code" is absent, which sends the parse to the
				// catch block.
				code =  state.getInt("code");
				// optInt yields 0 when updateFreq is absent, and that 0 is still passed to the
				// listener.
				updateFreq = state.optInt("updateFreq");

				if (code == CODE_11) {// 服务器的返回码11
					if ("ucid.bind.verify".equals(requestName)
							|| "ucid.user.refreshLogin".equals(requestName)
							|| "ucid.vip.info".equals(requestName)
							|| "ucid.sns.getFriends".equals(requestName)
							|| "ucid.vip.isVip".equals(requestName)) {

					} else if ("system.sdklog".equals(requestName)) {

					} else if ("system.config".equals(requestName)
							|| "si.apply".equals(requestName)) {

					} else if ("ucid.game.gameData".equals(requestName)) {

					} else if ("msg.tips.list".equals(requestName)) {

					} else {

					}
				}

				// The listener is copied to a local so that the thread uses the one registered
				// now, even if setListener changes it later; it is notified before msg, id and
				// data are read, so it fires even if those reads then fail.
				final UpdateListener current = listener;
				if (current != null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							current.onUpdateFreq(updateFreq);
						}
					}).start();
				}

				// Only code 1 counts as success here, while isSuccessCode accepts every code of 1
				// or more.
				if (code == CODE_1) {
					success = true;
				} else {
					success = false;
				}

				message = state.getString("msg");

				// A missing id throws and turns the whole response into a parse failure, even when
				// code was 1 and success was already set to true.
				id = jObject.getLong("id");

				// The value may be a JSONObject or a JSONArray; getDataObject assumes an object.
				data = jObject.get("data");

			} catch (JSONException e) {
				data = null;
				message = "Json数据解析失败";
				code = networkErrorCode();
				success = false;
			}
		}

		// Runs for both the null-body path and the parse path, so each failed parse is logged
		// once.
		if (!success) {
			logFailure(code);
		}
	}

	/**
	 * 创建一个Responde
	 * 
	 * @param success
	 * @param code
	 *            消息代码 -1 失败 1 成功
	 * @param msg
	 *            提示信息
	 * @param data
	 *            返回数据
	 */
	public SdkResponse(boolean success, int code, String msg, JSONObject data) {
		// Leaves requestName, state, id and updateFreq at their defaults (null or 0), and does not
		// log.
		this.success = success;
		this.code = code;
		message = msg;
		this.data = data;
	}

	/** 创建一个服务器正常响应 */
	public static SdkResponse createSuccess(JSONObject data, String msg) {
		return new SdkResponse(true, CODE_1, msg, data);
	}

	/** 创建一个异常 */
	public static SdkResponse createFailure(int code, String msg) {
		return new SdkResponse(false, code, msg, null);
	}

	/** 创建一个网络异常 */
	public static SdkResponse createNetworkError(String requestName) {
		return new SdkResponse(requestName, null);
	}

	/** 一般异常 */
	public static SdkResponse createError(String message) {
		return new SdkResponse(false, CODE_NEG1, message, null);
	}

	/** 未定义错误 */
	public static SdkResponse createUnknownError(String message) {
		return new SdkResponse(false, CODE_NEG1, message, null);
	}

	/** 创建一个code对应的Response */
	public static SdkResponse createCodeResponse(int code, String message) {
		// Marks the response as successful whatever code is given, so isSuccess is true even for a
		// negative code.
		return new SdkResponse(true, code, message, null);
	}

	public static void setListener(UpdateListener l) {
		listener = l;
	}

	public static UpdateListener getListener() {
		return listener;
	}

	/**
	 * 根据网络情况获取返回码
	 * 
	 * @return 当前有网络时，返回CODE_NEG1<br/>
	 *         当前无网络时，返回CODE_NEG3
	 */
	public static int getNetworkCode() {
		// Unlike networkErrorCode, this returns -1 rather than -5 when a network is available.
		if (NetUtil.isNetworkAvailable()) {
			return CODE_NEG1;
		} else {
			return CODE_NEG3;
		}
	}

	private static boolean isSpecialApi(String requestName) {
		return "system.config".startsWith(requestName)
				|| "si.apply".startsWith(requestName);
	}

	private int networkErrorCode() {
		if (NetUtil.isNetworkAvailable()) {
			return CODE_NEG5;
		} else {
			return CODE_NEG3;
		}
	}

	public void setUpdateFreq(int freq) {
		updateFreq = freq;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	/**
	 * For example, codes 10 and 150 give true, while 0, -1 and -5 give false.
	 */
	public boolean isSuccessCode() {
		return code >= CODE_1;

	}

	public void logFailure(int code) {
		// A -5 code is logged at debug level and every other code at error level; code 11 logs the
		// server's own message instead of a fixed text.
		switch (code) {
		case CODE_NEG3:
			Logger.error(LOG_TAG, "logFailCode", "没有网络");
			break;
		case CODE_NEG4:
			Logger.error(LOG_TAG, "logFailCode", "客户端没有初始化, 可能是服务器没有响应导致");
			break;
		case CODE_NEG5:
			Logger.debug(LOG_TAG, "logFailCode", "没有响应");
			break;
		case CODE_11:
			Logger.error(LOG_TAG, "logFailCode", message);
			break;
		default:
			Logger.error(LOG_TAG, "logFailCode", "失败的SdkServer响应, 错误码=" + code);
			break;
		}
	}

	/** 获取SdkServer返回的updateFreq */
	public int getUpdateFreq() {
		return updateFreq;
	}

	/**
	 * 从SDKserver返回的响应的data里面获取内测信息
	 * */
	public OpenTestStatus getOpenTestStatus() {
		// The do/while(false) block lets each break leave early with a default OpenTestStatus;
		// only a status of "A", after trimming, sets open to true, and a missing message becomes
		// an empty string through optString.
		JSONObject jData = getDataObject();
		OpenTestStatus ots = new OpenTestStatus();

		do {
			if (jData == null || !jData.has("openTestGame")) {

				break;
			}

			JSONObject jObjectOpenTestGame = jData.optJSONObject("openTestGame");

			if (jObjectOpenTestGame == null) {
				break;
			}

			Logger.debug(LOG_TAG, "getOpenTestStatus", "jObjectOpenTestGame");

			// 游戏在测试状态
			String status;
			String message;

			status = jObjectOpenTestGame.optString("status");
			message = jObjectOpenTestGame.optString("message");

			if (status.trim().equals("A")) {
				ots.open = true;
			} else {
				ots.open = false;
			}

			ots.message = message;

		} while (false);
		return ots;
	}

	/** 是否在测试状态 */
	public boolean isOpenTest() {
		OpenTestStatus ots = getOpenTestStatus();

		return ots.open;
	}

	/** 是否是内测账号 */
	public boolean isAlpha() {
		// Only the value 1 gives true; a missing key gives false, and a value that is not numeric
		// falls back to 0 and therefore to false.
		JSONObject jData = getDataObject();
		int isAlpha = 0;

		if (jData != null && jData.has("isAlpha")) {
			isAlpha = jData.optInt("isAlpha", 0);
		} else {
			// 没有这个key表示不是内测账号
			return false;
		}

		if (isAlpha == 1) {
			return true;
		} else {
			return false;
		}
	}

	/** 获取服务器响应类型 */
	public int getCode() {
		return code;
	}

	public long getId() {
		return id;
	}

	/** 获取提示信息 */
	public String getMessage() {
		return message;
	}

	/** 是否成功 */
	public boolean isSuccess() {
		return success;
	}

	/** 获取返回的数据 JSONObject 或 jsonArray */
	public Object getData() {
		return data;
	}

	public JSONObject getDataObject() {
		// A null data value passes the cast, but a JSONArray or any other non-object value throws
		// ClassCastException.
		return (JSONObject) data;
	}

	public String getRequestName() {
		return requestName;
	}

	/** 转换为json对象 */
	public JSONObject toJsonObject() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("success", success);
			jObject.put("data", data);
			jObject.put("msg", message);
			jObject.put("code", code);
			// The state object exists only on responses built by the parsing constructor.
			if (state != null) {
				jObject.put("state", state);
			}
		} catch (JSONException e) {
			Logger.debug(LOG_TAG, "toJSONObject", "json", "", e, 2,
					ConfigKeys.get("key_mve"));
		}
		return jObject;
	}

	/** 获取json字符串 */
	public String toJsonString() {
		return toJsonObject().toString();
	}

}
