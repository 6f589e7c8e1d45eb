package com.baidu.androidstore.user.event;

import android.content.Context;

import com.baidu.androidstore.net.request2.UrlUtils;
import com.baidu.androidstore.user.SimpleHttpRequester;
import com.baidu.androidstore.user.UserRequest;
import com.baidu.androidstore.utils.RequestUtils;

import java.util.Map;

/**
 * Base of the user data adapters that UserSyncService runs: one adapter per data type and
 * account (bduss), whose results go to its observers through dispatchResult.
 */
public abstract class AbstractSyncAdapter<T> extends ObserverHub {
    protected final Context context;
    protected final String bduss;

    public AbstractSyncAdapter(Context context, String bduss) {
        this.context = context;
        this.bduss = bduss;
    }

    public abstract void commit(T obj);

    public abstract void fetch(Object... params);

    /**
     * The account the adapter works for, compared with BaseInfo.getName by UserSyncService.
     */
    public String getName() {
        return bduss;
    }

    /**
     * A new requester for each request, since a requester keeps the state of one request.
     */
    protected UserRequest getRequester() {
        return new SimpleHttpRequester();
    }

    /**
     * Marks the parameters for the server's secure check (log-sec=1).
     */
    protected Map<String, String> secure(Map<String, String> params) {
        RequestUtils.markSecure(params);
        return params;
    }

    protected void dispatchResult(FetchResult result) {
        notifyObservers(result);
    }

    public static String buildUrl(String baseUrl, String path, Map<String, String> params) {
        return UrlUtils.joinUrl(baseUrl, path, params);
    }
}
