/*
 * Redeems a code with a remote service and keeps each code's state in the "RedeemCode"
 * SharedPreferences, keyed by the code string. redeemWithCode() rejects empty codes and codes
 * already marked used, marks the code locked and builds a signed GET URL with genURL(). It then
 * fetches the reply on a new thread. The reply's JSON gives status, info and sign. The sign is
 * checked against sign("info,timestamp"), using the timestamp last stored in mTimeStamp by
 * genURL(). On a match the award is reported, the code is marked used, and a second signed URL
 * reports that use to the server. mTimeStamp and mCurListener are static and shared by all calls.
 */
package com.jalvatia.hailstone.HSRedeem;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.jalvatia.hailstone.HSInstance;
import com.jalvatia.hailstone.HSRedeemListener;
import com.jalvatia.hailstone.HSUtils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HSRedeem {
    private static final String LOG_TAG = "HSRedeem";
    
    private static final String INFO_KEY_STATUS = "status";
    private static final String INFO_KEY_SIGN = "sign";
    private static final String INFO_KEY_INFO = "info";
    
    private static final String SERVER_URL = "http://excode.redeem-service.example/?exchangecode/codeVerifi/";
    
    private static final String REDEEM_CODE_PERFERENCE = "RedeemCode";
    
    /**
     * Stored per code; a code with no stored entry reads as unused.
     */
    private static final int STATUS_UNUSED = 1;
    
    private static final int STATUS_LOCKED = 2;
    
    private static final int STATUS_USED = 3;
    
    /**
     * Overwritten by every genURL() call and read back when the reply's sign is checked.
     */
    private static String mTimeStamp = null;
    
    private static  HSRedeemListener mCurListener = null;
    
    /**
     * Returns only the first line of the body. It returns "" if the URL or connection fails before
     * a reply, and the HTTP reason phrase if a later step throws. It returns null for an empty
     * body, which getStringFromData turns into "".
     */
    public static String connectToURL(String strUrl)
    {
        String result = "";
        try
        {
            URL url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Waits 15 s to connect and 30 s for data.
            conn.setConnectTimeout(15000);  
            conn.setReadTimeout(30000);
            result = conn.getResponseMessage();
            conn.connect();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String inputLine = in.readLine();
            in.close();
            conn.disconnect();
            result = inputLine;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    private static String genURL(String code, int codeStatus)
    {
        String  statusStr = getStatusStr(codeStatus);
        String timestamp = getTimeStamp();
        String appid = Utils.getAppID();
        String canal = Utils.getChannalString();
        String uid = Utils.getUid();
        
        // The sign covers the raw values, while the URL carries code, canal, appid and uid
        // Uri-encoded; the timestamp and status go unencoded.
        String beforeSign = String.format("%s,%s,%s,%s,%s,%s", code, timestamp, canal, appid, uid, statusStr);
        long sign = sign(beforeSign);
        // The sign is sent as a decimal string of the long checksum.
        String signStr = String.format("%d", sign);
        
        String strURL = 
                SERVER_URL + 
                String.format("code=%s&timestamp=%s&canal=%s&appid=%s&uid=%s&status=%s&sign=%s", 
                        Uri.encode(code), 
                        timestamp,
                        Uri.encode(canal),
                        Uri.encode(appid),
                        Uri.encode(uid),
                        statusStr,
                        signStr);
        return strURL;
        
    }
    
    private static int getCodeStatus(String code)
    {
        int status = STATUS_UNUSED;
        
        Context curContext = Utils.getContext();
        SharedPreferences perference = curContext.getSharedPreferences(REDEEM_CODE_PERFERENCE, Context.MODE_PRIVATE);
        if (perference != null)
        {
            // The default keeps codes never seen before as unused.
            status = perference.getInt(code, STATUS_UNUSED);
        }
        
        return status;
    }
    
    private static String getStatusStr(int status)
    {
        String statusStr = "";
        
        // Values other than 1, 2 and 3 give "".
        switch (status)
        {
        case STATUS_UNUSED:
            statusStr = "unused";
            break;
        case STATUS_LOCKED:
            statusStr = "locked";
            break;
        case STATUS_USED:
            statusStr = "used";
            break;
        default:
            break;
        }
        
        return statusStr;
    }
    
    /**
     * Each call parses the whole reply again; bad JSON or a missing key yields "", never an
     * exception.
     */
    private static String getStringFromData(String data, String key)
    {
        String strValue = "";
        try {
            JSONObject jsonResult = new JSONObject(data);
            strValue = jsonResult.getString(key);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        return strValue;
    }
    
	private static String getTimeStamp()
    {
        // Decimal milliseconds, kept in mTimeStamp so the reply check can use the same value.
        mTimeStamp = String.format("%d", System.currentTimeMillis());
        return mTimeStamp;
    }
    
    
    public static void redeemWithCode(final String strCode, HSRedeemListener curListener)
    {
        mCurListener = curListener;
        
        // A null or empty code fails with code 2 before any storage or network access.
        if (strCode == null || strCode.length() == 0)
        {
            mCurListener.RedeemFailed(2, "The code is invalid");
            HSInstance.LogD(LOG_TAG, "Redeem code is invalid!");
            return;
        }
        
        int curStatus = getCodeStatus(strCode);
        
        // Locked codes, left over from an attempt that never reached used, are retried and sent to
        // the server with status "locked". Unknown stored values are treated as unused.
        switch (curStatus)
        {
        case STATUS_UNUSED:
            break;
        case STATUS_LOCKED:
            break;
        case STATUS_USED:
            mCurListener.RedeemFailed(1, "The code has been used");
            HSInstance.LogD(LOG_TAG, "Redeem code has been used!");
            return;
        default:
            curStatus = STATUS_UNUSED;
            break;
        }
        
        // Written before the request, so the lock survives even if the request never completes.
        setCodeStatus(strCode, STATUS_LOCKED);
        
        // The URL carries the status held before this call (unused or locked), not the lock just
        // written.
        final String strUrl = genURL(strCode, curStatus);     
        
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    String response = connectToURL(strUrl);
                    
                    HSInstance.LogD(LOG_TAG, "request url is " + strUrl); 
                    HSInstance.LogD(LOG_TAG, "response value is " + response);
                    
                    String status = getStringFromData(response, INFO_KEY_STATUS);
                    String info = getStringFromData(response, INFO_KEY_INFO);
                    
                    // An "ok" reply is accepted only after the sign check. "code used" marks the
                    // code locally. Any other status, including "" from an unreadable reply, is
                    // reported as -1.
                    if (status.equals("ok"))
                    {
                        String remoteSign = getStringFromData(response, INFO_KEY_SIGN);
                        
                        // For info "100" and timestamp "12345" the checksum is over "100,12345".
                        // Its decimal form must equal the reply's sign string.
                        long localSignLong = sign(String.format("%s,%s", info, mTimeStamp));
                        String localSign = String.format("%d", localSignLong);
                        
                        HSInstance.LogD(LOG_TAG, "current time stamp is " + mTimeStamp); 
                        HSInstance.LogD(LOG_TAG, "local sign is :" + localSign);
                        HSInstance.LogD(LOG_TAG, "remote sign is :" + remoteSign);
                        
                        if (localSign.equals(remoteSign))
                        {
                            int award;
                            try
                            {
                               // info must be a decimal integer. If not, the code stays locked and
                               // error 4 is reported.
                               award = Integer.parseInt(info);
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                                mCurListener.RedeemFailed(4, "Data format error");
                                HSInstance.LogD(LOG_TAG, "Data format error!");
                                return;
                            }
                            // The award is reported before the code is marked used. The follow-up
                            // "used" request's reply is ignored.
                            mCurListener.RedeemSuccess(award);
                            
                            setCodeStatus(strCode, STATUS_USED);
                            
                            // This genURL() call overwrites mTimeStamp with a new timestamp, after
                            // the check has used it.
                            String usedUrl = genURL(strCode, STATUS_USED);
                            
                            HSInstance.LogD(LOG_TAG, "usedURL is " + usedUrl); 
                            
                            connectToURL(usedUrl);
                        }
                        else
                        {
                            mCurListener.RedeemFailed(3, "sign error");
                            HSInstance.LogD(LOG_TAG, "Redeem sign check failed!");
                        }    
                    }
                    else if (status.equals("code used"))
                    {
                        // Marking the code used locally makes later calls fail with code 1 without
                        // any network access.
                        setCodeStatus(strCode, STATUS_USED);
                        mCurListener.RedeemFailed(1, info);
                        HSInstance.LogD(LOG_TAG, "Redeem code has been used!");
                    }
                    else
                    {
                        // The code stays locked here, so a later call retries it.
                        mCurListener.RedeemFailed(-1, info);
                        HSInstance.LogD(LOG_TAG, "Redeem unkonwn error occured!");
                    }
                    
                } catch (Exception e) {
                    // Exceptions in the thread are only printed; the listener gets no callback for
                    // them.
                    e.printStackTrace();
                } 
            }
        }; thread.start();
    } 
    
    private static void setCodeStatus(String code, int status)
    {
        Context curContext = Utils.getContext();
        SharedPreferences perference = curContext.getSharedPreferences(REDEEM_CODE_PERFERENCE, Context.MODE_PRIVATE);
        if (perference != null)
        {
            SharedPreferences.Editor editor = perference.edit();
            editor.putInt(code, status);
            // commit() writes synchronously; its boolean result is not checked.
            editor.commit();
        }
    }
    
    /**
     * Walks the string from its last char to its first. Each step keeps the sum to 28 bits, shifts
     * it left 6, and adds the char plus the char shifted left 14. Any bits 21–27 then get XORed
     * down into the low bits. A null or empty string gives 1. For "A" (65): 0 + 65 + 1064960 =
     * 1065025, which is below bit 21, so sign("A") = 1065025.
     */
    private  static long sign(String str) {
        if (str == null || str.length() == 0)
            return 1;
        long sum = 0;
        int len = str.length();

        for (int i = len - 1; i >= 0; i--) {
            long chr = str.charAt(i);
            sum = (((sum << 6) & 0xFFFFFFFL) + chr + (chr << 14));
            long lowOffset = sum & 0xFE00000L;
            if (lowOffset != 0) {
                sum ^= (lowOffset >> 21);
            }
        }
        return sum;
    }

}
