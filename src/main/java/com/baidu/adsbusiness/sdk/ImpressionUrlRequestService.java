/*
 * Sends GET requests to a list of impression URLs on an IntentService worker thread, which handles
 * queued intents one at a time. The intent must carry a string list under "ImpressionList". Each
 * non-null entry is requested once, its status code is logged, and its connection is disconnected.
 * Errors are logged per URL, so one failure does not stop the rest of the list.
 */
package com.baidu.adsbusiness.sdk;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ImpressionUrlRequestService extends IntentService {

	public ImpressionUrlRequestService() {
		super("ImpressionIntentService");
		
	}

    @Override
    public void onCreate() {
        super.onCreate();

    }

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing extras bundle or a missing list throws here, before any request is sent.
		ArrayList<String> impressionUrls = intent.getExtras().getStringArrayList("ImpressionList");

		HttpURLConnection conn = null;
		for (int i = 0; i < impressionUrls.size(); i++) {
			if (impressionUrls.get(i) != null) {
				try {
					URL url = new URL(impressionUrls.get(i));
					Log.d("ImpressionService", "ImpressionUrl: " + impressionUrls.get(i));
					conn = (HttpURLConnection) url.openConnection();
					// Redirects are not followed, so a 3xx reply ends the request and its code is
					// only logged.
					conn.setInstanceFollowRedirects(false);
					conn.setRequestMethod("GET");
					// A 7000 ms limit applies to establishing the connection.
					conn.setConnectTimeout(7000);
					conn.connect();
					// Reading the response code is what actually waits for the server's reply.
					int statusCode = conn.getResponseCode();
					Log.d("ImpressionService", "connected, statuscode:" + statusCode);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					Log.d("ImpressionService", "MalformedURLException");
				} catch (IOException e) {
					e.printStackTrace();
					Log.d("ImpressionService", "IOException");
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("ImpressionService", "Exception");
				} finally {
					try {
						if (conn != null) {
							conn.disconnect();
						}
					} catch (Throwable he) {
						Log.d("ImpressionService", "Disconnect HttpConnection Exception : " + he);
					}
				}
			}
		}

	}



}
