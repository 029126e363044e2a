/*
 * Receives whether an icon fetch left the icon available in the cache.
 */
package com.cocos.push.service.helper;

public interface IconCallback {
    void OnFinish(final boolean bSuccess);
}
