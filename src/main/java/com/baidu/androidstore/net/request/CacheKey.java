/*
 * Pairs a RequestHandler with the key from its getName; flag is always false.
 */
package com.baidu.androidstore.net.request;

public class CacheKey {

    private final RequestHandler request;
    private final String key;
    private final boolean flag;

    CacheKey(RequestHandler request) {
        this.flag = false;
        this.request = request;
        this.key = request.getName();
    }
}
