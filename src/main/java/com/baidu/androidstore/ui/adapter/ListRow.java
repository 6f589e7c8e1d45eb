/*
 * One row of the flattened sectioned list: either a header holding its section key or an item
 * holding its element, together with its section index and row position.
 */
package com.baidu.androidstore.ui.adapter;

class ListRow {
    /**
     * These values also serve as the adapter's view types, so they must stay within the two types
     * that getViewTypeCount reports.
     */
    public static final int ROW_TYPE_ITEM = 0;
    public static final int ROW_TYPE_HEADER = 1;

    public final int type;
    public int groupIndex;
    public int position;

    public final Object value;

    public ListRow(int type, Object value) {
        this.value = value;
        this.type = type;
    }
}
