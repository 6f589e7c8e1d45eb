/*
 * Gives out one shared factory and, on each getClient call, a new HTTP client set up for a
 * download thread. Each client has a 20-second connect timeout and a 30-second read timeout. It
 * follows no redirects and makes no retries, and the system's default ProxySelector chooses its
 * routes. Each call builds a fresh client, so one download never changes another's settings, and
 * the uri argument does not affect the result.
 */
package com.baidu.androidstore.utils;

import android.content.Context;

import com.draletro.org.apache.http.impl.client.DefaultHttpClient;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.net.ProxySelector;

/**
 * Makes the HTTP clients of the download threads: connect and read timeouts, no automatic
 * redirects or retries (DownloadThread handles both), and the system's proxy setting.
 */
public class HttpClientFactory {

    private static volatile HttpClientFactory instance;

    private HttpClientFactory() {
    }

    /**
     * Double-checked locking: because the field is volatile, a thread that reads it outside the
     * lock sees the fully built instance; the context is not kept.
     */
    public static HttpClientFactory getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpClientFactory.class) {
                if (instance == null) {
                    instance = new HttpClientFactory();
                }
            }
        }
        return instance;
    }

    public DefaultHttpClient getClient(String uri) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        HttpClientParams.setRedirecting(params, false);
        client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
        client.setRoutePlanner(new ProxySelectorRoutePlanner(
                client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
        return client;
    }
}
