package com.baidu.androidstore.ui;

/**
 * Implemented by the image preview screen: a page's load error is shown only while that page is
 * the one on screen.
 */
public interface ErrorCallback {

    boolean isCurrentPage(int index);
}
