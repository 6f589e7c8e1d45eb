/*
 * Contract for refreshing or clearing the data held by an implementing screen.
 */
package com.baidu.androidstore.ui.fragment;

public interface DataCallback {
    public void refreshData();
    public void clearData();
}
