/*
 * Extends the app row holder with the special-item background layout and a reference to its
 * OfflineTrafficAdapter, so bindSpecialItem can show that layout.
 */
package com.baidu.androidstore.ui.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.androidstore.R;

final class OfflineTrafficHolder extends AppViewHolder {
    final OfflineTrafficAdapter adapter;
    RelativeLayout specialLayout;

    public OfflineTrafficHolder(OfflineTrafficAdapter adapter, View view) {
        super(view);

        this.adapter = adapter;
        specialLayout = (RelativeLayout) view.findViewById(R.id.rl_special_act_app_item);
    }

}
