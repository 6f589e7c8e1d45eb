/*
 * Mutable tag on a group-title checkbox: its checked flag and a row position naming the group.
 */
package com.baidu.androidstore.tools.clean;

class GroupTitleTag {

    public boolean checked;

    public int position;

    final PackageListAdapter adapter;

    public GroupTitleTag(PackageListAdapter adapter, int position,
            boolean checked) {
        this.adapter = adapter;
        this.checked = checked;
        this.position = position;
    }

}
