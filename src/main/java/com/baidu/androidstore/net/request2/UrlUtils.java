/*
 * Builds request URLs. joinUrl appends a path and a query to a base, buildQuery turns a map or
 * alternating key/value strings into an encoded query, and appendParams merges parameters into an
 * existing URL through UrlModifier. Only values are URL-encoded; keys and paths are used as given,
 * and pairs with a null key or value are skipped.
 */
package com.baidu.androidstore.net.request2;

import android.text.TextUtils;

import com.baidu.androidstore.utils.UrlModifier;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlUtils {

    /**
     * Path and query are concatenated as given, without checking for an existing '?' in baseUrl; a
     * null path or empty query adds nothing.
     */
    public static String joinUrl(String baseUrl, String path, String queryParams) {
        if (path != null) {
            baseUrl += path;
        }
        if (!TextUtils.isEmpty(queryParams)) {
            baseUrl += "?" + queryParams;
        }
        return baseUrl;
    }

    public static String joinUrl(String baseUrl, String path, Map<String, String> args) {
        if (path != null) {
            baseUrl += path;
        }
        // A non-empty map whose entries all have a null key or value yields an empty query, so
        // only "?" is appended.
        if (args != null && args.size() > 0) {
            baseUrl += "?" + buildQuery(args);
        }
        return baseUrl;
    }

    public static String joinUrl(String baseUrl, String path, String... args) {
        if (path != null) {
            baseUrl += path;
        }
        String queryParams = buildQuery(args);
        if (!TextUtils.isEmpty(queryParams)) {
            baseUrl += "?" + queryParams;
        }
        return baseUrl;
    }

    public static String appendParams(String baseUrl, Map<String, String> params) {
        UrlModifier modifier = null;
        try {
            // On a malformed base the stack trace is printed and baseUrl comes back unchanged.
            modifier = new UrlModifier(new URL(baseUrl));
            modifier.mergeParams(params, false);
            baseUrl = modifier.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return baseUrl;
    }

    public static String appendParams(String baseUrl, String... args) {
        return appendParams(baseUrl, toParamMap(args));
    }

    /**
     * Keys are appended raw and values go through URLEncoder, which writes spaces as '+'; an empty
     * map gives "".
     */
    public static String buildQuery(Map<String, String> args) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : args.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key != null && value != null) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(key).append("=").append(URLEncoder.encode(value));
            }
        }
        return sb.toString();
    }

    /**
     * 将String数组转化为url请求的参数
     *
     * @throws IllegalArgumentException args size must power of 2
     */
    public static String buildQuery(String... args) {
        // Returns null, not "", for no arguments. An odd count throws, so every key needs a value.
        if (args == null || args.length == 0) {
            return null;
        }
        if (args.length % 2 != 0) {
            throw new IllegalArgumentException("args size must power of 2");
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; i += 2) {
            if (args[i] == null || args[i + 1] == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(args[i]).append("=").append(URLEncoder.encode(args[i + 1]));
        }
        return sb.toString();
    }

    public static Map<String, String> toParamMap(String... args) {
        if (args == null || args.length == 0) {
            return null;
        }
        if (args.length % 2 != 0) {
            throw new IllegalArgumentException("args size must power of 2");
        }
        // LinkedHashMap keeps the argument order; a repeated key keeps its last value.
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < args.length; i += 2) {
            if (args[i] == null || args[i + 1] == null) {
                continue;
            }
            params.put(args[i], args[i + 1]);
        }
        return params;
    }

    /**
     * Delegates to toParamMap, which builds a new map on each call.
     */
    public static Map<String, String> toParamMapCopy(String... args) {
        return toParamMap(args);
    }
}
