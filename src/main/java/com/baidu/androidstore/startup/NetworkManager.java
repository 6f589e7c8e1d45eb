/*
 * Tracks the device's active network and turns connectivity broadcasts into connect, disconnect
 * and type-change events. One process-wide instance caches the active NetworkInfo together with a
 * derived type name and value. onConnectivityChange refreshes that cache under a private lock,
 * then compares the old and new info and posts one of the notifier runnables to a main-looper
 * Handler. The notifiers iterate the package-visible listener list under that list's own monitor,
 * so registration and delivery share one lock while the getters share the other.
 */
package com.baidu.androidstore.startup;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.NetworkUtils;

import java.util.ArrayList;

public class NetworkManager {

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile NetworkManager instance;

    private final Object lock = new Object();

    private Context context;
    private Handler handler;
    private volatile NetworkInfo networkInfo;
    private volatile String networkTypeName;
    private volatile int networkTypeValue;

    ArrayList<NetworkListener> listeners;

    private NetworkManager(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        listeners = new ArrayList<NetworkListener>();
        // Seeding the cache here lets the getters answer before the first connectivity broadcast
        // arrives.
        networkInfo = getActiveNetworkInfo(this.context);
        updateNetworkType();
    }

    public static NetworkManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    // Keeping the application context means the singleton does not hold on to
                    // whatever Activity the first caller passed in.
                    instance = new NetworkManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Any failure, including a missing service, comes back as null, and the rest of the class
     * treats null as no network.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            if (context == null) {
                return null;
            }

            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo();
        } catch (Throwable t) {
            return null;
        }
    }

    private boolean isConnectedInfo(NetworkInfo info) {
        return info != null && info.isConnected();
    }

    /**
     * Maps the cached info to a name: WIFI for wifi, a NetworkUtils subtype name for mobile,
     * UNKNOWN for any other connected type, and NONETWORK when there is no info or it is not
     * connected.
     */
    private void updateNetworkType() {
        NetworkInfo info = networkInfo;
        if (info != null && info.isConnected()) {
            // 当前为已连接状态
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                networkTypeName = "WIFI";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                networkTypeName = NetworkUtils.toNetworkTypeName(info
                        .getSubtype());
            } else {
                networkTypeName = "UNKNOWN";
            }
        } else {
            networkTypeName = "NONETWORK";
        }
        // 将网络类型名称转为网络类型值
        networkTypeValue = NetworkUtils.toNetworkTypeValue(networkTypeName);
    }

    private void dispatchConnected(int type) {
        handler.post(new ConnectedNotifier(this, type));
    }

    private void dispatchDisconnected(int type) {
        handler.post(new DisconnectedNotifier(this, type));
    }

    private void dispatchChanged(int oldType, int newType) {
        handler.post(new ChangedNotifier(this, oldType, newType));
    }

    /**
     * Anything other than the connectivity action is ignored. The swap happens under the lock so
     * the getters never see new info alongside a stale type name. Dispatch happens after the lock
     * is released.
     */
    public void onConnectivityChange(Intent intent) {
        if (intent == null
                || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
                        .getAction()))
            return;

        NetworkInfo oldInfo;
        NetworkInfo newInfo;

        synchronized (lock) {
            oldInfo = networkInfo;
            newInfo = getActiveNetworkInfo(context);
            networkInfo = newInfo;
            updateNetworkType();
        }

        boolean wasConnected = isConnectedInfo(oldInfo);
        boolean isConnectedNow = isConnectedInfo(newInfo);
        // For example, wifi connected then mobile connected posts a change from TYPE_WIFI to
        // TYPE_MOBILE. Connected then nothing posts a disconnect with the old type. Two
        // disconnected states, or a connection whose type did not change, post nothing.
        if (wasConnected) {
            // 原来的状态是已连接
            if (isConnectedNow) {
                // 当前的状态是已连接
                if (oldInfo.getType() != newInfo.getType()) {
                    // 网络类型发生变化
                    dispatchChanged(oldInfo.getType(), newInfo.getType());
                }
            } else {
                // 当前的状态是未连接
                dispatchDisconnected(oldInfo.getType());
            }
        } else {
            // 原来的状态是未连接
            if (isConnectedNow) {
                // 当前的状态是已连接
                dispatchConnected(newInfo.getType());
            }
        }
    }

    public void addListener(NetworkListener l) {
        if (l == null)
            return;

        synchronized (listeners) {
            // Duplicates are skipped, so a listener is notified only once per event.
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    public void removeListener(NetworkListener l) {
        if (l == null)
            return;

        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    /**
     * Looks only at the cached info's type and not at isConnected, so its answer can differ from
     * isNetworkConnected.
     */
    public boolean isWifiConnected() {
        synchronized (lock) {
            return networkInfo != null
                    && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
    }

    public boolean isNetworkConnected() {
        synchronized (lock) {
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    public String getNetworkTypeName() {
        synchronized (lock) {
            return networkTypeName;
        }
    }

    /**
     * Logs the value on every read before returning it.
     */
    public int getNetworkTypeValue() {
        synchronized (lock) {
            Logger.log("StoreNetworkManager",
                    "mCurrentNetworkTypeValue=" + networkTypeValue);
            return networkTypeValue;
        }
    }

}
