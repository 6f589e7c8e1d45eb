package com.baidu.androidstore.ui.adapter;

import android.view.View;

/**
 * Callback for view element in list
 */
public interface AppListCallback {
    /**
     * callerView raised action for the item at position; object is the related data.
     */
    void onItemAction(View callerView, int action, int position, Object object);
}
