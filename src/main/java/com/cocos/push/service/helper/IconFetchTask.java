/*
 * Runs one icon fetch for NotifyIconManager: it first looks for the icon in the cache by its URL,
 * and only on a miss downloads it, decodes it to a Bitmap and saves it under the MD5 of the URL.
 * The outcome is true when the icon was already cached or was saved, and false otherwise. That
 * outcome is posted to ExecuteThread's handler as an IconCallbackTask rather than passed to the
 * callback on the worker thread.
 */
package com.cocos.push.service.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cocos.push.service.ExecuteThread;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class IconFetchTask implements Runnable {
    final NotifyIconManager manager;
    final String url;
    final IconCallback callback;

    IconFetchTask(NotifyIconManager manager, String url, IconCallback callback) {
        this.manager = manager;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        Log.d("ccc", "CCNotifyIconManager.getIconAndSaveToCache CCWorkThread.execute() " + Thread.currentThread().getName());
        InputStream inputStream = null;
        boolean bResult = false;
        // Computed up front because the download path saves the decoded image under this name,
        // while the cache read on the next line takes the raw URL.
        String iconName = Md5Util.getMD5(url);
        Bitmap bitmap = AppMsgDbHelper.readIconFromCache(manager.context, url);
        // A cached bitmap with zero width counts as a miss and triggers a download.
        if (bitmap != null && bitmap.getWidth() > 0) {
            Log.d("ccc", "CCNotifyIconManager.getIconAndSaveToCache. Icon is exist");
            bResult = true;
        } else {
            Log.d("ccc", "CCNotifyIconManager.getIconAndSaveToCache. Icon not exist");
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(20000);
                conn.setRequestMethod("GET");
                // Only HTTP 200 is decoded; any other status leaves bResult false without raising
                // an exception.
                if (conn.getResponseCode() == 200) {
                    inputStream = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    if (bitmap != null) {
                        bResult = AppMsgDbHelper.saveIconImgToCache(manager.context, bitmap, iconName);
                    }
                }
            } catch (Exception e) {
                bResult = false;
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reached only in the download branch, after any save call has returned, so the
                // decoded pixels are freed before the result is posted.
                if (bitmap != null) {
                    try {
                        bitmap.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Posting instead of calling OnFinish directly moves the callback onto the execute
        // handler's thread.
        ExecuteThread.getExecuteHandler().post(new IconCallbackTask(this, bResult));
    }
}
