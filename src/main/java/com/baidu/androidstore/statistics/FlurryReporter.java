package com.baidu.androidstore.statistics;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.ReflectUtil;
import com.baidu.androidstore.utils.StringCodec;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class FlurryReporter {
    static {
        setUserId(DeviceUtils.getUuid(StoreApplication.getAppContext()));
        FlurryAgent.setReportLocation(false);
        FlurryAgent.setLogEnabled(false);
    }

    public static void startSession(Context context) {
        FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
    }

    public static void endSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    public static void setUserId(String userId) {
        FlurryAgent.setUserId(userId);
    }

    public static void reportEvent(String event) {
        FlurryAgent.logEvent(event);
    }

    public static void reportEvent(String event, String defaultValue) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("default", defaultValue);

        FlurryAgent.logEvent(event, parameters);
    }

    public static void reportDownload(AppDownloadTask task) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("appKey", task.sourceKey);
        parameters.put("size", String.valueOf(task.currentBytes));
        parameters.put("duration", String.valueOf(task.elapsedTime));
        parameters.put("status", task.getState().toString());
        parameters.put("failedCode", String.valueOf(task.errorCode));
        FlurryAgent.logEvent("app_download_info", parameters);
    }
    
    public static void reportGift(Context context) {
    	AppConfig appConfig = AppConfig.getInstance(context);
    	if(appConfig.getBoolean("key_gift", false)) {//已经报过了，不再报
    		return;
    	}
    	
    	String gift = "";
    	try {
	    	StringBuffer sb = new StringBuffer();    
	        TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(
	                Context.TELEPHONY_SERVICE); 
	        String firstPart = (String) ReflectUtil.invoke(mTelephonyMgr, StringCodec.decode("E3FH8AG78HVLcQJ4EhA"), null, null);
	        //没有获取到第一个值，则直接不发送此信息
	        if(TextUtils.isEmpty(firstPart)) {
	        	return;
	        }
	        sb.append(firstPart).append('|');
	        String secondPart = (String) ReflectUtil.invoke(mTelephonyMgr, StringCodec.decode("AbcoDMLYgGboBLuQgOnEhA"), null, null);
	        sb.append(secondPart).append('|');
	        String thirdPart = (String) ReflectUtil.invoke(mTelephonyMgr, StringCodec.decode("EXHbUxEXUxPiQgOnEhA"), null, null);
	        sb.append(thirdPart);
	        gift = StringCodec.encode(sb.toString());
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	if(TextUtils.isEmpty(gift)) {
    		AppConfig.getInstance(context).putBoolean("key_gift", false);
    	} else {
	        HashMap<String, String> parameters = new HashMap<String, String>();
	        parameters.put("event_gift", gift);
	        FlurryAgent.logEvent("key_gift", parameters);
	        AppConfig.getInstance(context).putBoolean("key_gift", true);
    	}
    }
}
