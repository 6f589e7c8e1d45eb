/*
 * Abstracts the three asynchronous request types (get, form post and multipart upload), each
 * reporting through ResponseCallback. In DefaultHttpExecuter the map given to get is sent as
 * headers, and getUrl returns the URL of the most recent call.
 */
package com.baidu.androidstore.passport.service;

import android.content.Context;

import java.util.Map;

public interface HttpExecuter {
    void get(Context context, String url, Map<String, String> parmas, ResponseCallback cb);

    void post(Context context, String url, Map<String, String> parmas, Map<String, String> headers, ResponseCallback cb);

    void upload(Context context, String url, Map<String, String> parmas, String filePath, String filesName,
                ResponseCallback cb);

    String getUrl();
}
