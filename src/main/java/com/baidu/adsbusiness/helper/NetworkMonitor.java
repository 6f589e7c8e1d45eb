/*
 * A process-wide singleton that reads the active network once, in its constructor, and turns it
 * into a type label and numeric code through DeviceUtils. Nothing in this class refreshes
 * networkInfo or notifies the listeners. getNetworkTypeValue therefore reports the state seen when
 * getInstance first ran.
 */
package com.baidu.adsbusiness.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.androidstore.startup.NetworkListener;

import java.util.ArrayList;

public class NetworkMonitor {

    /**
     * Copied once at class load, so later changes to DeviceUtils.debug are not seen here.
     */
    private static final boolean debug = DeviceUtils.debug;

    private Handler handler;
    private static NetworkMonitor instance;
    private ArrayList<NetworkListener> listeners;
    private volatile NetworkInfo networkInfo;
    private volatile String networkType;
    private volatile int networkTypeValue;
    private final Object lock = new Object();
    private Context context;

    private NetworkMonitor (Context context) {
        this.context = context;
        this.handler = new Handler (Looper.getMainLooper());
        this.listeners = new ArrayList<>();

        this.networkInfo = getActiveNetworkInfo(this.context);
        updateNetworkType ();
    }

    public static synchronized NetworkMonitor getInstance (Context context) {
        // Stores the application context rather than the caller's, so an Activity passed in is not
        // retained. The first caller's application context is used from then on.
        if (instance == null) instance = new NetworkMonitor (context.getApplicationContext());
        return instance;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            if (context == null) {
                return null;
            }
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return conn.getActiveNetworkInfo();
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * For example, a connected mobile network with LTE subtype gives "LTE" and code 2, and no
     * connection gives "NONETWORK" and code 5.
     */
    private void updateNetworkType () {
        NetworkInfo info = this.networkInfo;
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = "WIFI";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                networkType = DeviceUtils.networkTypeName(info.getSubtype());
            } else {
                networkType = "UNKNOWN";
            }
        } else {
            networkType = "NONETWORK";
        }

        networkTypeValue = DeviceUtils.networkTypeToValue(networkType);
    }

    public int getNetworkTypeValue () {
        synchronized (lock) {
            // Logs on every call, whatever the debug flag.
            Log.d("StoreNetworkManager", "mCurrentNetworkTypeValue=" + networkTypeValue);
            return networkTypeValue;
        }
    }

}
