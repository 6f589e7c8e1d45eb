package com.baidu.androidstore.ui.loading;

import android.view.View;

/**
 * 加载过程的回调：开始加载、进度、绑定view、结束加载
 */

public interface LoadingListener {

    /**
     * 开始加载
     */
    public void startLoading();

    /**
     * 设置进度值
     */
    public void setProgress(int progress);

    /**
     * 绑定view
     */
    public void bindView(View view);

    /**
     * 结束加载
     */
    public void endLoading(boolean success);
}
