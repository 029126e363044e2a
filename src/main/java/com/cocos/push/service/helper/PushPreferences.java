package com.cocos.push.service.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Provide a Cocos push cached data for the unified management ways
 */
public class PushPreferences
{

    /**
     * All cached push values share one app-private preference file, "CCPushConfig".
     */
    public static SharedPreferences getSP(Context context){
        SharedPreferences sp = context.getSharedPreferences("CCPushConfig",Context.MODE_PRIVATE);
        return sp;
    }
}
