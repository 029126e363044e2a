/*
 * Copies the interval, timeout and retry count from either form of service configuration into a
 * new RetryPolicy. The two overloads behave identically and return null for a null config. The
 * class is reached through a lazily created singleton.
 */
package com.cocos.push.service.helper;

import android.content.Context;

import com.cocos.push.service.model.RetryPolicy;
import com.cocos.push.service.model.ServiceConfigResponse;
import com.cocos.push.service.model.ServiceConfigResult;

public class HeartBeatResponseBuilder {
    private static HeartBeatResponseBuilder instance;
    private Context context;

    public HeartBeatResponseBuilder(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. The first caller's
     * context is the one kept; later contexts are ignored.
     */
    public static synchronized HeartBeatResponseBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new HeartBeatResponseBuilder(context);
        }
        return instance;
    }

    public RetryPolicy bodyInitResponseToHeartBeat(ServiceConfigResponse config) {
        RetryPolicy retryPolicy = null;
        if (config != null) {
            retryPolicy = new RetryPolicy();
            retryPolicy.setInterval(config.getInterval());
            retryPolicy.setTimeout(config.getTimeout());
            retryPolicy.setRetrys(config.getRetrys());
        }
        return retryPolicy;
    }

    public RetryPolicy bodyInitResponseToHeartBeat(ServiceConfigResult config) {
        RetryPolicy retryPolicy = null;
        if (config != null) {
            retryPolicy = new RetryPolicy();
            retryPolicy.setInterval(config.getInterval());
            retryPolicy.setTimeout(config.getTimeout());
            retryPolicy.setRetrys(config.getRetrys());
        }
        return retryPolicy;
    }
}
