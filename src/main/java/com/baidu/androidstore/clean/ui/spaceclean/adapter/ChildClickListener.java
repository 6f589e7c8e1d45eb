/*
 * Handles clicks on one child row. A tap on the row opens a detail popup for the item, and a tap
 * on the checkbox area flips the item's selection. Both paths end in the adapter's
 * updateAllChecked, which pushes the combined state up to the group checkbox; the popup path
 * reaches it through onDone.
 */
package com.baidu.androidstore.clean.ui.spaceclean.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.baidu.androidstore.R;
import com.baidu.androidstore.clean.cache.MultiPathTrashItem;
import com.baidu.androidstore.clean.ui.spaceclean.CleanItemDetailPopup;
import com.baidu.androidstore.clean.ui.spaceclean.callback.DoneListener;

class ChildClickListener implements
        android.view.View.OnClickListener, DoneListener {
    final ChildItemAdapter adapter;
    private MultiPathTrashItem item;
    private CheckBox checkBox;

    public ChildClickListener(
            ChildItemAdapter adapter, MultiPathTrashItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    /**
     * Only this constructor sets checkBox, so the checkbox area must use it.
     */
    public ChildClickListener(
            ChildItemAdapter adapter, MultiPathTrashItem item,
            CheckBox checkBox) {
        this.adapter = adapter;
        this.checkBox = checkBox;
        this.item = item;
    }

    @Override
    public void onDone() {
        adapter.updateAllChecked();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_root_layout:
                CleanItemDetailPopup popup = new CleanItemDetailPopup(adapter.context, item,
                        this);
                popup.showPopup();
                break;
            case R.id.ll_child_checkbox_layout:
                // The checkbox and the item are both set from the flipped value, keeping them in
                // step before the group state is recomputed.
                boolean checked = !checkBox.isChecked();
                checkBox.setChecked(checked);
                item.selected = checked;
                adapter.updateAllChecked();
                break;
        }
    }
}
