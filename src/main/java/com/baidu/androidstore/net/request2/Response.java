/*
 * Mutable result handed to a ResponseCallback; Requester fills success, cache origin, codes and
 * parsed data. EMPTY_MARKER is a unique non-null sentinel for data.
 */
package com.baidu.androidstore.net.request2;

public class Response<T> {
    public static final Object EMPTY_MARKER = new Object();
    public T data;
    public Request request;
    public boolean success;
    public boolean fromCache;
    public String responseBody;
    public String errorMessage;
    public int errorCode;
    public int resultCode;
    public int httpCode;
}
