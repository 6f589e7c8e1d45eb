/*
 * Carries a child list's all-selected result up one level. It sets the group row's checkbox and
 * the group item's selected flag, then forwards the same value to the group holder's own listener.
 */
package com.baidu.androidstore.clean.ui.spaceclean.adapter;

import com.baidu.androidstore.clean.cache.TrashItem;
import com.baidu.androidstore.clean.ui.spaceclean.callback.ToggleListener;

class GroupCheckListener implements ToggleListener {
    final GroupViewHolder holder;
    private TrashItem item;

    public GroupCheckListener(GroupViewHolder holder, TrashItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onToggled(boolean checked) {
        holder.checkBox.setChecked(checked);
        item.selected = checked;
        holder.listener.onToggled(checked);
    }
}
