/*
 * Splits a URL into its parts and keeps the query's name/value pairs in an insertion-ordered map,
 * so callers can merge pairs before toString reassembles the URL. appendCommonParams uses this to
 * add device, app and locale parameters to store URLs. The query string and the map stay in step:
 * mergeParams either appends to the query text or, when an existing key changes value, regenerates
 * the whole query from the map.
 */
package com.baidu.androidstore.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlModifier {
    private String protocol;
    private String authority;
    private String path;
    private String query;
    private String ref;

    /**
     * Raw pairs from the query. A repeated name keeps its last value but stays in its first
     * position.
     */
    private Map<String, String> params;

    public UrlModifier(URL url) {
        super();
        protocol = url.getProtocol();
        authority = url.getAuthority();
        path = url.getPath();
        query = url.getQuery();
        ref = url.getRef();
        params = parseQuery(false);
        Logger.d("URLModifier", "protocol=" + protocol + " authority=" + authority + " path=" + path + " query="
                + query + " ref=" + ref);
    }

    public static String appendCommonParams(Context cxt, String oriUrl) {
        // A URL containing this marker anywhere is returned untouched, before any parsing.
        if (oriUrl.contains("not_append_params")) {
            return oriUrl;
        }
        String result = oriUrl;
        if (shouldAppendParams(oriUrl)) {
            try {
                URL url = new URL(oriUrl);
                UrlModifier urlModifier = new UrlModifier(url);
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("osVer", Build.VERSION.RELEASE);
                params.put("minsdk", String.valueOf(Build.VERSION.SDK_INT));
                params.put("uuid", DeviceUtils.getUuid(cxt));
                params.put("appVer", DeviceUtils.getVersionName(cxt));
                params.put("channel", ChannelUtil.getChannel(cxt));
                params.put("country", LocaleManager.getCountry(cxt));
                params.put("screensize", DeviceInfo.getScreenSizeName(cxt));
                params.put("screen", DeviceInfo.getScreenMetrics(cxt));
                params.put("titleBar", "1");
                // Values are URL-encoded. A key already in the URL with a different value is
                // overwritten, which forces the query to be rebuilt.
                urlModifier.mergeParams(params, true);
                result = urlModifier.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean shouldAppendParams(String url) {
        return isAppUrl(url) || url.contains("append_params=1");
    }

    public static boolean isAppUrl(String url) {
        // Plain substring checks over the whole URL string, so a match in the path or query also
        // counts.
        return url.contains("http://androidapp.baidu.com")
                || url.contains("mobomarket.co")
                || url.contains("http://androidapp.test.baidu.com")
                || url.contains("http://androidapp.test2.baidu.com")
                || url.contains(AppConfig.androidAppHost);
    }

    private Map<String, String> parseQuery(boolean decode) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (null == query || query.length() == 0) {
            return params;
        }
        // Pieces without '=' or with an empty name are dropped; for example "a=1&b&=2&c=" yields
        // a=1 and c with an empty value.
        for (String s : query.split("&")) {
            int idx = s.indexOf("=");
            if (idx != -1) {
                String name = s.substring(0, idx);
                if (!TextUtils.isEmpty(name)) {
                    String value = s.substring(idx + 1);
                    if (value == null) {
                        value = "";
                    }
                    if (decode) {
                        value = URLDecoder.decode(value);
                    }
                    params.put(name, value);
                }
            }
        }
        return params;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Raw values come from a copy of the map, and decoded ones are re-parsed from the current
     * query, so changing the result never touches this object.
     */
    public Map<String, String> getParams(boolean decode) {
        return !decode ? copyParams() : parseQuery(decode);
    }

    /**
     * Null or empty additions change nothing, and null values become unencoded empty strings.
     * Starting from query "a=1": adding b=2 appends to give "a=1&b=2", adding a=1 leaves the query
     * as it is, and adding a=3 sets reBuild and regenerates "a=3" from the map.
     */
    public void mergeParams(Map<String, String> addition, boolean encode) {
        if (addition != null && addition.size() != 0) {
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(query)) {
                sb.append(query);
            }
            // 仅当有 override 的情况下，自动重建 querystring
            boolean reBuild = false;
            for (Map.Entry<String, String> entry : addition.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (TextUtils.isEmpty(key))
                    continue;
                boolean encodeValue;
                if (value == null) {
                    value = "";
                    encodeValue = false;
                } else {
                    encodeValue = encode;
                }
                if (encodeValue) {
                    value = URLEncoder.encode(value);
                }
                String preValue = params.put(key, value);
                if (!reBuild && preValue == null) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(key).append('=').append(value);
                } else if (!TextUtils.equals(preValue, value)) {
                    reBuild = true;
                }
            }
            if (reBuild) {
                // Passes false because the values were already encoded above; keys added after the
                // override are in the map, so they still appear.
                rebuildQuery(false);
            } else {
                query = sb.toString();
            }
        }
    }

    public Map<String, String> copyParams() {
        return new LinkedHashMap<String, String>(params);
    }

    /**
     * Writes the map out in insertion order, which also collapses names repeated in the original
     * query. An empty map gives an empty query, and toString then leaves out the '?'.
     */
    public void rebuildQuery(boolean encode) {
        if (params == null || params.size() == 0) {
            query = "";
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(key))
                continue;
            if (value == null) {
                value = "";
            }
            if (encode) {
                value = URLEncoder.encode(value);
            }
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(key).append("=").append(value);

            // Stores the possibly encoded value back so the map matches the new query; replacing
            // an existing key's value is no structural change, so iteration continues.
            params.put(key, value);
        }
        query = builder.toString();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(protocol);
        builder.append(':');
        if (authority != null) {
            builder.append("//");
            builder.append(authority);
        }
        if (path != null) {
            builder.append(path);
        }
        if (!TextUtils.isEmpty(query)) {
            builder.append('?');
            builder.append(query);
        }
        if (!TextUtils.isEmpty(ref)) {
            builder.append('#');
            builder.append(ref);
        }
        return builder.toString();
    }
}
