/*
 * MustHaveAdapter.toggleSelected calls this with the item after its selected flag has been
 * flipped.
 */
package com.baidu.androidstore.ui.musthave;

import com.baidu.androidstore.ui.fragment.AppInfoItem;

public interface OnAppSelectListener {
    void onAppSelected(AppInfoItem item);
}
