/*
 * Opens URL connections, using the system proxy only on a mobile data connection, and reports
 * whether the network is usable. The ConnectivityManager is fetched from the first Context passed
 * in and cached in a static field for all later calls.
 */
package com.baidu.androidstore.clean.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.common.AndroidNetProxyCompat;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class NetworkUtils {
	private static ConnectivityManager connectivityManager = null;

	public static HttpURLConnection openUrlConnection(Context context, String url)
			throws IOException {

		String proxyHost = null;
		int proxyPort = -1;

		// Proxy settings are consulted only on the mobile connection type; Wi-Fi and other types
		// always connect directly.
		if (isMobileNetwork(context)) {
			proxyHost = AndroidNetProxyCompat.getHost(context, url);
			proxyPort = AndroidNetProxyCompat.getPort(context, url);
		}

		// A proxy is used only when both a host and a port were returned.
		if (proxyHost != null && proxyPort != -1) {
			try {
				Proxy proxy = new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(proxyHost, proxyPort));
				
				return (HttpURLConnection)new URL(url).openConnection(proxy);
			} catch (IllegalArgumentException e) {
				DxLog.logError("NetworkUtils", "Unexpected exception: ", e);
			}
		}
		
		return (HttpURLConnection) new URL(url).openConnection();
	}

	/**
	 * Returns true if a connection to the internet is available.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = getConnectivityManager(context);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			// Both the connected state and the available state must be true; no active network
			// gives false.
			return info != null && info.isConnected() && info.isAvailable();
		} else {
			return false;
		}
	}

	private static ConnectivityManager getConnectivityManager(Context context) {
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return connectivityManager;
	}

	/**
	 * Returns true if the device is using the "mobile" connection type (i.e.
	 * EDGE/GPRS/HSDPA/etc).
	 */
	private static boolean isMobileNetwork(Context context) {
		ConnectivityManager cm = getConnectivityManager(context);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
		} else {
			return false;
		}
	}
}
