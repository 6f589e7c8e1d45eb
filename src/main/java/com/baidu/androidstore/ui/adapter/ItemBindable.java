/*
 * Lets a row view fill itself from a row value. SectionedListAdapter calls bind on any inflated
 * row view that implements this interface.
 */
package com.baidu.androidstore.ui.adapter;

public interface ItemBindable {

    void bind(Object value);

}
