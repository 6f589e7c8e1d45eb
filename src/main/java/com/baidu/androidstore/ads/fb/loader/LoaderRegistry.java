/*
 * Keeps one LoadListener per event name and routes success and failure notifications to it; both
 * notify methods ignore events with no listener.
 */
package com.baidu.androidstore.ads.fb.loader;

import android.text.TextUtils;

import com.baidu.androidstore.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class LoaderRegistry {
    private Map<String, LoadListener> loaders = new HashMap<>();

    public void clear() {
        if (loaders != null) {
            loaders.clear();
        }
    }

    public void unregister(String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        boolean ok = loaders.containsKey(event);
        if (ok) {
            Logger.log("ads_tag", "unregister loader impl by event:" + event);
            loaders.remove(event);
        }
    }

    /**
     * Empty events and null listeners are ignored. The first listener registered for an event
     * stays until unregister or clear; a second register for the same event is only logged.
     */
    public void register(String event, LoadListener loader) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        if (loader == null) {
            return;
        }
        boolean ok = loaders.containsKey(event);
        if (ok) {
            Logger.log("ads_tag", "it's already register loader impl by event:" + event);
            return;
        }
        Logger.log("ads_tag", "register loader impl by event:" + event);
        loaders.put(event, loader);
    }

    public void notifySuccess(String event) {
        LoadListener loader = loaders.get(event);
        if (loader != null) {
            Logger.log("ads_tag", "notifySuccess impl by event:" + event);
            // Only the success callback receives the event name; onFailure is called without it.
            loader.onSuccess(event);
        }
    }

    public void notifyFailed(String event) {
        LoadListener loader = loaders.get(event);
        if (loader != null) {
            Logger.log("ads_tag", "notifyFailed impl by event:" + event);
            loader.onFailure();
        }
    }
}
