/*
 * Runs the scheduled config refresh when the daily alarm from AdsConfigManager.scheduleAlarm
 * fires. On each matching broadcast it sends a new ConfigRequest. A successful response is stored
 * through AdsConfigManager.applyConfig, and a failure makes AdsConfigManager reload the bundled
 * default report URLs instead.
 */
package com.baidu.adsbusiness.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.baidu.adsbusiness.parser.ConfigParser;
import com.baidu.adsbusiness.helper.DeviceUtils;
import com.baidu.adsbusiness.tracking.ConfigRequest;

public class AdsBusinessReceiver extends BroadcastReceiver {
	
	ConfigRequest configRequest = null;

	@Override
	public void onReceive(final Context context, Intent intent) {
		// The action string must match the one passed to scheduleAlarm in
		// AdsConfigManager.scheduleConfigRequest, or the alarm broadcast is ignored here.
		if (intent != null && "com.baidu.adsbusiness.ACTION_TIME_UP_REQUEST_REPORT_CONFIG".equals(intent.getAction())){
			configRequest =
			new ConfigRequest(context, new ConfigRequest.Listener<ConfigParser>() {
				@Override
				public void onResponse(Request<?> request, ConfigParser response) {
					if (DeviceUtils.debug) {
						Log.d("AdsBusinessLib", "mAdsConfigRequest - onResponse, response=" + response);
					}
					
					// store latest response into local storage
					AdsConfigManager.getInstance(context).applyConfig(response);
					// Drops the reference once the request has finished, so the completed request
					// is not held.
					configRequest=null;
				}
			}, new ConfigRequest.ErrorListener() {
			
			@Override
			public void onErrorResponse(Request<?> request, VolleyError error) {
				if (DeviceUtils.debug) {
					Log.d("AdsBusinessLib", "mAdsConfigRequest - onResponse, error=" + error);
				}
				
				// if failed, fall back to the default report urls
				AdsConfigManager.getInstance(context).loadReportUrls();
				configRequest=null;
				}
			});
			// The callbacks run later, after onReceive has already returned.
			configRequest.send();
		}
	}
}
