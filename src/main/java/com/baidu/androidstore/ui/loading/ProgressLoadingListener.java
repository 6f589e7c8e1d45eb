/*
 * Pairs a progress bar with a LoadingView: the bar shows load progress while the view only reports
 * network state, and bind and end calls pass straight to the view.
 */
package com.baidu.androidstore.ui.loading;

import android.view.View;
import android.widget.ProgressBar;

/**
 * 带进度条的加载回调，其余状态交给LoadingView处理
 */

public class ProgressLoadingListener implements LoadingListener {

    private LoadingView loadingView;
    private ProgressBar progressBar;

    public ProgressLoadingListener(LoadingView loadingView, ProgressBar progressBar) {
        this.loadingView = loadingView;
        this.progressBar = progressBar;
    }

    @Override
    public void startLoading() {
        // Instead of the loading animation, the view shows network error when offline and is
        // hidden when online.
        loadingView.checkNetworkState();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        // Only exactly 100 hides the bar; 99 or a value above 100 leaves it shown.
        if (progress == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindView(View view) {
        loadingView.bindView(view);
    }

    @Override
    public void endLoading(boolean success) {
        loadingView.endLoading(success);
    }
}
