/*
 * Records a statistics event when the user expands a group in the scan result list. The event is
 * chosen by the group's view type, and other types record nothing. The fragment sets
 * ignoreNextExpand just before it expands a group itself, so that one expansion is skipped and the
 * flag is cleared.
 */
package com.baidu.androidstore.clean.ui.spaceclean;

import android.widget.ExpandableListView;

import com.baidu.androidstore.clean.cache.TrashCategory;
import com.baidu.androidstore.clean.cache.ViewType;
import com.baidu.androidstore.statistics.ActionDataManager;

class GroupExpandTracker implements ExpandableListView.OnGroupExpandListener {
    final SpaceScanResultFragment fragment;

    GroupExpandTracker(SpaceScanResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        if (fragment.ignoreNextExpand) {
            fragment.ignoreNextExpand = false;
            return;
        }
        if (fragment.groups == null || fragment.groups.isEmpty())
            return;
        // groupPosition indexes the fragment's groups list directly, so the list must follow the
        // adapter's group order.
        TrashCategory category = fragment.groups.get(groupPosition);
        if (category.info == ViewType.VIEW_LARGE_FILE) {
            ActionDataManager.putInt(fragment.getActivity(), 82331586);
        } else if (category.info == ViewType.VIEW_APP_CACHE) {
            ActionDataManager.putInt(fragment.getActivity(), 82331587);
        } else if (category.info == ViewType.VIEW_SPECIAL_CLEAN) {
            ActionDataManager.putInt(fragment.getActivity(), 82331588);
        }
    }
}
