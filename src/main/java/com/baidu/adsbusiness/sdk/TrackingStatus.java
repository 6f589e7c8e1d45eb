package com.baidu.adsbusiness.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one record per HTTP method. A newer record for the same method replaces the older one.
 */
public class TrackingStatus {
	private static TrackingStatus instance = null;
	private ConcurrentHashMap<String, String> statusMap = null;

	private TrackingStatus() {
		statusMap = new ConcurrentHashMap<String, String>();
	}

	public synchronized static TrackingStatus getInstance() {
		if (instance == null) {
			instance = new TrackingStatus();
		}
		return instance;
	}

	/**
	 * Always records a failure. reasonCode 2, httpCode 404 and reason "Not found" give
	 * "success=0&reason=2|404|Not+found".
	 */
	public synchronized void recordStatus(String httpMethod, int reasonCode, int httpCode, String reason) {
		StringBuffer sb = new StringBuffer();
		
		// The first part is request_success.
		// 0 is failed, 1 is success.
		sb.append("success=0");
		sb.append("&");
		
		// The second part is the status when sending a request.
		sb.append("reason=");
		sb.append(Integer.toString(reasonCode));
		sb.append("|");
		
		// The third part is the status code when receiving a response.
		sb.append(Integer.toString(httpCode));
		sb.append("|");		

		// The forth part is the detail description.
		String detail = reason.substring(0, Math.min(reason.length(), 999));
		// The reason is cut to 999 characters before encoding, so the encoded text can be longer
		// than that.
		try {
			String encoded = URLEncoder.encode(detail, "UTF-8");
			sb.append(encoded);		
		} catch (UnsupportedEncodingException e) {
			sb.append(detail);
			e.printStackTrace();
		}		
		statusMap.put(httpMethod, sb.toString());
	}

	/**
	 * Returns the live map, not a copy. ConcurrentHashMap lets callers read it while records are
	 * being written.
	 */
	public ConcurrentHashMap<String, String> getStatusMap() {
		return statusMap;
	}

}
