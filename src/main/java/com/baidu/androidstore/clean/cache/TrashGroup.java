/*
 * A TrashItem that groups TrashEntry children under a path and title, starting unselected with
 * group type 0.
 */
package com.baidu.androidstore.clean.cache;

import java.util.List;

public class TrashGroup extends TrashItem {
    public String path;
    public List<TrashEntry> entries;
    public String title;
    public int groupType = 0;

    public TrashGroup() {
        selected = false;
    }
}
