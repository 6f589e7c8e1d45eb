/*
 * NetworkManager posts this runnable to its main-thread handler. It tells each registered listener
 * that the connection switched from one ConnectivityManager type to another.
 */
package com.baidu.androidstore.startup;

class ChangedNotifier implements Runnable {

    final NetworkManager outer;
    final int oldType;
    final int newType;

    ChangedNotifier(NetworkManager outer, int oldType, int newType) {
        this.outer = outer;
        this.oldType = oldType;
        this.newType = newType;
    }

    @Override
    public void run() {
        synchronized (outer.listeners) {
            for (NetworkListener l : outer.listeners) {
                l.onNetworkChanged(oldType, newType);
            }
        }
    }

}
