/*
 * Callback that BannerPagerAdapter calls at the end of notifyDataSetChanged.
 */
package com.baidu.androidstore.ui.adapter;

/**
 * Banner数据变化监听接口
 *
 */
public interface DataChangeListener {
    public void onDataChanged();
}
