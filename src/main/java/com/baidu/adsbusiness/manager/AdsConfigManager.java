/*
 * Keeps the ad report URLs in ConfigPrefs current, through one shared instance built on the
 * application context. scheduleConfigRequest sends a config request only while ConfigPrefs reports
 * a first request. On success it clears that flag and stores the response with applyConfig. On
 * failure it fills the URLs from a bundled asset with loadReportUrls. It also sets a daily alarm
 * that wakes AdsBusinessReceiver, which repeats the request through the same two methods. The flag
 * is cleared only on success, so after a failure the next call sends the request again and re-arms
 * the alarm.
 */
package com.baidu.adsbusiness.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.baidu.adsbusiness.parser.ConfigParser;
import com.baidu.adsbusiness.model.AdsConfig;
import com.baidu.adsbusiness.helper.DeviceUtils;
import com.baidu.adsbusiness.storage.ConfigPrefs;
import com.baidu.adsbusiness.tracking.ConfigRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsConfigManager {


	private Context context;
	
	private static AdsConfigManager instance = null;
	
	ConfigRequest configRequest = null;
	
	private AdsConfigManager(Context context) {
		this.context = context;
	}
	
	public static synchronized AdsConfigManager getInstance(Context context) {
		if(instance == null) {
			// Holding the application context rather than the caller's context keeps an Activity
			// from being retained by this static instance.
			instance = new AdsConfigManager(context.getApplicationContext());
		}
		return instance;
	}
	
	public void scheduleConfigRequest() {
		final ConfigPrefs prefs=ConfigPrefs.getInstance(context);
		// Once a response has been applied this is false, and the method does nothing, including
		// not re-arming the alarm.
		boolean first=prefs.isFirstRequest();
		
		if (first){
			configRequest =
					new ConfigRequest(context, new ConfigRequest.Listener<ConfigParser>() {
						@Override
						public void onResponse(Request<?> request, ConfigParser response) {
							if (DeviceUtils.debug) {
								Log.d("AdsBusinessLib", "mAdsConfigRequest - onResponse, response=" + response);
							}
							
							// store latest response into local storage
							prefs.setFirstRequest(false);
							AdsConfigManager.this.applyConfig(response);
							configRequest=null;
						}
					}, new ConfigRequest.ErrorListener() {
					
					@Override
					public void onErrorResponse(Request<?> request, VolleyError error) {
						if (DeviceUtils.debug) {
							Log.d("AdsBusinessLib", "mAdsConfigRequest - onResponse, error=" + error);
						}
						
						// if failed, fall back to the default report urls
						AdsConfigManager.this.loadReportUrls();
						configRequest=null;
					}
				});
			configRequest.send();
			
			// after requesting, schedule a repeating alarm every 24 hours, starting 24 hours from now
			long startTime = System.currentTimeMillis()+AlarmManager.INTERVAL_DAY ;
			// AlarmManager.INTERVAL_DAY is 86,400,000 ms, so the first broadcast comes one day
			// after now and then one comes each day.
			long intervalMillis = AlarmManager.INTERVAL_DAY;
			scheduleAlarm(startTime, intervalMillis, "com.baidu.adsbusiness.ACTION_TIME_UP_REQUEST_REPORT_CONFIG", null);
		}
	}
	/**
	 * Schedules a repeating broadcast to {@link AdsBusinessReceiver}.
	 * @param startTime time of the first broadcast, in milliseconds
	 * @param intervalMillis interval between broadcasts, in milliseconds
	 * @param intentAction action of the broadcast intent
	 * @param bundle specifying additional information to be included in the intent.
	 */
	public void scheduleAlarm(long startTime, long intervalMillis, String intentAction,
			Bundle bundle) {
		AlarmManager alarmManager = 
			(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// The explicit class name sends the broadcast only to AdsBusinessReceiver in this package;
		// the action is what the receiver checks.
		Intent intent = new Intent(intentAction);
		intent.setClassName(context.getPackageName(), AdsBusinessReceiver.class.getName());
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// RTC_WAKEUP uses wall-clock time and wakes the device. Request code 0 with
		// FLAG_UPDATE_CURRENT gives back the same PendingIntent for the same action, so a later
		// call replaces the existing alarm rather than adding a second one.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTime, intervalMillis,
				PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}
	
	public void applyConfig(ConfigParser resp) {
		
		// A missing response or config leaves every stored value as it was.
		if(resp == null || resp.config == null) {
			return;
		}
		AdsConfig config = resp.config;
		
		ConfigPrefs prefs = ConfigPrefs.getInstance(context);
		prefs.setProduct(config.getProduct());
		
		prefs.setImpressionUrl(config.getImpressionUrl());
		prefs.setClickUrl(config.getClickUrl());
		prefs.setInstallUrl(config.getInstallUrl());
		prefs.setDownloadUrl((config.getDownloadUrl()));
		prefs.setActiveUrl(config.getActiveUrl());
		
		prefs.setTimeStamp(config.getTimeStamp());

		prefs.setNotChange(config.getNotChange());
	}
	
	public void loadReportUrls() {
		// The asset is expected to hold JSON with a "default" object whose keys name each report
		// URL.
		String content = DeviceUtils.readGzipAsset(context, "adsbusiness_report_list");
		try {
			JSONObject obj = new JSONObject(content);
			JSONObject report = obj.optJSONObject("default");
			
			//写入 key-value 对
	        ConfigPrefs prefs = ConfigPrefs . getInstance(context);
	        // optString gives an empty string for a missing key, so absent URLs are stored as "".
	        // The product, timestamp and not-change values are not touched on this path.
	        prefs.setImpressionUrl(report.optString("impression_url"));
	        prefs.setClickUrl(report.optString("click_url"));
	        prefs.setDownloadUrl(report.optString("download_url")); 
	        prefs.setActiveUrl(report.optString("active_url"));
	        prefs.setInstallUrl(report.optString("install_url"));
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
