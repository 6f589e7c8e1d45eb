/*
 * Gets start, error, data-chunk and finish events for a Request; EmptyResponseObserver ignores
 * them all.
 */
package com.baidu.androidstore.net.request;

public interface ResponseObserver {

    public void onStart(Request request);

    public void onError(Request request, ErrorType type);

    public void onData(Request request, byte[] buffer, int count);

    public void onFinish(Request request);

}
