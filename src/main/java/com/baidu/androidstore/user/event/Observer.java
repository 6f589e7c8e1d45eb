/*
 * Callback receiving each result together with the hub that delivered it.
 */
package com.baidu.androidstore.user.event;

public interface Observer {
    void onResult(ObserverHub host, FetchResult result);
}
