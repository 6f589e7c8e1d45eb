/*
 * A Requester that signs each request after the normal setup. It builds a random key, a timestamp
 * and a header string, and signs them together with the POST body or the GET query, then adds all
 * three as headers.
 */
package com.baidu.androidstore.net.request2;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.utils.RequestUtils;

public class SignedRequester extends Requester {

    SignedRequester() {
        super();
    }

    @Override
    protected void onSetup() {
        // Base setup must run first so the URL, method and headers exist before they are read for
        // signing.
        super.onSetup();
        String rkey = RequestUtils.randomString();
        String ctime = RequestUtils.timestamp();
        String headers = RequestUtils.buildHeader(getContext(), getHeaders());
        String sign;
        if (getMethod() == HttpMethod.METHOD_POST) {
            sign = RequestUtils.sign(rkey, ctime, headers, content);
        } else {
            sign = RequestUtils.sign(rkey, ctime, headers, RequestUtils.getUrlQuery(getUrl()));
        }
        // Added after signing, so these headers are not part of the signed header string.
        addHeader("log-rkey", rkey);
        addHeader("log-ctime", ctime);
        addHeader("log-signature", sign);
    }
}
