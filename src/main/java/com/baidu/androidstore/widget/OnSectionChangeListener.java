package com.baidu.androidstore.widget;

/**
 * The list behind a FastListViewWidget: the section its first row shows, and scrolling to the
 * section the bar was dragged to.
 */
public interface OnSectionChangeListener {

    String getCurrentSection();

    void scrollToSection(String section);
}
