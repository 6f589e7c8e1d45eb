/*
 * Callback that receives the index of a clicked tab.
 */
package com.baidu.androidstore.widget.tab;

/**
 * Tab页点击
 */
public interface TabClickListener {

    void onTabClick(int index);
}
