package com.baidu.androidstore.widget.multilv;

/**
 * Scroll events of a multi-column list, in items (headers and footers count one each).
 */
public interface OnMultiColumnScrollListener {
    void onScrollStateChanged(MultiColumnAbsListView view, int scrollState);

    void onScroll(MultiColumnAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
