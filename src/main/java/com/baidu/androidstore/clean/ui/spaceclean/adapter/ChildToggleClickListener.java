/*
 * Click listener that stores a group and child position when it is created and, on each click,
 * asks the owning expandable adapter to flip that child's selection.
 */
package com.baidu.androidstore.clean.ui.spaceclean.adapter;

import android.view.View;

class ChildToggleClickListener implements View.OnClickListener {
    private int childPosition;
    private int groupPosition;
    final ExpandableSpaceCleanAdapter owner;

    ChildToggleClickListener(ExpandableSpaceCleanAdapter owner, int groupPosition,
                        int childPosition) {
        this.owner = owner;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    @Override
    public void onClick(View v) {
        owner.toggleChild(groupPosition, childPosition);
    }
}
