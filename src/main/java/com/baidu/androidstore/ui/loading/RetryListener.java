/*
 * Callback LoadingView calls when the user taps to retry after a connection failure.
 */
package com.baidu.androidstore.ui.loading;

public interface RetryListener {

    /**
     * 重试
     */
    public void onRetry();
}
