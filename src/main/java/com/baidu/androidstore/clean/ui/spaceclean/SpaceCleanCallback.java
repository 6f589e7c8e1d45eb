package com.baidu.androidstore.clean.ui.spaceclean;

/**
 * Sent by SpaceCleanPresenter. itemSize is that single item's size, and totalSize is summed over
 * all clean passes.
 */
public interface SpaceCleanCallback {

    /**
     * callback on one item finished.
     */
    public void onCleanItem(String item, long itemSize);

    /**
     * callback on all cleaning task is done.
     */
    public void onCleanFinished(long totalSize);

}
