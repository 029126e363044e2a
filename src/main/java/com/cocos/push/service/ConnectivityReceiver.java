/*
 * Reacts to system connectivity broadcasts by refreshing the service's ConnectivityManager and
 * active NetworkInfo. When NetworkMonitor.setNetState accepts the new state, it either reconnects
 * the push socket or closes it.
 */
package com.cocos.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cocos.push.service.helper.NetworkMonitor;

/**
 * 网络变化广播接收者
 */
class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Owning service; each broadcast overwrites its connectivityManager and networkInfo fields.
     */
    final CCPushService service;

    ConnectivityReceiver(CCPushService s) {
        service = s;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            service.connectivityManager = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
            service.networkInfo = service.connectivityManager.getActiveNetworkInfo();
            // Only a true result from setNetState leads to a reconnect or a close; otherwise the
            // broadcast leaves the connection alone.
            if (NetworkMonitor.getInstance().setNetState(service.networkInfo)) {
                // A null NetworkInfo means there is no active network, so it takes the close path.
                if (service.networkInfo != null && service.networkInfo.isAvailable()) {
                    // 网络可用时重新连接
                    PushMethod.reConnect();
                } else {
                    PushMethod.closeConnet();
                }
            }
        }
    }
}
