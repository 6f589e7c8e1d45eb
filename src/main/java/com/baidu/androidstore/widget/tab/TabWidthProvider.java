/*
 * Returns the width of the tab at a given position.
 */
package com.baidu.androidstore.widget.tab;

/**
 * 获取每个Tab页宽度
 */
public interface TabWidthProvider {

    int getTabWidth(int position);
}
