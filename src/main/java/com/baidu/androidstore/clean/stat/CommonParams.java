/*
 * Builds the URL-encoded query string of common statistics parameters. getEncodedParams hands an
 * empty exclusion list to buildParams, which under the class lock fills the static cache once
 * through ensureCache, copies it, adds the current network type as ntt, drops excluded keys and
 * encodes the rest. Device, package and token values are read only on the first call, while op and
 * lc are checked again on every call.
 */
package com.baidu.androidstore.clean.stat;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 统计中常用参数生成工具
 */
public final class CommonParams {

	/**
	 * Lazily filled by ensureCache and shared by all calls, touched only inside the synchronized
	 * block of buildParams and never cleared, so first-call values stay for the life of the
	 * process.
	 */
	private static Map<String, String> cache = null;

	/**
	 * 生成URL编码后的公共统计参数
	 * @param context 上下文
	 * @return 编码后的参数串
	 */
	public static String getEncodedParams(final Context context) {
		return buildParams(context, new ArrayList<String>()) ;
	}
	
	
	/**
	 * Keys a caller can never exclude; removeExcludedKeys strips them from the exclusion list.
	 */
	private final static String[] commonKeys = new String[]{
		"pkg",
		"lc",
		"model",
		"tk",
		"v",
		"vn"
	} ;
	private static String buildParams(final Context context, List<String> extras) {
		synchronized(CommonParams.class) {
			extras = removeExcludedKeys(extras) ;
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Initialize parameters if not.
			ensureCache(context);
			// Working copy, so the per-call network type and the removals below leave the shared
			// cache unchanged.
			final Map<String, String> param = new HashMap<String, String>(cache) ;
			// Add network type
            putIfNotEmpty("ntt", DeviceInfo.getNetworkType(context), param);
			for (String extra: extras) {
				param.remove(extra) ;
			}
			for (final String key: param.keySet()) {
				final String value = param.get(key);
				addIfNotEmpty(key, value, params) ;
			}
			// Pairs come out in HashMap order, so key order is not fixed; e.g. model "A 1" and v
			// 12 encode as model=A+1 and v=12 joined by &.
			return URLEncodedUtils.format(params, "UTF-8");
		}
	}
	
	// 公共参数不允许被排除
	private static List<String> removeExcludedKeys(final List<String> extras) {
		// Mutates and returns the caller's list; with the empty list from getEncodedParams nothing
		// changes.
		for (final String key: commonKeys) {
			if (extras.contains(key)) {
				extras.remove(key) ;
			}
		}
		return extras ;
	}

    private static Map<String, String> putIfNotEmpty(String key, String value, Map<String, String> map) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
        return map;
    }

	private static void addIfNotEmpty(final String key, final String value,
                                      final List<NameValuePair> params) {
		if (!TextUtils.isEmpty(value)) {
			params.add(new BasicNameValuePair(key, value));
		}
	}

	private static void ensureCache(Context context) {
		if (cache == null){
			cache = new HashMap<String, String>() ;
			// Add package
            putIfNotEmpty("pkg", DeviceInfo.getPackageName(context),cache);
			// Add height
            putIfNotEmpty("h", DeviceInfo.getHeight(context), cache);
			// Add width
            putIfNotEmpty("w", DeviceInfo.getWidth(context), cache);
			// Add version code
            putIfNotEmpty("v", String.valueOf(DeviceInfo.getVersionCode(context)), cache);
			// Add version name
            putIfNotEmpty("vn", DeviceInfo.getVersionName(context), cache);
			// Add model
            putIfNotEmpty("model", DeviceInfo.getModel(context), cache);
			// Add vendor
            putIfNotEmpty("vendor", DeviceInfo.getVendor(context), cache);
			// Add SDK
            putIfNotEmpty("sdk", DeviceInfo.getSdk(context), cache);
			//Add DPI
            putIfNotEmpty("dpi", DeviceInfo.getDpi(context), cache);
			// Add token
            putIfNotEmpty("tk", CryptoKeyProvider.getToken(context), cache);
			// Add locale
            putIfNotEmpty("locale", DeviceInfo.getLocale(context), cache);
			// Add signmd5
			putIfNotEmpty("signmd5", DeviceInfo.getSignMd5(context),cache);
		}
		// Add operator
		if (!TextUtils.isEmpty(DeviceInfo.getSimOperator(context)) && !cache.containsKey("op")) {
            // Reached only when a SIM operator is reported and op is not cached yet, so a device
            // without a SIM is checked again on each call and a stored op is never refreshed.
            putIfNotEmpty("op", DeviceInfo.getOperator(context), cache);
		}
        // Falls back to a fixed placeholder when no lc is cached; since lc is also in commonKeys,
        // it is present in every result.
        if (!cache.containsKey("lc")) {
            putIfNotEmpty("lc", "trash_clean_empty_lc", cache);
        }
	}

}
