/*
 * Runs on the handler's looper for each finished request: it finds the task by REQUEST_ID, takes
 * it out of the running set, calls moveWatingTaskToRunning and tells the task's listener of
 * success or failure built from the message's Bundle. The two constructors choose between the
 * creating thread's looper and a given one.
 */
package com.valnetec.push.android.http;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 功能：網絡請求回調
 *
 */
@SuppressLint("HandlerLeak")
public class ResponseHandler extends Handler {
    final RequestManager requestManager;
    public ResponseHandler(RequestManager engine)
    {
        super();
        requestManager = engine;
    }
    public ResponseHandler(RequestManager engine, Looper looper)
    {
        super(looper);
        requestManager = engine;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle b = msg.getData();
        int requestId = b.getInt("REQUEST_ID");

        // Popping frees this task's slot before the listener runs. Null means the task was already
        // removed, and the message is dropped.
        NetworkTask task = requestManager.popRunningTask(requestId);

        if (task != null)
        {
            if (task.isCancel() == true)
            {
                requestManager.moveWatingTaskToRunning();
            }

            BaseRequest request = task.getRequest();
            requestManager.moveWatingTaskToRunning();
            // A task without a request or without a listener is still removed, but no listener is
            // called.
            if (request != null && task.getResponse() != null)
            {
                // These keys must match the Bundle written in NetworkTask.sendMsg.
                int statusCode = b.getInt("STATUS_CODE");
                boolean bSuccess = b.getBoolean("SUCCESS");
                RequestResult result = new RequestResult(request,statusCode);

                // Only a success reads DATA; a failure passes just the status code through
                // RequestResult.
                if(bSuccess){
                    String data = b.getString("DATA");
                    task.getResponse().onRequestSuccess(result, data);
                }else{
                    task.getResponse().onRequestFail(result);
                }

            }
        }
    }
}
