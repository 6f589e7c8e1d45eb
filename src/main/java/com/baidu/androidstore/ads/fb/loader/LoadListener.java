/*
 * Per-event callback that LoaderRegistry calls when a load succeeds or fails.
 */
package com.baidu.androidstore.ads.fb.loader;

public interface LoadListener {
    void onSuccess(String event);

    void onFailure();
}
