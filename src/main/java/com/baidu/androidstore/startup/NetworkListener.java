/*
 * Callback contract for NetworkManager, which passes ConnectivityManager type constants and calls
 * these methods on the main thread.
 */
package com.baidu.androidstore.startup;

public interface NetworkListener {

    void onNetworkConnected(int networkType);

    void onNetworkDisconnected(int networkType);

    void onNetworkChanged(int oldNetworkType, int newNetworkType);

}
