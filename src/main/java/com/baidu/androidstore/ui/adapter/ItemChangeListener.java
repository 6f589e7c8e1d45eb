/*
 * Notifies a listener that an item's selection changed for an action.
 */
package com.baidu.androidstore.ui.adapter;

public interface ItemChangeListener {
    void onItemSelected(Object source, int action, boolean selected);
}
