package com.baidu.androidstore.plugin.proxy;

import java.util.Map;

public interface HttpProxy {

    interface HttpCallback {

        /**
         * The callback while http connection is finished.
         *
         * @param statusCode   Operation state code.
         * @param responseData The data returns from the server.
         */
        void onResponse(int statusCode, String responseData);

    }

    /**
     * Sends a GET to url with params; the status code and response body come back through
     * callback.onResponse.
     */
    void httpGet(
            String url,
            Map<String, String> params,
            HttpCallback callback);

}
