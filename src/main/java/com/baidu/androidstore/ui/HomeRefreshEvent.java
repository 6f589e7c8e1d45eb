package com.baidu.androidstore.ui;

/**
 * Posted on the event bus each time a home tab's card list starts a page; type is the tab's list
 * id (e.g. 60770 for the store tab).
 */
public class HomeRefreshEvent {
    public final int type;

    public HomeRefreshEvent(int type) {
        this.type = type;
    }
}
