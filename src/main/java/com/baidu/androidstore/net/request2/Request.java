/*
 * Contract for one reusable HTTP request. Callers get tags for their own bookkeeping, cache
 * settings and extra headers, plus get and post calls that take a parser for the raw string body
 * and a callback for the Response.
 */
package com.baidu.androidstore.net.request2;

import java.util.Map;

/**
 * 统一的请求更新接口
 */
public interface Request {

    Object getTag();

    Object getIndexedTag(int index);

    void setIndexedTag(int index, Object extra);

    void applyCacheConfig(CacheConfig config);

    void setTag(Object tag);

    void get(String url, Map<String, String> header, ResultParser<String, ?> parser, ResponseCallback callback);

    void post(String url, Map<String, String> header, String content, ResultParser<String, ?> parser, ResponseCallback callback);

    void addHeader(String key, String value);

    String getUrl();

}
