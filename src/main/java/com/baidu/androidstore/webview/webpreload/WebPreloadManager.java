package com.baidu.androidstore.webview.webpreload;

import android.content.Context;
import android.webkit.WebView;

import com.baidu.androidstore.utils.Logger;

/**
 * Warms the web engine up before a web page is shown: preload() creates one WebView ahead of the
 * page that needs it (the first WebView of a process loads the engine, the slow part), finish()
 * drops it once the page has its own. Main thread only.
 */
public final class WebPreloadManager {
    private static WebPreloadManager instance;

    private final Context context;
    private WebView preloaded;

    private WebPreloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized WebPreloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new WebPreloadManager(context);
        }
        return instance;
    }

    public void preload() {
        if (preloaded != null) {
            return;
        }
        try {
            preloaded = new WebView(context);
        } catch (RuntimeException e) {
            // No web engine on this device (or it is being updated): the page creates its own.
            Logger.w("WebPreloadManager", "preload failed: " + e);
        }
    }

    public void finish() {
        if (preloaded != null) {
            preloaded.destroy();
            preloaded = null;
        }
    }
}
