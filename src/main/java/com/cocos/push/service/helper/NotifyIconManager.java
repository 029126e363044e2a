package com.cocos.push.service.helper;

import android.content.Context;

import com.cocos.push.service.HelperTaskExecutor;

public class NotifyIconManager {
    Context context;
    private static NotifyIconManager instance = null;

    public NotifyIconManager(Context context) {
        this.context = context;
    }

    /**
     * Lazily created singleton. Only the context from the first call is kept.
     */
    public static synchronized NotifyIconManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotifyIconManager(context);
        }
        return instance;
    }


    /**
     * Returns at once. The fetch runs on HelperTaskExecutor, and the callback later gets the result.
     */
    public void getIconAndSaveToCache(final String url, final IconCallback callback) {
        HelperTaskExecutor.execute(new IconFetchTask(this, url, callback));
    }
}
