package jp.jalrito.memories.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Receives the result message HttpTaskBase.onPostExecute sends and hands it on: the Bundle's
 * values are kept in the fields below before onPostCompleted or onPostFailed runs.
 */
public abstract class HttpPostHandler extends Handler {

	protected int mErrorType;
	protected int mStatusCoad;
	protected int mSendID;
	protected byte[] http_ret_data;
	protected int http_ret_size;

	public abstract void onPostCompleted(String resultString);

	public abstract void onPostFailed(String errorString);

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		mErrorType = data.getInt("http_error_type");
		mStatusCoad = data.getInt("status_coad");
		mSendID = data.getInt("sendID");
		// Absent when no body was read.
		http_ret_data = data.getByteArray("http_ret_data");
		http_ret_size = data.getInt("http_ret_size");
		if (data.getBoolean("http_post_success")) {
			onPostCompleted(data.getString("http_response"));
		} else {
			onPostFailed(data.getString("http_response"));
		}
	}
}
