/*
 * Reads device identifiers and hardware details from platform services and /proc. Each method is a
 * standalone static lookup with no shared state.
 */
package com.baidu.adsbusiness.sdk;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfo {
	
	 /**
	  * Takes the text after the first colon and its following whitespace on the first line of
	  * /proc/cpuinfo. For example, "Processor\t: ARMv7 rev 1" yields "ARMv7 rev 1". A line with no
	  * such colon gives "", and any error, including an empty file, is caught and also returns "".
	  */
	 public static String getCpuModel(Context context){
	    	StringBuilder sBuilder = new StringBuilder();
			String finalStr = "";
			BufferedReader reader = null;
			try{
				reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
				String firstLine = reader.readLine();

				// Limit 2 splits only at the first separator, so colons later in the value stay in
				// it.
				String[] parts = firstLine.split(":\\s+", 2);
				if(parts.length >= 2)
					sBuilder.append(parts[1]);

				finalStr = sBuilder.toString();
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				try{
					if(reader != null){
						reader.close();
					}
				}catch(IOException e){
					e.printStackTrace();
				}
			}	

			return finalStr;
	    }

	    /**
	     * Returns null when the WiFi service or its connection info is unavailable.
	     */
	    public static String getMacAddress(Context context){
	    	String macAddr = null;
	    	
	    	WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (null != wifiMgr) {
				WifiInfo info = wifiMgr.getConnectionInfo();
				if (null != info) {
					macAddr = info.getMacAddress();
					
				}
			}
	    	return macAddr;
	    }

	    public static String getAndroidId(Context context){
	    	return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	    }

	    /**
	     * Returns null when the device has no telephony service.
	     */
	    public static String getDeviceId(Context context){
	    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    	if (tm != null) {
	    		return tm.getDeviceId();
	    	}
	    	return null;
	    }
}
