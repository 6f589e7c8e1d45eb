package com.baidu.androidstore.appmanager;

/**
 * An entry of the update list, as AppUpdateInfo implements it.
 */
public interface UpdateItem {

    String getItemKey();

    int getSizeKb();

    long getStartupTimestamp();

    boolean isFlagged();

    void markFlagged();
}
