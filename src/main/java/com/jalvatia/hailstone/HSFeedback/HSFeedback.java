/*
 * Validates a user feedback message and sends it to a remote service on a background thread. The
 * outcome goes to a listener. feedback() stores the listener. checkStatus() then applies its gates
 * in order and reports the first one that fails. feedbackToServer() builds a comma-separated
 * record, posts it zlib-compressed through HTTPMethod.postZlib and reads a JSON "status" field
 * from the reply. The static fields isSending, submitTime and mCurListener are shared by every
 * call, so one send can be in flight at a time and a cooldown runs from the last accepted send.
 */
package com.jalvatia.hailstone.HSFeedback;

import android.os.Build;

import com.jalvatia.hailstone.HSFeedbackListener;
import com.jalvatia.hailstone.HSInstance;
import com.jalvatia.hailstone.HSUtils.Base64Utils;
import com.jalvatia.hailstone.HSUtils.HTTPMethod;
import com.jalvatia.hailstone.HSUtils.Utils;

import org.json.JSONObject;

public class HSFeedback {
    private static final String LOG_TAG = "HSFeedback";
    
    private static final String FEED_URL = "https://stat.feedback-service.example/?s1/feedback";
    
    private static final int MIN_LENGTH = 6;
    
    private static final int MAX_LENGTH = 250;
    
    /**
     * Cooldown in milliseconds: 3*60*1000 = 180000, compared against differences of
     * System.currentTimeMillis().
     */
    private static final int LIMIT_TIME = 3*60*1000;
    
    private static  HSFeedbackListener mCurListener = null;
    
    private static boolean isSending = false;
    
    /**
     * Stays -1 until the server first answers "ok"; failed sends never start the cooldown.
     */
    private static long submitTime = -1L;
    
    private static boolean checkStatus(String content, String contact)
    {
        boolean result = false;
        int codeStatus = 0;
        String message = "";
        
        // The order of checks decides which code is reported: an in-flight send (3) wins over the
        // cooldown (1), which wins over a bad length (2).
        if (isSending)
        {
            codeStatus = 3;
            message = "Now is submitting";
        }
        else if (!checkSubmitTime())
        {
            codeStatus = 1;
            message = "You can only submit feedback message once in every 3 minutes";
        }
        else if (content.length() < MIN_LENGTH || content.length() > MAX_LENGTH)
        {
            codeStatus = 2;
            message = "The message must between 6 and 250 characters";
        }
        else
        {
            result = true;
        }
        
        // On success nothing is reported here; the listener hears the result later from the send
        // thread.
        if (codeStatus != 0)
        {
            feedbackResult(mCurListener, codeStatus, message);
        }
        
        return result;
    }
    
    private static boolean checkSubmitTime()
    {
        // With submitTime 1000000, at 1180000 the difference is 180000, which is not greater than
        // LIMIT_TIME, so the call is still blocked; one millisecond later it passes.
        return submitTime==-1 || getCurTime()-submitTime>LIMIT_TIME;
    }
    
    public static void feedback(String content, String contact, HSFeedbackListener curListener)
    {
        mCurListener = curListener;
        if (checkStatus(content, contact))
        {
            feedbackToServer(content, contact);
        }
        
    }
    
    private static void feedbackResult(HSFeedbackListener listener, final int code, final String message)
    {
        // The listener must be non-null. For server results this runs on the background thread,
        // not the caller's thread.
        listener.FeedbackResult(code, message);
        
        HSInstance.LogD(LOG_TAG, "HSFeedback result code : " + code + " , message : " + message);
    }
    
	private static void feedbackToServer(String content, String contact)
	{	
	    isSending = true;
	    // Captured so this send reports to its own listener even if a later feedback() call
	    // replaces mCurListener.
	    final HSFeedbackListener listener = mCurListener;
	    
        // Base64 output contains no commas, so the message cannot add fields to the record; the
        // contact is inserted as is.
        String base64Content = Base64Utils.encode(content.getBytes());
        // Nine fields in fixed order: app id, channel, uid, MAC, contact,
        // "versionName-versionCode", "manufacturer-model", encoded content, IMSI.
        final String params = 
                Utils.getAppID() + "," 
                +Utils.getChannalString() + "," 
                + Utils.getUid() + "," 
                + Utils.getLocalMacAddress() + ","
                + contact + ","
                + Utils.getVersionName() + "-" + Utils.getVersionCode() + ","
                + Build.MANUFACTURER + "-" + Build.MODEL + ","
                + base64Content + "," 
                + Utils.getImsiNumber();
        
		Thread backthread = new Thread() {
			public void run() {
			    try
			    {
			        // postZlib returns null with no network or on error; new JSONObject then
			        // throws, and the catch reports -1.
			        String response = HTTPMethod.postZlib(FEED_URL, params);
			        
			        HSInstance.LogD(LOG_TAG, "feedback url : " + FEED_URL);
			        HSInstance.LogD(LOG_TAG, "feedback params : " + params);
			        HSInstance.LogD(LOG_TAG, "feedback result : " + response);
                    
                    JSONObject jsonResult = new JSONObject(response);
                    String status = jsonResult.getString("status");
                    
                    if (status.equals("ok"))
                    {
                        feedbackResult(listener, 0, "Feedback successful");
                        // Set only on "ok", which starts the three-minute cooldown.
                        submitTime = getCurTime();
                    }
                    else
                    {
                        feedbackResult(listener, -1, "Feedback failed : " + status);
                    }
			    }
                catch (Exception e) 
                {
                    e.printStackTrace();
                    feedbackResult(listener, -1, "Feedback failed when connecting service");
	            }		
                
                // Reached after both the success and the failure paths, which allows the next
                // feedback() call.
                isSending = false;
			}
		}; backthread.start();	
	    
	}
    
    private static long getCurTime()
    {
        return System.currentTimeMillis();
    }
}
