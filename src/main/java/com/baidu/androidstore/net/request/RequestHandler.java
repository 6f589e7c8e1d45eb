/*
 * Base for request handlers: init keeps only the application context, setListener stores the
 * RequestCallback that subclasses reach through the protected listener field, and subclasses
 * supply getName, onStart and onProgress. CacheKey takes its key from getName; getTag and getType
 * both default to "abs".
 */
package com.baidu.androidstore.net.request;

import android.content.Context;

public abstract class RequestHandler {

    private Context context;
    protected RequestCallback listener;

    /**
     * 初始化requestHandler
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 根据不同的参数生成不同的key
     */
    public abstract String getName();

    /**
     * 根据不同的实现，返回不同的tag
     */
    public String getTag() {
        return "abs";
    }

    public abstract void onStart(Request request);

    public abstract void onProgress(Request request, long progress);

    public void setListener(RequestCallback callback) {
        this.listener = callback;
    }

    public String getType() {
        return "abs";
    }
}
