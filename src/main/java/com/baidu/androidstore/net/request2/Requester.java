/*
 * Wraps one JsonHttpTask per instance as a Request. get or post checks its arguments, stores url,
 * headers, body, parser and callback in fields, and submits the task to HttpTaskManager, blocking
 * the caller when the request mode is IMMEDIATE. When the task runs, onSetup copies those fields
 * onto the task and parseResult hands the raw text to the parser. onSuccess, onFailed or
 * onCacheSuccess then fill the shared Response and pass it to the callback through the handler
 * given to the task. Thread modes must be set before get or post, and cancel or release swap in a
 * no-op callback and parser so late results are dropped.
 */
package com.baidu.androidstore.net.request2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.lifecycle.Releasable;
import com.baidu.androidstore.http.CacheTaskCallback;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.json.JsonException;

import java.util.Map;

/**
 * 基于JsonHttpTask封装的请求框架
 */
public class Requester extends JsonHttpTask implements Releasable, Request, CacheTaskCallback {
    /**
     * Shared by every instance; as the default callback handler it posts to the main thread's
     * Looper.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keeps callback non-null before get or post. cancel puts it back so that deliveries after
     * cancellation go nowhere.
     */
    private static final ResponseCallback noOpCallback = new ResponseCallback() {
        @Override
        public void onResponse(Response response) {
            // no-op
        }
    };
    /**
     * Created on the first setIndexedTag call with capacity 2; getIndexedTag returns null until
     * then.
     */
    private SparseArray<Object> indexedTags;
    private Object tag;
    /**
     * Holds the last non-null config passed to applyCacheConfig; a null config leaves both this
     * and the task's cache flags unchanged.
     */
    private CacheConfig cacheConfig;
    /**
     * volatile because cancel may replace it on one thread while the task thread reads it to
     * deliver a result.
     */
    volatile ResponseCallback callback;

    // 回调所在线程的Handler，null表示在工作线程回调
    private Handler handler;
    /**
     * True only after setRequestThread(IMMEDIATE); get and post then call executeBlocking on the
     * caller's thread.
     */
    private boolean immediate;
    /**
     * Created once and reused for every call on this instance, so a later get or post overwrites
     * fields an earlier callback received.
     */
    Response response;
    String url;
    Map<String, String> headers;
    String content;
    /**
     * volatile for the same reason as callback; cancel swaps in IDENTITY_PARSER.
     */
    volatile ResultParser<String, ?> parser;

    /**
     * Package-private, so outside code obtains instances through RequestFactory. Response.request
     * points back here so callbacks can reach the tag and URL.
     */
    Requester() {
        super(StoreApplication.getAppContext());
        callback = noOpCallback;
        handler = mainHandler;
        immediate = false;
        response = new Response();
        response.request = this;
        setRequestThread(RequestThreadMode.WORKER_THREAD);// default
        setCallbackThread(RequestThreadMode.MAIN_THREAD);// default
    }


    /**
     * Must be called before get/post, which hand the handler to the task. IMMEDIATE is rejected.
     */
    public Request setCallbackThread(RequestThreadMode mode) {
        switch (mode) {
            case MAIN_THREAD:
                handler = mainHandler;
                break;
            case IMMEDIATE:
                throw new IllegalArgumentException("Callback should not executed on IMMEDIATE");
            case WORKER_THREAD:
                // A null handler is passed on by setHandler in get/post, and callbacks then run on
                // the task's own thread.
                handler = null;
                break;
            default:
                break;
        }
        return this;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public Object getIndexedTag(int index) {
        return indexedTags != null ? indexedTags.get(index) : null;
    }

    @Override
    public void setIndexedTag(int index, Object extra) {
        if (indexedTags == null) {
            indexedTags = new SparseArray<>(2);
        }
        indexedTags.put(index, extra);
    }

    @Override
    public void applyCacheConfig(CacheConfig config) {
        if (config != null) {
            setReadCache(config.readCache);
            setWriteCache(config.writeCache);
            setReadCacheIfFailed(config.readCacheIfFailed);
            setOnlyLoadCache(config.onlyLoadCache);
            setDefaultCacheFile(config.defaultCacheFile);
            setCacheTtl(config.cacheTtl);
            cacheConfig = config;
        }
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public void get(String url, Map<String, String> header, ResultParser<String, ?> parser, ResponseCallback callback) {
        // All checks run before any field changes, so a rejected call leaves the previous
        // request's state intact.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url is null");
        }
        if (parser == null) {
            throw new IllegalArgumentException("Parser is null");
        }
        if (callback == null) {
            throw new IllegalArgumentException("OnResponse is null");
        }
        this.url = url;
        this.headers = header;
        // Reset so a body from an earlier post on this instance does not linger in content.
        this.content = "";
        this.parser = parser;
        this.callback = callback;
        // Routes the task's results to onSuccess, onFailed and onCacheSuccess below.
        setListener(this);
        // Hands over the handler current at this moment; changing the callback mode afterwards
        // does not affect this call.
        setHandler(handler);
        setMethod(HttpMethod.METHOD_GET);
        if (immediate) {
            HttpTaskManager.getInstance().executeBlocking(this);
        } else {
            HttpTaskManager.getInstance().execute(this);
        }
    }

    @Override
    public void post(String url, Map<String, String> header, String content, ResultParser<String, ?> parser, ResponseCallback callback) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url is null");
        }
        if (parser == null) {
            throw new IllegalArgumentException("Parser is null");
        }
        if (callback == null) {
            throw new IllegalArgumentException("OnResponse is null");
        }
        this.url = url;
        this.headers = header;
        this.content = content;
        this.parser = parser;
        this.callback = callback;
        // A null body becomes "" so onSetup's emptiness check and SignedRequester's signing always
        // see a string.
        if (this.content == null) {
            this.content = "";
        }
        setListener(this);
        setHandler(handler);
        setMethod(HttpMethod.METHOD_POST);
        if (immediate) {
            HttpTaskManager.getInstance().executeBlocking(this);
        } else {
            HttpTaskManager.getInstance().execute(this);
        }
    }

    @Override
    public void addHeader(String key, String value) {
        super.addHeader(key, value);
    }

    /**
     * MAIN_THREAD is rejected. IMMEDIATE makes get/post block the calling thread.
     */
    public Request setRequestThread(RequestThreadMode mode) {
        switch (mode) {
            case MAIN_THREAD:
                throw new IllegalArgumentException("Requester should not be executed on MAIN_THREAD");
            case IMMEDIATE:
                immediate = true;
                break;
            case WORKER_THREAD:
                immediate = false;
                break;
            default:
                break;
        }
        return this;
    }

    @Override
    protected boolean parseResult(String result, boolean isFromCache) throws JsonException {
        response.fromCache = isFromCache;
        response.data = parser.parse(result, response);
        return response.data != null;
    }

    @Override
    protected void onSetup() {
        // Runs at task setup and copies the fields stored by get/post onto the task.
        setUrl(url);
        addHeaders(headers);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        // Only POST gets the form content type and a body. The body is the stored string encoded
        // with the platform default charset, and an empty string sends no body.
        if (getMethod() == HttpMethod.METHOD_POST) {
            this.addHeader("Content-Type", "application/x-www-form-urlencoded");
            if (!TextUtils.isEmpty(content)) {
                Logger.debug("Requester", "post content:" + content);
                setContent(content.getBytes());
            }
        }
    }

    /// Callback ///
    @Override
    public void onCacheSuccess(int httpCode) {
        // The httpCode argument is not used; as in onFailed and onSuccess, both codes are read
        // back from the task.
        response.fromCache = true;
        response.success = true;
        response.errorCode = getErrorCode();
        response.httpCode = getHttpCode();
        callback.onResponse(response);
    }

    @Override
    public synchronized void cancel() {
        // Cancels the task first, then swaps callback and parser so any result already in flight
        // is discarded.
        super.cancel();
        callback = noOpCallback;
        parser = ResultParser.IDENTITY_PARSER;
    }

    @Override
    public void onFailed(int errorCode, int httpCode) {
        response.fromCache = false;
        response.success = false;
        response.errorCode = getErrorCode();
        response.httpCode = getHttpCode();
        callback.onResponse(response);
    }

    @Override
    public void onSuccess(int httpCode) {
        response.fromCache = false;
        response.success = true;
        response.errorCode = getErrorCode();
        response.httpCode = getHttpCode();
        callback.onResponse(response);
    }


    @Override
    public void release() {
        // Releasing just cancels, with the same effect on pending callbacks.
        cancel();
    }

}
