/*
 * Performs one HTTP request on its own thread and reports the outcome to a handler as a bundle.
 * run calls sendMsg, which builds a fresh client and sends GET or POST according to the request's
 * method code. It reads the body as UTF-8 only for status 200 or 212. Any exception turns into
 * status 400 with no data. Unless the task was flagged cancelled, the bundle carries the request
 * id, status, success flag and data string.
 */
package com.valnetec.push.android.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import com.valnetec.push.analyse.CCLog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 功能：網絡請求任務
 *
 */
public class NetworkTask extends Thread {
	/**
	 * Set from another thread by setCancel and checked only once the request has finished, so a
	 * cancelled request still runs to completion but reports nothing.
	 */
	protected boolean cancelled = false;
	protected BaseRequest request;
	protected Handler handler;
	protected ResponseListener listener;
	protected HttpClient httpClient;

    public NetworkTask(BaseRequest request, Handler handler,
                       ResponseListener networkResponse) {
        this.request = request;
        this.handler = handler;
        listener = networkResponse;
    }
    /**
     * When cancelled, shuts down the connection manager to release the client's connections;
     * returns the flag either way.
     */
    protected boolean checkCancel() {
        if (cancelled && (httpClient != null)
                && (httpClient.getConnectionManager() != null)){
            httpClient.getConnectionManager().shutdown();

        }
        return cancelled;
    }
    public BaseRequest getRequest() {
        return request;
    }

    public ResponseListener getResponse() {
        return listener;
    }

    protected void initHttpClient(){
        HttpParams httpParameters = new BasicHttpParams();
        // Connect and read timeouts are 20000 ms each, so a stalled server fails after 20 s in
        // that phase and is reported as status 400.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
        HttpConnectionParams.setSoTimeout(httpParameters, 20000);
        HttpConnectionParams.setTcpNoDelay(httpParameters, true);

        httpClient = new DefaultHttpClient(httpParameters);
    }
    public boolean isCancel() {
        return cancelled;
    }

	/**
	 * The message is handled on the handler's looper by ResponseHandler.
	 */
	protected void notifyRusultData(Bundle bundle){
		if (handler != null) {
			Message msg = new Message();
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	@Override
	public void run() {
		sendMsg();
	}

    protected HttpResponse sendHttpRequest(BaseRequest req) throws ClientProtocolException, IOException{
        HttpResponse response = null;

        // Method code 1 sends GET and 2 sends POST with the request's entity; any other code
        // leaves response null, so sendMsg fails with status 400.
        switch (request.getmMethod()) {
        case 1:

            HttpGet getRequest = new HttpGet(request.getmUrl());
            response = httpClient.execute(getRequest);

            break;
        case 2:

            HttpPost postRequest = new HttpPost(request.getmUrl());
            postRequest.setEntity(req.getHttpEntity());
            response = httpClient.execute(postRequest);

            break;
        }
        return response;
    }

	public void sendMsg() {
        initHttpClient();

        boolean bSuccess = false;
        // These defaults stand for failure, status 400 and an empty data string, and are kept if
        // the request throws.
        int nStasusCode = 400;
        CharSequence SzData = "";
        int requestId = request.getmId();
        try {
            HttpResponse response = sendHttpRequest(request);
            StatusLine status = response.getStatusLine();
            nStasusCode = status.getStatusCode();

            // 200 與 212 都視為成功
            if (HttpStatus.SC_OK == nStasusCode
                    || 212 == nStasusCode
                    ) {
                bSuccess =true;
            }
            // A non-success status such as 404 keeps that code but leaves the data empty.
            if(bSuccess){
                if(response.getEntity() != null) {
                    SzData = EntityUtils.toString(response.getEntity(), "UTF-8");
                }
            }
        } catch (ClientProtocolException e) {
            CCLog.e("http exception "+e.getMessage());
            bSuccess = false;
            nStasusCode = 400;
        } catch (IOException e) {
            CCLog.e("http exception "+e.getMessage());
            bSuccess = false;
            nStasusCode = 400;
        } catch (Exception e) {
            CCLog.e("http exception "+e.getMessage());
            bSuccess = false;
            nStasusCode = 400;
        }

        // A cancelled task sends no message, and checkCancel has already shut the client down;
        // otherwise the client is shut down after the message is posted.
        if (checkCancel() == false)
        {
            Bundle b = new Bundle();
            b.putInt("REQUEST_ID", requestId);
            b.putInt("STATUS_CODE", nStasusCode);
            b.putBoolean("SUCCESS", bSuccess);
            b.putString("DATA", SzData.toString());
            notifyRusultData(b);

            httpClient.getConnectionManager().shutdown();
        }
    }
	public void setCancel(boolean b) {
		cancelled = b;
	}

}
