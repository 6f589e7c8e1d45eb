/*
 * Helpers for request metadata: a random token, a version header that adds the device MAC when
 * params carry the log-sec marker set by markSecure, URL query extraction, a timestamp and a
 * signature. sign hashes a decoded fixed prefix, the path and the key with MD5, then
 * Base64-encodes the device ID, that hash and the query.
 */
package com.baidu.androidstore.utils;

import android.content.Context;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Random;

public class RequestUtils {

    /**
     * Builds six characters from 0-9 and A-Z. An r below 10 is appended as a digit; otherwise r=12
     * gives 12-10+'A' = 'C'.
     */
    public static String randomString() {
        Random rand = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            int r = rand.nextInt(36);
            if (r < 10) {
                sb.append(r);
            } else {
                sb.append((char) (r - 10 + 'A'));
            }
        }
        return sb.toString();
    }

    /**
     * The header is "versionName|mac" only when params hold log-sec=1 and a non-empty log-mac;
     * otherwise it is the version name alone.
     */
    public static String buildHeader(Context context, Map<String, String> params) {
        if (isSecure(params)) {
            String mac = params.get("log-mac");
            if (!TextUtils.isEmpty(mac)) {
                return DeviceUtils.getVersionName(context) + "|" + mac;
            }
        }
        return DeviceUtils.getVersionName(context);
    }

    /**
     * Returns null when the URL is malformed or has no query part.
     */
    public static String getUrlQuery(String url) {
        String query = null;
        try {
            URL u = new URL(url);
            query = u.getQuery();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return query;
    }

    public static String sign(String signKey, String path, String query, String deviceID) {
        System.currentTimeMillis();

        String signValue = "";
        try {

            StringBuilder sb = new StringBuilder();
            sb.append(StringCodec.decode("wNHIxCMMVO45VAYtBah1kXYZACXFQfGwBHGsWA7RBDPoxF")).append(
                    path).append(signKey);
            // Drops the last two characters of the joined string, which come from signKey when it
            // is at least two long.
            sb.delete(sb.length() - 2, sb.length());
            String md5 = DeviceUtils.md5Hex(sb.toString().getBytes("UTF-8"));

            sb = new StringBuilder();
            // A null deviceID or query is appended as the text "null", and the last three
            // characters are cut before encoding. Any exception leaves signValue empty.
            sb.append(deviceID).append(md5).append(query);
            sb.delete(sb.length() - 3, sb.length());
            signValue = DeviceUtils.base64(sb.toString().getBytes("UTF-8"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return signValue;
    }

    public static void markSecure(Map<String, String> header) {
        if (header != null) {
            header.put("log-sec", "1");
        }
    }

    public static String timestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    private static boolean isSecure(Map<String, String> params) {
        return params != null ? TextUtils.equals(params.get("log-sec"), "1") : false;
    }
}
