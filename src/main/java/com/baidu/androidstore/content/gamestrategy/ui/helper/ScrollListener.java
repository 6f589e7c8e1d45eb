/*
 * Told when a TouchInterceptor's scroll starts and when it ends, with the Y of the down point.
 */
package com.baidu.androidstore.content.gamestrategy.ui.helper;

public interface ScrollListener {
    void onScrollStarted(TouchInterceptor view, int downY);
    void onScrollEnded(TouchInterceptor view, int downY);
}
