/*
 * Main-thread runnable that tells every NetworkManager listener that the connection of the given
 * type, taken from the previous network info, was lost. The list lock is held for the whole loop.
 */
package com.baidu.androidstore.startup;

class DisconnectedNotifier implements Runnable {

    final NetworkManager outer;
    final int networkType;

    DisconnectedNotifier(NetworkManager outer, int networkType) {
        this.outer = outer;
        this.networkType = networkType;
    }

    @Override
    public void run() {
        synchronized (outer.listeners) {
            for (NetworkListener l : outer.listeners) {
                l.onNetworkDisconnected(networkType);
            }
        }
    }

}
