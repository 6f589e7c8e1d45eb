/*
 * Main-thread runnable that reports a newly established connection, with its ConnectivityManager
 * type, to every listener NetworkManager holds. The list lock is held while iterating, so
 * addListener and removeListener wait until all callbacks have finished.
 */
package com.baidu.androidstore.startup;

class ConnectedNotifier implements Runnable {

    final NetworkManager outer;
    final int networkType;

    ConnectedNotifier(NetworkManager outer, int networkType) {
        this.outer = outer;
        this.networkType = networkType;
    }

    @Override
    public void run() {
        // 通知监听者
        synchronized (outer.listeners) {
            for (NetworkListener l : outer.listeners) {
                l.onNetworkConnected(networkType);
            }
        }
    }

}
