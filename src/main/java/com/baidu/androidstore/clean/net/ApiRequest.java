/*
 * Sends POST requests to an address with the shared common parameters added to the query string,
 * and returns both the status code and the body. postWithStatus builds the URL with buildUrl,
 * posts through a new HttpClient, and then reads the code that the same client recorded while
 * reading the response.
 */
package com.baidu.androidstore.clean.net;

import android.content.Context;
import android.util.Pair;

import com.baidu.androidstore.clean.stat.CommonParams;

import java.io.IOException;

public class ApiRequest {

	public static Pair<Integer, String> postWithStatus(Context context, String address,
			String data, String query, String uploadEncoding) throws IOException {
		HttpClient httpClient = HttpClient.create();
		String urlString = buildUrl(context, address, query);
		String result = httpClient.post(context, urlString, data, uploadEncoding);
		// This is only valid after post has returned, because the client stores the code while
		// reading the response.
		int code = httpClient.getResponseCode();
		return new Pair(code, result);
	}

	public static String buildUrl(Context context, String urlStr, String query) {
		return buildUrlWithParams(context, urlStr, query, true);
	}

	public static String buildUrlWithParams(Context context, String urlStr, String query, boolean includeCommonParams) {
		StringBuilder sb = new StringBuilder();
		sb.append(urlStr);
		if (!urlStr.contains("?"))
			sb.append('?');
		else if (!urlStr.endsWith("?"))
			sb.append("&");

		if (includeCommonParams) {
			sb.append(CommonParams.getEncodedParams(context));
		}
		if (query != null) {
			// The "&" is needed only when the common parameters come before the query; without
			// them the query follows the separator directly.
			if (includeCommonParams) {
				sb.append("&");
			}
			sb.append(query);
		}

		return sb.toString();
	}
}
