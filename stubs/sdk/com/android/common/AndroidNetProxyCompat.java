// Stand-in for the Android "common" helpers' proxy lookup (com.android.common), which no
// registry serves. It asks java.net.ProxySelector, which follows the system's proxy settings,
// which HTTP proxy serves a URL: its host and port, or null and -1 for a direct connection.
package com.android.common;

import android.content.Context;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

public final class AndroidNetProxyCompat {
    private AndroidNetProxyCompat() {
    }

    private static InetSocketAddress proxyFor(String url) {
        try {
            List<Proxy> proxies = ProxySelector.getDefault().select(URI.create(url));
            for (Proxy proxy : proxies) {
                if (proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress) {
                    return (InetSocketAddress) proxy.address();
                }
            }
        } catch (RuntimeException e) {
            // a malformed URL has no proxy
        }
        return null;
    }

    public static String getHost(Context context, String url) {
        InetSocketAddress address = proxyFor(url);
        return address == null ? null : address.getHostString();
    }

    public static int getPort(Context context, String url) {
        InetSocketAddress address = proxyFor(url);
        return address == null ? -1 : address.getPort();
    }
}
