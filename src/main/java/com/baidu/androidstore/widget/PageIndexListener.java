/*
 * Callback receiving the current page position whenever it is reported.
 */
package com.baidu.androidstore.widget;

public interface PageIndexListener {
    void onPageIndex(int currentPos);
}
