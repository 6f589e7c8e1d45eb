package com.baidu.androidstore.widget;

/**
 * Told when the drawer of a LeftDrawerLayout has closed, has opened, or starts to open.
 */
public interface DrawerListener {

    void onDrawerClosed();

    void onDrawerOpened();

    void onDrawerStartOpening();
}
