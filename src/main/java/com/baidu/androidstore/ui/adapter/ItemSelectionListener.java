/*
 * Receives the value of the row passed to getViewAndNotify when that call's notify flag is true.
 */
package com.baidu.androidstore.ui.adapter;

public interface ItemSelectionListener {

    void onItemSelected(Object value);
}
