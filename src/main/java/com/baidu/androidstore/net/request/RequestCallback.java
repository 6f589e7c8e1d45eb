/*
 * Callbacks a RequestHandler sends, through the listener stored by setListener, about one request:
 * start, setup, HTTP response code, upload progress and completion, download begin, data chunks
 * with an isLast marker, download end with success, error with its ErrorType and cause,
 * cancellation, state changes and a final onFinish. Each method gets both the handler and the
 * request, so one callback object can serve several handlers and requests at once. The Chinese
 * comments describe when each call is meant to happen.
 */
package com.baidu.androidstore.net.request;

import com.baidu.androidstore.http.ConnectionState;

public interface RequestCallback {

    /**
     * 请求执行前回调
     */
    public void onTaskStart(RequestHandler handler, Request request);

    /**
     * Called with the HTTP response code once it is read.
     */
    public void onResponseCode(RequestHandler handler, Request request,
                        int responseCode);

    /**
     * 请求进度回调
     */
    public void onUploadProgress(RequestHandler handler, Request request,
                           long done, long total);

    /**
     * 请求错误回调
     *
     * @param type 错误类型
     */
    public void onError(RequestHandler handler, Request request,
                        ErrorType type, Throwable e);

    /**
     * 进行数据的设置和回调
     */
    public void onStateChanged(RequestHandler handler, Request request, ConnectionState connectionState);

    public void onDownloadBegin(RequestHandler handler, Request request, boolean isHit) ;

    /**
     * 底层流
     */
    public void onData(RequestHandler handler, Request request, byte[] buffer, int count,
                       boolean isLast);

    /**
     * 请求结束回调
     */
    public void onUploaded(RequestHandler handler, Request request);

    /**
     * 请求结束之后做的事情
     */
    public void onDownloadEnd(RequestHandler handler, Request request, boolean isSuccess);

    public void onSetup(RequestHandler handler, Request request);

    /**
     * Called when the request ends cancelled.
     */
    public void onCancel(RequestHandler handler, Request request);

    /**
     * 请求资源释放前回调
     */
    public void onFinish(RequestHandler handler, Request request);
}
